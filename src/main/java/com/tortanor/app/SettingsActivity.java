package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;

/**
 * The screen the drawer header opens for the settings; its section fills container_body.
 */
public class SettingsActivity extends e {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.label_menu_settings);
    }
}
