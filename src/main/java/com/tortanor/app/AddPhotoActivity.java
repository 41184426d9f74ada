/*
 * Hosts AddPhotoFragment in container_body and relays to it the three actions of the image-source
 * dialog and the runtime permission results that land on this Activity. The fragment is added only
 * on a fresh start, so after recreation the restored one keeps its state.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.tortanor.app.base.AdActivity;
import com.tortanor.app.dialogs.CameraListener;

/**
 * Hosts AddPhotoFragment, which posts a photo or video to the own gallery. The menu holds the post
 * action; the choices of the image dialog and the permission results are handed to the fragment.
 */
public class AddPhotoActivity extends AdActivity implements CameraListener.OnCameraActionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new AddPhotoFragment()).commit();
        }
    }

    /**
     * Looks the fragment up on each call instead of holding a reference, so it returns whichever
     * instance is attached now, including one restored after recreation.
     */
    AddPhotoFragment post() {
        return (AddPhotoFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_item, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the default handling, so the fragment sees each permission result
        // delivered to this Activity.
        post().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Add picks an image from the gallery, edit takes a photo and reset picks a video.
     */
    @Override
    public void onAddTablon() {
        post().pickImageFromGallery();
    }

    @Override
    public void onEditTablon() {
        post().capturePhoto();
    }

    @Override
    public void onResetTablon() {
        post().pickVideo();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
