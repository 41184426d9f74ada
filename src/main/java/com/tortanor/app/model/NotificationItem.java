package com.tortanor.app.model;

import org.json.JSONObject;

/**
 * One notification of the list: what happened (type), what it is about (itemId) and who did it.
 */
public class NotificationItem extends JsonModel {

    public NotificationItem(JSONObject json) {
        super(json);
    }

    public long getId() {
        return json.optLong("id");
    }

    public int getType() {
        return json.optInt("type");
    }

    public long getItemId() {
        return json.optLong("itemId");
    }

    public String getFromUserFullname() {
        return json.optString("fromUserFullname");
    }

    public String getFromUserPhotoUrl() {
        return json.optString("fromUserPhotoUrl");
    }

    public String getTimeAgo() {
        return json.optString("timeAgo");
    }

    public static final Creator<NotificationItem> CREATOR = creator(NotificationItem::new, NotificationItem[]::new);
}
