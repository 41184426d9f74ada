package com.tortanor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.Function;
import java.util.function.IntFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model read from a JSON object and parcelled as that JSON, so a saved list comes back whole.
 */
public abstract class JsonModel implements Parcelable {
    protected final JSONObject json;

    protected JsonModel(JSONObject json) {
        this.json = json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(json.toString());
    }

    /** The CREATOR of a subclass, made from its JSON constructor. */
    static <T> Creator<T> creator(final Function<JSONObject, T> make, final IntFunction<T[]> array) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                try {
                    return make.apply(new JSONObject(in.readString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public T[] newArray(int size) {
                return array.apply(size);
            }
        };
    }
}
