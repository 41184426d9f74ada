/*
 * Provides the world-view title and choice array for the shared option list; the chosen row index
 * goes unchanged to the account settings' setWorldView.
 */
package com.tortanor.app.dialogs;

import com.tortanor.app.AccountSettingsFragment;
import com.tortanor.app.R;

/**
 * One of the account options (see OptionDialogFragment).
 */
public class WorldViewDialogFragment extends OptionDialogFragment {
    @Override
    protected int title() {
        return R.string.account_world_view;
    }

    @Override
    protected int choices() {
        return R.array.world_view;
    }

    @Override
    public void deliver(AccountSettingsFragment settings, int index) {
        settings.setWorldView(index);
    }
}
