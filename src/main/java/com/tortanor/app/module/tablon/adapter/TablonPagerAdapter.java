package com.tortanor.app.module.tablon.adapter;

import android.os.Parcelable;
import android.support.v4.b.aa;
import android.support.v4.b.p;
import android.support.v4.b.u;
import android.view.ViewGroup;

import com.tortanor.app.module.tablon.list.TablonTabFragment;

import java.util.ArrayList;

public class TablonPagerAdapter extends aa {

    ArrayList<TablonTabFragment> pages;
    u fragmentManager;

    public TablonPagerAdapter(u fm, ArrayList<TablonTabFragment> pages) {
        super(fm);
        this.pages = pages;
        this.fragmentManager = fm;
    }

    @Override
    public int b() {
        return pages.size();
    }

    @Override
    public p a(int position) {

        return pages.get(position);
    }
    @Override
    public void b(ViewGroup container) {
        try {
            super.b(container);
        } catch (NullPointerException nPE) {
            // Swallow a NullPointerException thrown by the base finishUpdate
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }

    }

    @Override
    public Parcelable a() {
        return null;
    }

}
