/*
 * A people-search screen that shows user cards in a grid and fills it from three server endpoints:
 * a nearby preload list, a plain text search, and a filtered search whose criteria arrive as a
 * Bundle from a search dialog. The preload flag picks the path. It starts true, and
 * onSearchSubmitted turns it off, after which the scroll listener pages through the filtered
 * search instead. Each fetch writes into the shared results list, clearing it first unless
 * loadingMore marks a page append, and stores a paging cursor from the response. A fetch that
 * completes while the fragment is attached ends in updateResults, which decides from the page size
 * whether more can be loaded and redraws the list, header and empty message. State survives
 * recreation through onSaveInstanceState and the matching reads in onCreateView.
 */
package com.tortanor.app.module.search.people;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.tortanor.app.adapter.SearchResultAdapter;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.dialog.SearchSettingsDialog;
import com.tortanor.app.model.OnlineUser;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.search.dialog.SearchDialogFragment;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.ProfileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for pull-to-refresh, the search dialog's submit and the settings dialog's filters, and
 * each of these feeds one of the fetch methods below.
 */
public class PeopleSearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdConfig, SearchDialogFragment.OnSearchSubmitListener, SearchSettingsDialog.OnSearchSettingsListener {

    ImageView splashView;
    TextView messageView, headerText;
    TextView settingsButton;
    SwipeRefreshLayout refreshLayout;
    /**
     * Criteria Bundle from the last search dialog submit. When it is set, scroll paging calls
     * fetchNewSearchResults with it; otherwise it calls fetchSearchResults.
     */
    Bundle savedState;
    LinearLayout headerContainer;
    RecyclerView resultsView;
    /**
     * query is the text sent by fetchSearchResults, copied from queryText and trimmed in
     * onRefresh. resultQuery holds the query string the server returns.
     */
    public String query, queryText, resultQuery;

    SearchView searchView = null;
    /**
     * Paging cursor for both text searches. It is filled from the response's itemId, sent back as
     * userId with the next page, and reset to 0 whenever a search starts over.
     */
    private int userId = 0;
    /**
     * Filters sent with the preload and text search requests and shown in the settings dialog.
     * preloadGender is only saved and restored in this class.
     */
    private int gender = -1, online = -1, ageFrom = 12, ageTo = 110, preloadGender = -1;
    /**
     * itemId is the preload endpoint's own paging cursor. resultCount is the size of the last page
     * received, which updateResults compares with 20.
     */
    private int itemId = 0, resultCount = 0;
    /**
     * loadingMore is true while a scroll-triggered page is in flight. It stops the scroll listener
     * firing again, and it makes the response append to results instead of replacing them.
     * viewMore says whether the last page was full.
     */
    private Boolean loadingMore = false, viewMore = false, restore = false, preload = true;
    /**
     * Total match count reported by the two search endpoints and shown in the header. The preload
     * response does not set it.
     */
    public int itemCount;
    /**
     * Snapshot of the grid's layout, refreshed on each downward scroll.
     */
    int visibleCount = 0;
    int firstVisible = 0, totalCount = 0;
    /**
     * Ids of every user received from the preload endpoint, sent back as usersArray on each
     * preload request. Nothing in this class removes entries.
     */
    private  ArrayList<Integer> loadedIds = new ArrayList<Integer>();
    private SearchResultAdapter adapter;
    /**
     * The list behind the adapter. Fetches change it in place, then updateResults calls
     * notifyDataSetChanged.
     */
    private ArrayList<OnlineUser> results;

