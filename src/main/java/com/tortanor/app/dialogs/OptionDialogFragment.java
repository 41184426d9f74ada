package com.tortanor.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tortanor.app.AccountSettingsFragment;

/**
 * Lists one account option's choices, starting at the "position" argument. The host Activity
 * implements OnOptionListener and hands the chosen index on, which deliver() gives to the
 * account settings' matching setter.
 */
public abstract class OptionDialogFragment extends DialogFragment {

    public interface OnOptionListener {
        void onOption(OptionDialogFragment dialog, int index);
    }

    protected abstract int title();

    protected abstract int choices();

    public abstract void deliver(AccountSettingsFragment settings, int index);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OnOptionListener listener = (OnOptionListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(title())
                .setSingleChoiceItems(choices(), getArguments().getInt("position"), (dialog, which) -> {
                    listener.onOption(this, which);
                    dialog.dismiss();
                })
                .create();
    }
}
