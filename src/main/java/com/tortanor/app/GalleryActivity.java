/*
 * Wraps ProfilePhotosFragment and passes it the "profileId" extra as its "profileId" argument; a
 * missing extra becomes 0. The fragment is created only on a fresh start, because after recreation
 * the fragment manager restores it together with its arguments.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.tortanor.app.module.profile.photos.ProfilePhotosFragment;

/**
 * The photos and videos of the profile named by the "profileId" extra.
 */
public class GalleryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.label_photos);
        if (savedInstanceState == null) {
            ProfilePhotosFragment photos = new ProfilePhotosFragment();
            Bundle args = new Bundle();
            args.putLong("profileId", getIntent().getLongExtra("profileId", 0));
            photos.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, photos).commit();
        }
    }
}
