// Stand-in for Facebook's GraphRequest (short names). The "me" request answers, on the main
// thread, with the current access token's user (id, name, email); no Facebook service is reached.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class r {
    private final a_2 token;
    private final c_2 callback;

    private r(a_2 token, c_2 callback) {
        this.token = token;
        this.callback = callback;
    }

    /** newMeRequest */
    public static r a(a_2 token, c_2 callback) { return new r(token, callback); }

    /** setParameters */
    public void a(Bundle parameters) {}

    /** executeAsync */
    public void j() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                if (token != null) {
                    me.put("id", token.userId).put("name", token.name);
                    if (token.email != null) me.put("email", token.email);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.a(me, new u());
        });
    }

    /** GraphJSONObjectCallback */
    public interface c_2 {
        void a(JSONObject object, u response);
    }
}
