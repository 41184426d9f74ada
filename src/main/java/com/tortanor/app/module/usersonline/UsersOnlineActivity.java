package com.tortanor.app.module.usersonline;

import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;

import com.tortanor.app.R;

/**
 * The screen the drawer header opens for the users online; its section fills container_body.
 */
public class UsersOnlineActivity extends e {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.label_users_online);
    }
}
