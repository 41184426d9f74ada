/*
 * Gson model for one profile in the photo-list reply, with helpers that turn its string fields
 * into an age, a distance label and a VIP flag.
 */
package com.tortanor.app.module.tinder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class UserInfo implements Serializable {

    @Expose
    @SerializedName("id")
    private int userId;
    @Expose
    @SerializedName("fullname")
    private String fullName;
    @Expose
    @SerializedName("normalPhotoUrl")
    private String photoUrl;
    @Expose
    @SerializedName("year")
    private String birthYear;
    @Expose
    @SerializedName("month")
    private String birthMonth;
    @Expose
    @SerializedName("day")
    private String birthDay;
    @Expose
    @SerializedName("distance")
    private String distance;
    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    @SerializedName("vip")
    private int vip;

    public int getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Counts whole years from the birth date to today, so someone whose birthday comes later this
     * year is one year younger than the plain year difference; a missing or non-numeric part makes
     * parseInt throw.
     */
    public int getAge() {
        LocalDate birthdate = new LocalDate(Integer.parseInt(birthYear), Integer.parseInt(birthMonth), Integer.parseInt(birthDay));
        LocalDate now = new LocalDate();
        return Years.yearsBetween(birthdate, now).getYears();
    }

    /**
     * Null or empty gives the placeholder, and "3.456" gives "3.46Km", using the decimal mark of
     * the default locale. parseFloat runs before the try, so a non-numeric value throws instead of
     * falling back.
     */
    public String getDistanceText() {
        if (distance == null || distance.isEmpty())
            return "-- Km";
        else {
            Float fDistance = Float.parseFloat(distance);
            try {
                return String.format("%.2f", fDistance) + "Km";
            } catch (Exception e) {
                return "-- Km";
            }
        }
    }

    public String getLocation() {
        return location;
    }

    public boolean isVip() {
        // Only a value of exactly 1 counts as VIP.
        return vip == 1;
    }

}
