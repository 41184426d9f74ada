/*
 * Shows a three-tab bar over a ViewPager, both inflated from search_people_tabs_view, and keeps
 * the pager's page in step with the chosen tab. Selecting or reselecting a tab refreshes the
 * pager's adapter, jumps to the matching page without animation, and shows the owning fragment's
 * search item on every tab but the first. setParentFragment must be given a SearchPeopleFragment
 * before any tab is chosen, because both tab callbacks cast it and read its searchItem.
 */
package com.tortanor.app.module.search.model;

import android.content.Context;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tortanor.app.R;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.module.search.SearchPeopleFragment;

public class SearchPeopleTabsView extends LinearLayout implements TabLayout.OnTabSelectedListener {

    LinearLayout contentView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BaseFragment parentFragment;

    public SearchPeopleTabsView(Context context) {
        super(context);
        initView();
    }

    public SearchPeopleTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchPeopleTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Because this view is the root, inflate returns it, so the cast holds and the lookups
        // below search the inflated children.
        contentView = (LinearLayout) inflate(getContext(), R.layout.search_people_tabs_view, this);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabLayout);
        // Tab positions are used directly as pager page indexes, so the order of these calls sets
        // which page each tab opens.
        tabLayout.addTab(tabLayout.newTab().setText("Gente Cerca"));
        tabLayout.addTab(tabLayout.newTab().setText("Personas"));
        tabLayout.addTab(tabLayout.newTab().setText("Radar"));
        tabLayout.setOnTabSelectedListener(this);
        viewPager = (ViewPager) contentView.findViewById(R.id.pager);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        if(viewPager.getAdapter() != null) {
            // Refreshing first lets the pager pick up adapter changes before the jump below.
            viewPager.getAdapter().notifyDataSetChanged();
        }

        viewPager.setCurrentItem(tab.getPosition(), false);

            SearchPeopleFragment fragment = (SearchPeopleFragment) parentFragment;

            // Position 0 hides the search item and any other position shows it; for example,
            // tapping the second tab (position 1) makes it visible.
            if(tab.getPosition() == 0){
                fragment.searchItem.setVisible(false);
            } else {
                fragment.searchItem.setVisible(true);
            }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        // Repeats the selection steps, so tapping the current tab again also refreshes the adapter
        // and resets the search item.
        if(viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }

        viewPager.setCurrentItem(tab.getPosition(), false);

        SearchPeopleFragment fragment = (SearchPeopleFragment) parentFragment;

        if(tab.getPosition() == 0){
            fragment.searchItem.setVisible(false);
        } else {
            fragment.searchItem.setVisible(true);
        }

    }

    public BaseFragment getParentFragment() {
        return parentFragment;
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

    public void setParentFragment(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
