/*
 * Plays the video whose address arrives in the intent, in a VideoView that fills the screen, with
 * standard media controls attached.
 */
package com.tortanor.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "videoUrl" extra over the whole screen.
 */
public class VideoViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        // Calling start before preparation is done is allowed; VideoView begins playing once the
        // stream is ready.
        video.start();
    }
}
