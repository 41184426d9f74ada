package com.tortanor.app.module.communication;

import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;

import com.tortanor.app.R;
import com.tortanor.app.app.App;

/**
 * The chat room named by the "chatId" and "chatName" extras. While it is open it is the App's
 * current chat room, whose messages arrive here rather than as notifications.
 */
public class ChatRoomActivity extends e {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra("chatName"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setCurrentChatRoomId(getIntent().getIntExtra("chatId", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setCurrentChatRoomId(0);
    }
}
