/*
 * Provides the personal-priority title and choice array for the shared option list; the picked row
 * index goes unchanged to the account settings' setPersonalPriority.
 */
package com.tortanor.app.dialogs;

import com.tortanor.app.AccountSettingsFragment;
import com.tortanor.app.R;

/**
 * One of the account options (see OptionDialogFragment).
 */
public class PersonalPriorityDialogFragment extends OptionDialogFragment {
    @Override
    protected int title() {
        return R.string.account_personal_priority;
    }

    @Override
    protected int choices() {
        return R.array.personal_priority;
    }

    @Override
    public void deliver(AccountSettingsFragment settings, int index) {
        settings.setPersonalPriority(index);
    }
}
