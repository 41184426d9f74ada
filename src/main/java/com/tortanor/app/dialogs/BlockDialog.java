package com.tortanor.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tortanor.app.R;

/**
 * Asks before blocking the user named by the "blockUsername" argument. The host Activity
 * implements OnBlockListener and hands the answer to the profile.
 */
public class BlockDialog extends DialogFragment {

    public interface OnBlockListener {
        void onBlock();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OnBlockListener listener = (OnBlockListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_block)
                .setMessage(getString(R.string.label_block_user, getArguments().getString("blockUsername")))
                .setPositiveButton(R.string.action_block, (dialog, which) -> listener.onBlock())
                .setNegativeButton(R.string.action_cancel, null)
                .create();
    }
}
