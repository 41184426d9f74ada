/*
 * Holds one liker's id, username and lowPhotoUrl, filled from a JSON object or read back from a
 * Parcel. writeToParcel writes id, username and lowPhotoUrl in that order, and CREATOR reads them
 * in the same order. Changing one of the two without the other would put values in the wrong
 * fields.
 */
package com.tortanor.app.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortanor.app.listener.AdConfig;

import org.json.JSONObject;

public class TablonLiker implements Parcelable, AdConfig {

    private int id;
    private String username;
    private String lowPhotoUrl;
    /**
     * Android looks up this static field to rebuild a TablonLiker from a Parcel, and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<TablonLiker> CREATOR = new Parcelable.Creator() {
        public TablonLiker createFromParcel(Parcel in) {
            TablonLiker liker = new TablonLiker();
            liker.setId(in.readInt());
            liker.setUsername(in.readString());
            liker.setLowPhotoUrl(in.readString());
            return liker;
        }

        public TablonLiker[] newArray(int size) {
            return new TablonLiker[size];
        }
    };

    public TablonLiker() {
    }

    public TablonLiker(JSONObject response) {
        // getInt and getString throw when a key is missing. The catch prints the stack trace and
        // keeps what was already set. For example, JSON without "username" leaves the id set and
        // username and lowPhotoUrl null.
        try {
            this.setId(response.getInt("id"));
            this.setUsername(response.getString("username"));
            this.setLowPhotoUrl(response.getString("lowPhotoUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public String getUsername() {
        return this.username;
    }

    public void setLowPhotoUrl(String value) {
        this.lowPhotoUrl = value;
    }

    public String getLowPhotoUrl() {
        return this.lowPhotoUrl;
    }

    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(lowPhotoUrl);
    }


}
