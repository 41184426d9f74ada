/*
 * Loads the newest photos from photos.feed whenever the view is built and shows them in a grid
 * whose column count comes from ProfileHelper. The adapter and the click listener share the photos
 * list, so a tapped position maps straight to the item whose id is opened. friendsOnly() is the
 * only hook a subclass changes, and its value goes out as the "friendsOnly" field.
 */
package com.tortanor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.adapter.GalleryAdapter;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.model.GalleryItem;
import com.tortanor.app.request.ProfileHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The photo feed's "Comunidad" tab: the newest photos of everyone in a grid; a tap opens one in
 * ViewImageActivity.
 */
public class CommunityFeedFragment extends BaseFragment {

    /**
     * Final and handed to the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList<GalleryItem> photos = new ArrayList<GalleryItem>();
    private GalleryAdapter adapter;
    private TextView messageView;

    /** "1" keeps the feed to the account's friends. */
    protected String friendsOnly() {
        return "0";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_tab_photos, container, false);
        messageView = (TextView) rootView.findViewById(R.id.message);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new GalleryAdapter(getActivity(), photos);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ProfileHelper.getGalleryColumns(getActivity())));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerItemClickListener(getActivity(), recyclerView, new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                intent.putExtra("itemId", photos.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Runs on every view creation, so coming back to the tab fetches the feed again.
        loadPhotos();
        return rootView;
    }

    public void loadPhotos() {
        App.getInstance().post("https://service.example/api/v1412/method/photos.feed.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has left its Activity; this
                        // check keeps the list, adapter and views from being updated then.
                        if (!isAdded()) return;
                        photos.clear();
                        JSONArray items = response.optJSONArray("photos");
                        // A reply without a "photos" array leaves the grid empty, and the line
                        // below then shows the message view.
                        for (int i = 0; items != null && i < items.length(); i++) {
                            photos.add(new GalleryItem(items.optJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        messageView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same check, because getActivity() returns null once the fragment is
                        // detached.
                        if (isAdded()) Toast.makeText(getActivity(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, "friendsOnly", friendsOnly());
    }
}
