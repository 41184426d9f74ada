/*
 * Serves a fixed list of fragments to a view pager by index, with the page count taken from the
 * list size. saveState returns null, so the adapter keeps no saved state of its own, and
 * finishUpdate swallows a NullPointerException from the base class and prints a line instead.
 */
package com.tortanor.app.module.profile.pager;

import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    FragmentManager fragmentManager;
    ArrayList<BaseFragment> fragments;

    public ProfilePagerAdapter(FragmentManager fm, ArrayList<BaseFragment> frags) {
        super(fm);
        // Only the list reference is stored, so later changes to the caller's list change what
        // getItem and getCount report.
        this.fragments = frags;

        fragmentManager = fm;

    }

    // No adapter state is saved
    @Override
    public Parcelable saveState() {
        return null;
    }

    // Page fragment at the given position
    @Override
    public Fragment getItem(int position) {
        // Position must lie in 0 to size minus 1, or get throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    // Number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    // Finishes a pager update, ignoring a NullPointerException from the base class
    @Override
    public void finishUpdate(ViewGroup container) {

        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
