// Stand-in for Firebase Cloud Messaging's service: a plain Service; no push service is reached,
// so a message arrives only when onMessageReceived is called with one.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onMessageSent(String messageId) {}

    public void onDeletedMessages() {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
