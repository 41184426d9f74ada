// Stand-in for Firebase's RemoteMessage (short names): a() the sender, b() the data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String a() { return from; }

    public Map<String, String> b() { return data; }
}
