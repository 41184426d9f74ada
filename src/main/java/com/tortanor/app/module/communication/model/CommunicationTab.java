/*
 * Holds one communication tab's display data (id, position, name, icon URL) plus an unread count,
 * a last-viewed marker, and visibility and subscription flags. It is filled either through setters
 * or from a JSON object. The JSON constructor fills fields in order and stops at the first missing
 * or mistyped required key, so the result can be only partly built. Visible and subscribed start
 * true, and both counters start at zero.
 */
package com.tortanor.app.module.communication.model;

import org.json.JSONObject;

import com.tortanor.app.listener.AdConfig;

public class CommunicationTab implements AdConfig {
    private boolean subscribed = true;

    private int id;
    private int position;
    private String urlIcon;
    private String name;
    private boolean visible = true;
    private int newMessageCount = 0;
    private int lastMessageView = 0;


    public CommunicationTab() {

    }

    /**
     * Reads id, position, name and urlIcon as required keys; getInt or getString throw on a
     * missing key, the exception is printed, and every field after it keeps its default. Example:
     * {"id":5,"name":"a"} gives id 5, position 0, and a null name and urlIcon, because the missing
     * position stops the rest. The two counters are read only when has finds their key.
     */
    public CommunicationTab(JSONObject json) {

        try {
            this.setId(json.getInt("id"));
            this.setPosition(json.getInt("position"));
            this.setName(json.getString("name"));
            this.setUrlIcon(json.getString("urlIcon"));

            if (json.has("newMessageCount")) {
                this.setNewMessageCount(json.getInt("newMessageCount"));
            }

            if (json.has("lastMessageView")) {
                this.setLastMessageView(json.getInt("lastMessageView"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;

    }


    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public String getName() {
        return name;
    }


    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setLastMessageView(int lastMessageView) {
        this.lastMessageView = lastMessageView;
    }


    public boolean isVisible() {
        return visible;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public int getLastMessageView() {
        return lastMessageView;
    }

    /** Whether the account gets this room's message count and notifications. */
    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
