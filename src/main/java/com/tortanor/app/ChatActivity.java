package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;

/**
 * The screen the drawer header opens for a conversation; its section fills container_body.
 */
public class ChatActivity extends e {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.title_activity_chat);
    }
}
