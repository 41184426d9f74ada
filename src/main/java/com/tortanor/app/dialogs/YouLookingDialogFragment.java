/*
 * Provides the "you looking" title and choice array for the shared option list; the chosen row
 * index goes unchanged to the account settings' setYouLooking.
 */
package com.tortanor.app.dialogs;

import com.tortanor.app.AccountSettingsFragment;
import com.tortanor.app.R;

/**
 * One of the account options (see OptionDialogFragment).
 */
public class YouLookingDialogFragment extends OptionDialogFragment {
    @Override
    protected int title() {
        return R.string.account_you_looking_dialog;
    }

    @Override
    protected int choices() {
        return R.array.you_looking;
    }

    @Override
    public void deliver(AccountSettingsFragment settings, int index) {
        settings.setYouLooking(index);
    }
}
