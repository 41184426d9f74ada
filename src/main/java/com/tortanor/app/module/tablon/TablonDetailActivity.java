/*
 * Shows one TablonDetailFragment in container_body. When App reports getShowAds() equal to 1, it
 * also reveals container_admob and loads a banner into adView. As on the add screen, the fragment
 * survives recreation through the saved key "currentFragment", activity results are forwarded to
 * it, and Back, Up and pause close its emoji popup. Each save writes true under "restore". On
 * recreation that value is read into restored, which stays false on a fresh start.
 */
package com.tortanor.app.module.tablon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;

public class TablonDetailActivity extends AdActivity {
    FragmentManager fragmentManager;
    Fragment fragment;
    Toolbar toolbar;
    /**
     * False on a first launch and true after recreation from saved state, because
     * onSaveInstanceState writes true under "restore".
     */
    Boolean restored = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the detail fragment, which receives them after the activity's own
        // handling.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While emojiPopup.isShowing() is true, Back is spent on dismiss() and the activity stays open.
        TablonDetailFragment theFragment = (TablonDetailFragment) fragment;
        if (theFragment.emojiPopup.isShowing()) {
            theFragment.emojiPopup.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablon_detail_activity);

        // Kept in a field so onCreate and onSaveInstanceState store and look up the fragment
        // through the same manager.
        fragmentManager = getSupportFragmentManager();

        // Handle Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (savedInstanceState != null) {
            fragment = fragmentManager.getFragment(savedInstanceState, "currentFragment");
            // True whenever saved state exists here, since onSaveInstanceState writes the flag on
            // every save.
            restored = savedInstanceState.getBoolean("restore");
        } else {
            fragment = new TablonDetailFragment();
            restored = false;
        }

        // replace leaves exactly one fragment in container_body, whether it was just created or
        // recovered.
        fragmentManager.beginTransaction().replace(R.id.container_body, fragment).commit();

        LinearLayout adContainer = (LinearLayout) findViewById(R.id.container_admob);
        // Ads appear only when getShowAds() returns exactly 1; for any other value the container
        // keeps the visibility set in the layout.
        if (App.getInstance().getShowAds() == 1) {
            adContainer.setVisibility(View.VISIBLE);
            // Create an ad.
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().addTestDevice("097E2DDA9E282B297CC54812806152D2")
                    .addTestDevice("8F6C44103B57A7072BB26020A17A6CC0").build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu of its own, so only what the base class supplies appears in the toolbar.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                TablonDetailFragment theFragment = (TablonDetailFragment) fragment;
                // dismiss() is called on the popup before finish(), as in onPause.
                theFragment.emojiPopup.dismiss();
                finish();
                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        // Closing the popup before pausing keeps it from staying over a screen that is no longer
        // in front.
        TablonDetailFragment theFragment = (TablonDetailFragment) fragment;
        theFragment.emojiPopup.dismiss();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written before the fragment is stored, so the next onCreate can tell a recreation apart
        // from a first launch.
        outState.putBoolean("restore", true);
        fragmentManager.putFragment(outState, "currentFragment", fragment);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
