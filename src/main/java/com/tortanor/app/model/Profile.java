/*
 * Copies a person's list fields out of JSON once, into final fields with no setters, so the values
 * cannot change after construction. MemberProfile and OnlineUser build on this class.
 */
package com.tortanor.app.model;

import org.json.JSONObject;

/**
 * A user as a people list shows it.
 */
public class Profile {
    private final long id;
    private final String photoUrl;
    private final String fullname;
    private final String username;
    private final boolean online;
    private final boolean verified;
    private final int sex;

    public Profile(JSONObject json) {
        id = json.optLong("id");
        // The photo comes from the lowPhotoUrl key, not from photoUrl.
        photoUrl = json.optString("lowPhotoUrl");
        fullname = json.optString("fullname");
        username = json.optString("username");
        // A missing key reads as false.
        online = json.optBoolean("online");
        verified = json.optBoolean("verified");
        sex = json.optInt("sex");
    }

    public long getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getFullname() {
        return fullname;
    }

    public String getUsername() {
        return username;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getSex() {
        return sex;
    }
}
