/*
 * Holds one immutable chat message, built from a server JSON object or from a push's separate
 * values. The JSON constructor delegates to the value constructor, so both paths share the same
 * null handling for the text.
 */
package com.tortanor.app.module.communication.model;

import org.json.JSONObject;

/**
 * One message of a chat room, as the room's messages come from the server or from a push.
 */
public class ChatMessage {
    private final long fromUserId;
    private final int fromUserVerify;
    private final String fromUserUsername;
    private final String fromUserPhotoUrl;
    private final String message;
    private final String timeAgo;

    public ChatMessage(JSONObject json) {
        // Missing numeric fields give 0 and missing string fields give "". A message parsed from
        // JSON therefore has no null strings.
        this(json.optLong("fromUserId"), json.optInt("fromUserVerify"), json.optString("fromUserUsername"),
                json.optString("fromUserPhotoUrl"), json.optString("message"), json.optString("timeAgo"));
    }

    public ChatMessage(long fromUserId, int fromUserVerify, String fromUserUsername, String fromUserPhotoUrl, String message, String timeAgo) {
        this.fromUserId = fromUserId;
        this.fromUserVerify = fromUserVerify;
        this.fromUserUsername = fromUserUsername;
        this.fromUserPhotoUrl = fromUserPhotoUrl;
        // Only the text is replaced when null. The username, photo url and timeAgo of a pushed
        // message may stay null.
        this.message = message == null ? "" : message;
        this.timeAgo = timeAgo;
    }

    public long getFromUserId() { return fromUserId; }
    public int getFromUserVerify() { return fromUserVerify; }
    public String getFromUserUsername() { return fromUserUsername; }
    public String getFromUserPhotoUrl() { return fromUserPhotoUrl; }
    public String getMessage() { return message; }
    public String getTimeAgo() { return timeAgo; }
}
