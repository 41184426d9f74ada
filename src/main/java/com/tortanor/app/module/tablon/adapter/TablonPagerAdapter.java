/*
 * Feeds a ViewPager from a list of already-built TablonTabFragment pages, one per tab, with the
 * page count equal to the list size.
 */
package com.tortanor.app.module.tablon.adapter;

import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.tortanor.app.module.tablon.list.TablonTabFragment;

import java.util.ArrayList;

public class TablonPagerAdapter extends FragmentPagerAdapter {

    ArrayList<TablonTabFragment> pages;
    FragmentManager fragmentManager;

    public TablonPagerAdapter(FragmentManager fm, ArrayList<TablonTabFragment> pages) {
        super(fm);
        this.pages = pages;
        this.fragmentManager = fm;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Returns the existing instance rather than creating one; FragmentPagerAdapter asks for it
        // only when the fragment manager has no fragment for that position yet.
        return pages.get(position);
    }
    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the base class's transaction commit is caught and printed
        // instead of crashing the app.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nPE) {
            // Swallow a NullPointerException thrown by the base finishUpdate
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }

    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the ViewPager no adapter state to restore.
        return null;
    }

}
