/*
 * Lists the three settings entries and opens the matching screen when a row is tapped.
 */
package com.tortanor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The settings: change password, deactivate the account and contact support, each in its own
 * screen.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Indexed by list position, so this order must match the order of the labels given to the
     * adapter. Row 0 opens ChangePasswordActivity, row 1 DeactivateActivity and row 2
     * SupportActivity.
     */
    private static final Class<?>[] SCREENS = {ChangePasswordActivity.class, DeactivateActivity.class, SupportActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.label_menu_settings);
        ListView list = (ListView) findViewById(R.id.listView);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.settings_password), getString(R.string.settings_deactivate), getString(R.string.settings_support)}));
        // position indexes SCREENS directly, so every label needs a class at the same index.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, SCREENS[position])));
    }
}
