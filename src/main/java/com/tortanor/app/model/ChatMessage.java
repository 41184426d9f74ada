/*
 * Holds one chat message, either parsed from a JSON object or filled field by field through the
 * setters on an empty instance. Parsing copies the values once, so later edits to the JSON do not
 * show here. Keys missing from the JSON give 0 for numbers and an empty string for text.
 */
package com.tortanor.app.model;

import org.json.JSONObject;

/**
 * One message of a one-to-one chat, as chat.get and msg.new return it.
 */
public class ChatMessage {
    private int id;
    /**
     * No JSON key fills this field; only setListId sets it, so a parsed message keeps 0.
     */
    private int listId;
    /**
     * This is read with optLong, so ids beyond the int range survive, unlike id and createAt,
     * which are ints.
     */
    private long fromUserId;
    private int fromUserState;
    private int fromUserVerify;
    /**
     * Text fields start empty rather than null, so an instance made with the no-argument
     * constructor has no null strings until a setter is given one.
     */
    private String fromUserUsername = "";
    private String fromUserFullname = "";
    private String fromUserPhotoUrl = "";
    private String message = "";
    private String imgUrl = "";
    private String audioUrl = "";
    private int createAt;
    private String date = "";
    private String timeAgo = "";

    public ChatMessage() {
    }

    public ChatMessage(JSONObject json) {
        id = json.optInt("id");
        fromUserId = json.optLong("fromUserId");
        fromUserState = json.optInt("fromUserState");
        fromUserVerify = json.optInt("fromUserVerify");
        fromUserUsername = json.optString("fromUserUsername");
        fromUserFullname = json.optString("fromUserFullname");
        fromUserPhotoUrl = json.optString("fromUserPhotoUrl");
        message = json.optString("message");
        imgUrl = json.optString("imgUrl");
        audioUrl = json.optString("audioUrl");
        // The value is stored as sent; date and timeAgo are separate text and are not derived from
        // createAt.
        createAt = json.optInt("createAt");
        date = json.optString("date");
        timeAgo = json.optString("timeAgo");
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setListId(int listId) { this.listId = listId; }
    public long getFromUserId() { return fromUserId; }
    public void setFromUserId(long fromUserId) { this.fromUserId = fromUserId; }
    public void setFromUserState(int fromUserState) { this.fromUserState = fromUserState; }
    public void setFromUserVerify(int fromUserVerify) { this.fromUserVerify = fromUserVerify; }
    public void setFromUserUsername(String fromUserUsername) { this.fromUserUsername = fromUserUsername; }
    public void setFromUserFullname(String fromUserFullname) { this.fromUserFullname = fromUserFullname; }
    public String getFromUserPhotoUrl() { return fromUserPhotoUrl; }
    public void setFromUserPhotoUrl(String fromUserPhotoUrl) { this.fromUserPhotoUrl = fromUserPhotoUrl; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public void setCreateAt(int createAt) { this.createAt = createAt; }
    public void setDate(String date) { this.date = date; }
    public String getTimeAgo() { return timeAgo; }
    public void setTimeAgo(String timeAgo) { this.timeAgo = timeAgo; }
}
