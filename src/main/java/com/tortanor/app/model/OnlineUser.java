package com.tortanor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user in the people search results. It is parcelled as the JSON it was read from, so a saved
 * list comes back whole.
 */
public class OnlineUser extends Profile implements Parcelable {
    private final String json;

    public OnlineUser(JSONObject json) {
        super(json);
        this.json = json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(json);
    }

    public static final Creator<OnlineUser> CREATOR = new Creator<OnlineUser>() {
        @Override
        public OnlineUser createFromParcel(Parcel in) {
            try {
                return new OnlineUser(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public OnlineUser[] newArray(int size) {
            return new OnlineUser[size];
        }
    };
}
