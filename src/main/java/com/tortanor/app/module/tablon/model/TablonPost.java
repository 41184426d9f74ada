/*
 * Holds one post: its category, author, text, times, moderation fields, image and video URLs,
 * comment and like counts, and optionally the raw JSON array of its comments. It is built either
 * from a server JSON object, as TablonTabFragment does for each element of a page, or from a
 * Parcel. writeToParcel and the protected constructor share one field order. The id read here is
 * what the list fragment sends as the cursor for the next page.
 */
package com.tortanor.app.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tortanor.app.listener.AdConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class TablonPost implements Parcelable,AdConfig {
    /**
     * The raw array from the nested comments object. It stays null when the post JSON has none,
     * and the Parcel methods do not carry it, so a copy rebuilt from a Parcel has no comments
     * array.
     */
    private JSONArray comments;

    /**
     * Post id. The list fragment sends the last post's id to fetch the page that follows it.
     */
    private int id;
    private int categoryId;
    private String categoryName;
    private int fromUserId;
    private int isAnonym;
    private String text;
    private int createAt;
    private int publishedAt;
    private String timeAgo;
    private String rejectedBy;
    private int moderatedBy;
    private String imgUrl;
    private String previewImgUrl;
    private String originImgUrl;
    private String videoUrl;
    private String previewVideoUrl;
    private int removeAt;
    private int fromUserVerify;
    private String fromUserUsername;
    /**
     * Not set from JSON. It only passes through the Parcel, between fromUserUsername and
     * fromUserPhoto.
     */
    private String extraString;
    private String fromUserPhoto;
    /**
     * Filled from the JSON key fromUserAllowTablonComments.
     */
    private int allowTablonComments;
    private int commentsCount;
    /**
     * Backs getLikesCount and setLikesCount; the JSON key is likesCount.
     */
    private int likesCountValue;
    private boolean myLike;

    public TablonPost() {

    }

    /**
     * Every key except videoUrl and previewVideoUrl is required. The first missing or wrongly
     * typed key throws and is logged, and every field after it keeps its default. For example, a
     * missing originImgUrl leaves removeAt through myLike unset, while the video URLs are already
     * filled.
     */
    public TablonPost(JSONObject tablonPostJson) {
        try {
            this.setId(tablonPostJson.getInt("id"));
            this.setCategoryId(tablonPostJson.getInt("categoryId"));
            this.setCategoryName(tablonPostJson.getString("categoryName"));
            this.setFromUserId(tablonPostJson.getInt("fromUserId"));
            this.setIsAnonym(tablonPostJson.getInt("isAnonym"));
            this.setText(tablonPostJson.getString("text"));
            this.setCreateAt(tablonPostJson.getInt("createAt"));
            this.setPublishedAt(tablonPostJson.getInt("publishedAt"));
            this.setTimeAgo(tablonPostJson.getString("timeAgo"));
            this.setRejectedBy(tablonPostJson.getString("rejectedBy"));
            this.setModeratedBy(tablonPostJson.getInt("moderatedBy"));
            this.setImgUrl(tablonPostJson.getString("imgUrl"));
            this.setPreviewImgUrl(tablonPostJson.getString("previewImgUrl"));
            // A post without a video may leave out the video keys; they are then empty.
            this.setVideoUrl(tablonPostJson.optString("videoUrl", ""));
            this.setPreviewVideoUrl(tablonPostJson.optString("previewVideoUrl", ""));
            this.setOriginImgUrl(tablonPostJson.getString("originImgUrl"));
            this.setRemoveAt(tablonPostJson.getInt("removeAt"));
            this.setFromUserVerify(tablonPostJson.getInt("fromUserVerify"));
            this.setFromUserUsername(tablonPostJson.getString("fromUserUsername"));
            this.setFromUserPhoto(tablonPostJson.getString("fromUserPhoto"));
            this.setAllowTablonComments(tablonPostJson.getInt("fromUserAllowTablonComments"));
            this.setCommentsCount(tablonPostJson.getInt("commentsCount"));
            this.setLikesCount(tablonPostJson.getInt("likesCount"));
            this.setMyLike(tablonPostJson.getBoolean("myLike"));

            // The value under comments is an object that holds its own comments array. has()
            // checks only the outer key, so a mismatch inside throws into the catch below after
            // every other field has been set.
            if (tablonPostJson.has("comments")) {
                this.setComments(tablonPostJson.getJSONObject("comments").getJSONArray("comments"));
            }
        } catch (Exception e) {
            Log.e("LIGOTEO_APP", e.getMessage());
        }
    }

    public int getId() {
        return id;
    }

    public void setComments(JSONArray comments) {
        this.comments = comments;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setMyLike(boolean myLike) {
        this.myLike = myLike;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setFromUserUsername(String fromUserUsername) {
        this.fromUserUsername = fromUserUsername;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserUsername() {
        return fromUserUsername;
    }

    public void setPreviewImgUrl(String previewImgUrl) {
        this.previewImgUrl = previewImgUrl;
    }

    public void setCreateAt(int createAt) {
        this.createAt = createAt;
    }

    public String getText() {
        return text;
    }

    public void setOriginImgUrl(String originImgUrl) {
        this.originImgUrl = originImgUrl;
    }

    public void setPublishedAt(int publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    public void setFromUserPhoto(String fromUserPhoto) {
        this.fromUserPhoto = fromUserPhoto;
    }

    public void setLikesCount(int likesCountValue) {
        this.likesCountValue = likesCountValue;
    }

    public String getOriginImgUrl() {
        return originImgUrl;
    }

    public void setRejectedBy(String rejectedBy) {
        this.rejectedBy = rejectedBy;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getLikesCount() {
        return likesCountValue;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setIsAnonym(int isAnonym) {
        this.isAnonym = isAnonym;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setFromUserVerify(int fromUserVerify) {
        this.fromUserVerify = fromUserVerify;
    }

    public String getFromUserPhoto() {
        return fromUserPhoto;
    }


    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setModeratedBy(int moderatedBy) {
        this.moderatedBy = moderatedBy;
    }

    public int getIsAnonym() {
        return isAnonym;
    }

    public void setPreviewVideoUrl(String previewVideoUrl) {
        this.previewVideoUrl = previewVideoUrl;
    }


    public void setRemoveAt(int removeAt) {
        this.removeAt = removeAt;
    }


    public boolean isMyLike() {
        return myLike;
    }


    public void setAllowTablonComments(int allowTablonComments) {
        this.allowTablonComments = allowTablonComments;
    }

    public int getFromUserVerify() {
        return fromUserVerify;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getAllowTablonComments() {
        return allowTablonComments;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        // This order must match the Parcel constructor exactly. The video URLs go last here,
        // although the JSON sets them before originImgUrl.
        dest.writeInt(this.id);
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeInt(this.fromUserId);
        dest.writeInt(this.isAnonym);
        dest.writeString(this.text);
        dest.writeInt(this.createAt);
        dest.writeInt(this.publishedAt);
        dest.writeString(this.timeAgo);
        dest.writeString(this.rejectedBy);
        dest.writeInt(this.moderatedBy);
        dest.writeString(this.imgUrl);
        dest.writeString(this.previewImgUrl);
        dest.writeString(this.originImgUrl);
        dest.writeInt(this.removeAt);
        dest.writeInt(this.fromUserVerify);
        dest.writeString(this.fromUserUsername);
        dest.writeString(this.extraString);
        dest.writeString(this.fromUserPhoto);
        dest.writeInt(this.allowTablonComments);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.likesCountValue);
        // Written boxed with a type tag, so that readValue can return a Boolean.
        dest.writeValue(this.myLike);
        dest.writeString(this.videoUrl);
        dest.writeString(this.previewVideoUrl);
    }

    protected TablonPost(Parcel in) {
        this.id = in.readInt();
        this.categoryId = in.readInt();
        this.categoryName = in.readString();
        this.fromUserId = in.readInt();
        this.isAnonym = in.readInt();
        this.text = in.readString();
        this.createAt = in.readInt();
        this.publishedAt = in.readInt();
        this.timeAgo = in.readString();
        this.rejectedBy = in.readString();
        this.moderatedBy = in.readInt();
        this.imgUrl = in.readString();
        this.previewImgUrl = in.readString();
        this.originImgUrl = in.readString();
        this.removeAt = in.readInt();
        this.fromUserVerify = in.readInt();
        this.fromUserUsername = in.readString();
        this.extraString = in.readString();
        this.fromUserPhoto = in.readString();
        this.allowTablonComments = in.readInt();
        this.commentsCount = in.readInt();
        this.likesCountValue = in.readInt();
        // The cast unboxes the Boolean that readValue returns.
        this.myLike = (boolean) in.readValue(Boolean.class.getClassLoader());
        this.videoUrl = in.readString();
        this.previewVideoUrl = in.readString();
    }

    /**
     * Android calls this to rebuild posts from a Parcel, and it delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<TablonPost> CREATOR = new Parcelable.Creator<TablonPost>() {
        @Override
        public TablonPost createFromParcel(Parcel source) {
            return new TablonPost(source);
        }

        @Override
        public TablonPost[] newArray(int size) {
            return new TablonPost[size];
        }
    };
}
