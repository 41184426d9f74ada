package com.tortanor.app.module.tinder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.b.u;
import android.support.v4.b.y;

import java.util.List;

/**
 * Pager adapter for the tinder tabs; {@link #c(int)} supplies the tab titles.
 */
class TabPagerAdapter extends y {
    /**
     * Tab count and order follow the list given to the constructor.
     */
    private TinderTab currentTab;
    private List<TinderTab> tabs;
    private final List<BaseSwipeFragment> fragments = TinderTab.getFragments();
    private Context context;

    public TabPagerAdapter(u fm, Context context, List<TinderTab> tabs) {
        super(fm);
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public Fragment a(int position) {
        // currentTab records the last position the pager requested, which need not be the visible
        // tab.
        currentTab = tabs.get(position);
        return fragments.get(position);
    }

    @Override
    public int b() {
        return tabs.size();
    }

    @Override
    public CharSequence c(int position) {
        return context.getString(tabs.get(position).getTitleRes());
    }

    /**
     * The pages, one per tab in TinderTab order, made with this adapter.
     */
    public List<BaseSwipeFragment> getFragments(){
        return fragments;
    }
}
