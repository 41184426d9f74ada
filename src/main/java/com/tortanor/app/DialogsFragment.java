/*
 * Fetches the conversations from dialogs.get on every resume and shows each as a two-line row with
 * the other user's name and the last message. Two parallel lists are kept: rows feeds the
 * SimpleAdapter, and chats keeps the full JSON of the same entries. A tapped position therefore
 * picks its conversation, and open() builds the ChatActivity extras from it.
 */
package com.tortanor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account's conversations (dialogs.get), newest first, each with the other user and its last
 * message; a tap opens the chat. Shown by DialogsActivity and by the communication section.
 */
public class DialogsFragment extends BaseFragment {
    /**
     * rows and chats are filled together and must keep the same length and order, because a tap at
     * position n reads chats[n].
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    private final List<JSONObject> chats = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code instead of inflated; the id is set because the framework saves and
        // restores view state only for views that have one.
        ListView list = new ListView(getActivity());
        list.setId(R.id.listView);
        adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2, new String[] {"name", "last"},
                new int[] {android.R.id.text1, android.R.id.text2});
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(chats.get(position)));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the last messages each time the screen comes back, for example
        // after a chat.
        load();
    }

    private void open(JSONObject chat) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // Each extra falls back to the opt default, 0 or an empty string, when its field is
        // missing.
        intent.putExtra("chatId", chat.optInt("id"));
        intent.putExtra("profileId", chat.optLong("withUserId"));
        intent.putExtra("withProfile", chat.optString("withUserFullname"));
        intent.putExtra("withProfilePhoto", chat.optString("withUserPhotoUrl"));
        intent.putExtra("fromUserId", chat.optLong("fromUserId"));
        intent.putExtra("toUserId", chat.optLong("toUserId"));
        startActivity(intent);
    }

    private void load() {
        App.getInstance().post("https://api.chatservice.example/api/v1412/method/dialogs.get.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray items = response.optJSONArray("chats");
                        // Both lists are cleared before refilling, so each load replaces the rows
                        // instead of appending to them. A reply without "chats" leaves the list
                        // empty.
                        rows.clear();
                        chats.clear();
                        for (int i = 0; items != null && i < items.length(); i++) {
                            JSONObject chat = items.optJSONObject(i);
                            Map<String, String> row = new HashMap<>();
                            row.put("name", chat.optString("withUserFullname"));
                            row.put("last", chat.optString("lastMessage"));
                            rows.add(row);
                            chats.add(chat);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) Toast.makeText(getActivity(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
