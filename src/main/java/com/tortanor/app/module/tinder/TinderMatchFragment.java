/*
 * Loads the user's matches from the server and lists them with TinderMatchAdapter, passing row
 * actions on to the host's OnMatchActionListener. onCreateView binds the views and calls reload(),
 * which resets the page, the list and the adapter, then calls loadData() to post a request. The
 * response is parsed with Gson into a MatchResponse, added to matches and handed to showMatches.
 * showMatches creates the adapter for the first data and appends later pages to it. A swipe
 * refresh runs reload again after a delay, and the single instance from getInstance() keeps its
 * state across view recreations.
 */
package com.tortanor.app.module.tinder;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;
import com.tortanor.app.core.util.Tracer;
import com.tortanor.app.module.tinder.match.Match;
import com.tortanor.app.module.tinder.match.MatchResponse;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TinderMatchFragment extends BaseSwipeFragment<TinderMatchFragment.OnMatchActionListener> implements SwipeRefreshLayout.OnRefreshListener, TinderMatchAdapter.OnLoadMoreListener, TinderMatchAdapter.OnItemActionListener<Match> {
    private static TinderMatchFragment instance = null;
    /**
     * page is reset to 1 by reload and increased by one on every response delivered to onResponse,
     * whether or not the response reports an error.
     */
    private int pageSize = 5, page = 1;

    @BindView(R.id.fragment_tinder_match_root)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.fragment_tinder_match_rv_data)
    RecyclerView mRecyclerView;
    public TinderMatchAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Holds the page most recently received; the adapter keeps its own copy of these matches.
     */
    private List<Match> matches = new ArrayList<>();

    public TinderMatchFragment() {
    }


    private void addMatches(List<Match> matches) {
        if (this.matches == null) {
            this.matches = new ArrayList<>();
        }
        this.matches.addAll(matches);
    }

    /**
     * If the adapter is missing or the RecyclerView holds another adapter, a new adapter is built
     * from all of this.matches. Otherwise only the given page is appended through addItems.
     * Example: a first response of 3 matches builds the adapter with 3, and a later response of 2
     * appends those 2. When this.matches is empty, only the refresh spinner stops.
     */
    private void showMatches(List<Match> matches) {
        host = (AdActivity) getActivity();
        if (getActivity() != null && !this.matches.isEmpty()) {
            if (adapter == null || !(mRecyclerView.getAdapter() instanceof TinderMatchAdapter)) {
                mRecyclerView.setLayoutManager(layoutManager);
                adapter = new TinderMatchAdapter(getActivity(), this.matches, mRecyclerView);
                mRecyclerView.setAdapter(adapter);
                adapter.setItemListener(this);
                adapter.setLoadMoreListener(this);
                mSwipeRefreshLayout.setRefreshing(false);
                // Returning here skips the append; the refresh spinner has already been stopped
                // just above.
                return;
            }
            adapter.addItems(new ArrayList<Match>(matches));
        }
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Creates the fragment lazily on the first call and returns that same instance on every call.
     */
    public static TinderMatchFragment getInstance() {
        if (instance == null)
            instance = new TinderMatchFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tinder_match, container, false);
        ButterKnife.bind(this, view);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        // The spinner stays on until a response, an error or the offline branch in loadData turns
        // it off.
        mSwipeRefreshLayout.setRefreshing(true);
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        reload();
        return view;
    }

    @Override
    public void onItemClick(View view, Match item) {
        if (listener != null)
            listener.onProfileClicked(item);
    }

    @Override
    public void onItemDelete(View view, Match item, TinderMatchAdapter adapter) {
        if (listener != null)
            listener.onDeleteMatch(item, adapter);
    }

    /**
     * Clearing the adapter and then setting it to null makes the next showMatches build a fresh
     * adapter instead of appending to the old one.
     */
    public void reload() {
        page = 1;
        this.matches.clear();
        if (adapter != null)
            adapter.clearItems();
        adapter = null;
        loadData();
    }

    @Override
    protected void loadData() {
        if (App.getInstance().isConnected()) {
            // Cleared before each request, so showMatches sees only the newest page in
            // this.matches.
            matches.clear();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/v1412/method/tinder.getMatchs.inc.php", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Tracer.trace(response.toString());
                            MatchResponse matchResponse = new Gson().fromJson(response.toString(), MatchResponse.class);
                            TinderMatchFragment.this.page++;
                            // Drops the adapter's last entry before new data arrives, then resets
                            // its loading flag.
                            if (TinderMatchFragment.this.adapter != null)
                                TinderMatchFragment.this.adapter.removeLoadingItem();

                            // On a null or error response the list is left unchanged and
                            // showMatches is not called; the refresh indicator stops.
                            if (matchResponse != null && !matchResponse.getError()) {
                                addMatches(matchResponse.getMatches());
                                showMatches(matchResponse.getMatches());
                            } else {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only stops the spinner; the list and page stay as they were.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("clientId", "1412");
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("language", "en");
                    return params;
                }
            };
            Tracer.trace(jsonObjectRequest.toString());
            Tracer.trace(jsonObjectRequest.getUrl());
            App.getInstance().prepareRequest(jsonObjectRequest);
            App.getInstance().addToRequestQueue(jsonObjectRequest);
        } else {
            // When offline a toast is shown and the refresh indicator stops.
            Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onChatClick(View view, Match item) {
        if (listener != null)
            listener.onChatClicked(item);
    }

    @Override
    public void onAddFriendClick(View view, Match item) {
        if (listener != null)
            listener.onAddFriend(item);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner keeps showing during the 1500 ms wait; reload then runs on the looper
        // of the thread that handled the refresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, 1500L);
    }

    /**
     * Host callbacks for row actions; onDeleteMatch also gets the adapter, which removes the row
     * itself after the call.
     */
    public interface OnMatchActionListener {
        void onAddFriend(final Match match);

        void onDeleteMatch(final Match match, TinderMatchAdapter adapter);

        void onChatClicked(final Match match);

        void onProfileClicked(final Match match);
    }
}
