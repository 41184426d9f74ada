/*
 * Supplies the alcohol-views title and choice array to the shared option list, and passes the
 * picked row index unchanged to the account settings' setAlcoholViews.
 */
package com.tortanor.app.dialogs;

import com.tortanor.app.AccountSettingsFragment;
import com.tortanor.app.R;

/**
 * One of the account options (see OptionDialogFragment).
 */
public class AlcoholViewsDialogFragment extends OptionDialogFragment {
    @Override
    protected int title() {
        return R.string.account_alcohol_views;
    }

    @Override
    protected int choices() {
        return R.array.alcohol_views;
    }

    @Override
    public void deliver(AccountSettingsFragment settings, int index) {
        settings.setAlcoholViews(index);
    }
}
