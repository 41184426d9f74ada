/*
 * Shows a list of people returned by an API method and opens a profile when a row is tapped.
 * Subclasses change only title() and method(). The method name is placed into the request path, so
 * "friends.get" becomes friends.get.inc.php. The list loads once, in onCreate, and each reply's
 * "items" are appended to people, which the adapter and the click listener share.
 */
package com.tortanor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.adapter.GalleryAdapter;
import com.tortanor.app.adapter.ProfileAdapter;
import com.tortanor.app.app.App;
import com.tortanor.app.model.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The friends of the profile named by the "profileId" extra (without it, the account's own). A tap
 * on a row opens that person's profile.
 */
public class FriendsActivity extends AppCompatActivity {
    private final List<Profile> people = new ArrayList<>();
    private ProfileAdapter adapter;

    /** The list's title and the API method that returns it. */
    protected int title() {
        return R.string.label_friends;
    }

    /**
     * Overridden by the visitors and likes lists with their own method names.
     */
    protected String method() {
        return "friends.get";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(title());
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProfileAdapter(this, people);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new GalleryAdapter.RecyclerItemClickListener(this, list, new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the tapped person by the id stored in their Profile, so positions must
                // follow the order of people.
                startActivity(new Intent(FriendsActivity.this, ProfileActivity.class).putExtra("profileId", people.get(position).getId()));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        load();
    }

    private void load() {
        App.getInstance().post("https://app.example/api/v1412/method/" + method() + ".inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray items = response.optJSONArray("items");
                        // Appends without clearing; load runs only from onCreate, so each screen
                        // instance fills the list once.
                        for (int i = 0; items != null && i < items.length(); i++) {
                            people.add(new Profile(items.optJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(FriendsActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, "profileId", Long.toString(getIntent().getLongExtra("profileId", App.getInstance().getId())));
    }
}
