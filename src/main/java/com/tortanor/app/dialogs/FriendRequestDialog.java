/*
 * Shows accept and decline buttons for one friend-request notification and calls the notifications
 * list directly with the position the dialog was opened with. Dismissing the dialog calls neither
 * method.
 */
package com.tortanor.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tortanor.app.NotificationsFragment;
import com.tortanor.app.R;

/**
 * Asks whether to accept the friend request of the notification at "position"; the answer goes
 * to the notifications list shown in the same screen.
 */
public class FriendRequestDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int position = getArguments().getInt("position");
        // The list is looked up once, when the dialog is built, through the host's support
        // fragment manager. The host must be a support FragmentActivity whose container_body holds
        // a NotificationsFragment, or the casts fail.
        final NotificationsFragment list = (NotificationsFragment) ((android.support.v4.app.FragmentActivity) getActivity())
                .getSupportFragmentManager().findFragmentById(R.id.container_body);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_friend_request)
                .setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is passed back unchanged, so it must still point at the
                        // same item in the list when the button is pressed.
                        list.acceptNotification(position);
                    }
                })
                .setNegativeButton(R.string.action_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        list.declineNotification(position);
                    }
                })
                .create();
    }
}
