package com.tortanor.app.module.tinder.match;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of tinder.getMatchs; "matches" stays an empty list when the field is absent.
 */
public class MatchResponse {
    @SerializedName("error")
    private boolean error;
    @SerializedName("matches")
    private List<Match> matches = new ArrayList<>();

    public boolean getError() {
        return error;
    }

    public List<Match> getMatches() {
        return matches;
    }
}
