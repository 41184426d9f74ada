/*
 * Gives the shared option list the "you like" title and choices; the picked row index goes
 * unchanged to the account settings' setYouLike.
 */
package com.tortanor.app.dialogs;

import com.tortanor.app.AccountSettingsFragment;
import com.tortanor.app.R;

/**
 * One of the account options (see OptionDialogFragment).
 */
public class YouLikeDialogFragment extends OptionDialogFragment {
    @Override
    protected int title() {
        return R.string.account_you_like_dialog;
    }

    @Override
    protected int choices() {
        return R.array.you_like;
    }

    @Override
    public void deliver(AccountSettingsFragment settings, int index) {
        settings.setYouLike(index);
    }
}
