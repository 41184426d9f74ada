/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry in list order.
 */
package com.tortanor.app.module.communication.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;

public class ChatPagerAdapter extends FragmentPagerAdapter {
    ArrayList<BaseFragment> fragments;
    FragmentManager fragmentManager;

    public ChatPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter hands the pager no saved state to restore.
        return null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the base class's finishUpdate is caught and printed to
        // standard output, so it does not propagate out of the pager's update.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException e) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
