package com.tortanor.app.module.tinder;

import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;

/**
 * Holds initialized and rootView for subclasses. onResume() only delegates to super.
 */
public class BaseFragment extends AppCompatDialogFragment {

    protected boolean initialized = false;
    protected View rootView;

    @Override
    public void onResume() {
        super.onResume();
    }
}
