/*
 * Shows one category's posts in a list that loads from a POST endpoint one page at a time,
 * refreshed by pull-down or by scrolling to the end. onCreate builds the post list and its adapter
 * once. onCreateView wires a draggable add button, the swipe refresh and a scroll listener, and
 * both of the last two call loadPosts. loadPosts stores categoryId and lastItemId in fields that
 * getParams reads when the request goes out. The response either replaces the list on a fresh load
 * or appends to it when loadingMore is set, and finishLoad then decides from the page size whether
 * another page may exist and records the next cursor.
 */
package com.tortanor.app.module.tablon.list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionButton;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.core.util.ViewUtils;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.tablon.TablonAddNewTablonActivity;
import com.tortanor.app.module.tablon.adapter.TablonAdapter2;
import com.tortanor.app.module.tablon.model.TablonPost;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TablonTabFragment extends BaseFragment implements AdConfig {


    private SwipeRefreshLayout swipeRefresh;
    private ProgressDialog loadingDialog;
    private TablonAdapter2 adapter;
    private ArrayList<TablonPost> posts;
    /**
     * Set only by finishLoad. It is true when the last page held exactly 20 posts, and only then
     * does the scroll listener fetch the next page.
     */
    private Boolean hasMore = false;
    /**
     * Size of the most recent page. It is reset to 0 at the start of each response, so an error
     * flag, a missing array or a parse failure counts as an empty page.
     */
    private int loadedCount = 0;
    /**
     * True from a scroll-triggered request until its outcome. It blocks duplicate end-of-list
     * loads and tells onResponse to append rather than clear.
     */
    private Boolean loadingMore = false;
    private int categoryId = 0;
    /**
     * Paging cursor sent as itemId. A value of 0 asks for the first page, and after each load it
     * becomes the id of the last post in the list.
     */
    private int lastItemId = 0;
    FloatingActionButton fab;

    public TablonTabFragment() {

    }


    /**
     * Lets the add button be dragged around the screen while still acting as a button for short
     * taps.
     */
    public class DragTouchListener implements View.OnTouchListener {
        public TablonTabFragment owner;

        public DragTouchListener(TablonTabFragment owner) {
            this.owner = owner;
        }

        float dragStartX;
        float dragStartY;
        private long pressTime;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean onClick = false;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the offset between the view's position and the finger, so the view
                    // keeps the same grip point while moving. For example, a view at x=300 touched
                    // at raw x=320 stores -20.
                    dragStartX = view.getX() - motionEvent.getRawX();
                    dragStartY = view.getY() - motionEvent.getRawY();
                    pressTime = Calendar.getInstance().getTimeInMillis();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // A duration of 0 moves the view at once to the finger position plus the
                    // stored offset, so it follows the finger without lag.
                    view.animate()
                            .x(motionEvent.getRawX() + dragStartX)
                            .y(motionEvent.getRawY() + dragStartY)
                            .setDuration(0)
                            .start();

                    break;
                case MotionEvent.ACTION_UP:

                    // Time since ACTION_DOWN. Under 200 ms the method returns false, so the view
                    // goes on to treat the touch as a click.
                    long millis = Calendar.getInstance().getTimeInMillis() - pressTime;

                    // a long press was a drag: consume it so no click fires
                    if(millis>=200){
                        onClick = true;
                        // Resets the pressed look by hand because this listener consumes the
                        // release event.
                        owner.fab.clearFocus();
                        owner.fab.setPressed(false);
                        owner.fab.refreshDrawableState();
                        owner.fab.invalidate();
                    }
                    break;
            }
            return onClick;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tablon_tab_fragment, container, false);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fabButtonAddTablon);
        fab.setVisibility(View.VISIBLE);

        // A short tap returns false from this touch listener, and that is what lets the click
        // listener set below still run.
        DragTouchListener l = new DragTouchListener(TablonTabFragment.this);
        fab.setOnTouchListener(l);
        // The scroll listener starts members 0 and 1 of this set, so it needs at least two
        // animations in that order.
        final AnimationSet animation =  ViewUtils.crossFade(fab);
        fab.setAnimation(animation);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TablonAddNewTablonActivity.class);
                startActivity(intent);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection no request is made, so the spinner is stopped here;
                // otherwise it would keep turning.
                if(App.getInstance().isConnected()){
                    // Item id 0 asks for the first page. loadingMore is false on this path, so the
                    // response replaces the current list.
                    loadPosts(categoryId, 0);
                }else{
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The adapter from onCreate wraps the same posts list that loadPosts fills, so
        // notifyDataSetChanged is enough to redraw.
        listView.setAdapter(adapter);



        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible, no page load or pull refresh is running, and
                // the previous page was full. For example, first 5 + visible 10 == total 15.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (loadingMore == false) && (hasMore == true) && (swipeRefresh.isRefreshing() == false)) {
                    if(App.getInstance().isConnected()){
                        // Set before the request so that scroll callbacks in the meantime start no
                        // second load, and so that the response appends.
                        loadingMore = true;
                        loadPosts(categoryId, lastItemId);
                    }


                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle scroll state, so the button animation changes only once scrolling
                // has stopped.
                if (scrollState == 0) {
                    // If the list is not at the top, the second animation runs, and only while the
                    // button is visible. At the top the first animation runs.
                    if (ViewUtils.canScrollUp(view)) {
                        if(fab.getVisibility() == View.VISIBLE){
                            fab.startAnimation(animation.getAnimations().get(1));
                        }
                    } else {
                        fab.startAnimation(animation.getAnimations().get(0));

                    }
                }
            }


        });

        return rootView;
    }

    /**
     * Not cancelable, so the user cannot dismiss it during a request; hideLoading closes it.
     */
    protected void initLoadingDialog() {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(getString(R.string.msg_loading));
        loadingDialog.setCancelable(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EmojiManager.install(new EmojiOneProvider());
        posts = new ArrayList<>();
        // posts is created once and shared with the adapter, so later loads change it in place
        // instead of replacing it.
        adapter = new TablonAdapter2((AppCompatActivity) getActivity(), posts, 0);

        initLoadingDialog();
    }


    /**
     * Builds the dialog if it is missing and shows it only if it is not already showing, so
     * repeated loads don't stack dialogs.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            initLoadingDialog();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    public void loadPosts(final int categoryId, final int lastItemId){
        showLoading();



        // Both values go into fields because getParams reads the fields, not these arguments, when
        // the request is sent.
        this.lastItemId = lastItemId;
        this.categoryId = categoryId;
        String url = "https://app.example/api/v1412/method/tablon.getByCategory.inc.php";
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,  url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    loadedCount = 0;
                    // A fresh load (refresh or tab change) clears the list first. A scroll load
                    // keeps the existing posts and adds the new page after them.
                    if(loadingMore == false ){
                        posts.clear();
                    }

                    // If error is true or the array is absent, nothing is added, so a fresh load
                    // ends with an empty list.
                    if(!response.getBoolean("error")){
                        if(response.has("tablon")){
                            JSONArray tablonArray = response.getJSONArray("tablon");

                            loadedCount = tablonArray.length();
                            for( int i =0; i < tablonArray.length(); i++){
                                JSONObject el = (JSONObject) tablonArray.get(i);
                                TablonPost post = new TablonPost(el);
                                posts.add(post);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("LIGOTEO_APP", e.getMessage() );
                }finally {
                    // Runs whether parsing succeeded or threw, so the dialog and spinner are
                    // cleared and the paging state reflects whatever was added.
                    hideLoading();
                    finishLoad();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure finishLoad is not called, so hasMore and lastItemId keep their old
                // values and a later scroll can ask for the same page again.
                hideLoading();
                Log.e("LIGOTEO_APP", "VolleyError: " + error.getMessage());
                // Clearing this lets the next scroll to the end try again.
                loadingMore = false;
                swipeRefresh.setRefreshing(false );
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The account id and token go with every page request; idCategory and itemId pick
                // the category and the page.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("idCategory", String.valueOf(TablonTabFragment.this.categoryId));
                params.put("itemId", String.valueOf(TablonTabFragment.this.lastItemId));
                return params;
            }

        };
        App.getInstance().prepareRequest(jsonReq);
        App.getInstance().addToRequestQueue(jsonReq);
    }

    protected void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void finishLoad() {
        // a full page of 20 means more items may follow
        if(loadedCount == 20){
            hasMore = true;
        }else{
            hasMore = false;
        }
        // The adapter reads the posts list directly, so it must be notified after every change.
        adapter.notifyDataSetChanged();
        loadingMore = false;
        swipeRefresh.setRefreshing(false );
        hideLoading();

        if(posts.size()>0){
            // The next page starts after the last post shown. If the list is empty, the previous
            // cursor stays.
            lastItemId = posts.get(posts.size()-1).getId();
        }
    }
}
