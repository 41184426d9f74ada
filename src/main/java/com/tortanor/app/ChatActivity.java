/*
 * Hosts ChatFragment for one conversation and adds a custom bar to the toolbar in place of the
 * hidden title. Permission results and the gallery or camera choice from ImageChooserDialog reach
 * this Activity and are passed to the fragment that chat() returns.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tortanor.app.base.AdActivity;
import com.tortanor.app.dialog.ImageChooserDialog;

/**
 * A one-to-one chat. Its toolbar holds the other user's name and photo and the attachment menu
 * (actionBarView, read by ChatFragment); permission results and the image source chosen are
 * handed to the fragment.
 */
public class ChatActivity extends AdActivity implements ImageChooserDialog.OnImageChooseListener {
    /**
     * Set in onCreate before the fragment transaction is committed, so it is in place by the time
     * the fragment's views are built.
     */
    View actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Inflated with the toolbar as parent for its layout params but not attached, so the
        // addView below does the attaching.
        actionBarView = getLayoutInflater().inflate(R.layout.chat_action_bar, toolbar, false);
        toolbar.addView(actionBarView);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new ChatFragment()).commit();
        }
    }

    ChatFragment chat() {
        return (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        chat().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onImageFromGallery() {
        chat().pickImageFromGallery();
    }

    @Override
    public void onImageFromCamera() {
        chat().captureImageFromCamera();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
