/*
 * Shows the signed-in account's notifications in a pull-to-refresh list, loads them page by page
 * from the server, and opens a matching screen when a row is tapped. onCreate builds the item list
 * and adapter, using saved state when there is some. onCreateView binds the views and starts the
 * first load unless the list was restored; later loads come from swipe-refresh or from scrolling
 * to the last row. Every load goes through loadNotifications, whose response either replaces or
 * appends to the shared items list depending on isLoading, and then onNotificationsLoaded updates
 * hasMore, the empty-state message and the refresh spinner. lastNotifyId carries the paging cursor
 * between requests and is reset to 0 for a full reload, while acceptNotification and
 * declineNotification remove a row locally and then report the action to the server.
 */
package com.tortanor.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.adapter.NotificationsAdapter;
import com.tortanor.app.app.App;
import com.tortanor.app.dialogs.FriendRequestDialog;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.model.NotificationItem;
import com.tortanor.app.module.tablon.TablonDetailActivity;
import com.tortanor.app.module.tablon.model.TablonPost;
import com.tortanor.app.module.tinder.TinderActivity;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.NotificationActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdConfig {
    /**
     * Paging cursor sent as notifyId; 0 is used on a fresh fragment and after a refresh, and each
     * successful response replaces it with the server's notifyId.
     */
    private int lastNotifyId = 0;
    /**
     * Number of rows in the last parsed response; onNotificationsLoaded compares it with 20 to
     * decide hasMore.
     */
    private int loadedCount = 0;
    /**
     * True only during a scroll-triggered load; it both blocks a second scroll load and tells the
     * response handler to append instead of clearing the list.
     */
    private Boolean isLoading = false;
    /**
     * Only while this is true does the scroll listener request another page.
     */
    private Boolean hasMore = false;
    /**
     * True when onCreate restored the list from saved state, so onCreateView skips the first
     * network load.
     */
    private Boolean isRestored = false;
    private NotificationsAdapter adapter;
    /**
     * Backing list shared by the adapter, the load handler and the accept/decline methods; changes
     * to it only show after adapter.notifyDataSetChanged().
     */
    private ArrayList<NotificationItem> items;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView messageView;
    ImageView splashView;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        messageView = (TextView) view.findViewById(R.id.message);
        splashView = (ImageView) view.findViewById(R.id.splash);
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter was built in onCreate, which runs before this method, so it is set here.
        listView.setAdapter(adapter);
        // A restored list already has rows, so it starts with the empty message hidden.
        if (adapter.getCount() == 0) {
            showMessage(getString(R.string.label_empty_list).toString());
        } else {
            hideEmptyMessage();
        }
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                final NotificationItem item = (NotificationItem) adapterView.getItemAtPosition(position);
                // Types 10 to 15 fetch the post first because the detail screen is opened with the
                // id and comment setting read from the server's copy; these types match no case in
                // the second switch and fall to its default.
                switch (item.getType()) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15: {
                        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/api/v1412/method/tablon.getById.inc.php", null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // A screen left before the post arrived opens nothing.
                                        if (!isAdded()) return;
                                        try {
                                            // Nothing opens when error is true or the tablon
                                            // object is missing, and a parse failure is only
                                            // logged.
                                            if (!response.getBoolean("error")) {
                                                if (response.has("tablon")) {
                                                        JSONObject tablonJson = response.getJSONObject("tablon");
                                                        TablonPost t = new TablonPost(tablonJson);
                                                        Intent intent = new Intent(getActivity(), TablonDetailActivity.class);
                                                        intent.putExtra("idTablon", t.getId());
                                                        intent.putExtra("allowComments", t.getAllowTablonComments());
                                                        startActivity(intent);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            Log.e("SOCIAL_TAG", e.getMessage());
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("SOCIAL_TAG", "VolleyError: " + error.getMessage());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("accountId", Long.toString(App.getInstance().getId()));
                                params.put("accessToken", App.getInstance().getAccessToken());
                                params.put("tablonId", String.valueOf(item.getItemId()));
                                // Requests the post without its comments, since only its id and
                                // comment setting are read from the reply.
                                params.put("withComments", String.valueOf(0));
                                return params;
                            }
                        };
                        App.getInstance().prepareRequest(r);
                        App.getInstance().addToRequestQueue((Request) r);
                        break;
                    }
                }
                // Types handled on the device alone; each starts its screen or dialog at once
                // without a request.
                switch (item.getType()) {
                    case 1: {
                        FragmentManager fm = getActivity().getFragmentManager();
                        FriendRequestDialog dialog = new FriendRequestDialog();
                        Bundle b = new Bundle();
                        // The dialog receives only the row position, not the item itself.
                        b.putInt("position", position);
                        dialog.setArguments(b);
                        // Show Alert DialogFragment
                        dialog.show(fm, "alert_friend_request_action");
                        break;
                    }
                    case 0: {
                        // Types 0 and 6 open the account's own likes or gifts, keyed by the
                        // account id rather than the notification.
                        Intent i = new Intent(getActivity(), LikesActivity.class);
                        i.putExtra("profileId", App.getInstance().getId());
                        startActivity(i);
                        break;
                    }
                    case 6: {
                        Intent i = new Intent(getActivity(), GiftsActivity.class);
                        i.putExtra("profileId", App.getInstance().getId());
                        startActivity(i);
                        break;
                    }
                    case 7: {
                        // Types 7, 8 and 9 all open the same image viewer with the notification's
                        // item id.
                        Intent i = new Intent(getActivity(), ViewImageActivity.class);
                        i.putExtra("itemId", item.getItemId());
                        startActivity(i);
                        break;
                    }
                    case 8: {
                        Intent i = new Intent(getActivity(), ViewImageActivity.class);
                        i.putExtra("itemId", item.getItemId());
                        startActivity(i);
                        break;
                    }
                    case 9: {
                        Intent i = new Intent(getActivity(), ViewImageActivity.class);
                        i.putExtra("itemId", item.getItemId());
                        startActivity(i);
                        break;
                    }
                    case 16: {
                        Intent i = new Intent(getActivity(), TinderActivity.class);
                        i.putExtra("itemId", item.getItemId());
                        startActivity(i);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is on screen. Example: rows 10 to 19
                // visible out of 20 gives 10 + 10 == 20, so a load starts if the last page was
                // full, no load or refresh is running and the device is online.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount) && !isLoading && hasMore && !swipeRefreshLayout.isRefreshing() && App.getInstance().isConnected()) {
                    // Set before the call so further scroll events skip, and so the response
                    // appends rather than replaces.
                    isLoading = true;
                    loadNotifications();
                }
            }
        });
        // A restored fragment already has its rows and cursor, so only a fresh one loads on
        // creation.
        if (!isRestored) {
            showMessage(getString(R.string.msg_loading_2).toString());
            loadNotifications();
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the rows, restore flag and paging cursor under the same keys
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new NotificationsAdapter(getActivity(), items);
            isRestored = savedInstanceState.getBoolean("restore");
            lastNotifyId = savedInstanceState.getInt("itemId");
        } else {
            items = new ArrayList<NotificationItem>();
            adapter = new NotificationsAdapter(getActivity(), items);
            isRestored = false;
            lastNotifyId = 0;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void hideEmptyMessage() {
        messageView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    public void loadNotifications() {
        // Shows the spinner; onNotificationsLoaded hides it again on every attached response or
        // error.
        this.swipeRefreshLayout.setRefreshing(true);
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/api/v1412/method/notifications.get.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Responses arriving after the fragment is detached are only logged and
                        // leave the list untouched.
                        if (isAdded() && getActivity() != null) {
                            try {
                                // Reset first so an error response or a parse failure counts as an
                                // empty page and clears hasMore.
                                loadedCount = 0;
                                // a fresh load replaces the list, loading more appends to it
                                if (!isLoading) {
                                    items.clear();
                                }
                                if (!response.getBoolean("error")) {
                                    // A successful fetch resets the app-wide unread count to 0.
                                    App.getInstance().setNotificationsCount(0);
                                    // The cursor comes from the response, so the next scroll load
                                    // sends the value the server returned for this page.
                                    lastNotifyId = response.getInt("notifyId");
                                    JSONArray notifications = response.getJSONArray("notifications");
                                    loadedCount = notifications.length();
                                    if (loadedCount > 0) {
                                        for (int i = 0; i < notifications.length(); i++) {
                                            JSONObject tempObj = (JSONObject) notifications.get(i);
                                            NotificationItem tempItem = new NotificationItem(tempObj);
                                            items.add(tempItem);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even when parsing throws, so the spinner stops and
                                // isLoading is cleared; rows added before the exception stay in
                                // the list.
                                onNotificationsLoaded();
                            }
                        } else {
                            Log.e("ERROR", "NotificationsFragment Not Added to Activity");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // loadedCount is not changed on this path, so hasMore is recomputed from the
                    // previous response's count.
                    onNotificationsLoaded();
                } else {
                    Log.e("ERROR", "NotificationsFragment Not Added to Activity");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // 0 on a fresh fragment or after a refresh, otherwise the value the last
                // successful response returned.
                params.put("notifyId", Integer.toString(lastNotifyId));
                return params;
            }
        };
        App.getInstance().prepareRequest(r);
        App.getInstance().addToRequestQueue((Request) r);
    }

    /**
     * The message and splash image are always shown and hidden together, here and in
     * hideEmptyMessage.
     */
    public void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    public void onNotificationsLoaded() {
        // a full page of 20 means more may follow
        if (this.loadedCount == 20) {
            this.hasMore = true;
        } else {
            this.hasMore = false;
        }
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            showMessage(getString(R.string.label_empty_list).toString());
        } else {
            hideEmptyMessage();
        }
        // Cleared only after the rows are in place, which re-enables scroll loading and makes the
        // next load a replace unless a scroll sets it again.
        isLoading = false;
        this.swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * position indexes items directly, so it must be a current row index or get throws
     * IndexOutOfBoundsException. The row is removed and the view updated before the server call,
     * and when offline the row stays removed locally while a toast reports the network error.
     */
    public void acceptNotification(int position) {
        NotificationItem item = items.get(position);
        items.remove(position);
        adapter.notifyDataSetChanged();
        if (listView.getAdapter().getCount() == 0) {
            showMessage(getString(R.string.label_empty_list).toString());
        } else {
            hideEmptyMessage();
        }
        if (App.getInstance().isConnected()) {
            NotificationActions n = new NotificationActions(getActivity());
            n.accept(item.getId());
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The restore flag makes the recreated fragment skip its first load; the rows go into the
        // bundle as parcelables alongside the cursor.
        state.putBoolean("restore", true);
        state.putInt("itemId", lastNotifyId);
        state.putParcelableArrayList("State Adapter Data", items);
    }

    public void declineNotification(int position) {
        // Same steps as acceptNotification but reports a decline; the item is read before removal
        // so its id is still available for the request.
        NotificationItem item = items.get(position);
        items.remove(position);
        adapter.notifyDataSetChanged();
        if (listView.getAdapter().getCount() == 0) {
            showMessage(getString(R.string.label_empty_list).toString());
        } else {
            hideEmptyMessage();
        }
        if (App.getInstance().isConnected()) {
            NotificationActions n = new NotificationActions(getActivity());
            n.decline(item.getId());
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh resets the cursor to 0 and, with isLoading false, the response replaces the
        // whole list. Offline, only the spinner that the swipe started is stopped.
        if (App.getInstance().isConnected()) {
            lastNotifyId = 0;
            loadNotifications();
        } else {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
