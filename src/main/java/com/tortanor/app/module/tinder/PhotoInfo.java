/*
 * Gson model that holds the image URL read from the "imgUrl" key of a photo entry in the swipe
 * reply.
 */
package com.tortanor.app.module.tinder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    @Expose
    @SerializedName("imgUrl")
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

}
