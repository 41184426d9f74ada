/*
 * Shows people search results in a swipe-to-refresh grid and fetches them in pages from three
 * server endpoints: a preload list filtered by the settings dialog, a text query, and a filter
 * bundle from the search dialog. Every loader posts the account id and access token, fills the
 * shared items list that the adapter displays, and ends in onSearchFinished. onSearchFinished
 * decides from the page size whether more pages exist and updates the header and placeholder. The
 * preload flag picks the loader: it starts true and turns false when the search dialog submits,
 * after which scrolling pages through loadSearch. loadingMore, set by the scroll listener before a
 * page request, makes a response append to items instead of replacing them. The cursors itemId and
 * userId carry the server's paging position between calls.
 */
package com.tortanor.app.module.search.people;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.model.OnlineUser;
import com.tortanor.app.module.search.dialog.SearchDialogFragment;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.ProfileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdConfig, SearchDialogFragment.OnSearchSubmitListener, SearchSettingsDialog.OnSearchSettingsListener {
    /**
     * Total count reported by the text and filter searches, shown after the results label in the
     * header; the preload endpoint does not set it.
     */
    public int itemCount;
    /**
     * query is the trimmed copy of queryText that loadSearchResults sends; onRefresh copies it
     * just before loading.
     */
    public String query, responseQuery;
    TextView messageView;
    ImageView splashView;
    LinearLayout headerContainer;
    TextView headerText;
    TextView headerSettings;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    SearchView searchView = null;
    private SearchResultAdapter adapter;
    /**
     * Holds the shown users; the adapter is built over this list, and loaders add to or clear it
     * in place before onSearchFinished notifies the adapter.
     */
    private ArrayList<OnlineUser> items;
    /**
     * Paging cursor for the text and filter searches: sent as userId and replaced by each
     * response's itemId; 0 asks for the first page.
     */
    private int userId = 0;
    /**
     * Filters from the settings dialog, sent by loadPreload and loadSearchResults; they start at
     * -1, -1, 12 and 110 until the dialog reports new values.
     */
    private int searchGender = -1,searchOnline = -1,searchAgeFrom = 12,searchAgeTo = 110;
    private int preloadGender = -1;
    /**
     * Paging cursor for the preload endpoint, taken from each preload response's itemId and sent
     * back with the next page request; 0 starts over.
     */
    private int itemId = 0;
    /**
     * Size of the last parsed page; onSearchFinished treats exactly 20 as a sign that another page
     * exists. It is reset to 0 at each response before parsing, but not on a network error.
     */
    private int pageItemCount = 0;
    /**
     * True while a next-page request triggered by scrolling is pending; responses then append
     * instead of clearing items, and onSearchFinished sets it back to false.
     */
    private Boolean loadingMore = false;
    private Boolean hasMore = false;
    /**
     * True only after recreation from saved state, which stops onCreateView from starting a fresh
     * preload over the restored list.
     */
    private Boolean restoring = false;
    /**
     * Chooses the loader: true uses the preload endpoint, false the text or filter search.
     * onSearchSubmitted sets it to false.
     */
    private Boolean preload = true;

    /**
     * Layout positions captured on the last downward scroll, used to test whether the end of the
     * list is in view.
     */
    int visibleCount = 0;
    int firstVisible = 0;
    int totalCount = 0;

    /**
     * Filter bundle from the last search dialog submission, reused for each further page of
     * loadSearch and kept across recreation.
     */
    Bundle savedState;

    /**
     * Text of the last submitted query; while it is empty, an empty list shows the start-screen
     * message.
     */
    public String queryText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.search_people_search_tab_fragment, container, false);

        TextView txtMarquee = (TextView) V.findViewById(R.id.txtMarquee);
        // A marquee TextView only scrolls while it is selected.
        txtMarquee.setSelected(true);

        // This reads the keys written in onSaveInstanceState. A key renamed on only one side comes back as
        // its default of 0, false or null.
        if (savedInstanceState != null) {
            // Rows come back from the bundle, so no request is needed to show them again.
            items  = savedInstanceState.getParcelableArrayList("State Adapter Data");
            adapter = new SearchResultAdapter(getActivity(), items);

            queryText = savedInstanceState.getString("queryText");
            query = queryText;
            hasMore = savedInstanceState.getBoolean("viewMore");
            restoring = savedInstanceState.getBoolean("restore");
            preload = savedInstanceState.getBoolean("preload");

            itemId = savedInstanceState.getInt("itemId");
            userId = savedInstanceState.getInt("userId");
            savedState = savedInstanceState.getBundle("savedState");
            itemCount = savedInstanceState.getInt("itemCount");

            // searchOnline and the age bounds are not saved and return to their field defaults.
            // savedState is kept, so after recreation paging goes on with the submitted filters.
            searchGender = savedInstanceState.getInt("search_gender");
            preloadGender = savedInstanceState.getInt("preload_gender");

        } else {
            items = new ArrayList<OnlineUser>();
            adapter = new SearchResultAdapter(getActivity(), items);

            // Fresh start: empty query, preload mode and zero cursors, so the preload at the end
            // of this method fetches the first page.
            queryText = "";
            query = "";
            restoring = false;
            preload = true;
            itemId = 0;
            userId = 0;
            itemCount = 0;

            searchGender = -1;
            preloadGender = -1;
        }

        headerContainer = (LinearLayout) V.findViewById(R.id.container_header);
        headerText = (TextView) V.findViewById(R.id.headerText);
        headerSettings = (TextView) V.findViewById(R.id.headerSettings);

        refreshLayout = (SwipeRefreshLayout) V.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        messageView = (TextView) V.findViewById(R.id.message);
        splashView = (ImageView) V.findViewById(R.id.splash);

        recyclerView = (RecyclerView) V.findViewById(R.id.recycler_view);

        // Column count comes from ProfileHelper; GridLayoutManager extends LinearLayoutManager,
        // which supplies the position queries used by the scroll listener.
        final LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), ProfileHelper.getItemColumns(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls can reach the end. Example: with 20 rows loaded, first
                // visible 14 and 6 children visible, 14 + 6 >= 20 triggers the next page.
                if (dy > 0) {
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();

                    // Load the next page once the end of the list is reached
                    if (!loadingMore && (firstVisible + visibleCount >= totalCount) && hasMore && !refreshLayout.isRefreshing()) {
                        Log.e("...", "Last Item Wow !");

                        // loadingMore is set before the call so the response appends the page
                        // rather than clearing items, and so further scroll events do not send a
                        // second request.
                        if (preload) {
                            loadingMore = true;
                            loadPreload();
                        } else {
                            loadingMore = true;
                            // Once the search dialog has submitted, pages continue with its
                            // filters; otherwise the text query endpoint is used.
                            if (savedState != null)
                                loadSearch(savedState);
                            else
                                loadSearchResults();
                        }
                    }
                }

            }

        });
        recyclerView.addOnItemTouchListener(new ItemClickListener(getActivity(), recyclerView, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is the touched child's adapter position, so it indexes the same items
                // list the adapter shows.
                OnlineUser item = items.get(position);
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("profileId", item.getId());
                SearchPeopleFragment.this.startActivity(i);
            }

            // Long presses are detected by ItemClickListener but ignored here.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Sets the generic empty message first; the block below may replace it with a message that
        // depends on whether a query was submitted.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else {
            hidePlaceholder();
        }

        // With no query, an empty list shows the start-screen hint; a restored list shows the
        // header with the count only outside preload mode.
        if (queryText.length() == 0) {
            if (recyclerView.getAdapter().getItemCount() == 0) {
                showMessage(getString(R.string.label_search_start_screen_msg));
                headerText.setVisibility(View.GONE);
            } else {
                if (preload) {
                    headerText.setVisibility(View.GONE);
                } else {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getText(R.string.label_search_results) + " " + Integer.toString(itemCount));
                }
                hidePlaceholder();
            }
        } else {
            // After a query, an empty list means the search found nothing.
            if (recyclerView.getAdapter().getItemCount() == 0) {
                showMessage(getString(R.string.label_search_results_error));
                headerText.setVisibility(View.GONE);
            } else {
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(getText(R.string.label_search_results) + " " + Integer.toString(itemCount));
                hidePlaceholder();
            }
        }

        headerSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the current filters as arguments and reports back through
                // onSearchSettings.
                FragmentManager fragmentManager = getActivity().getFragmentManager();

                SearchSettingsDialog settingsDialog = new SearchSettingsDialog();

                Bundle bd = new Bundle();
                bd.putInt("searchGender", searchGender);
                bd.putInt("searchOnline", searchOnline);
                bd.putInt("searchAgeFrom", searchAgeFrom);
                bd.putInt("searchAgeTo", searchAgeTo);

                settingsDialog.setArguments(bd);
                settingsDialog.setListener(SearchPeopleFragment.this);
                settingsDialog.show(fragmentManager, "alert_dialog_search_settings");

                // Closes the soft keyboard while the settings dialog is open.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        // Skipped after recreation because the restored list is already shown; also skipped
        // outside preload mode.
        if (!restoring && preload) {
            loadPreload();
        }

        return V;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into the options menu, though onCreateOptionsMenu adds no items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onSearchSubmitted(Bundle bundle) {
        // Starts a filter search from the first page: cursors are reset and items cleared before
        // loadSearch, so its first request carries userId 0 and no itemIdArray.
        preload = false;
        itemId = 0;
        userId = 0;
        items.clear();
        adapter.notifyDataSetChanged();
        savedState = bundle;
        queryText = bundle.getString("query");
        loadSearch(savedState);

    }

    /** New filters from the settings dialog: the list loads again from its start. */
    @Override
    public void onSearchSettings(int gender, int online, int ageFrom, int ageTo) {
        searchGender = gender;
        searchOnline = online;
        searchAgeFrom = ageFrom;
        searchAgeTo = ageTo;
        // Both cursors restart, and the load that follows runs with loadingMore false unless a
        // scroll page is pending, so its response replaces the list.
        itemId = 0;
        userId = 0;
        // In filter-search mode the reload goes through onRefresh, which uses the text query
        // endpoint and does nothing when queryText is empty.
        if (preload)
            loadPreload();
        else
            onRefresh();
    }

    /**
     * Common end of every loader, on success and on network error. Example: a page of 20 leaves
     * paging open, while a page of 13, or an error flag in the response, closes it. It then
     * redraws the list, clears loadingMore and the refresh spinner, and shows either the
     * no-results message or the header.
     */
    public void onSearchFinished() {
        if (pageItemCount == 20) {
            hasMore = true;
        } else {
            hasMore = false;
        }

        adapter.notifyDataSetChanged();

        loadingMore = false;
        refreshLayout.setRefreshing(false);

        // In preload mode the header stays hidden because preload responses carry no itemCount.
        if (recyclerView.getAdapter().getItemCount() == 0) {
            showMessage(getString(R.string.label_search_results_error));
            headerText.setVisibility(View.GONE);
        } else {
            hidePlaceholder();
            if (preload) {
                headerText.setVisibility(View.GONE);
            } else {
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(getText(R.string.label_search_results) + " " + Integer.toString(itemCount));
            }
        }

    }

    public void hidePlaceholder() {
        messageView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }

    /**
     * Loads a page for the text in query with the settings-dialog filters, paging by userId;
     * onRefresh resets userId to 0 for the first page.
     */
    public void loadSearchResults() {
        refreshLayout.setRefreshing(true);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://app.example/api/v1412/method/app.search.inc.php",
                null, new Response.Listener<JSONObject>() {
            @Override
                public void onResponse(JSONObject response) {

                // Responses arriving after the fragment left its activity are dropped, since
                // onSearchFinished touches views and resources.
                if (SearchPeopleFragment.this.isAdded() && SearchPeopleFragment.this.getActivity()!=null) {
                    try {

                        // A refresh replaces the list; a scroll-triggered page is appended.
                        if (!loadingMore) {
                            items.clear();
                        }

                        // Reset before parsing so an error flag or a missing items array counts as
                        // an empty page and ends paging.
                        pageItemCount = 0;

                        if (!response.getBoolean("error")) {

                            itemCount = response.getInt("itemCount");
                            responseQuery = response.getString("query");
                            // The server returns its next cursor under itemId; it is stored in
                            // userId, which getParams sends with the next page request.
                            userId = response.getInt("itemId");

                            if(response.has("items")){
                                JSONArray items_response = response.getJSONArray("items");
                                pageItemCount = items_response.length();

                                if(pageItemCount > 0){
                                    for (int i = 0; i < items_response.length(); i++) {
                                        JSONObject array_object = (JSONObject) items_response.get(i);

                                        OnlineUser item = new OnlineUser(array_object);

                                        items.add(item);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed response keeps whatever items were parsed so far; finally
                        // still ends the load.
                        e.printStackTrace();
                    } finally {
                        onSearchFinished();
                        Log.e("response", response.toString());
                    }
                } else {
                    Log.e("ERROR", "SearchFragment Not Added to Activity");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (SearchPeopleFragment.this.isAdded() && SearchPeopleFragment.this.getActivity()!=null) {
                    // pageItemCount still holds the previous page's size here, so hasMore is
                    // decided from that.
                    onSearchFinished();
                    Toast.makeText(getActivity(), SearchPeopleFragment.this.getString(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                } else {
                    Log.e("ERROR", "SearchFragment Not Added to Activity");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Parameters go out as form fields; query, userId and the filters are read from
                // the fields when this runs.
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("query", query);
                params.put("userId", Integer.toString(userId));
                params.put("gender", Integer.toString(searchGender));
                params.put("online", Integer.toString(searchOnline));
                params.put("ageFrom", Integer.toString(searchAgeFrom));
                params.put("ageTo", Integer.toString(searchAgeTo));

                return params;
            }
        };

        App.getInstance().prepareRequest(req);
        App.getInstance().addToRequestQueue(req);
    }

    /**
     * Shows the text together with the splash image; hidePlaceholder hides both again.
     */
    public void showMessage(String errorMessage) {
        messageView.setText(errorMessage);
        messageView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads a page of the preload list with the settings-dialog filters, paging by itemId. When
     * preload is false it does nothing, not even start the spinner.
     */
    public void loadPreload() {
        if(preload){
            refreshLayout.setRefreshing(true);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://app.example/api/v1412/method/app.searchPreload.inc.php",
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Unlike the other loaders, the attachment check sits inside the try, so
                        // finally must test it again before touching views.
                        if (SearchPeopleFragment.this.isAdded() && SearchPeopleFragment.this.getActivity()!=null) {
                            if (!loadingMore) {
                                items.clear();
                            }

                            pageItemCount = 0;

                            if (!response.getBoolean("error")) {

                                // Preload keeps its own cursor in itemId and does not touch userId
                                // or itemCount.
                                itemId = response.getInt("itemId");
                                if (response.has("items")) {
                                    JSONArray items_response = response.getJSONArray("items");
                                    pageItemCount = items_response.length();

                                    if (pageItemCount > 0) {
                                        for (int i = 0; i < items_response.length(); i++) {
                                            JSONObject array_object = (JSONObject) items_response.get(i);

                                            OnlineUser item = new OnlineUser(array_object);
                                            items.add(item);
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.e("ERROR", "SearchFragment Not Added to Activity");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } finally {
                        // A detached fragment has no views to update.
                        if (SearchPeopleFragment.this.isAdded() && SearchPeopleFragment.this.getActivity()!=null) onSearchFinished();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (SearchPeopleFragment.this.isAdded() && SearchPeopleFragment.this.getActivity()!=null) {
                        onSearchFinished();
                        Toast.makeText(getActivity(), SearchPeopleFragment.this.getString(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                    } else {
                        Log.e("ERROR", "SearchFragment Not Added to Activity");
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("itemId", Integer.toString(itemId));
                    params.put("gender", Integer.toString(searchGender));
                    params.put("online", Integer.toString(searchOnline));
                    params.put("ageFrom", Integer.toString(searchAgeFrom));
                    params.put("ageTo", Integer.toString(searchAgeTo));
                    return params;
                }
            };

            req.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Volley timeouts are in milliseconds, so each attempt waits up to 50 seconds.
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                // A timed-out preload is not tried again: the error listener ends it.
                @Override
                public void retry(VolleyError volleyError) throws VolleyError {
                    throw volleyError;
                }
            });

            App.getInstance().prepareRequest(req);
            App.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Loads a page with the filters from the search dialog bundle, paging by userId and also
     * sending the ids already listed; its response handling matches loadSearchResults.
     */
    public void loadSearch(final Bundle bundle) {
        refreshLayout.setRefreshing(true);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://app.example/api/v1412/method/app.searchNew.inc.php",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (SearchPeopleFragment.this.isAdded() && SearchPeopleFragment.this.getActivity()!=null) {
                    try {

                        if (!loadingMore) {
                            items.clear();
                        }

                        pageItemCount = 0;

                        if (!response.getBoolean("error")) {

                            itemCount = response.getInt("itemCount");
                            responseQuery = response.getString("query");
                            // Next cursor for the following scroll page.
                            userId = response.getInt("itemId");

                            if (response.has("items")) {
                                JSONArray items_response = response.getJSONArray("items");
                                pageItemCount = items_response.length();

                                if (pageItemCount > 0) {
                                    for (int i = 0; i < items_response.length(); i++) {
                                        JSONObject array_object = (JSONObject) items_response.get(i);

                                        OnlineUser item = new OnlineUser(array_object);

                                        items.add(item);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        onSearchFinished();
                        Log.e("response", response.toString());
                    }
                } else {
                    Log.e("ERROR", "SearchFragment Not Added to Activity");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (SearchPeopleFragment.this.isAdded() && SearchPeopleFragment.this.getActivity()!=null) {
                    onSearchFinished();
                    Toast.makeText(getActivity(), SearchPeopleFragment.this.getString(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                } else {
                    Log.e("ERROR", "SearchFragment Not Added to Activity");
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("userId", String.valueOf(userId));
                // Each filter is taken from the bundle as a string; a key absent from the bundle
                // gives null.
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
                // Ids of the items already shown, sent as "[id1,id2,...]"
                if (items.size() > 0) {
                    // Example: rows with ids 5, 9 and 12 give "[5,9,12]"; an empty list sends no
                    // itemIdArray at all.
                    String t = "[";
                    for (int i = 0; i < items.size(); i++) {
                        t += items.get(i).getId();
                        if (i < items.size() - 1) {
                            t += ",";
                        }
                    }
                    t += "]";
                    params.put("itemIdArray", t);
                }
                return params;
            }
        };

        App.getInstance().prepareRequest(req);
        App.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys read back in onCreateView; restore is always true, so the recreated
        // fragment shows the saved rows instead of preloading.
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", hasMore);
        outState.putString("queryText", queryText);
        outState.putBoolean("restore", true);
        outState.putBoolean("preload", preload);

        outState.putInt("itemId", itemId);
        outState.putInt("userId", userId);
        outState.putBundle("savedState", savedState);
        outState.putInt("itemCount", itemCount);
        outState.putInt("search_gender", searchGender);
        outState.putInt("preload_gender", preloadGender);
        outState.putParcelableArrayList("State Adapter Data", items);
    }

    @Override
    public void onRefresh() {
        query = queryText;

        query = query.trim();

        if (App.getInstance().isConnected() && query.length() != 0) {
            userId = 0;
            loadSearchResults();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Turns touches on the RecyclerView into item taps and long presses: the gesture detector
     * recognises the gesture, and the child under the touch point supplies the view and its
     * adapter position.
     */
    static class ItemClickListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private SearchPeopleFragment.ItemClickListener.OnItemClickListener listener;

        public ItemClickListener(Context context, final RecyclerView recyclerView, final SearchPeopleFragment.ItemClickListener.OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent report the finger lift of a single tap,
                    // which is when onInterceptTouchEvent fires the click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, view.getChildAdapterPosition(child));
            }

            // Never intercepting leaves scrolling and the item views' own touch handling to the
            // RecyclerView.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        /**
         * Callbacks for a tap or long press on a row, with the row view and its adapter position.
         */
        public static interface OnItemClickListener {
            public void onItemClick(View view, int position);

            public void onItemLongClick(View view, int position);
        }
    }


}
