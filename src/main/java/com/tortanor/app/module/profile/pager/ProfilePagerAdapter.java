package com.tortanor.app.module.profile.pager;

import android.os.Parcelable;
import android.support.v4.b.aa;
import android.support.v4.b.p;
import android.support.v4.b.u;
import android.view.ViewGroup;

import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;

/**
 * Pages come straight from the list passed in, which is kept by reference, so later changes to
 * that list change what the pager shows.
 */
public class ProfilePagerAdapter extends aa {

    u fragmentManager;
    ArrayList<BaseFragment> fragments;

    public ProfilePagerAdapter(u fm, ArrayList<BaseFragment> frags) {
        super(fm);
        this.fragments = frags;

        fragmentManager = fm;

    }

    // No adapter state is saved
    @Override
    public Parcelable a() {
        return null;
    }

    // Page fragment at the given position
    @Override
    public p a(int position) {
        // Position must lie within 0..size-1 of that list.
        return fragments.get(position);
    }

    // Number of pages
    @Override
    public int b() {
        return fragments.size();
    }

    // Finishes a pager update, ignoring a NullPointerException from the base class
    @Override
    public void b(ViewGroup container) {

        try {
            super.b(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
