package com.tortanor.app.module.tinder;

import com.tortanor.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Declaration order fixes tab order, with TINDER at 0 and MATCHES at 1. The "Ver Matchs" button
 * relies on index 1.
 */
enum TinderTab {
    TINDER(R.string.fragment_tinder_swipe_title),
    MATCHES(R.string.fragment_tinder_match_title);

    private int titleRes;

    TinderTab(int titleRes) {
        this.titleRes = titleRes;
    }

    public static List<TinderTab> getAll() {
        return Arrays.asList(TinderTab.values());
    }

    /**
     * Builds a new list of new fragments on each call, in declaration order, so each pager has its
     * own.
     */
    public static List<BaseSwipeFragment> getFragments(){
        List<BaseSwipeFragment> fragments = new ArrayList<>();
        for(TinderTab tt : getAll()){
            fragments.add(tt == TINDER ? new TinderSwipeFragment() : new TinderMatchFragment());
        }
        return fragments;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
