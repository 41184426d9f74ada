/*
 * Supplies SettingsItemActivity with the deactivate screen's title and a new DeactivateFragment,
 * and passes 0 where the other settings screens give a menu resource.
 */
package com.tortanor.app;

/**
 * Deactivating the account.
 */
public class DeactivateActivity extends SettingsItemActivity {
    @Override
    protected int title() {
        return R.string.settings_deactivate;
    }

    @Override
    protected int menu() {
        return 0;
    }

    @Override
    protected android.support.v4.app.Fragment fragment() {
        return new DeactivateFragment();
    }
}
