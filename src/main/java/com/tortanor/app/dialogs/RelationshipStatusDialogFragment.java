/*
 * Gives the shared option list the relationship-status title and choices; the picked row index is
 * handed unchanged to the account settings' setRelationshipStatus.
 */
package com.tortanor.app.dialogs;

import com.tortanor.app.AccountSettingsFragment;
import com.tortanor.app.R;

/**
 * One of the account options (see OptionDialogFragment).
 */
public class RelationshipStatusDialogFragment extends OptionDialogFragment {
    @Override
    protected int title() {
        return R.string.account_relationship_status;
    }

    @Override
    protected int choices() {
        return R.array.relationship_status;
    }

    @Override
    public void deliver(AccountSettingsFragment settings, int index) {
        settings.setRelationshipStatus(index);
    }
}
