/*
 * Holds app-wide state in one Application instance reached through getInstance(). authorize()
 * fills the signed-in account's id, token and profile fields from a server reply. saveData()
 * writes part of them to the settings_file preferences, reload() reads that part back at startup,
 * and logout() resets and saves it. post() sends API calls through one lazily built Volley queue
 * and adds the session id and token to each request's parameters.
 */
package com.tortanor.app.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.tortanor.app.R;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The application singleton: the signed-in account (kept in the settings_file preferences), its
 * counters, connectivity and the Volley queue every request goes through.
 */
public class App extends Application {
    /**
     * Set in onCreate; getInstance returns null until the Application has been created.
     */
    private static App instance;

    /**
     * Built on first use by getRequestQueue and shared by post and the image loader.
     */
    private RequestQueue requestQueue;

    private long id;
    private String accessToken = "";
    private String gcmToken = "";
    /**
     * errorCode holds the code of the last failed authorize reply and is 0 after a success.
     */
    private int state, errorCode, verify;
    private String username = "", fullname = "", photoUrl = "", coverUrl = "";
    private ImageLoader imageLoader;
    /**
     * Kept only in memory, so they are 0 after a restart until set again. newFriendsCount changes
     * only through its setter and logout.
     */
    private int guestsCount, notificationsCount, messagesCount, newFriendsCount;
    /**
     * showAds starts at 1 and authorize also defaults it to 1.
     */
    private int credits, ghostMode, showAds = 1;
    private int currentChatId, currentChatRoomId;
    /**
     * Defaults to 1 here, in authorize and in reload.
     */
    private int allowMessagesGcm = 1;
    private long newProfilesSince;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before reload, so code that runs later can reach the instance.
        instance = this;
        FacebookSdk.sdkInitialize(this);
        // Restores the saved session at startup, so the saved id and token are there before the
        // first request.
        reload();
    }

    public SharedPreferences getPreferences() {
        // Every read and write of the saved account goes through this one private preferences
        // file.
        return getSharedPreferences(getString(R.string.settings_file), Context.MODE_PRIVATE);
    }

    /**
     * Reads a server reply to a sign-in, sign-up or authorize call. On "error": true it keeps the
     * error code and returns false; otherwise it takes the account id, token and fields.
     */
    public boolean authorize(JSONObject response) {
        // A reply without "error" counts as a failure; only {"error": false, ...} goes on to read
        // the account.
        if (response.optBoolean("error", true)) {
            errorCode = response.optInt("error_code", 0);
            return false;
        }
        errorCode = 0;
        // A missing accountId gives 0, the same id a signed-out account has.
        id = response.optLong("accountId", 0);
        accessToken = response.optString("accessToken", "");
        // Without an "account" object only the id and token change, and the other fields keep
        // their earlier values.
        JSONObject account = response.optJSONObject("account");
        if (account != null) {
            state = account.optInt("state", 0);
            username = account.optString("username", "");
            fullname = account.optString("fullname", "");
            // The low-resolution photo address is the one kept as photoUrl.
            photoUrl = account.optString("lowPhotoUrl", "");
            verify = account.optInt("verify", 0);
            guestsCount = account.optInt("guestsCount", 0);
            notificationsCount = account.optInt("notificationsCount", 0);
            messagesCount = account.optInt("messagesCount", 0);
            credits = account.optInt("credits", 0);
            ghostMode = account.optInt("ghostMode", 0);
            showAds = account.optInt("showAds", 1);
            allowMessagesGcm = account.optInt("allowMessagesGCM", 1);
            newProfilesSince = account.optLong("newProfilesSince", 0);
        }
        return true;
    }

    /**
     * Saves the id, token, username, fullname, photoUrl, state, verify and allowMessagesGcm.
     * Credits, counters, ghostMode, showAds, coverUrl, gcmToken and newProfilesSince are not
     * saved, and apply() writes in the background.
     */
    public void saveData() {
        getPreferences().edit()
                .putLong("id", id)
                .putString("accessToken", accessToken)
                .putString("username", username)
                .putString("fullname", fullname)
                .putString("photoUrl", photoUrl)
                .putInt("state", state)
                .putInt("verify", verify)
                .putInt("allowMessagesGcm", allowMessagesGcm)
                .apply();
    }

    /** Reads the saved account back. */
    public void reload() {
        // The defaults describe a signed-out account: id 0 and an empty token.
        SharedPreferences p = getPreferences();
        id = p.getLong("id", 0);
        accessToken = p.getString("accessToken", "");
        username = p.getString("username", "");
        fullname = p.getString("fullname", "");
        photoUrl = p.getString("photoUrl", "");
        state = p.getInt("state", 0);
        verify = p.getInt("verify", 0);
        allowMessagesGcm = p.getInt("allowMessagesGcm", 1);
    }

    /** Forgets the account, here and in the saved data. */
    public void logout() {
        // Resets the identity fields and the four counters. Credits, ghostMode, showAds and
        // allowMessagesGcm keep their values until the next authorize.
        id = 0;
        accessToken = "";
        username = fullname = photoUrl = "";
        state = verify = 0;
        guestsCount = notificationsCount = messagesCount = newFriendsCount = 0;
        // Saving after the reset means reload at the next start finds a signed-out account.
        saveData();
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** API answers are live data: none is kept in Volley's cache. */
    public void prepareRequest(Request<?> request) {
        request.setShouldCache(false);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /** Posts an API call with the session (accountId, accessToken) and the given name/value pairs. */
    public void post(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, final String... pairs) {
        // getParams runs when Volley sends the request, so the id and token are read at send time,
        // not when post is called.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(id));
                params.put("accessToken", accessToken);
                // pairs alternate name and value and must have an even length. For example,
                // ("itemId", "42") adds itemId=42. A pair named accountId or accessToken replaces
                // the session value, because it is put later.
                for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
                return params;
            }
        };
        prepareRequest(request);
        addToRequestQueue(request);
    }

    private RequestQueue getRequestQueue() {
        // HurlStack performs the requests over HttpURLConnection.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this, new HurlStack());
        return requestQueue;
    }

    /** Loads images through the request queue, keeping up to 20 in memory. */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With LruCache's default sizeOf, each bitmap counts as 1, so the cache holds at
                // most 20 bitmaps of any size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /** Hides the soft keyboard from the Activity's focused view. */
    public void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is done.
        if (focused != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /** Clears what an earlier view left in a fragment's container. */
    public void setupViewGroup(ViewGroup container) {
        // A null container, which fragments can receive, is ignored.
        if (container != null) container.removeAllViews();
    }

    public long getId() { return id; }
    public String getAccessToken() { return accessToken; }
    public int getState() { return state; }
    public int getErrorCode() { return errorCode; }
    public String getUsername() { return username; }
    public String getFullname() { return fullname; }
    public void setFullname(String fullname) { this.fullname = fullname; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String url) { photoUrl = url; }
    public void setCoverUrl(String url) { coverUrl = url; }
    public int getVerify() { return verify; }
    /**
     * Sets the same verify value that getVerify returns and saveData writes.
     */
    public void setVerified(int verified) { verify = verified; }
    public int getCredits() { return credits; }
    public void setCredits(int credits) { this.credits = credits; }
    public int getGhostMode() { return ghostMode; }
    public void setGhostMode(int ghostMode) { this.ghostMode = ghostMode; }
    /** 1 while the account sees ads. */
    public int getShowAds() { return showAds; }
    /**
     * Sets the value that getShowAds returns, which is not saved to preferences.
     */
    public void setAdsEnabled(int showAds) { this.showAds = showAds; }
    public int getGuestsCount() { return guestsCount; }
    public String getGcmToken() { return gcmToken; }
    public void setGcmToken(String token) { gcmToken = token; }
    public int getNotificationsCount() { return notificationsCount; }
    public void setNotificationsCount(int count) { notificationsCount = count; }
    public int getMessagesCount() { return messagesCount; }
    public void setMessagesCount(int count) { messagesCount = count; }
    /** The chat open on screen (0: none), whose new messages come in without a notification. */
    public int getCurrentChatId() { return currentChatId; }
    public void setCurrentChatId(int chatId) { currentChatId = chatId; }
    /** The chat room open on screen (0: none). */
    public int getCurrentChatRoomId() { return currentChatRoomId; }
    public void setCurrentChatRoomId(int chatRoomId) { currentChatRoomId = chatRoomId; }
    /** 1 when the account wants a notification for each new message. */
    public int getAllowMessagesGcm() { return allowMessagesGcm; }
    /** Accounts created from this time on (Unix seconds, the account's previous visit) count as new. */
    public long getNewProfilesSince() { return newProfilesSince; }
    /**
     * Only changed through setNewFriendsCount and reset by logout.
     */
    public int getNewFriendsCount() { return newFriendsCount; }
    public void setNewFriendsCount(int count) { newFriendsCount = count; }
}
