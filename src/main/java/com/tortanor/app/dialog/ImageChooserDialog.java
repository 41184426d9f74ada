package com.tortanor.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tortanor.app.R;

/**
 * Asks where an image comes from: the gallery or the camera. The host Activity implements
 * OnImageChooseListener and hands the choice to its fragment.
 */
public class ImageChooserDialog extends DialogFragment {

    public interface OnImageChooseListener {
        void onImageFromGallery();

        void onImageFromCamera();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OnImageChooseListener listener = (OnImageChooseListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_select_img)
                .setItems(new CharSequence[] {getString(R.string.action_gallery), getString(R.string.action_camera)}, (dialog, which) -> {
                    if (which == 0) listener.onImageFromGallery();
                    else listener.onImageFromCamera();
                })
                .create();
    }
}
