/*
 * Turns Volley errors into user-facing strings. getErrorMessage gives a short classification and,
 * for server or auth failures, tries to read a message from the response body through
 * parseServerError; getVolleyErrorMessage maps each error type to its own resource string without
 * looking at the body. Both accept any Object and fall back to generic_error for anything
 * unmatched, including null.
 */
package com.tortanor.app.core.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortanor.app.R;

import java.util.HashMap;
import java.util.Map;

public class NetworkErrors {

    public static String getErrorMessage(Object error, Context context) {
        // Checked first, so TimeoutError always yields generic_server_down here.
        // getVolleyErrorMessage maps the same type to generic_server_timeout.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_down);
        }

        // ServerError and AuthFailureError go to the body parser, NetworkError and
        // NoConnectionError count as no connectivity, and anything else gets the generic message.
        if (isAuthOrServerError(error)) {
            return parseServerError(error, context);
        } else if (isConnectionError(error)) {
            return context.getResources().getString(R.string.no_internet);
        }

        return context.getResources().getString(R.string.generic_error);
    }

    private static boolean isConnectionError(Object error) {
        return error instanceof NetworkError || error instanceof NoConnectionError;
    }

    /**
     * Types are tested in order and the first match decides the message.
     */
    public static String getVolleyErrorMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.generic_server_timeout);
        } else if (error instanceof ServerError) {
            return context.getResources().getString(R.string.generic_server_down);
        } else if (error instanceof AuthFailureError) {
            return context.getResources().getString(R.string.auth_failed);
        } else if (error instanceof NetworkError) {
            return context.getResources().getString(R.string.no_internet);
        } else if (error instanceof NoConnectionError) {
            return context.getResources().getString(R.string.no_network_connection);
        } else if (error instanceof ParseError) {
            return context.getResources().getString(R.string.parsing_failed);
        }

        return context.getResources().getString(R.string.generic_error);
    }

    private static boolean isAuthOrServerError(Object error) {
        return error instanceof ServerError || error instanceof AuthFailureError;
    }

    /**
     * Reads a message from the body for status 404, 422 and 401; any other status yields
     * generic_server_down, and a missing response yields generic_error.
     */
    private static String parseServerError(Object serverError, Context context) {
        String errorMessage = "";
        // Only ServerError or AuthFailureError reach here, and the cast requires them to be VolleyError.
        VolleyError error = (VolleyError) serverError;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // Decodes the body with the platform default charset and expects a flat
                        // JSON object of strings. Example: a 422 with body {"error":"Name taken"}
                        // returns Name taken; a body with no error key, or one Gson cannot read as
                        // a string map, returns the exception's own message instead, which can be
                        // null.
                        String json = new String(response.data);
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
                        errorMessage = error.getMessage();
                    }
                    break;
                default:
                    errorMessage = context.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            errorMessage = context.getResources().getString(R.string.generic_error);
        }
        return errorMessage;
    }
}
