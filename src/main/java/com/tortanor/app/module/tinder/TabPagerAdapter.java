package com.tortanor.app.module.tinder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter for the tinder tabs; {@link #getPageTitle(int)} supplies the tab titles.
 */
class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Tab count and order follow the list given to the constructor.
     */
    private TinderTab currentTab;
    private List<TinderTab> tabs;
    private final List<BaseSwipeFragment> fragments = TinderTab.getFragments();
    private Context context;

    public TabPagerAdapter(FragmentManager fm, Context context, List<TinderTab> tabs) {
        super(fm);
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // currentTab records the last position the pager requested, which need not be the visible
        // tab.
        currentTab = tabs.get(position);
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(tabs.get(position).getTitleRes());
    }

    /**
     * The pages, one per tab in TinderTab order, made with this adapter.
     */
    public List<BaseSwipeFragment> getFragments(){
        return fragments;
    }
}
