package com.tortanor.app.module.communication.adapter;

import android.os.Parcelable;
import android.support.v4.b.aa;
import android.support.v4.b.p;
import android.support.v4.b.u;
import android.view.ViewGroup;

import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;

/**
 * Fragments are served straight from the given list, by index.
 */
public class ChatPagerAdapter extends aa {
    ArrayList<BaseFragment> fragments;
    u fragmentManager;

    public ChatPagerAdapter(u fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public p a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public Parcelable a() {
        // Always returns null.
        return null;
    }

    @Override
    public void b(ViewGroup container) {
        // A NullPointerException from the superclass call is logged and swallowed; other
        // exceptions still propagate.
        try {
            super.b(container);
        } catch (NullPointerException e) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
