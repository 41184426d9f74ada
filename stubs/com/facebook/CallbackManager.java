// Stand-in for Facebook's CallbackManager. A login result comes back as an activity result
// (request code 64206) whose extras "id", "name" and "email" describe the Facebook user; it
// becomes the current access token and reaches the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> callback;

    public void register(FacebookCallback<LoginResult> callback) { this.callback = callback; }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) return false;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
            callback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("email"));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
        return true;
    }

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }
}
