/*
 * Shows one chat room's messages and sends new ones. onCreate installs the emoji set, builds the
 * list with a header that cannot be selected, wires the send button and a receiver for pushed
 * messages, then loads the room through call. Every message, whether loaded, echoed back after
 * sending or pushed, is appended to the shared messages list and the adapter is told to redraw.
 * onResume and onPause set and clear the App's current chat room id. onDestroy unregisters the
 * receiver that onCreate registered.
 */
package com.tortanor.app.module.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.core.customviews.ChatInputBox;
import com.tortanor.app.module.communication.adapter.ChatMessageAdapter;
import com.tortanor.app.module.communication.model.ChatMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat room named by the "chatId" and "chatName" extras: its messages (chatrooms.getMessages),
 * sending one (chatrooms.newMessage), and the ones pushed while it is open. While open it is the
 * App's current chat room.
 */
public class ChatRoomActivity extends AppCompatActivity {
    /**
     * Only ever appended to, by show and by the answers in call. The adapter reads this same list.
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private ChatMessageAdapter adapter;
    private ChatInputBox inputBox;
    /**
     * Turns each matching broadcast into a message at the end of the list.
     */
    private final BroadcastReceiver pushed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing numeric extras become 0. A missing text becomes "" through the ChatMessage
            // constructor, while the other strings may stay null.
            show(new ChatMessage(intent.getLongExtra("msgFromUserId", 0), intent.getIntExtra("msgFromUserVerify", 0),
                    intent.getStringExtra("msgFromUserUsername"), intent.getStringExtra("msgFromUserPhotoUrl"),
                    intent.getStringExtra("msgMessage"), intent.getStringExtra("msgTimeAgo")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The input box's emoji field needs the emoji set installed before it is inflated.
        EmojiManager.install(new EmojiOneProvider());
        setContentView(R.layout.activity_chat_room);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra("chatName"));
        ListView list = (ListView) findViewById(R.id.listView);
        // The adapter reads a row's author one place past its position, past this header.
        list.addHeaderView(getLayoutInflater().inflate(R.layout.chat_room_header, list, false), null, false);
        adapter = new ChatMessageAdapter(this, messages);
        list.setAdapter(adapter);
        inputBox = (ChatInputBox) findViewById(R.id.chatInputBox);
        adapter.setInputField(inputBox.messageText);
        inputBox.sendButton.setOnClickListener(v -> send(inputBox.messageText.getText().toString().trim()));
        // This pairs with unregisterReceiver in onDestroy, so the receiver lives exactly as long
        // as the activity.
        registerReceiver(pushed, new IntentFilter("com.example.chatapp.ChatRoomFragment"));
        call("chatrooms.getMessages", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, because onPause clears the id when another screen covers this
        // one. A missing "chatId" extra gives 0, the same value onPause uses for no room.
        App.getInstance().setCurrentChatRoomId(getIntent().getIntExtra("chatId", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 0 means no chat room is open.
        App.getInstance().setCurrentChatRoomId(0);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pushed);
        super.onDestroy();
    }

    private void show(ChatMessage message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
    }

    private void send(String text) {
        // The caller trims the text, so whitespace-only input has length 0 and nothing is sent.
        // The field is cleared before the request goes out.
        if (text.length() == 0) return;
        inputBox.messageText.setText("");
        call("chatrooms.newMessage", text);
    }

    /** Loads the room's messages (text null) or sends one; either answer shows what it carries. */
    private void call(String method, final String text) {
        // This string is sent as a parameter; a missing extra sends "0".
        String chatId = Integer.toString(getIntent().getIntExtra("chatId", 0));
        // A load (text null) sends only chatId, for example {"chatId","7"}. A send adds the text,
        // for example {"chatId","7","messageText","hi"}.
        App.getInstance().post("https://api.service.example/api/v1412/method/" + method + ".inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A load answer carries "messages" and a send answer carries "message".
                        // Each part is appended only when present, so an answer with neither only
                        // triggers a redraw.
                        JSONArray list = response.optJSONArray("messages");
                        for (int i = 0; list != null && i < list.length(); i++) messages.add(new ChatMessage(list.optJSONObject(i)));
                        if (response.optJSONObject("message") != null) messages.add(new ChatMessage(response.optJSONObject("message")));
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ChatRoomActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }, text == null ? new String[] {"chatId", chatId} : new String[] {"chatId", chatId, "messageText", text});
    }
}
