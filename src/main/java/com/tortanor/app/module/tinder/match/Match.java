/*
 * Holds one match that Gson parses. Each field comes from the JSON key named in its
 * @SerializedName, such as fullname for fullName and photoUrl for photo.
 */
package com.tortanor.app.module.tinder.match;

import com.google.gson.annotations.SerializedName;

/**
 * One match of the matches tab, as tinder.getMatchs lists it. createAt is in Unix seconds.
 */
public class Match {
    /**
     * userId is a boxed Long, so an absent key leaves it null. The primitive createAt, isFriend
     * and verified default to 0 instead.
     */
    @SerializedName("userId")
    private Long userId;
    @SerializedName("username")
    private String userName;
    @SerializedName("fullname")
    private String fullName;
    @SerializedName("photoUrl")
    private String photo;
    @SerializedName("createAt")
    private long createAt;
    @SerializedName("isFriend")
    private int isFriend;
    @SerializedName("verified")
    private int verified;

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhoto() {
        return photo;
    }

    public long getCreateAt() {
        return createAt;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public int getVerified() {
        return verified;
    }
}
