/*
 * Base for the single settings screens. Subclasses supply the toolbar title, an optional menu
 * resource (0 for none) and the fragment, and onCreate places them in the shared container layout.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

/**
 * Hosts one settings screen's fragment, with the menu holding the action that fragment handles
 * (menu() 0: none).
 */
public abstract class SettingsItemActivity extends AppCompatActivity {
    protected abstract int title();

    protected abstract int menu();

    protected abstract android.support.v4.app.Fragment fragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title());
        // Making the toolbar the action bar is what lets the items inflated in onCreateOptionsMenu
        // appear on it.
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu() != 0) getMenuInflater().inflate(menu(), menu);
        // Returning false when menu() is 0 means no options menu is shown.
        return menu() != 0;
    }
}
