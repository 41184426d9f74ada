package com.tortanor.app.request;

import android.app.Activity;
import android.widget.Toast;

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
                new com.a.b.n.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        if (response.optBoolean("error", true)) {
                            Toast.makeText(activity, R.string.error_action, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new com.a.b.n.a_2() {
                    @Override
                    public void a(com.a.b.s error) {
                        Toast.makeText(activity, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, pairs);
    }
}
