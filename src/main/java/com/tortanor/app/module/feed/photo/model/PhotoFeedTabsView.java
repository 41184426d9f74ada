/*
 * Builds a two-tab header, "Comunidad" then "Amigos", over a ViewPager taken from the inflated
 * layout. Selecting or reselecting a tab jumps the pager to the page with the tab's index. Tab
 * order therefore matches PhotoFeedFragment's list, which puts the community fragment at 0 and the
 * friends fragment at 1. The view adds no page change listener of its own; PhotoFeedFragment adds
 * one so that swipes move the tab selection.
 */
package com.tortanor.app.module.feed.photo.model;

import android.content.Context;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tortanor.app.R;

public class PhotoFeedTabsView extends LinearLayout implements TabLayout.OnTabSelectedListener {

    LinearLayout rootLayout;
    private TabLayout tabLayout;

    private ViewPager viewPager;

    public PhotoFeedTabsView(Context context) {
        super(context);
        initView();
    }

    public PhotoFeedTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoFeedTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        rootLayout = (LinearLayout) inflate(getContext(), R.layout.photo_feed_tabs_view, this);

        tabLayout = (TabLayout) rootLayout.findViewById(R.id.tabLayout);

        this.tabLayout.addTab(this.tabLayout.newTab().setText("Comunidad"));
        this.tabLayout.addTab(this.tabLayout.newTab().setText("Amigos"));

        this.tabLayout.setOnTabSelectedListener(this);

        viewPager = (ViewPager) rootLayout.findViewById(R.id.pager);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // At construction the pager has no adapter, and PhotoFeedFragment sets one only after this
        // view is inflated, so until then the null check skips the refresh.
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

    /**
     * Replacing either reference leaves the tabs and the listener on the TabLayout inflated in
     * initView.
     */
    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


}
