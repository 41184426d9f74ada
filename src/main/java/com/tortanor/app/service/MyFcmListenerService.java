package com.tortanor.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tortanor.app.AppActivity;
import com.tortanor.app.DialogsActivity;
import com.tortanor.app.FriendsActivity;
import com.tortanor.app.MainActivity;
import com.tortanor.app.NotificationsActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.communication.ChatRoomActivity;
import com.tortanor.app.module.communication.model.CommunicationTab;
import com.tortanor.app.module.tablon.model.TablonCategory;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM data messages for this app. Messages with a "type" key become system notifications,
 * counter changes or in-app broadcasts. Messages without one are only logged.
 */
public class MyFcmListenerService extends FirebaseMessagingService implements AdConfig {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        remoteMessage.getFrom();
        Map data = remoteMessage.getData();
        Log.e("Message", "Could not parse malformed JSON: \"" + data.toString() + "\"");

        try {

            // Every message with "type" goes through showPushNotification. Any exception thrown
            // there lands in the catch below and only prints a stack trace, so a malformed payload
            // shows nothing. Examples are a NullPointerException from a missing key or a
            // NumberFormatException from a non-numeric "type", "id" or "accountId".
            if (data.get("type") != null){
                showPushNotification(getApplicationContext(), data);
            } else {
                Log.i("FCM", "Notification from OneSignal");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageSent(String s) {
        logMessage("Upstream message sent. Id=" + s);
    }

    @Override
    public void onDeletedMessages() {
        logMessage("Deleted messages on server");
    }

    private void logMessage(String msg) {
        Log.e("Message", "Could not parse malformed JSON: \"" + msg + "\"");
    }

    /**
     * Reacts to one typed payload. Every value arrives as a string in data and is parsed here. The
     * App singleton supplies the signed-in account, the ids of the open chat and chat room, and
     * the counters.
     */
    private static void showPushNotification(final Context context, final Map data) {
        final long nowTime = System.currentTimeMillis();

        App.getInstance().reload();

        String msgId = "0";
        String msgFromUserId = "0";
        String msgFromUserState = "0";
        String msgFromUserVerify = "0";
        String msgFromUserUsername = "";
        String msgFromUserFullname = "";
        String msgFromUserPhotoUrl = "";
        String msgMessage = "";
        String msgImgUrl = "";
        String msgAudioUrl = "";
        String msgCreateAt = "0";
        String msgDate = "";
        String msgTimeAgo = "";
        String msgRemoveAt = "0";

        // These four keys are read for every type before the switch. A payload missing any of them
        // is dropped entirely, even for types that never use that value.
        String Mensaje = data.get("msg").toString();
        String Type = data.get("type").toString();
        String TypeId = data.get("id").toString();
        String ProfileId = data.get("accountId").toString();

        // Integer.valueOf returns a boxed value that is unboxed for ==, so this comparison is
        // numeric; "09" selects this branch as well.
        if (Integer.valueOf(Type) == 9){
            // For type 9 all fourteen msg* keys must be present. One missing key aborts the
            // message here, before the switch. Other types keep the "0" and empty defaults.
            msgId = data.get("msgId").toString();
            msgFromUserId = data.get("msgFromUserId").toString();
            msgFromUserState = data.get("msgFromUserState").toString();
            msgFromUserVerify = data.get("msgFromUserVerify").toString();
            msgFromUserUsername = data.get("msgFromUserUsername").toString();
            msgFromUserFullname = data.get("msgFromUserFullname").toString();
            msgFromUserPhotoUrl = data.get("msgFromUserPhotoUrl").toString();
            msgMessage = data.get("msgMessage").toString();
            msgImgUrl = data.get("msgImgUrl").toString();
            msgAudioUrl = data.get("msgAudioUrl").toString();
            msgCreateAt = data.get("msgCreateAt").toString();
            msgDate = data.get("msgDate").toString();
            msgTimeAgo = data.get("msgTimeAgo").toString();
            msgRemoveAt = data.get("msgRemoveAt").toString();
        }

        // The title is always the app name; each type puts its own text in the body.
        final String notificationTitle = context.getString(R.string.app_name);

        // Types not listed below produce no notification and change no counter. These types raise
        // the notifications count: 3, 6, 7, 10, 14, 18, 19, 20, 21, 22, 23, 25 and 40, plus 24 and
        // 31 once the server list contains a match. Type 12 raises the new-friends count instead
        // and type 9 the messages count. Types 1, 2, 8 and 30 touch no counter.
        switch (Integer.valueOf(Type)){
            case 24: // tablon post published
                // Most cases compare the account as text. A ProfileId of "42" matches account 42,
                // but "042" does not. An id of 0 is treated as no signed-in account and skips the
                // case.
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    String tablonId = data.get("tablonId").toString();
                    // categoryId is parsed before the request is queued. A non-numeric value
                    // throws here and no request is sent.
                    final int categoryId = Integer.valueOf(data.get("categoryId").toString());

                    // Nothing is shown at this point. The notification is built only in
                    // onResponse(JSONObject) below, and the category name in its text comes from the
                    // categories list received there, not from the push payload.
                    JsonObjectRequest tablonPublished = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/api/v1412/method/tablon.getCategories.inc.php", null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // No notification appears and the count stays unchanged in
                                        // three situations: "error" is true, "categories" is
                                        // absent, or no category carries categoryId. A missing
                                        // "error" key makes getBoolean throw JSONException, which
                                        // the catch only prints.
                                        if (!response.getBoolean("error")) {
                                            if (response.has("categories")){
                                                JSONArray categories = response.getJSONArray("categories");

                                                for (int i = 0; i < categories.length(); i ++){
                                                    JSONObject category = (JSONObject) categories.get(i);

                                                    TablonCategory tablonCategory = new TablonCategory(category);

                                                    if (tablonCategory.getId() == categoryId){
                                                        App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                                                        String mNotificationMessage = context.getString(R.string.label_gcm_tablon_published) + " " + tablonCategory.getName();

                                                        NotificationCompat.Builder mBuilder =
                                                                new NotificationCompat.Builder(context)
                                                                        .setSmallIcon(R.drawable.ic_action_push_notification)
                                                                        .setContentTitle(notificationTitle)
                                                                        .setContentText(mNotificationMessage)
                                                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                                                .bigText(mNotificationMessage));

                                                        Intent clickIntent = new Intent(context, NotificationsActivity.class);

                                                        clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                                        stackBuilder.addParentStack(NotificationsActivity.class);
                                                        stackBuilder.addNextIntent(clickIntent);

                                                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                                                        mBuilder.setContentIntent(resultPendingIntent);

                                                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                        // Notification.DEFAULT_ALL requests the default
                                                        // sound, vibration and lights together.
                                                        mBuilder.setDefaults(Notification.DEFAULT_ALL);
                                                        mBuilder.setAutoCancel(true);

                                                        // Every notification in this method except type 9 is
                                                        // posted with id 0. A later one therefore replaces
                                                        // whatever id-0 notification is still showing: a
                                                        // like followed by a comment leaves only the
                                                        // comment.
                                                        mNotificationManager.notify(0, mBuilder.build());

                                                        // This break leaves only the for loop, so at most
                                                        // one notification is posted even if the list
                                                        // repeats the category id.
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // This only logs, so no notification ever appears for that
                                    // push.
                                    Log.e("EXAMPLE_APP", "VolleyError: " + error.getMessage());
                                }
                            }) {

                        // The headers are built from the App values at the moment this method
                        // runs, not from those present when the push arrived.
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put("accountId", Long.toString(App.getInstance().getId()));
                            params.put("accessToken", App.getInstance().getAccessToken());

                            return params;
                        }
                    };

                    App.getInstance().prepareRequest(tablonPublished);
                    App.getInstance().addToRequestQueue(tablonPublished);
                }

                break;
            case 25: // tablon post rejected
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    String tablonRejectedId = data.get("tablonId").toString();
                    String reason = data.get("rejectedBy").toString();

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    // The reason from "rejectedBy" goes on its own line after the label.
                    String mNotificationMessage = context.getString(R.string.label_gcm_tablon_rejected) + "\nMotivo: " + reason;

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                    // This break sits inside the if. It is the only thing that keeps the matching
                    // path from also showing the case 1 notification below.
                    break;
                }

                // falls through to the public notification when the account does not match
            case 1: // public message
                {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_action_push_notification)
                            .setContentTitle(notificationTitle)
                            .setContentText(Mensaje);

                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                            .bigText(Mensaje);

                    builder.setStyle(bigTextStyle);

                    // A signed-out device opens AppActivity instead of MainActivity. The parent
                    // stack entry is MainActivity either way.
                    Intent clickIntent = App.getInstance().getId() != 0 ? new Intent(context, MainActivity.class) : new Intent(context, AppActivity.class);

                    // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity
                    // and closes the activities above it, instead of stacking a new copy.
                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentIntent(resultPendingIntent);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setAutoCancel(true);

                    notificationManager.notify(0, builder.build());

                    break;
                }
            case 2: // message for any signed-in user
                // Type 2 needs only a signed-in account. accountId is read before the switch but
                // not compared here, unlike type 8.
                if (App.getInstance().getId() != 0) {

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(Mensaje)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(Mensaje));

