package com.tortanor.app.module.usersonline;

import com.tortanor.app.FriendsActivity;
import com.tortanor.app.R;

/**
 * The people list of users online now, from the drawer header.
 */
public class UsersOnlineActivity extends FriendsActivity {
    @Override
    protected int title() {
        return R.string.label_users_online;
    }

    @Override
    protected String method() {
        return "users.getOnline";
    }
}
