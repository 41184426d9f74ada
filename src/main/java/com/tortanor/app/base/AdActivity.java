/*
 * Base activity that adds an interstitial ad loader, a blocking progress dialog and an exit
 * confirmation on back press. onCreate builds the progress dialog, so showProgress and
 * hideProgress work only after it has run. loadAd creates a fresh interstitial, attaches the
 * listener and requests an ad, and the listener shows the ad as soon as it loads. loadAdMaybe
 * decides whether loadAd is called at all.
 */
package com.tortanor.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tortanor.app.R;
import com.tortanor.app.listener.AdConfig;

import java.util.Random;

public class AdActivity extends AppCompatActivity implements AdConfig {
    /**
     * Created anew by each loadAd call; the listener attached in setupAdListener reads this field
     * when the ad finishes loading.
     */
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    private ProgressDialog progressDialog;

    /**
     * setupAdListener dereferences interstitialAd, so it has to run after the object is created
     * here and before the request goes out.
     */
    public void loadAd(String adUnitId) {
        interstitialAd = new InterstitialAd(getApplication());
        interstitialAd.setAdUnitId(adUnitId);
        setupAdListener();

        adRequest = new AdRequest.Builder().addTestDevice("097E2DDA9E282B297CC54812806152D2").addTestDevice("8F6C44103B57A7072BB26020A17A6CC0").build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * With showInAll true an ad is always requested; otherwise nextInt(35) yields 0 to 34 and only
     * 7 triggers a request, a 1 in 35 chance per call.
     */
    public void loadAdMaybe(boolean showInAll) {
        int rand = new Random().nextInt(35);

        if(showInAll) {
            loadAd("ca-app-pub-0000000000000000/0000000000");
        } else if(rand == 7) {
            loadAd("ca-app-pub-0000000000000000/0000000000");
        }
    }

    @Override
    public void onBackPressed() {
        // Back press does not leave directly: it shows a warning dialog, and only the confirm
        // button goes on to the default back handling and finish(), while cancel just closes the
        // dialog.
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("Salir de Love Mi");
        pDialog.setContentText("¿Estás seguro de querer salir de Love Mi?");
        pDialog.setConfirmText("Sí");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                // Calls the activity's default back behaviour, bypassing this override so the
                // dialog is not shown again.
                AdActivity.super.onBackPressed();
                finish();
            }
        });
        pDialog.setCancelText("No");
        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initProgressDialog();
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msg_loading));
        // Not cancelable, so the user cannot dismiss it with back; hideProgress is what closes it.
        progressDialog.setCancelable(false);
    }

    protected void showProgress() {
        // Shows only when not already showing; an exception from show is printed instead of
        // thrown.
        if(!progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setupAdListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e("LIGOTEO_APP", "AMF: onAdFailedToLoad -> errorCode=" + String.valueOf(errorCode));
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
}
