package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.e;
import android.widget.ImageView;

import com.c.b.t;

/**
 * Shows the picture at the "imgUrl" extra over the whole screen.
 */
public class PhotoViewActivity extends e {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photo = new ImageView(this);
        setContentView(photo);
        t.a(this).a(getIntent().getStringExtra("imgUrl")).a(R.drawable.profile_default_photo).a(photo);
    }
}
