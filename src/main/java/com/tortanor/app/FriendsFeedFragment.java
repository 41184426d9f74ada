package com.tortanor.app;

/** The photo feed's "Amigos" tab: the newest photos of the account's friends. */
public class FriendsFeedFragment extends CommunityFeedFragment {

    @Override
    protected String friendsOnly() {
        return "1";
    }
}
