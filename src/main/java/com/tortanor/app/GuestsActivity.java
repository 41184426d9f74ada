package com.tortanor.app;

/**
 * The people list of the account's visitors, from the drawer header.
 */
public class GuestsActivity extends FriendsActivity {
    @Override
    protected int title() {
        return R.string.label_guests;
    }

    @Override
    protected String method() {
        return "guests.get";
    }
}
