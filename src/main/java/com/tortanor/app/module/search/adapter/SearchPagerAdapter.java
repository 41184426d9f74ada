package com.tortanor.app.module.search.adapter;

import android.os.Parcelable;
import android.support.v4.b.aa;
import android.support.v4.b.p;
import android.support.v4.b.u;
import android.view.ViewGroup;

import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;

/**
 * Pages come straight from the list passed in, not from a copy made here, so position i is always
 * fragments.get(i) and b() is always its size.
 */
public class SearchPagerAdapter extends aa {
    ArrayList<BaseFragment> fragments;
    u fragmentManager;

    public SearchPagerAdapter(u fm, ArrayList<BaseFragment> data) {
        super(fm);
        fragments = data;
        fragmentManager = fm;
    }

    @Override
    public Parcelable a() {
      return null;
    }

    @Override
    public p a(int i) {
        return fragments.get(i);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public void b(ViewGroup container)
    {
        // A NullPointerException from super.b is printed and swallowed here. Any other exception
        // still reaches the caller.
        try {
            super.b(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

}
