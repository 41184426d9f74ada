package com.tortanor.app;

/**
 * Who threw a poker chip to the profile named by the "profileId" extra.
 */
public class LikesActivity extends FriendsActivity {
    @Override
    protected int title() {
        return R.string.label_likes;
    }

    @Override
    protected String method() {
        return "likes.get";
    }
}
