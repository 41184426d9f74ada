package com.tortanor.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tortanor.app.R;

/**
 * Asks where a new profile photo or cover comes from. The host Activity implements
 * OnImageSourceListener and hands the choice to the profile.
 */
public class CoverChooserDialog extends DialogFragment {

    public interface OnImageSourceListener {
        void onChooseFromGallery();

        void onTakePhoto();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OnImageSourceListener listener = (OnImageSourceListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_select_img)
                .setItems(new CharSequence[] {getString(R.string.action_gallery), getString(R.string.action_camera)}, (dialog, which) -> {
                    if (which == 0) listener.onChooseFromGallery();
                    else listener.onTakePhoto();
                })
                .create();
    }
}
