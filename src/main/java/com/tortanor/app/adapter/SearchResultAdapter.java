package com.tortanor.app.adapter;

import android.content.Context;

import com.tortanor.app.model.OnlineUser;
import com.tortanor.app.model.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * The people search grid: ProfileAdapter's cards over the very list the search fills.
 */
public class SearchResultAdapter extends ProfileAdapter {

    @SuppressWarnings("unchecked")
    public SearchResultAdapter(Context context, ArrayList<OnlineUser> users) {
        super(context, (List<Profile>) (List<? extends Profile>) users);
    }
}