    /**
     * Turns raw touches on the grid into item clicks and long presses. It feeds intercepted events
     * to a GestureDetector and maps the touched child view to its adapter position.
     */
    static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private OnItemClickListener listener;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;

            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true when a tap's
                    // finger lifts, and onInterceptTouchEvent turns that event into onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    // Long presses arrive through the detector's callback rather than through
                    // onInterceptTouchEvent, so the child is looked up again from the event's
                    // coordinates.
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());

                    if (child != null && listener != null){
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View child = view.findChildViewUnder(e.getX(), e.getY());

            // Because the && short-circuits, the detector only receives events that land on a
            // child. With the listener above, scrolls and flings report false, so they never count
            // as clicks.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)){
                listener.onItemClick(child, view.getChildAdapterPosition(child));
            }
            // Returning false leaves the event with the RecyclerView, so scrolling and the
            // children's own touch handling carry on and onTouchEvent below is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }

        /**
         * Callback for the positions resolved above; position is the adapter position of the
         * touched child.
         */
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
            void onItemLongClick(View view, int position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.search_people_search_tab_fragment, container, false);
        TextView detailText = (TextView) fragmentView.findViewById(R.id.txtMarquee);
        // A TextView set to marquee scrolls its text only while it is selected.
        detailText.setSelected(true);

        // These keys must match the ones written in onSaveInstanceState. Any key added there needs reading
        // here too.
        if (savedInstanceState != null) {
            // The list saved under this key by onSaveInstanceState is read back and given to a new
            // adapter, so a recreated screen shows the same cards without a fetch.
            results = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new SearchResultAdapter(getActivity(), results);

            // query and queryText share the restored text; onRefresh trims it into query again
            // before searching.
            query = queryText = savedInstanceState.getString("queryText");

            viewMore = savedInstanceState.getBoolean("viewMore");
            // onSaveInstanceState always stores restore as true, so a recreated view skips the initial
            // preload fetch further down.
            restore = savedInstanceState.getBoolean("restore");
            // Restoring preload keeps the scroll listener on the endpoint it used before
            // recreation.
            preload = savedInstanceState.getBoolean("preload");

            itemId = savedInstanceState.getInt("itemId");
            userId = savedInstanceState.getInt("userId");
            // The dialog criteria come back as a nested Bundle, so load-more can still repeat a
            // dialog search once preload is off.
            savedState = savedInstanceState.getBundle("savedState");
            itemCount = savedInstanceState.getInt("itemCount");
            gender = savedInstanceState.getInt("search_gender");
            preloadGender = savedInstanceState.getInt("preload_gender");

        } else {
            // Initialize Adapter Data
            results = new ArrayList<OnlineUser>();
            adapter = new SearchResultAdapter(getActivity(), results);

            queryText = "";
            query = "";

            restore = false;
            preload = true;

            itemId = 0;
            userId = 0;
            itemCount = 0;
            gender = -1;
            preloadGender = -1;
        }

        headerContainer = (LinearLayout) fragmentView.findViewById(R.id.container_header);
        headerText = (TextView)fragmentView.findViewById(R.id.headerText);
        settingsButton = (TextView)fragmentView.findViewById(R.id.headerSettings);

        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        messageView = (TextView)fragmentView.findViewById(R.id.message);
        splashView = (ImageView)fragmentView.findViewById(R.id.splash);

        resultsView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);

        // The column count comes from ProfileHelper. The scroll check below works on item
        // positions, so it does not depend on the number of columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ProfileHelper.getItemColumns(getActivity()));
        resultsView.setLayoutManager(layoutManager);
        resultsView.setHasFixedSize(true);

        resultsView.setItemAnimator(new DefaultItemAnimator());
        resultsView.setAdapter(adapter);

        // Infinite scroll: when a downward scroll brings the last item into view, the next page is
        // requested from the source the current list came from.
        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();

                    if (!loadingMore) {
                        // Example: with 20 items, first visible position 16 and 4 child views, 16
                        // + 4 = 20 >= 20, so the next page is requested. At 12 + 4 = 16 nothing
                        // happens.
                        if ((firstVisible + visibleCount) >= totalCount) {
                            // viewMore is false after a short page, and an active refresh means a
                            // fetch is already running, so either case skips the request.
                            if (viewMore && !refreshLayout.isRefreshing()) {
                                Log.e("...", "Last Item Wow !");

                                if (preload) {
                                    // loadingMore is set before the call so that further scroll
                                    // events are ignored until updateResults clears it. It also
                                    // makes the response append to results instead of clearing
                                    // them.
                                    loadingMore = true;

                                    fetchPreloadResults();
                                } else {
                                    loadingMore = true;

                                    // savedState is set once a dialog search has been submitted,
                                    // so its criteria are reused for the next page. Otherwise the
                                    // text search continues from userId.
                                    if (savedState != null)
                                        fetchNewSearchResults(savedState);
                                    else
                                        fetchSearchResults();
                                }
                            }
                        }
                    }
                }
            }
        });

        resultsView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), resultsView, new RecyclerItemTouchListener.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // Opens the profile of the tapped user, passing its id as the profileId extra.
                OnlineUser user = (OnlineUser) results.get(position);
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("profileId", user.getId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // This empty-list text does not last, because the query block below always sets its own
        // message or hides it.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hideSplash();
        }

        // An empty queryText with no items shows the start-screen hint. With items, the header
        // shows the match count only when they came from a search and not from the preload list.
        if (queryText.length() == 0) {
            if (resultsView.getAdapter().getItemCount() == 0) {
                showMessage(getString(R.string.label_search_start_screen_msg));
                headerText.setVisibility(View.GONE);
            } else {
                if (preload) {
                    headerText.setVisibility(View.GONE);
                } else {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getText(R.string.label_search_results) + " " + Integer.toString(itemCount));
                }


                hideSplash();
            }
        } else {
            // A non-empty query that produced no items shows the no-results message instead.
            if (resultsView.getAdapter().getItemCount() == 0) {
                showMessage(getString(R.string.label_search_results_error));
                headerText.setVisibility(View.GONE);
            } else {
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(getText(R.string.label_search_results) + " " + Integer.toString(itemCount));

                hideSplash();
            }
        }


        // Opens the settings dialog seeded with the current filters. The choice comes back through
        // onSearchSettings because this fragment is set as the dialog's listener.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getFragmentManager();

                SearchSettingsDialog alert = new SearchSettingsDialog();
                Bundle args = new Bundle();

                args.putInt("searchGender", gender);
                args.putInt("searchOnline", online);
                args.putInt("searchAgeFrom", ageFrom);
                args.putInt("searchAgeTo", ageTo);

                alert.setArguments(args);
                alert.setListener(PeopleSearchFragment.this);
                alert.show(fm, "alert_dialog_search_settings");

                // The keyboard is hidden using the window token of this fragment's root view, so
                // any open keyboard closes when the dialog appears.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        // Only a first creation fetches here. Later pages come from the scroll listener, and new
        // searches come from the dialog and refresh callbacks.
        if (restore == false) {
            if (preload) {
                fetchPreloadResults();
            }
        }

        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onSearchSubmitted(Bundle bundle) {
        // Turning preload off makes the scroll listener and updateResults treat the list as search
        // results. In this class preload becomes true again only on a fresh creation.
        preload = false;
        itemId = 0;
        userId = 0;
        // Results are cleared before the fetch, so its getParams sends no itemIdArray and the
        // first request goes out with userId 0.
        results.clear();
        adapter.notifyDataSetChanged();
        // Kept so that scroll paging can repeat this search, and so that it is saved with the
        // instance state.
        savedState = bundle;

        fetchNewSearchResults(savedState);
    }

    /** New filters from the settings dialog: the nearby list loads again from its start. */
    @Override
    public void onSearchSettings(int gender, int online, int ageFrom, int ageTo) {
        this.gender = gender;
        this.online = online;
        this.ageFrom = ageFrom;
        this.ageTo = ageTo;
        // Both paging cursors restart, so the next request goes out with a cursor of 0 under the
        // new filters.
        itemId = 0;
        userId = 0;
        // In preload mode the nearby list reloads with the new filters. Otherwise onRefresh reruns
        // the text search rather than the dialog search, and it does nothing while the trimmed
        // query is empty.
        if (preload)
            fetchPreloadResults();
        else
            onRefresh();
    }

    public void updateResults() {
        // A page of exactly 20 items means another may follow: 20 items set viewMore and 13 clear
        // it. The error listeners call this without resetting resultCount, so viewMore keeps the
        // value from the last page.
        if (resultCount == 20) {
            viewMore = true;
        } else {
            viewMore = false;
        }

        adapter.notifyDataSetChanged();
        // Clearing loadingMore and the spinner here is what lets the scroll listener request
        // again.
        loadingMore = false;
        refreshLayout.setRefreshing(false);

        // Empty results show the no-results message, whatever their cause. Otherwise the header
        // follows the same preload rule as in onCreateView.
        if (resultsView.getAdapter().getItemCount() == 0) {
            showMessage(getString(R.string.label_search_results_error));
            headerText.setVisibility(View.GONE);
        } else {
            hideSplash();

            if (preload) {
                headerText.setVisibility(View.GONE);
            } else {
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(getText(R.string.label_search_results) + " " + Integer.toString(itemCount));
            }

        }
    }

    public void hideSplash() {
        messageView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    /**
     * Text search: posts the trimmed query, the filter fields and the userId cursor, then replaces
     * or extends results from the response's items.
     */
    public void fetchSearchResults() {
        refreshLayout.setRefreshing(true);

        JsonObjectRequest searchRequest = new JsonObjectRequest(Request.Method.POST, "https://app.service.example/api/v1412/method/app.search.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Responses are applied only when isAdded() holds and getActivity() is non-null. Otherwise
                        // they are logged and dropped without calling updateResults, so
                        // loadingMore and the spinner stay as they were.
                        if (isAdded() && getActivity() != null) {
                            try {
                                // A first page replaces the list; a load-more page, flagged by
                                // loadingMore, is appended.
                                if (!loadingMore)
                                    results.clear();

                                // Reset before parsing, so an error reply or a missing items array
                                // counts as an empty page and turns viewMore off.
                                resultCount = 0;
                                if (response.getBoolean("error") == false) {
                                    itemCount = response.getInt("itemCount");
                                    resultQuery = response.getString("query");
                                    // The response's itemId becomes the cursor sent as userId with
                                    // the next page.
                                    userId = response.getInt("itemId");

                                    if (response.has("items")) {
                                        JSONArray items = response.getJSONArray("items");

                                        resultCount = items.length();

                                        if (resultCount > 0) {
                                            for (int index = 0; index < items.length(); index++) {
                                                JSONObject currentItem = (JSONObject) items.get(index);
                                                OnlineUser user = new OnlineUser(currentItem);
                                                results.add(user);
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even after a JSONException, so a malformed reply still
                                // stops the spinner and clears loadingMore. Any items added before
                                // the failure are kept.
                                updateResults();

                                Log.e("response", response.toString());
                            }

                        } else {
                            Log.e("ERROR", "SearchFragment Not Added to Activity");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            updateResults();
                            Toast.makeText(getActivity(), getString(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("ERROR", "SearchFragment Not Added to Activity");
                        }

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // accountId and accessToken come from the App singleton; userId carries the paging
                // cursor.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("query", query);
                params.put("userId", Integer.toString(userId));
                params.put("gender", Integer.toString(gender));
                params.put("online", Integer.toString(online));
                params.put("ageFrom", Integer.toString(ageFrom));
                params.put("ageTo", Integer.toString(ageTo));
                return params;
            }

        };

        App.getInstance().prepareRequest(searchRequest);
        App.getInstance().addToRequestQueue(searchRequest);
    }

    public void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    /**
     * Nearby preload list, fetched only while preload is on. It posts the filters, the itemId
     * cursor and every id loaded so far, with a custom retry policy.
     */
    public void fetchPreloadResults() {
        if (preload) {
            refreshLayout.setRefreshing(true);

            JsonObjectRequest searchRequest = new JsonObjectRequest(Request.Method.POST, "https://app.service.example/api/v1412/method/app.searchPeopleNearbyPreload.inc.php", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // This check sits inside the try; the finally makes the same check
                                // before updateResults, as a detached fragment has no views to
                                // update.
                                if (isAdded() && getActivity() != null) {

                                    if (!loadingMore)
                                        results.clear();

                                    resultCount = 0;
                                    if (response.getBoolean("error") == false) {
                                        // This response updates only itemId. itemCount and userId
                                        // are left alone, and the header stays hidden in preload
                                        // mode.
                                        itemId = response.getInt("itemId");

                                        if (response.has("items")) {
                                            JSONArray items = response.getJSONArray("items");

                                            resultCount = items.length();

                                            if (resultCount > 0) {
                                                for (int index = 0; index < items.length(); index++) {
                                                    JSONObject currentItem = (JSONObject) items.get(index);
                                                    OnlineUser user = new OnlineUser(currentItem);
                                                    results.add(user);
                                                    // Each received id is recorded so that later preload
                                                    // requests can list it in usersArray.
                                                    loadedIds.add((int) user.getId());
                                                }
                                            }

                                        }
                                    }
                                } else {
                                    Log.e("ERROR", "SearchFragment Not Added to Activity");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                if (isAdded() && getActivity() != null) updateResults();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isAdded() && getActivity() != null) {
                                updateResults();
                                Toast.makeText(getActivity(), getString(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                            } else {
                                Log.e("ERROR", "SearchFragment Not Added to Activity");
                            }

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("itemId", Integer.toString(itemId));
                    params.put("gender", Integer.toString(gender));
                    params.put("online", Integer.toString(online));
                    params.put("ageFrom", Integer.toString(ageFrom));
                    params.put("ageTo", Integer.toString(ageTo));

                    // Builds an array of quoted id strings: loadedIds 3 and 8 give ["3","8"], and
                    // an empty list gives [].
                    String usersArray = "[";
                    for (int i = 0; i < loadedIds.size(); i++) {
                        usersArray += "\"" + loadedIds.get(i) + "\"";
                        if (i < loadedIds.size() - 1) {
                            usersArray += ",";
                        }
                    }

                    usersArray += "]";
                    params.put("usersArray", usersArray);

                    return params;
                }

            };

            searchRequest.setRetryPolicy(new RetryPolicy() {
                // A timed-out preload is not tried again: the error listener ends it.
                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }

                @Override
                public int getCurrentTimeout() {
                    // Volley reads this timeout in milliseconds, so the request may wait up to 50
                    // seconds.
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }
            });

            App.getInstance().prepareRequest(searchRequest);
            App.getInstance().addToRequestQueue(searchRequest);
        }
    }

    /**
     * Dialog search: sends the criteria from the given Bundle, the userId cursor and the ids
     * already shown. It updates results the same way as fetchSearchResults.
     */
    public void fetchNewSearchResults(final Bundle bundle) {

        refreshLayout.setRefreshing(true);

        JsonObjectRequest searchRequest = new JsonObjectRequest(Request.Method.POST, "https://app.service.example/api/v1412/method/app.searchNew.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isAdded() && getActivity() != null) {
                            try {

                                if (!loadingMore)
                                    results.clear();

                                resultCount = 0;
                                if (response.getBoolean("error") == false) {
                                    itemCount = response.getInt("itemCount");
                                    resultQuery = response.getString("query");
                                    userId = response.getInt("itemId");

                                    if (response.has("items")) {
                                        JSONArray items = response.getJSONArray("items");

                                        resultCount = items.length();

                                        if (resultCount > 0) {
                                            for (int index = 0; index < items.length(); index++) {
                                                JSONObject currentItem = (JSONObject) items.get(index);
                                                OnlineUser user = new OnlineUser(currentItem);
                                                results.add(user);
                                            }
                                        }

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                updateResults();

                                Log.e("response", response.toString());
                            }

                        } else {
                            Log.e("ERROR", "SearchFragment Not Added to Activity");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            updateResults();
                            Toast.makeText(getActivity(), getString(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("ERROR", "SearchFragment Not Added to Activity");
                        }

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("userId", String.valueOf(userId));
                // Each criterion is read as a String under these keys; a key that is missing or
                // stored as another type yields null.
                params.put("query", bundle.getString("query"));
                params.put("isOnline", bundle.getString("userOnline"));
                params.put("male", bundle.getString("male"));
                params.put("female", bundle.getString("female"));
                params.put("countryId", bundle.getString("countryId"));
                params.put("provinceId", bundle.getString("provinceId"));
                params.put("sexOrientation", bundle.getString("sexOrientation"));
                params.put("lookFor", bundle.getString("lookFor"));
                params.put("minAge", bundle.getString("minAge"));
                params.put("maxAge", bundle.getString("maxAge"));
                params.put("distance", bundle.getString("distance"));

                // On a load-more page the ids of all cards in results go out as itemIdArray: ids 3
                // and 8 give [3,8], without quotes. A fresh dialog search has cleared results, so
                // the parameter is left out.
                if (results.size() > 0) {
                    String list = "[";

                    for (int i = 0; i < results.size(); i++) {
                        list += results.get(i).getId();
                        if (i < results.size() - 1) {
                            list += ",";
                        }
                    }

                    list += "]";
                    params.put("itemIdArray", list);
                }

                return params;
            }

        };

        App.getInstance().prepareRequest(searchRequest);
        App.getInstance().addToRequestQueue(searchRequest);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        query = queryText;
        query = query.trim();

        // Without a connection, or with an empty trimmed query, nothing is fetched, and the
        // spinner started by the gesture is stopped here.
        if (App.getInstance().isConnected() && query.length() != 0) {
            userId = 0;

            fetchSearchResults();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("viewMore", viewMore);
        outState.putString("queryText", queryText);
        outState.putBoolean("restore", true);
        outState.putBoolean("preload", preload);
        outState.putInt("itemId", itemId);
        outState.putInt("userId", userId);
        outState.putBundle("savedState", savedState);
        outState.putInt("itemCount", itemCount);

        outState.putInt("search_gender", gender);
        outState.putInt("preload_gender", preloadGender);

        // The whole result list goes into the Bundle as parcelables, so its size grows with every
        // page loaded.
        outState.putParcelableArrayList("State Adapter Data", results);

    }

}
