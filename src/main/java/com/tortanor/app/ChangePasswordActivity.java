/*
 * Supplies SettingsItemActivity with the password screen's title, its menu and a new
 * ChangePasswordFragment to host.
 */
package com.tortanor.app;

/**
 * Changing the password.
 */
public class ChangePasswordActivity extends SettingsItemActivity {
    @Override
    protected int title() {
        return R.string.settings_password;
    }

    @Override
    protected int menu() {
        return R.menu.menu_change_password;
    }

    @Override
    protected android.support.v4.app.Fragment fragment() {
        return new ChangePasswordFragment();
    }
}
