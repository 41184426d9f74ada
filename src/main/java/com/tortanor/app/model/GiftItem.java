/*
 * Wraps a gift-record JSON object and reads each value from it on every getter call. Nothing is
 * parsed up front, and a missing key yields 0 or an empty string each time it is read.
 */
package com.tortanor.app.model;

import org.json.JSONObject;

/**
 * A gift someone sent to a profile, with its sender and message.
 */
public class GiftItem {
    /**
     * The object is kept by reference, so changes made to it later show through the getters.
     */
    private final JSONObject json;

    public GiftItem(JSONObject json) {
        this.json = json;
    }

    public long getId() {
        return json.optLong("id");
    }

    public long getFromUserId() {
        return json.optLong("fromUserId");
    }

    public String getFromUserFullname() {
        return json.optString("fromUserFullname");
    }

    public String getFromUserUsername() {
        return json.optString("fromUserUsername");
    }

    public int getFromUserVerify() {
        return json.optInt("fromUserVerify");
    }

    public String getFromUserPhotoUrl() {
        return json.optString("fromUserPhotoUrl");
    }

    public long getToUserId() {
        return json.optLong("toUserId");
    }

    public String getTimeAgo() {
        return json.optString("timeAgo");
    }

    public String getMessage() {
        return json.optString("message");
    }

    public String getImgUrl() {
        return json.optString("imgUrl");
    }
}
