/*
 * Lists gifts and removes them through one request helper, call(), which posts an API method with
 * a single field. onCreate fetches the profile's gifts with index -1. A tap on a row's remove icon
 * arrives through OnIndexPickedListener and calls gifts.remove with that row's id. The local list
 * changes only after the server reports no error.
 */
package com.tortanor.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.tortanor.app.adapter.GiftListAdapter;
import com.tortanor.app.app.App;
import com.tortanor.app.model.GiftItem;
import com.tortanor.app.request.OnIndexPickedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gifts the profile named by the "profileId" extra received; its owner can remove one.
 */
public class GiftsActivity extends AppCompatActivity implements OnIndexPickedListener {
    private final ArrayList<GiftItem> gifts = new ArrayList<>();
    private GiftListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.label_gifts);
        // Installed before any row is built, as the emoji library requires before its views are
        // used.
        EmojiManager.install(new EmojiOneProvider());
        ListView list = new ListView(this);
        // The Activity itself is the listener, so remove taps come back to onIndexPicked.
        adapter = new GiftListAdapter(this, gifts, this);
        list.setAdapter(adapter);
        ((ViewGroup) findViewById(R.id.container_body)).addView(list);
        call("gifts.get", "profileId", Long.toString(getIntent().getLongExtra("profileId", 0)), -1);
    }

    /** The remove icon of the row at this index. */
    @Override
    public void onIndexPicked(int index) {
        call("gifts.remove", "itemId", Long.toString(gifts.get(index).getId()), index);
    }

    /** Lists the gifts, or (index 0 and up) removes the one at that index once the server has. */
    private void call(String method, final String key, final String value, final int index) {
        App.getInstance().post("https://app.example/api/v1412/method/" + method + ".inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without "error" counts as a failure, so nothing changes locally.
                        if (response.optBoolean("error", true)) {
                            Toast.makeText(GiftsActivity.this, R.string.error_action, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Example: removing index 2 drops gifts[2] once the server accepts; a list
                        // call passes -1 and only appends. Any "items" in the reply are then added
                        // after the current entries.
                        if (index >= 0) gifts.remove(index);
                        JSONArray items = response.optJSONArray("items");
                        for (int i = 0; items != null && i < items.length(); i++) gifts.add(new GiftItem(items.optJSONObject(i)));
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(GiftsActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, key, value);
    }
}
