/*
 * Holds one post category: its id, name and icon URL. It is built from a JSON object or from a
 * Parcel, and writeToParcel writes the fields in the same order that CREATOR reads them. The tab
 * view uses its id to choose which posts to load.
 */
package com.tortanor.app.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tortanor.app.listener.AdConfig;

import org.json.JSONObject;

public class TablonCategory implements Parcelable,AdConfig {

    private int id;
    private String name;
    private String urlIcon;

    public TablonCategory() {

    }

    /**
     * A missing or wrongly typed key stops parsing at that key and is only logged, so the later
     * fields keep their defaults of 0 or null.
     */
    public TablonCategory(JSONObject tablonCategoryJson) {
        try {
            this.setId(tablonCategoryJson.getInt("id"));
            this.setName(tablonCategoryJson.getString("name"));
            this.setUrlIcon(tablonCategoryJson.getString("urlIcon"));


        } catch (Exception e) {
            Log.e("LIGOTEO_APP", e.getMessage());
        }
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setUrlIcon(String urlIcon){
        this.urlIcon = urlIcon;
    }

    public String getUrlIcon(){
        return urlIcon;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(urlIcon);
    }

    /**
     * Reads id, name and urlIcon in exactly the order writeToParcel writes them. Changing one
     * order without the other shifts every field.
     */
    public static final Creator<TablonCategory> CREATOR = new Creator<TablonCategory>() {
        public TablonCategory createFromParcel(Parcel in) {
            TablonCategory category = new TablonCategory();
            category.setId(in.readInt());
            category.setName(in.readString());
            category.setUrlIcon(in.readString());
            return category;
        }
        public TablonCategory[] newArray(int size) {
            return new TablonCategory[size];
        }
    };
}
