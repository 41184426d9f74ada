package com.tortanor.app.model;

import org.json.JSONObject;

/**
 * A gift of the catalogue, with its price in credits.
 */
public class Gift extends JsonModel {

    public Gift(JSONObject json) {
        super(json);
    }

    public long getId() {
        return json.optLong("id");
    }

    public int getCost() {
        return json.optInt("cost");
    }

    public String getImgUrl() {
        return json.optString("imgUrl");
    }

    public static final Creator<Gift> CREATOR = creator(Gift::new, Gift[]::new);
}
