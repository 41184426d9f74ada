/*
 * Base for the pager's pages: each subclass chooses its listener type, receives it through
 * setListener, and must implement loadData.
 */
package com.tortanor.app.module.tinder;

import android.support.v4.app.Fragment;

import com.tortanor.app.base.AdActivity;

public abstract class BaseSwipeFragment<T> extends Fragment {
    protected T listener;
    protected AdActivity host;

    protected abstract void loadData();

    public void setListener(T listener) {
        this.listener = listener;
    }

}
