/*
 * Gives the shared option list its sex title and choices, then hands the picked row index
 * unchanged to the account settings' setSex.
 */
package com.tortanor.app.dialogs;

import com.tortanor.app.AccountSettingsFragment;
import com.tortanor.app.R;

/**
 * One of the account options (see OptionDialogFragment).
 */
public class GenderDialogFragment extends OptionDialogFragment {
    @Override
    protected int title() {
        return R.string.label_sex;
    }

    @Override
    protected int choices() {
        return R.array.sex;
    }

    @Override
    public void deliver(AccountSettingsFragment settings, int index) {
        settings.setSex(index);
    }
}
