package com.tortanor.app.module.search.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;

/**
 * Pages come straight from the list passed in, not from a copy made here, so position i is always
 * fragments.get(i) and getCount() is always its size.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    ArrayList<BaseFragment> fragments;
    FragmentManager fragmentManager;

    public SearchPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> data) {
        super(fm);
        fragments = data;
        fragmentManager = fm;
    }

    @Override
    public Parcelable saveState() {
      return null;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        // A NullPointerException from super.b is printed and swallowed here. Any other exception
        // still reaches the caller.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

}
