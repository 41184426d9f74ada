/*
 * Feeds the shared option list the title and choice array for what matters in others, and passes
 * the chosen row index unchanged to setImportantInOthers.
 */
package com.tortanor.app.dialogs;

import com.tortanor.app.AccountSettingsFragment;
import com.tortanor.app.R;

/**
 * One of the account options (see OptionDialogFragment).
 */
public class ImportantInOthersDialogFragment extends OptionDialogFragment {
    @Override
    protected int title() {
        return R.string.account_important_in_others;
    }

    @Override
    protected int choices() {
        return R.array.important_in_others;
    }

    @Override
    public void deliver(AccountSettingsFragment settings, int index) {
        settings.setImportantInOthers(index);
    }
}
