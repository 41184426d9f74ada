/*
 * Fetches the chat room list from the server and shows it in a list that can be reordered by
 * dragging. onCreateView builds the DragListView with a vertical LinearLayoutManager and a
 * ChatRoomListAdapter over two parallel lists, then calls load. Each successful answer replaces
 * both lists together, so items and rooms keep the same length and order.
 */
package com.tortanor.app.module.communication;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.module.communication.adapter.ChatRoomListAdapter;
import com.tortanor.app.module.communication.model.CommunicationTab;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat rooms (chatrooms.getChatRooms), in a list the user can reorder by dragging a room's
 * handle; a tap opens the room.
 */
public class ChatRoomListFragment extends BaseFragment {
    /**
     * Each pair is the room's position, used as its id, and its name. Entry n belongs to rooms
     * entry n.
     */
    private final ArrayList<Pair<Long, String>> items = new ArrayList<>();
    private final ArrayList<CommunicationTab> rooms = new ArrayList<>();
    private ChatRoomListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_rooms, container, false);
        DragListView list = (DragListView) view.findViewById(R.id.dragListView);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // R.id.chatGrabHandle names the view in each row that starts a drag.
        adapter = new ChatRoomListAdapter(getActivity(), this, items, rooms, R.layout.chat_room_row, R.id.chatGrabHandle, false);
        list.setAdapter(adapter, true);
        // Rows move only vertically.
        list.setCanDragHorizontally(false);
        load();
        return view;
    }

    private void load() {
        App.getInstance().post("https://api.service.example/api/v1412/method/chatrooms.getChatRooms.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray list = response.optJSONArray("rooms");
                        // Both lists are cleared before refilling, so the index ids stay unique.
                        // For three rooms the ids are 0, 1 and 2, in server order.
                        items.clear();
                        rooms.clear();
                        for (int index = 0; list != null && index < list.length(); index++) {
                            CommunicationTab room = new CommunicationTab(list.optJSONObject(index));
                            rooms.add(room);
                            items.add(new Pair<>((long) index, room.getName()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The answer may arrive after the fragment is detached, when getActivity
                        // would be null. In that case no toast is shown.
                        if (isAdded()) Toast.makeText(getActivity(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
