/*
 * One card from the photo-list reply, pairing the user under "user_info" with the photo under
 * "photo_info"; TinderSwipeFragment passes both to TinderCard.
 */
package com.tortanor.app.module.tinder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SwipeItem implements Serializable {

    @SerializedName("user_info")
    private UserInfo userInfo;

    @SerializedName("photo_info")
    private PhotoInfo photoInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

}
