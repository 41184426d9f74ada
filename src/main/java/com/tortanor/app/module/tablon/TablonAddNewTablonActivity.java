/*
 * Hosts one TablonAddFragment in container_body and forwards activity-level events to it. The
 * three camera-action callbacks become pickImage, captureImage or pickVideo calls on that
 * fragment, and activity and permission results are passed on to it. On first launch a new
 * fragment is created. After recreation the instance stored under "currentFragment" is recovered
 * instead. Back, the Up arrow and pausing close the fragment's emojiPopup.
 */
package com.tortanor.app.module.tablon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.tortanor.app.R;
import com.tortanor.app.base.AdActivity;
import com.tortanor.app.dialogs.CameraListener;

public class TablonAddNewTablonActivity extends AdActivity implements CameraListener.OnCameraActionListener {
    /**
     * Declared as a plain Fragment but cast to TablonAddFragment wherever its popup or media
     * pickers are needed, so any other fragment type here would make those casts throw
     * ClassCastException.
     */
    Fragment fragment;

    // UI references.
    Toolbar toolbar;

    @Override
    public void onAddTablon() {
        // The add callback opens the fragment's image picker, the edit callback below its camera
        // capture, and the reset callback its video picker.
        TablonAddFragment theFragment = (TablonAddFragment) fragment;
        theFragment.pickImage();
    }

    @Override
    public void onEditTablon() {
        TablonAddFragment theFragment = (TablonAddFragment) fragment;
        theFragment.captureImage();
    }

    @Override
    public void onResetTablon() {
        TablonAddFragment theFragment = (TablonAddFragment) fragment;
        theFragment.pickVideo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the hosted fragment, so the pick and capture flows started
        // from the callbacks above receive what the user chose.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While emojiPopup.isShowing() is true, Back is spent on dismiss() and the activity stays open.
        TablonAddFragment theFragment = (TablonAddFragment) fragment;
        if (theFragment.emojiPopup.isShowing()) {
            theFragment.emojiPopup.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablon_add_newtablon_activity);
        // Handle Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // After recreation the instance saved by onSaveInstanceState is looked up under the same
        // "currentFragment" key, so the fragment keeps its state instead of being rebuilt empty.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
        } else {
            fragment = new TablonAddFragment();
        }

        // replace removes whatever already sits in container_body, so the recovered fragment is
        // attached once rather than next to a second copy.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home: {
                TablonAddFragment theFragment = (TablonAddFragment) fragment;
                // Up closes the popup and finishes in one step, unlike Back, which spends a press
                // on an open popup first.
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
        // dismiss() is called on the popup before the activity pauses.
        TablonAddFragment theFragment = (TablonAddFragment) fragment;
        theFragment.emojiPopup.dismiss();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to the fragment too, since its media pickers are what need them.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onCreate reads back.
        getSupportFragmentManager().putFragment(outState, "currentFragment", fragment);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
