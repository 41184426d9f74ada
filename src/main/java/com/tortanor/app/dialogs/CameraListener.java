package com.tortanor.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tortanor.app.R;

/**
 * Asks what a new post carries: a photo from the gallery, a photo from the camera or a video. The
 * host Activity implements OnCameraActionListener and hands the choice to its fragment.
 */
public class CameraListener extends DialogFragment {

    public interface OnCameraActionListener {
        /** A photo from the gallery. */
        void onAddTablon();

        /** A photo from the camera. */
        void onEditTablon();

        /** A video. */
        void onResetTablon();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OnCameraActionListener listener = (OnCameraActionListener) getActivity();
        CharSequence[] choices = {getString(R.string.action_gallery), getString(R.string.action_camera), getString(R.string.label_select_video)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_select_img)
                .setItems(choices, (dialog, which) -> {
                    if (which == 0) listener.onAddTablon();
                    else if (which == 1) listener.onEditTablon();
                    else listener.onResetTablon();
                })
                .create();
    }
}
