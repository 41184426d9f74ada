/*
 * Holds one comment on a post: the post's id, author and anonymity flag, plus the commenter's
 * profile data, the times and the like state. It is filled from a JSON object with fixed key names
 * or restored from a Parcel. writeToParcel and the Parcel constructor share one field order, which
 * differs from the JSON order. getCurrentUserId reads the signed-in account from the app
 * singleton, so callers can compare it with commentFromUserId.
 */
package com.tortanor.app.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tortanor.app.listener.AdConfig;

import com.tortanor.app.app.App;

import org.json.JSONObject;

public class TablonComment implements Parcelable,AdConfig {

    /**
     * Id and author of the parent post, and its anonymity flag, carried on each comment next to
     * the commenter's own data.
     */
    private int tablonFromUserId;
    private int tablonId;
    private int tablonIsAnonym;
    private int commentId;
    private int commentFromUserId;
    private String commentText;
    /**
     * The commenter's verified flag, kept as an int as read with getInt.
     */
    private int commentFromUserVerify;
    private String commentFromUserUsername;
    private String commentFromUserFullname;
    private String commentFromUserPhoto;
    private int commentCreateAt;
    private String commentTimeAgo;
    private int likesCount;
    private boolean myLike;

    public TablonComment(){

    }

    /**
     * Every key is required. The first missing or wrongly typed key throws and is logged, leaving
     * that field and all later ones at their defaults. For example, a missing commentText leaves
     * commentText through myLike as null, 0 or false.
     */
    public TablonComment(JSONObject json){
        try{
            this.setTablonFromUserId(json.getInt("tablonFromUserId"));
            this.setTablonId(json.getInt("tablonId"));
            this.setTablonIsAnonym(json.getInt("tablonIsAnonym"));
            this.setCommentId(json.getInt("commentId"));
            this.setCommentFromUserId(json.getInt("commentFromUserId"));
            this.setCommentText(json.getString("commentText"));
            this.setCommentFromUserVerify(json.getInt("commentFromUserVerify"));
            this.setCommentFromUserUsername(json.getString("commentFromUserUsername"));
            this.setCommentFromUserFullname(json.getString("commentFromUserFullname"));
            this.setCommentFromUserPhoto(json.getString("commentFromUserPhoto"));
            this.setCommentCreateAt(json.getInt("commentCreateAt"));
            this.setCommentTimeAgo(json.getString("commentTimeAgo"));
            this.setLikesCount(json.getInt("likesCount"));
            this.setMyLike(json.getBoolean("myLike"));
        }catch (Exception e){
            Log.e("LIGOTEO_APP", e.getMessage());
        }
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setCommentFromUserUsername(String commentFromUserUsername) {
        this.commentFromUserUsername = commentFromUserUsername;
    }

    public void setMyLike(boolean myLike) {
        this.myLike = myLike;
    }

    public int getCommentFromUserId() {
        return commentFromUserId;
    }

    public void setCommentFromUserId(int commentFromUserId) {
        this.commentFromUserId = commentFromUserId;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentFromUserUsername() {
        return commentFromUserUsername;
    }

    public void setCommentFromUserPhoto(String commentFromUserPhoto) {
        this.commentFromUserPhoto = commentFromUserPhoto;
    }

    public void setCommentCreateAt(int commentCreateAt) {
        this.commentCreateAt = commentCreateAt;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentTimeAgo(String commentTimeAgo) {
        this.commentTimeAgo = commentTimeAgo;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setCommentFromUserFullname(String commentFromUserFullname) {
        this.commentFromUserFullname = commentFromUserFullname;
    }

    public void setCommentFromUserVerify(int commentFromUserVerify) {
        this.commentFromUserVerify = commentFromUserVerify;
    }

    public String getCommentFromUserPhoto() {
        return commentFromUserPhoto;
    }

    public void setTablonFromUserId(int tablonFromUserId) {
        this.tablonFromUserId = tablonFromUserId;
    }

    public boolean isMyLike() {
        return myLike;
    }

    public void setTablonId(int tablonId) {
        this.tablonId = tablonId;
    }

    public String getCommentTimeAgo() {
        return commentTimeAgo;
    }

    public void setTablonIsAnonym(int tablonIsAnonym) {
        this.tablonIsAnonym = tablonIsAnonym;
    }

    public int getTablonFromUserId() {
        return tablonFromUserId;
    }

    public int getTablonId() {
        return tablonId;
    }

    public int getTablonIsAnonym() {
        return tablonIsAnonym;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // This order must match the Parcel constructor field for field. Here commentCreateAt and
        // commentTimeAgo come before commentFromUserVerify, unlike the JSON order.
        dest.writeInt(this.tablonFromUserId);
        dest.writeInt(this.tablonId);
        dest.writeInt(this.tablonIsAnonym);
        dest.writeInt(this.commentId);
        dest.writeInt(this.commentFromUserId);
        dest.writeString(this.commentText);
        dest.writeInt(this.commentCreateAt);
        dest.writeString(this.commentTimeAgo);
        dest.writeInt(this.commentFromUserVerify);
        dest.writeString(this.commentFromUserUsername);
        dest.writeString(this.commentFromUserFullname);
        dest.writeString(this.commentFromUserPhoto);
        dest.writeInt(this.likesCount);
        // writeValue stores the boolean boxed with a type tag; the constructor pairs it with
        // readValue.
        dest.writeValue(this.myLike);
    }

    protected TablonComment(Parcel in) {
        this.tablonFromUserId = in.readInt();
        this.tablonId = in.readInt();
        this.tablonIsAnonym = in.readInt();
        this.commentId = in.readInt();
        this.commentFromUserId = in.readInt();
        this.commentText = in.readString();
        this.commentCreateAt = in.readInt();
        this.commentTimeAgo = in.readString();
        this.commentFromUserVerify = in.readInt();
        this.commentFromUserUsername = in.readString();
        this.commentFromUserFullname = in.readString();
        this.commentFromUserPhoto = in.readString();
        this.likesCount = in.readInt();
        // readValue returns a Boolean, which the cast unboxes into the primitive field.
        this.myLike = (boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Android calls this to rebuild comments from a Parcel, and it delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<TablonComment> CREATOR = new Parcelable.Creator<TablonComment>() {
        @Override
        public TablonComment createFromParcel(Parcel source) {
            return new TablonComment(source);
        }

        @Override
        public TablonComment[] newArray(int size) {
            return new TablonComment[size];
        }
    };

    /** The signed-in account, to tell its own comments from the others'. */
    public long getCurrentUserId() {
        return App.getInstance().getId();
    }
}