                    Intent clickIntent = new Intent(context, MainActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 8: // message for this account
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(Mensaje)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(Mensaje));

                    Intent clickIntent = new Intent(context, MainActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 3: // profile like
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_profile_like);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 20: // photo like
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_like);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 21: // tablon post like

                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String tablonId = data.get("tablonId").toString();
                    String fromUsername = data.get("fromUsername").toString();

                    // Types 21 and 26 put "A " before the username; types 22 and 23 start directly
                    // with the username.
                    String mNotificationMessage = "A " + fromUsername + " " + context.getString(R.string.label_gcm_tablon_like);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 26: // tablon comment like

                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String tablonId = data.get("tablonId").toString();
                    String fromUsername = data.get("fromUsername").toString();

                    String mNotificationMessage = "A " + fromUsername + " " + context.getString(R.string.label_gcm_tablon_comment_like);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 6: // photo comment
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_comment);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 19: // comment
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_comment);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 10: // photo comment reply
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_comment_reply);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 18: // comment reply
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_comment_reply);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 22: // tablon comment

                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    String tablonId = data.get("tablonId").toString();
                    String fromUsername = data.get("fromUsername").toString();

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = fromUsername + " " + context.getString(R.string.label_gcm_tablon_comment);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 23: // tablon comment reply

                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    String tablonId = data.get("tablonId").toString();
                    String fromUsername = data.get("fromUsername").toString();

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = fromUsername + " " + context.getString(R.string.label_gcm_tablon_comment_reply);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 7: // friend request

                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_friend_request);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 12: // friend request accepted

                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    // Accepted friend requests raise the new-friends count, not the notifications
                    // count. They open FriendsActivity with the "gcm" extra set to true.
                    App.getInstance().setNewFriendsCount(App.getInstance().getNewFriendsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_friend_request_accepted);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, FriendsActivity.class);
                    clickIntent.putExtra("gcm", true);
                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(FriendsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 14: // gift
                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    String mNotificationMessage = context.getString(R.string.label_gcm_gift);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 40: // match

                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    String friendId = data.get("matchWithUserId").toString();
                    String friendFullname = data.get("matchWithUserName").toString();
                    String friendPhoto = data.get("matchWithUserPhoto").toString();

                    App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                    // This text is built in code rather than from a string resource, like the
                    // titles for types 9 and 31.
                    String mNotificationMessage = friendFullname + " y tu habe\u00eds tenido un FLECHAZO!";

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_action_push_notification)
                                    .setContentTitle(notificationTitle)
                                    .setContentText(mNotificationMessage)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(mNotificationMessage));

                    Intent clickIntent = new Intent(context, NotificationsActivity.class);

                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NotificationsActivity.class);
                    stackBuilder.addNextIntent(clickIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                    mBuilder.setAutoCancel(true);

                    mNotificationManager.notify(0, mBuilder.build());

                }

                break;
            case 9: // private chat message
                // Unlike the other cases, type 9 parses accountId with Long.valueOf. Here "042"
                // matches account 42, and a non-numeric value throws and drops the message.
                if (App.getInstance().getId() != 0 && Long.valueOf(ProfileId) == App.getInstance().getId()) {
                    // TypeId is the chat id for type 9. When it equals the chat currently open,
                    // the message is broadcast to that chat instead. No notification is posted and
                    // the messages count is not touched.
                    if (App.getInstance().getCurrentChatId() == Integer.valueOf(TypeId)){
                        // the chat is open: hand the message to it instead of notifying
                        Intent chatIntent = new Intent("com.example.chatapp.ChatFragment");
                        // setPackage limits delivery of this broadcast to receivers inside this
                        // app. The action string must match the one the receiving chat registers
                        // for, or nothing receives it.
                        chatIntent.setPackage(context.getPackageName());

                        // The extra types set here must match the getters the receiver uses.
                        // msgId, msgFromUserState, msgFromUserVerify and msgCreateAt are int, and
                        // msgFromUserId is long. A getter of the wrong type returns its default
                        // instead of the value.
                        chatIntent.putExtra("task", 0);
                        chatIntent.putExtra("status", 100);
                        chatIntent.putExtra("msgId", Integer.valueOf(msgId));
                        chatIntent.putExtra("msgFromUserId", Long.valueOf(msgFromUserId));
                        chatIntent.putExtra("msgFromUserState", Integer.valueOf(msgFromUserState));
                        chatIntent.putExtra("msgFromUserVerify", Integer.valueOf(msgFromUserVerify));
                        chatIntent.putExtra("msgFromUserUsername", String.valueOf(msgFromUserUsername));
                        chatIntent.putExtra("msgFromUserFullname", String.valueOf(msgFromUserFullname));
                        chatIntent.putExtra("msgFromUserPhotoUrl", String.valueOf(msgFromUserPhotoUrl));
                        chatIntent.putExtra("msgMessage", String.valueOf(msgMessage));
                        chatIntent.putExtra("msgImgUrl", String.valueOf(msgImgUrl));
                        chatIntent.putExtra("msgAudioUrl", String.valueOf(msgAudioUrl));
                        // msgCreateAt is parsed as an int, so a value above 2147483647 throws
                        // NumberFormatException. The broadcast is then never sent.
                        chatIntent.putExtra("msgCreateAt", Integer.valueOf(msgCreateAt));
                        chatIntent.putExtra("msgDate", String.valueOf(msgDate));
                        chatIntent.putExtra("msgTimeAgo", String.valueOf(msgTimeAgo));

                        context.sendBroadcast(chatIntent);
                    } else {
                        // The messages count only moves from 0 to 1 here; later messages leave it
                        // as it is. With the count at 0, the title names the sender. If the count
                        // is already 3, the title reads "Tienes 3 conversaciones sin leer."
                        if(App.getInstance().getMessagesCount() == 0) {
                            App.getInstance().setMessagesCount(App.getInstance().getMessagesCount() + 1);
                        }
                        // The count above is updated even when message notifications are off. Only
                        // the notification itself depends on getAllowMessagesGcm() returning 1.
                        if (App.getInstance().getAllowMessagesGcm() == 1) {

                            context.getString(R.string.label_gcm_message);

                            String mNotificationTitle;

                            if (App.getInstance().getMessagesCount() > 1) {
                                mNotificationTitle = "Tienes " + App.getInstance().getMessagesCount() + " conversaciones sin leer.";
                            } else {
                                mNotificationTitle = msgFromUserUsername + " te ha enviado un mensaje.";
                            }

                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(context)
                                            .setSmallIcon(R.drawable.ic_action_push_notification)
                                            .setContentTitle(notificationTitle)
                                            .setContentText(mNotificationTitle)
                                            .setStyle(new NotificationCompat.BigTextStyle()
                                                    .bigText(mNotificationTitle));

                            Intent clickIntent = new Intent(context, DialogsActivity.class);

                            clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                            stackBuilder.addParentStack(DialogsActivity.class);
                            stackBuilder.addNextIntent(clickIntent);

                            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(2000, PendingIntent.FLAG_UPDATE_CURRENT);

                            mBuilder.setContentIntent(resultPendingIntent);

                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            mBuilder.setDefaults(Notification.DEFAULT_ALL);
                            mBuilder.setAutoCancel(true);

                            // Id 2000 keeps chat notifications apart from the id-0 ones. A new
                            // chat message replaces the previous chat notification but never a
                            // like or comment notification, and those never replace it.
                            mNotificationManager.notify(2000, mBuilder.build());
                        }
                    }
                }
                break;
            case 31: // mention in a chat room

                if (App.getInstance().getId() != 0 && Long.toString(App.getInstance().getId()).equals(ProfileId)) {

                    // chatId and fromUsername are read before the open-room check, so both must be
                    // present even when the user is in that room.
                    final int chatRoomId = Integer.valueOf(data.get("chatId").toString());
                    final String mentionedBy = data.get("fromUsername").toString();

                    // When the mentioned room is the one currently open, nothing is requested or
                    // shown. This check is made once, here; it is not repeated when the room list
                    // arrives.
                    if (chatRoomId != App.getInstance().getCurrentChatRoomId()) {

                        JsonObjectRequest chatRoomsRequest = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/api/v1412/method/chatrooms.getChatRooms.inc.php", null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            if (!response.getBoolean("error")) {

                                                if (response.has("rooms")){
                                                    JSONArray rooms = response.getJSONArray("rooms");

                                                    for (int i = 0; i < rooms.length(); i++){
                                                        JSONObject room = (JSONObject) rooms.get(i);

                                                        final CommunicationTab chatRoom = new CommunicationTab(room);

                                                        // As with tablon categories, the room name comes
                                                        // from the received list. If no room carries
                                                        // chatRoomId, nothing is shown and the count is not
                                                        // raised.
                                                        if (chatRoom.getId() == chatRoomId){

                                                            App.getInstance().setNotificationsCount(App.getInstance().getNotificationsCount() + 1);

                                                            String mNotificationMessage = mentionedBy + " te ha mencionado en " + chatRoom.getName();

                                                            NotificationCompat.Builder mBuilder =
                                                                    new NotificationCompat.Builder(context)
                                                                            .setSmallIcon(R.drawable.ic_action_push_notification)
                                                                            .setContentTitle(notificationTitle)
                                                                            .setContentText(mNotificationMessage)
                                                                            .setStyle(new NotificationCompat.BigTextStyle()
                                                                                    .bigText(mNotificationMessage));

                                                            Intent clickIntent = new Intent(context, ChatRoomActivity.class);

                                                            clickIntent.putExtra("callBy", "service");
                                                            clickIntent.putExtra("chatId", chatRoomId);
                                                            clickIntent.putExtra("chatName", chatRoom.getName());
                                                            clickIntent.putExtra("profileId", App.getInstance().getId());

                                                            clickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                                            stackBuilder.addParentStack(ChatRoomActivity.class);
                                                            stackBuilder.addNextIntent(clickIntent);

                                                            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                                                            mBuilder.setContentIntent(resultPendingIntent);

                                                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                                                            mBuilder.setDefaults(Notification.DEFAULT_ALL);
                                                            mBuilder.setAutoCancel(true);

                                                            mNotificationManager.notify(0, mBuilder.build());

                                                            // This break leaves only the for loop, so one
                                                            // mention yields at most one notification.
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e("EXAMPLE_APP", "VolleyError: " + error.getMessage());
                                    }
                                }) {

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();

                                params.put("accountId", Long.toString(App.getInstance().getId()));
                                params.put("accessToken", App.getInstance().getAccessToken());

                                return params;
                            }
                        };

                        App.getInstance().prepareRequest(chatRoomsRequest);
                        App.getInstance().addToRequestQueue(chatRoomsRequest);
                    }
                }

                break;
            case 30: // chat room message sent by another account
                // Here the test is inverted: a message whose accountId equals this account is
                // skipped, so the sender's own message is not echoed back. Signed-out devices skip
                // it too.
                if (App.getInstance().getId() != 0 && Long.valueOf(ProfileId) != App.getInstance().getId()) {

                    // All twelve keys are read before the open-room check. Any missing one drops
                    // the message, even when that room is not open.
                    String chatRoomMsgId = data.get("msgId").toString();
                    String chatRoomFromUserId = data.get("msgFromUserId").toString();
                    String chatRoomFromUserState = data.get("msgFromUserState").toString();
                    String chatRoomFromUserVerify = data.get("msgFromUserVerify").toString();
                    String chatRoomFromUserUsername = data.get("msgFromUserUsername").toString();
                    String chatRoomFromUserFullname = data.get("msgFromUserFullname").toString();
                    String chatRoomFromUserPhotoUrl = data.get("msgFromUserPhotoUrl").toString();
                    String chatRoomMsgMessage = data.get("msgMessage").toString();
                    String chatRoomMsgCreateAt = data.get("msgCreateAt").toString();
                    String chatRoomMsgDate = data.get("msgDate").toString();
                    String chatRoomMsgTimeAgo = data.get("msgTimeAgo").toString();
                    String chatRoomMsgRemoveAt = data.get("msgRemoveAt").toString();

                    // TypeId is the chat room id for this type. Only an open room receives the
                    // message; type 30 never posts a system notification, so a message for a
                    // closed room leaves no trace.
                    if (App.getInstance().getCurrentChatRoomId() == Integer.valueOf(TypeId)){

                        // The action differs from the type 9 action, so private-chat and chat-room
                        // receivers each get only their own messages.
                        Intent chatIntent = new Intent("com.example.chatapp.ChatRoomFragment");
                        chatIntent.setPackage(context.getPackageName());

                        chatIntent.putExtra("task", 0);
                        chatIntent.putExtra("status", 100);
                        chatIntent.putExtra("msgId", Integer.valueOf(chatRoomMsgId));
                        chatIntent.putExtra("msgFromUserId", Long.valueOf(chatRoomFromUserId));
                        chatIntent.putExtra("msgFromUserState", Integer.valueOf(chatRoomFromUserState));
                        chatIntent.putExtra("msgFromUserVerify", Integer.valueOf(chatRoomFromUserVerify));
                        chatIntent.putExtra("msgFromUserUsername", String.valueOf(chatRoomFromUserUsername));
                        chatIntent.putExtra("msgFromUserFullname", String.valueOf(chatRoomFromUserFullname));
                        chatIntent.putExtra("msgFromUserPhotoUrl", String.valueOf(chatRoomFromUserPhotoUrl));
                        chatIntent.putExtra("msgMessage", String.valueOf(chatRoomMsgMessage));
                        // The same int range applies to msgCreateAt here. A larger value throws
                        // and the open room never receives the message.
                        chatIntent.putExtra("msgCreateAt", Integer.valueOf(chatRoomMsgCreateAt));
                        chatIntent.putExtra("msgDate", String.valueOf(chatRoomMsgDate));
                        chatIntent.putExtra("msgTimeAgo", String.valueOf(chatRoomMsgTimeAgo));

                        context.sendBroadcast(chatIntent);
                    }
                }

                break;
        }
    }
}
