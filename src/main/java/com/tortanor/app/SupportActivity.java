/*
 * The support screen supplies its title, the support menu and a new SupportFragment to the shared
 * settings host.
 */
package com.tortanor.app;

/**
 * A support ticket.
 */
public class SupportActivity extends SettingsItemActivity {
    @Override
    protected int title() {
        return R.string.settings_support;
    }

    @Override
    protected int menu() {
        return R.menu.menu_support;
    }

    @Override
    protected android.support.v4.app.Fragment fragment() {
        return new SupportFragment();
    }
}
