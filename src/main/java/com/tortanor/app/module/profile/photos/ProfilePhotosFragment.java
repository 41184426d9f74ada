/*
 * Shows one profile's photos in a grid and pages through them as the user scrolls. onCreateView
 * builds the grid, a bottom-of-scroll listener and a tap handler, then calls loadPhotos for the
 * first page. Reaching the bottom calls loadNextPage while hasMore is true. Both methods post the
 * same request with the profile id from the fragment arguments, differ in the photoId cursor they
 * send, and pass their result to updateViewState. The photos list is shared with the adapter, and
 * the loadingMore flag decides whether a response replaces or extends it.
 */
package com.tortanor.app.module.profile.photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.MainActivity;
import com.tortanor.app.R;
import com.tortanor.app.ViewImageActivity;
import com.tortanor.app.adapter.GalleryAdapter;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.model.GalleryItem;
import com.tortanor.app.module.profile.ProfileFragment;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.ProfileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePhotosFragment extends BaseFragment implements AdConfig {

    private GalleryAdapter adapter;
    /**
     * Backing list handed to the adapter; it is changed in place rather than replaced, so the
     * adapter keeps seeing the same list.
     */
    private ArrayList<GalleryItem> photos;
    RecyclerView recyclerView;
    TextView messageView;
    ImageView splashView;
    public NestedScrollView scrollView;
    /**
     * Size of the last page received; each response is parsed after this is reset to 0, and
     * updateViewState reads it to decide hasMore.
     */
    int photoCount = 0;
    private Boolean ready = false;
    private Boolean loadingMore = false;
    private Boolean hasMore = false;
    /**
     * Paging cursor taken from the photoId field of each successful response and sent back by
     * loadNextPage as its photoId parameter.
     */
    private int lastPhotoId = 0;
    private boolean firstLoad = true;

    public ProfilePhotosFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.profile_tab_photos,
                container, false);


        // A new list on each view creation, so a recreated view starts empty and reloads from the
        // first page.
        photos = new ArrayList<GalleryItem>();
        adapter = new GalleryAdapter(getActivity(), photos);

        messageView = (TextView) rootView.findViewById(R.id.message);
        splashView = (ImageView) rootView.findViewById(R.id.splash);

        scrollView = ( NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), ProfileHelper.getGalleryColumns(getActivity()));
        // Auto-measure here and nested scrolling off below let the grid lay out at full height
        // inside the NestedScrollView, which does the scrolling; that is why paging watches the
        // scroll view rather than the RecyclerView.
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPadding(2, 2, 2, 2);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);


        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, 3000 px of content in a 1200 px view matches only at
                // scrollY 1800.
                if (scrollY == ( view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight() )  ) {
                    if (!loadingMore && hasMore) { // We dont want to make more than 1
                        // Setting the flag before the call also makes the response append to the
                        // list instead of clearing it.
                        loadingMore = true;
                        loadNextPage();
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int  position) {
                // The grid position indexes straight into photos, the list the adapter was given,
                // and the photo's id is what ViewImageActivity receives under itemId.
                GalleryItem item = photos.get(position);
                Intent t = new Intent(getActivity(), ViewImageActivity.class);
                t.putExtra("itemId", item.getId());
                startActivity(t);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

       // The list is new at this point, so this normally shows the empty-list message and splash
       // until the first response arrives.
       if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        }else{
            hideMessage();
        }

        loadPhotos();

        return rootView;
    }

    public void hideMessage() {
        messageView.setVisibility(View.GONE);
        splashView.setVisibility(View.GONE);
    }



    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void  updateViewState() {

        // Only a last page of exactly 20 photos allows another page. Any other count, including
        // the 0 set when the response carries error true, stops paging: 20 gives hasMore true, 13
        // gives false.
        if (photoCount == 20) {
            hasMore = true;
        }else {
            hasMore = false;
        }

        adapter.notifyDataSetChanged();
        if (adapter.getItemCount() == 0) {
            showMessage(getText(R.string.label_empty_list).toString());
        }else{
            hideMessage();
        }

        // Clearing loadingMore here, after both success and error, is what lets the scroll
        // listener request another page.
        loadingMore = false;
        firstLoad = false;

    }


    public void loadPhotos() {

        // With no page load running, this is a fresh load and the cursor goes back to 0; if a page
        // load is in flight, its cursor is left alone.
        if (!loadingMore)
            lastPhotoId = 0;

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/v1412/method/photos.get.inc.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the fragment has left its activity; the
                        // views and getText cannot be used then, so the result is dropped.
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                            return;
                        }

                        try {
                            // A fresh load replaces the list; while a page load is running, new
                            // photos are appended after the ones already shown.
                            if (!loadingMore)
                                photos.clear();
                            photoCount = 0;
                            if (!response.getBoolean("error")) {
                                // getInt throws if photoId is missing, which skips the photos and
                                // still reaches updateViewState through finally.
                                lastPhotoId = response.getInt("photoId");
                                if (response.has("photos")) {
                                    JSONArray uploads = response.getJSONArray("photos");
                                    photoCount = uploads.length();
                                    if (photoCount > 0) {
                                        // looping through all photos
                                        for (int i = 0; i < uploads.length(); i++) {
                                            JSONObject uploadObj = (JSONObject) uploads.get(i);

                                            GalleryItem item = new GalleryItem(uploadObj);
                                            photos.add(item);
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // finally runs updateViewState even when parsing throws, so the flags
                            // are reset and the empty message is updated for every response that
                            // gets this far.
                            updateViewState();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }

                // On an error, photoCount keeps the previous page's size, so hasMore is recomputed
                // from that page and paging can resume on the next scroll to the bottom.
                updateViewState();
                Toast.makeText(getActivity(), error.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // These go in the POST body. profileId comes from the arguments, so the fragment
                // must be created with an arguments bundle, and a missing key sends 0.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken",App.getInstance().getAccessToken());
                params.put("profileId",Long.toString(ProfilePhotosFragment.this.getArguments().getLong("profileId",0)));
                // The first page always asks with photoId 0, whatever lastPhotoId holds.
                params.put("photoId",Integer.toString(0));
                return params;
            }

        };

        App.getInstance().prepareRequest(jsonReq);
        App.getInstance().addToRequestQueue(jsonReq);
    }

    public void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        splashView.setVisibility(View.VISIBLE);
    }


    public void loadNextPage() {

        // From the scroll listener, loadingMore is already true, so the cursor from the previous
        // response is kept.
        if (!loadingMore)
            lastPhotoId = 0;

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/v1412/method/photos.get.inc.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // When detached, this handler also calls refreshTabsDelayed if the current
                        // fragment is a ProfileFragment and ma.getSupportFragmentManager().findFragmentById(getId()) returns null. Any
                        // exception on that path, including a failed cast, is only printed.
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                            try {
                                MainActivity ma = ((MainActivity) getActivity());

                                if (ma.getSupportFragmentManager().findFragmentById(getId()) == null && ma.getCurrentFragment().getClass() ==  ProfileFragment.class)
                                    ((ProfileFragment) ma.getCurrentFragment()).refreshTabsDelayed();


                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                            return;
                        }
                        try {
                            // In the scroll path loadingMore is still true here, so the new page
                            // is appended to photos.
                            if (!loadingMore)
                                photos.clear();
                            photoCount = 0;
                            if (!response.getBoolean("error")) {
                                lastPhotoId = response.getInt("photoId");
                                if (response.has("photos")) {
                                    JSONArray uploads = response.getJSONArray("photos");
                                    photoCount = uploads.length();
                                    if (photoCount > 0) {
                                        // looping through all photos
                                        for (int i = 0; i < uploads.length(); i++) {
                                            JSONObject uploadObj = (JSONObject) uploads.get(i);

                                            GalleryItem item = new GalleryItem(uploadObj);
                                            photos.add(item);
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            updateViewState();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }

                updateViewState();
                Toast.makeText(getActivity(), error.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken",App.getInstance().getAccessToken());
                params.put("profileId",Long.toString(ProfilePhotosFragment.this.getArguments().getLong("profileId",0)));
                // Sends the cursor stored from the previous response, which is what moves paging
                // forward.
                params.put("photoId",Integer.toString(lastPhotoId));
                return params;
            }

        };

        App.getInstance().prepareRequest(jsonReq);
        App.getInstance().addToRequestQueue(jsonReq);
    }

    public void setLastPhotoId(int id) {
        lastPhotoId = id;
    }


    /**
     * Turns raw touches on the grid into item clicks and long clicks: it feeds them through a
     * GestureDetector and maps the touch point to the child view under it.
     */
    static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private OnItemClickListener listener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
            public void onItemLongClick(View view, int position);
        }

        private GestureDetector gestureDetector;


        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report a tap on finger-up,
                    // which onInterceptTouchEvent uses as its click signal.
                    return true;

                }

                @Override
                public void onLongPress(MotionEvent e) {

                    // Get Touched View
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    // Call to ClickListener
                    if(childView != null && RecyclerItemClickListener.this.listener != null){
                        RecyclerItemClickListener.this.listener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                    }

                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            View childView =  view.findChildViewUnder(e.getX(),e.getY());

            // Because of the short-circuit, the detector only sees events that land on a child; a
            // tap's up event then returns true and fires the click for that child.
            if (childView!=null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView,view.getChildAdapterPosition(childView));

            }
            // Returning false never claims the gesture, so the RecyclerView and scroll view still
            // scroll normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallow) {}
    }
}
