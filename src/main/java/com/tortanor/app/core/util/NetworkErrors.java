package com.tortanor.app.core.util;

import android.content.Context;

import com.a.b.h;
import com.a.b.i;
import com.a.b.j;
import com.a.b.k;
import com.a.b.q;
import com.a.b.r;
import com.a.b.s;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortanor.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps request errors to localized message strings for display.
 */
public class NetworkErrors {

    public static String getErrorMessage(Object error, Context context) {
        // Checked first, so r always yields generic_server_down here. getVolleyErrorMessage maps
        // the same type to generic_server_timeout.
        if (error instanceof r) {
            return context.getResources().getString(R.string.generic_server_down);
        }

        // q and a_2 go to the body parser, h and j count as no connectivity, and anything else
        // gets the generic message.
        if (isAuthOrServerError(error)) {
            return parseServerError(error, context);
        } else if (isConnectionError(error)) {
            return context.getResources().getString(R.string.no_internet);
        }

        return context.getResources().getString(R.string.generic_error);
    }

    private static boolean isConnectionError(Object error) {
        return error instanceof h || error instanceof j;
    }

    /**
     * Gives each error type its own message. Order matters only if one type extends another.
     */
    public static String getVolleyErrorMessage(Object error, Context context) {
        if (error instanceof r) {
            return context.getResources().getString(R.string.generic_server_timeout);
        } else if (error instanceof q) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (error instanceof com.a.b.a_2) {
            return context.getResources().getString(R.string.auth_failed);
        } else if (error instanceof h) {
            return context.getResources().getString(R.string.no_internet);
        } else if (error instanceof j) {
            return context.getResources().getString(R.string.no_network_connection);
        } else if (error instanceof k) {
            return context.getResources().getString(R.string.parsing_failed);
        }

        return context.getResources().getString(R.string.generic_error);
    }

    private static boolean isAuthOrServerError(Object error) {
        return error instanceof q || error instanceof com.a.b.a_2;
    }

    private static String parseServerError(Object serverError, Context context) {
        String errorMessage = "";
        // Only q or a_2 reach here, and the cast requires them to be s.
        s error = (s) serverError;
        i response = error.a;
        if (response != null) {
            // Only 404, 422 and 401 bodies are parsed for an "error" field. Any other status gives
            // generic_server_down.
            switch (response.a) {
                case 404:
                case 422:
                case 401:
                    try {
                        // Decoded with the platform default charset and read as a flat
                        // string-to-string map.
                        String json = new String(response.b);
                        Gson gson = new Gson();
                        Map<String, String> data = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (data != null && data.containsKey("error")) {
                            errorMessage = data.get("error");
                        } else {
                            errorMessage = error.getMessage();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // An unparsable body falls back to the exception message, which can be
                        // null.
                        errorMessage = error.getMessage();
                    }
                    break;
                default:
                    errorMessage = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            // No response object at all yields generic_error.
            errorMessage = context.getResources().getString(R.string.generic_error);
        }
        return errorMessage;
    }
}
