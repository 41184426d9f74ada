package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.tortanor.app.base.AdActivity;
import com.tortanor.app.dialogs.OptionDialogFragment;

/**
 * Edits the account. Started by the profile for a result with the profile's values as extras;
 * hosts AccountSettingsFragment, holds the save action in its menu and hands each option dialog's
 * choice to the fragment.
 */
public class AccountSettingsActivity extends AdActivity implements OptionDialogFragment.OnOptionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_account_settings);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new AccountSettingsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_settings, menu);
        return true;
    }

    @Override
    public void onOption(OptionDialogFragment dialog, int index) {
        dialog.deliver((AccountSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.container_body), index);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
