package com.tortanor.app.module.feed.photo.adapter;

import android.os.Parcelable;
import android.support.v4.b.aa;
import android.support.v4.b.p;
import android.support.v4.b.u;
import android.view.ViewGroup;

import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;

public class PhotoFeedPagerAdapter extends aa {

    ArrayList<BaseFragment> fragments;
    u fragmentManager;

    public PhotoFeedPagerAdapter(u fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        // The list is held by reference, so the page count follows later changes to the caller's
        // list.
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public Parcelable a() {
        return null;
    }

    @Override
    public p a(int position) {
        // position must be 0 to size-1, otherwise ArrayList.get throws.
        return this.fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public void b(ViewGroup container) {
        // Only a NullPointerException from the superclass is printed and swallowed; other
        // exceptions propagate.
        try {
            super.b(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
