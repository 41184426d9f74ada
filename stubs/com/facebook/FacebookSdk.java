// Stand-in for the Facebook SDK's entry point: it only keeps the application context that
// sdkInitialize is given. No Facebook service is reached.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }
}
