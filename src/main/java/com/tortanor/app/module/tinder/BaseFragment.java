package com.tortanor.app.module.tinder;

import android.support.v7.app.o;
import android.view.View;

/**
 * Holds initialized and rootView for subclasses. y() only delegates to super.
 */
public class BaseFragment extends o {

    protected boolean initialized = false;
    protected View rootView;

    @Override
    public void y() {
        super.y();
    }
}
