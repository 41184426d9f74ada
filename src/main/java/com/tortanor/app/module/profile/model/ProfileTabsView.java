/*
 * Wraps a TabLayout and a ViewPager from the profile_tabs_view layout in one LinearLayout and
 * links them in one direction: choosing a tab moves the pager to the page with the same index. The
 * view is its own tab listener. Every constructor runs the same setup, so the three tabs exist as
 * soon as the view is built. Callers reach the pager through the getter to give it an adapter.
 */
package com.tortanor.app.module.profile.model;

import android.content.Context;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tortanor.app.R;

public class ProfileTabsView extends LinearLayout implements TabLayout.OnTabSelectedListener {

    LinearLayout rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;


    public ProfileTabsView(Context context) {
        super(context);
        initViews();
    }

    public ProfileTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProfileTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this view and returns
        // this view itself, so the lookups below search the new children.
        rootView = (LinearLayout) inflate(getContext(), R.layout.profile_tabs_view, this);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Multimedia"));
        tabLayout.addTab(tabLayout.newTab().setText("Perfil Personal"));
        tabLayout.addTab(tabLayout.newTab().setText("Intereses"));

        tabLayout.setOnTabSelectedListener(this);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

       // Tab position maps straight to page index, so the third tab shows page 2. The adapter is
       // refreshed first so the pager re-reads its pages, and false switches without a scroll
       // animation.
       if (viewPager.getAdapter() != null)
            viewPager.getAdapter().notifyDataSetChanged();

        viewPager.setCurrentItem(tab.getPosition(), false);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        if (viewPager.getAdapter() != null)
            viewPager.getAdapter().notifyDataSetChanged();

        viewPager.setCurrentItem(tab.getPosition(), false);
    }


    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Swapping the TabLayout here does not make this view its listener; only initViews registers
     * that.
     */
    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
