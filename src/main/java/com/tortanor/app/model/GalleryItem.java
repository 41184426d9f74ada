package com.tortanor.app.model;

import org.json.JSONObject;

/**
 * One photo or video of a profile's gallery, as photos.get returns it.
 */
public class GalleryItem {
    private final long id;
    private final long ownerId;
    private final int type;
    private final String previewUrl;
    private int tinderMark;

    public GalleryItem(JSONObject json) {
        id = json.optLong("id");
        ownerId = json.optLong("fromUserId");
        type = json.optInt("itemType");
        previewUrl = json.optString("previewImgUrl");
        tinderMark = json.optInt("isTinder");
    }

    public long getId() {
        return id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    /** 0 photo, 1 video. */
    public int getType() {
        return type;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    /** 1 when this is the photo shown in swipes. */
    public int getTinderMark() {
        return tinderMark;
    }

    public void setTinderMark(int tinderMark) {
        this.tinderMark = tinderMark;
    }
}
