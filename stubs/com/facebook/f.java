// Stand-in for Facebook's CallbackManager (short name). A login result comes back as an
// activity result (request code 64206) whose extras "id", "name" and "email" describe the
// Facebook user; it becomes the current access token and reaches the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.o;

public class f {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private i<o> callback;

    public void register(i<o> callback) { this.callback = callback; }

    /** onActivityResult */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) return false;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
            callback.a();
            return true;
        }
        com.facebook.a_2 token = new com.facebook.a_2(data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("email"));
        com.facebook.a_2.set(token);
        callback.a(new o(token));
        return true;
    }

    /** CallbackManager.Factory */
    public static class a_2 {
        public static f a() { return new f(); }
    }
}
