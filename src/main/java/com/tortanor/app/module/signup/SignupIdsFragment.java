/*
 * Collects seven optional game-account names as a signup step. When Next is pressed with a
 * connection, the typed values go into the hosting SignupActivity's shared formData and the
 * activity is told to show its finishing step. The fragment casts its activity to SignupActivity,
 * so it must be hosted there. A non-cancelable loading dialog is prepared in onCreate, shown
 * through showLoading and dismissed when the view is destroyed.
 */
package com.tortanor.app.module.signup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;

public class SignupIdsFragment extends BaseFragment {

    /**
     * When this is set before the view is built, onCreateView shows the loading dialog straight
     * away.
     */
    boolean loadPending = false;
    SignupActivity activity;
    ProgressDialog progressDialog;
    EditText steamIdField;
    EditText originIdField;
    EditText lolIdField;
    EditText psnIdField;
    EditText xboxIdField;
    EditText blizzardIdField;
    EditText nintendoIdField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        App.getInstance().setupViewGroup(container);

        // Kept for the Next handler, which writes into this activity's formData; a host of any
        // other type fails this cast.
        activity = (SignupActivity) getActivity();

        View view = inflater.inflate(R.layout.signup3_fragment, container, false);

        if (loadPending)
            showLoading();

        steamIdField = (EditText) view.findViewById(R.id.etxtSteamId);
        originIdField = (EditText) view.findViewById(R.id.etxtOriginId);
        lolIdField = (EditText) view.findViewById(R.id.etxtLOLId);
        psnIdField = (EditText) view.findViewById(R.id.etxtPSNId);
        xboxIdField = (EditText) view.findViewById(R.id.etxtXBoxId);
        blizzardIdField = (EditText) view.findViewById(R.id.etxtBlizzardId);
        nintendoIdField = (EditText) view.findViewById(R.id.etxtNintendoId);

        Button next = (Button)view.findViewById(R.id.btnNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is copied and the step does not advance, so the
                // user can simply press Next again.
                if (!App.getInstance().isConnected()) {
                    Toast.makeText(getActivity(), "Por favor revisa tu conexion a internet", Toast.LENGTH_LONG).show();
                } else {
                    // Each field is copied exactly as typed, so an empty field stores an empty
                    // string rather than null.
                    activity.formData.steamId = steamIdField.getText().toString();
                    activity.formData.originId = originIdField.getText().toString();
                    activity.formData.lolId = lolIdField.getText().toString();
                    activity.formData.psnId = psnIdField.getText().toString();
                    activity.formData.xboxId = xboxIdField.getText().toString();
                    activity.formData.blizzardId = blizzardIdField.getText().toString();
                    activity.formData.nintendoId = nintendoIdField.getText().toString();
                    activity.showStep(SignupActivity.SignupStep.STEP_FINISH);
                }
            }
        });

        return view;
    }

    /**
     * Runs from onCreate so that showLoading and hideLoading find a dialog in the field; the user
     * cannot cancel it.
     */
    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        initProgressDialog();
    }

    protected void showLoading() {
        if (!progressDialog.isShowing()) {
            // A fresh dialog replaces the prepared one, and hideLoading dismisses whichever
            // instance this field then holds.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.msg_loading), true, false);
        }
    }

    protected void hideLoading() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from staying on screen after its view is gone.
        hideLoading();
    }
}
