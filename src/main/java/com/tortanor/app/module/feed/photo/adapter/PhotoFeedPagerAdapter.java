/*
 * Feeds a ViewPager from a caller-owned list of fragments: each position indexes straight into the
 * list, and the page count is the list's size. The list reference is kept, not copied, so changes
 * to it show up after notifyDataSetChanged.
 */
package com.tortanor.app.module.feed.photo.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;

public class PhotoFeedPagerAdapter extends FragmentPagerAdapter {

    ArrayList<BaseFragment> fragments;
    FragmentManager fragmentManager;

    public PhotoFeedPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager stores no adapter state to restore.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // A NullPointerException from the superclass update is printed to standard output and
            // not rethrown, so the pager carries on.
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
