// Stand-in for the Facebook SDK's entry point: it only keeps the application context that
// sdkInitialize is given (f() is getApplicationContext). No Facebook service is reached.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }

    public static Context f() {
        return context;
    }
}
