/*
 * Builds a full-screen dialog that announces a match. It shows the match's name in the subtitle,
 * the match's photo and the user's own photo, and a button to start chatting. newInstance stores
 * the match and listener on the shared instance. onCreateDialog reads them to build the view, and
 * onClick passes the match to the listener and then dismisses the dialog. setMatch must be given a
 * non-null UserInfo before the dialog is created, because onCreateDialog reads its name and photo
 * URL.
 */
package com.tortanor.app.module.tinder;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.mikhaellopez.circularimageview.CircularImageView;

public class TinderMatchDialog extends BaseFragment implements View.OnClickListener {
    /**
     * One shared instance. newInstance() reuses it and replaces match and listener on every call. It only
     * configures and returns the instance; displaying it is up to the caller.
     */
    private static TinderMatchDialog instance = null;
    @BindView(R.id.dialog_tinder_match_iv_close)
    ImageView mivClose;
    @BindView(R.id.dialog_tinder_match_ll_title)
    LinearLayout mllTitle;
    @BindView(R.id.dialog_tinder_match_lbl_subtitle)
    TextView mtvSubtitle;
    @BindView(R.id.dialog_tinder_match_iv_me)
    CircularImageView mivMe;
    @BindView(R.id.dialog_tinder_match_iv_match)
    CircularImageView mivMatch;
    @BindView(R.id.dialog_tinder_match_btn_chat)
    Button mbtnStartChatting;

    /**
     * Read in onCreateDialog and onClick, so it must be set before the dialog is built.
     */
    private UserInfo match;
    private OnStartChatListener listener;

    public TinderMatchDialog() {
    }

    public static TinderMatchDialog newInstance(UserInfo match, OnStartChatListener listener) {
        if (instance == null)
            instance = new TinderMatchDialog();
        instance.setMatch(match);
        instance.setListener(listener);
        return instance;
    }

    public void setListener(OnStartChatListener listener) {
        this.listener = listener;
    }

    public void setMatch(UserInfo match) {
        this.match = match;
    }

    @Override
    public Dialog onCreateDialog(Bundle saveState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tinder_match, null);
        // Binding has to come before the subtitle, buttons and image views below are used, or
        // those fields are still null.
        ButterKnife.bind(this, view);
        // The subtitle resource is a format pattern, and the match's full name fills its
        // placeholder.
        mtvSubtitle.setText(String.format(getString(R.string.dialog_tinder_match_lbl_subtitle), match.getFullName()));
        // The inflated view is also stored in the inherited rootView field.
        rootView = view;
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Animation style and full-size layout are applied to the window of the dialog just
        // created, before it is returned.
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialog;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mbtnStartChatting.setOnClickListener(this);
        mivClose.setOnClickListener(this);

        Picasso.with(getActivity()).load(match.getPhotoUrl())
                .placeholder(R.drawable.profile_default_photo)
                .error(R.drawable.profile_default_photo).into(mivMatch);

        // The user's own photo is loaded only when App returns a non-empty photo URL; otherwise
        // mivMe keeps whatever its layout gives it.
        if (App.getInstance().getPhotoUrl().length() > 0) {
            Picasso.with(getActivity()).load(App.getInstance().getPhotoUrl())
                    .placeholder(R.drawable.profile_default_photo)
                    .error(R.drawable.profile_default_photo).into(mivMe);
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons end with the same dismiss() call. The chat button first passes the current
            // match to the listener, if one is set.
            case R.id.dialog_tinder_match_iv_close:
                dismiss();
                break;
            case R.id.dialog_tinder_match_btn_chat:
                if (listener != null)
                    listener.onStartChat(match);
                dismiss();
                break;
        }
    }

    /**
     * Callback that receives the shown match when the chat button is pressed.
     */
    public interface OnStartChatListener {
        void onStartChat(UserInfo match);
    }

}
