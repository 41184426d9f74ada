package com.tortanor.app.model;

import org.json.JSONObject;

/**
 * A person in a list of new members: a Profile with the age and the time the account was created
 * (Unix seconds, as the server gives it).
 */
public class MemberProfile extends Profile {
    private final int age;
    private final long createAt;

    public MemberProfile(JSONObject json) {
        super(json);
        age = json.optInt("age");
        createAt = json.optLong("createAt");
    }

    public int getAge() {
        return age;
    }

    public long getCreateAt() {
        return createAt;
    }
}
