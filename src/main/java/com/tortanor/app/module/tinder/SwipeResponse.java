/*
 * Gson target for the photo-list reply: an error flag and the cards under "photo", which start as
 * an empty list and stay empty when that key is absent.
 */
package com.tortanor.app.module.tinder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwipeResponse implements Serializable {

    @SerializedName("error")
    private boolean error;

    @SerializedName("photo")
    private List<SwipeItem> photos = new ArrayList<>();

    public boolean isError() {
        return error;
    }

    public List<SwipeItem> getPhotos() {
        return photos;
    }

}
