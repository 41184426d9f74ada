/*
 * Hosts ProfileFragment and receives the callbacks that reach an Activity rather than a fragment:
 * runtime permission results, the photo source chosen in the cover dialog and the block answer.
 * All of these are passed to the fragment from profile(). The report answer is handled here
 * instead, by posting profile.report with the extra's id and the chosen reason and showing the
 * outcome as a toast.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;
import com.tortanor.app.dialogs.BlockDialog;
import com.tortanor.app.dialogs.CoverChooserDialog;
import com.tortanor.app.dialogs.ReportDialog;
import com.tortanor.app.module.profile.ProfileFragment;

import org.json.JSONObject;

/**
 * Shows the profile named by the "profileId" extra. The profile's permission results and the
 * answers of its dialogs come here and are handed to it.
 */
public class ProfileActivity extends AdActivity implements CoverChooserDialog.OnImageSourceListener,
        BlockDialog.OnBlockListener, ReportDialog.OnReportListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_profile);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new ProfileFragment()).commit();
        }
    }

    /**
     * Looked up on each call, so it returns the fragment attached now, including one restored
     * after recreation.
     */
    ProfileFragment profile() {
        return (ProfileFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the default handling, so the profile sees each result delivered here.
        profile().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onChooseFromGallery() {
        profile().choosePhotoAction();
    }

    @Override
    public void onTakePhoto() {
        profile().takePhotoAction();
    }

    @Override
    public void onBlock() {
        profile().blockProfile();
    }

    /** Sends the report (profile.report) of the shown profile with the chosen reason. */
    @Override
    public void onReport(final int reason) {
        App.getInstance().post("https://app.example/api/v1412/method/profile.report.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A missing "error" field is read as a failure, so only an explicit false
                        // shows the sent message.
                        boolean error = response.optBoolean("error", true);
                        Toast.makeText(ProfileActivity.this, error ? R.string.error_action : R.string.msg_report_sent, Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ProfileActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, "profileId", Long.toString(getIntent().getLongExtra("profileId", 0)), "reason", Integer.toString(reason));
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
