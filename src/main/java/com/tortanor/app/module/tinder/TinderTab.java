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
    /**
     * The fragments are the shared singletons. They are created when this enum is first loaded and
     * reused by every adapter.
     */
    TINDER(R.string.fragment_tinder_swipe_title, TinderSwipeFragment.getInstance()),
    MATCHES(R.string.fragment_tinder_match_title, TinderMatchFragment.getInstance());

    private int titleRes;
    private BaseSwipeFragment fragment;

    TinderTab(int titleRes, BaseSwipeFragment fragment) {
        this.titleRes = titleRes;
        this.fragment = fragment;
    }

    public static List<TinderTab> getAll() {
        return Arrays.asList(TinderTab.values());
    }

    /**
     * Builds a new list on each call, in declaration order.
     */
    public static List<BaseSwipeFragment> getFragments(){
        List<BaseSwipeFragment> fragments = new ArrayList<>();
        for(TinderTab tt : getAll()){
            fragments.add(tt.getFragment());
        }
        return fragments;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public BaseSwipeFragment getFragment(){
        return fragment;
    }
}
