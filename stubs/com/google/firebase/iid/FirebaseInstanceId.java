// Stand-in for Firebase's instance id: no push service is reached; the token is a random id
// made once per process, so the app has a registration id to send.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public String getToken() { return token; }
}
