/*
 * Shows a two-column grid of gifts loaded page by page from the server, and opens a send screen
 * for the tapped gift if the user has enough credits. onCreate restores or creates the gift list
 * and adapter and works out the recipient id. onCreateView wires the grid, scroll paging and taps,
 * and starts the first load unless restoring. loadGifts posts lastItemId as a paging cursor; its
 * response handler replaces or appends items, and finishLoading sets hasMore, refreshes the
 * adapter and message, and clears the loading flags. onSaveInstanceState stores the list so a
 * recreated fragment reuses it instead of reloading.
 */
package com.tortanor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.adapter.GiftAdapter;
import com.tortanor.app.app.App;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.model.Gift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftSelectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdConfig {

    private ArrayList<Gift> gifts;
    private GiftAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Id of the gift recipient; 0 means the host intent gave none, and onCreate then falls back to
     * the signed-in account id.
     */
    private long profileId = 0;

    SwipeRefreshLayout refreshLayout;

    /**
     * lastItemId is the paging cursor sent as "itemId" and replaced by the server's value after
     * each good response; 0 asks for the first page. lastPageSize counts items in the latest
     * response and is compared with 20 in finishLoading.
     */
    private int lastItemId = 0, lastPageSize = 0;
    /**
     * loadingMore is true while a scroll-triggered page is in flight; it makes the response append
     * instead of clear and blocks duplicate page requests. hasMore is true only after a full page.
     * restoring makes onCreateView skip the initial load.
     */
    private Boolean loadingMore = false, hasMore = false, restoring = false;

    int visibleItemCount = 0, firstVisibleItem = 0, totalItemCount = 0;

    TextView messageView;

    /**
     * Converts density-independent pixels to physical pixels for this display, rounded; for
     * example 10 dp on a screen with density factor 2 gives 20.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits a fixed gap among grid columns so every cell keeps the same width and the gaps stay
     * equal.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Worked with spanCount 2 and spacing 20: column 0 gets left 20, right 10, and
                // column 1 gets left 10, right 20, so the outer edges and the middle gap (10 + 10)
                // are all 20. Division is integer, so odd values may lose a pixel.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top space; every item gets bottom space, so rows are
                // separated by one spacing, not two.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spanCount 2 and spacing 20, column 0 gets left 0, right 10
                // and column 1 gets left 10, right 0, leaving just the 20 gap between them; top
                // space starts from the second row.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GiftSelectFragment() {
    }

    /**
     * Request code 1 comes from the item click; the host activity closes only when the send screen
     * returns RESULT_OK with data, otherwise the picker stays open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            Activity activity = getActivity();
            if (resultCode == Activity.RESULT_OK && data != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        if (b != null) {
            // These keys must match the ones written in onSaveInstanceState, which always stores "restore"
            // as true, so a recreated fragment skips its initial load.
            gifts = b.getParcelableArrayList("State Adapter Data");
            adapter = new GiftAdapter(getActivity(), gifts);
            hasMore = b.getBoolean("viewMore");
            restoring = b.getBoolean("restore");
            lastItemId = b.getInt("itemId");
        } else {

            gifts = new ArrayList<Gift>();
            adapter = new GiftAdapter(getActivity(), gifts);
            restoring = false;
            lastItemId = 0;
        }


        Intent intent = getActivity().getIntent();

        // Recipient comes from the host intent extra "profileId", read as 0 when absent.
        profileId = intent.getLongExtra("profileId", 0);

        if (profileId == 0) {
            profileId = App.getInstance().getId();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_gift, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container_items);
        refreshLayout.setOnRefreshListener(this);

        messageView = (TextView) view.findViewById(R.id.message);

        // Set the adapter
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Two columns; the span count passed to the decoration must match this value or offsets
        // will be computed for the wrong columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checked only on downward scrolls. A page is requested once the last item is on
                // screen, more pages exist, none is loading and no refresh is running; for
                // example, first visible 16 plus 4 visible reaches a total of 20 and triggers.
                if (dy > 0) { //check for scroll down
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();


                    visibleItemCount = layoutManager.getChildCount();

                    if (!loadingMore && (firstVisibleItem + visibleItemCount >= totalItemCount) && hasMore && !refreshLayout.isRefreshing()) {
                        // Set before loadGifts so the response appends rather than clears, and
                        // later scroll events don't start a second request.
                        loadingMore = true;
                        // Do pagination.. i.e. fetch new data
                        Log.e("...", "Last Item Wow !");

                        loadGifts();
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter position indexes straight into gifts.
                Gift gift = gifts.get(position);

                // Credits are checked here before opening the send screen; without enough, only a
                // toast is shown.
                if (App.getInstance().getCredits() >= gift.getCost()) {

                    Intent intent = new Intent(getActivity(), SendGiftActivity.class);

                    intent.putExtra("giftId", gift.getId());
                    intent.putExtra("giftTo", profileId);
                    intent.putExtra("giftCost", gift.getCost());
                    intent.putExtra("imgUrl", gift.getImgUrl());

                    // Request code 1 is handled in onActivityResult, which finishes the host
                    // activity when the send returns RESULT_OK with data.
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_credits), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // After a restore the message reflects the restored list; on a fresh start it is then
        // replaced by the loading text.
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        } else hideMessage();

        if (!restoring) {
            showMessage(getText(R.string.msg_loading_2).toString());
            loadGifts();
        }

        return view;
    }

    public void hideMessage() {

        messageView.setVisibility(View.GONE);

    }

    /**
     * A pull resets the cursor to 0, and since loadingMore is false the response replaces the
     * whole list with the first page; offline only stops the spinner.
     */
    @Override
    public void onRefresh() {

        if (App.getInstance().isConnected()) {
            lastItemId = 0;

            loadGifts();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public void loadGifts() {
        // Shows the spinner; while it is on, the scroll listener won't request another page.
        refreshLayout.setRefreshing(true);
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/v1412/method/gifts.select.inc.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The response may arrive after the fragment is detached; then no UI or
                        // list work is done and the flags stay as they were.
                        if (isAdded() && getActivity() != null) {

                            // A refresh or first load replaces the list, a scroll page appends.
                            // Clearing happens before parsing, so a parse error leaves the list
                            // empty or partial.
                            if (!loadingMore) {
                                gifts.clear();
                            }
                            try {

                                // Reset first so an error flag or parse failure counts as a short
                                // page and finishLoading sets hasMore to false.
                                lastPageSize = 0;

                                Boolean error = response.getBoolean("error");

                                if (!error) {
                                    // The server's cursor is kept and sent back in the next
                                    // request to get the following page.
                                    lastItemId = response.getInt("itemId");

                                    if (response.has("items")) {
                                        JSONArray items = response.getJSONArray("items");
                                        lastPageSize = items.length();

                                        if (lastPageSize > 0) {
                                            for (int i = 0; i < items.length(); i++) {

                                                JSONObject item = (JSONObject) items.get(i);

                                                Gift gift = new Gift(item);

                                                gifts.add(gift);
                                            }

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.error_data_loading), Toast.LENGTH_SHORT).show();
                            } finally {
                                // finishLoading runs even after a parse error, so the spinner and
                                // loadingMore are always cleared on this path.
                                finishLoading();
                            }
                        } else {
                            Log.e("ERROR", "SelectGiftFragment Not Added to Activity");
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && getActivity() != null) {
                    // lastPageSize is not reset on a network error, so hasMore is recomputed from
                    // the previous response's page size.
                    finishLoading();
                } else {
                    Log.e("ERROR", "SelectGiftFragment Not Added to Activity");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("accountId", Long.toString(App.getInstance().getId()));

                params.put("accessToken", App.getInstance().getAccessToken());

                params.put("itemId", Integer.toString(lastItemId));

                params.put("language", "en");

                return params;
            }
        };

        App.getInstance().prepareRequest(strReq);
        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq);
    }

    public void showMessage(String message) {

        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * A page of exactly 20 items means more may exist: 20 gives hasMore true, 13 or 0 gives false.
     * The empty label is shown only while the fragment is visible.
     */
    public void finishLoading() {

        if (lastPageSize == 20) {
            hasMore = true;
        } else {
            hasMore = false;
        }

        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() == 0) {
            if (isVisible()) showMessage(getText(R.string.label_empty_list).toString());
        } else hideMessage();

        // Cleared last so the scroll listener can request the next page only after the adapter has
        // the new items.
        loadingMore = false;
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("viewMore", hasMore);
        outState.putBoolean("restore", true);
        outState.putInt("itemId", lastItemId);
        outState.putParcelableArrayList("State Adapter Data", gifts);
    }

    /**
     * Turns raw touches on the grid into item click and long-click callbacks through a
     * GestureDetector.
     */
    static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

            public void onItemLongClick(View view, int position);
        }

        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the tap-up event, which
                    // onInterceptTouchEvent treats as a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press finds the item under the touch point and is ignored if it falls
                    // between items.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && RecyclerItemClickListener.this.listener != null) {
                        RecyclerItemClickListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Every intercepted event is fed to the detector, and a click fires only when it
            // reports a single tap over an item. Returning false leaves scrolling and child touch
            // handling to the RecyclerView.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
