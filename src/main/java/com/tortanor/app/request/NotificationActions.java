package com.tortanor.app.request;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.R;
import com.tortanor.app.app.App;

import org.json.JSONObject;

/**
 * Notification requests one screen sends about another user.
 */
public class NotificationActions {
    private final Activity activity;

    public NotificationActions(Activity activity) {
        this.activity = activity;
    }

    /** Accepts the friend request of the notification: both become friends. */
    public void accept(long notifyId) {
        send("friends.acceptRequest", "notifyId", Long.toString(notifyId));
    }

    /** Declines the friend request of the notification. */
    public void decline(long notifyId) {
        send("friends.rejectRequest", "notifyId", Long.toString(notifyId));
    }

    /** Sends the user a sticker (such as the poker chip) as a notification. */
    public void sendNotification(final long profileId, final int stickerId) {
        send("notifications.send", "profileId", Long.toString(profileId), "stickerId", Integer.toString(stickerId));
    }

    /** Posts the call with the session and the given name/value pairs; a refusal is shown. */
    private void send(String method, final String... pairs) {
        App.getInstance().post("https://app.example/api/v1412/method/" + method + ".inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optBoolean("error", true)) {
                            Toast.makeText(activity, R.string.error_action, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, pairs);
    }
}
