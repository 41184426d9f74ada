/*
 * Uses a bare ImageView as the whole content and has Picasso load the picture into it, showing the
 * default profile photo until the picture arrives.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the picture at the "imgUrl" extra over the whole screen.
 */
public class PhotoViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView photo = new ImageView(this);
        setContentView(photo);
        Picasso.with(this).load(getIntent().getStringExtra("imgUrl")).placeholder(R.drawable.profile_default_photo).into(photo);
    }
}
