/*
 * Checks the communication section and two people lists. In MainActivity under drawer item 5, it
 * tests the message counter, the room list with new-message counts, and the subscription switch
 * that must follow its room when rows are reordered. It also tests a chat room's copy on long
 * press, its mention on tap and its sending, and the online users and guests screens. Each test
 * seeds the server through accounts() and server.rooms or the account fields, then waits for the
 * views to fill.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.tortanor.app.core.customviews.ChatInputBox;
import com.tortanor.app.module.communication.ChatRoomActivity;
import com.tortanor.app.module.communication.adapter.ChatRoomListAdapter;
import com.tortanor.app.module.usersonline.UsersOnlineActivity;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommunicationTest extends AppTestCase {
    @Test
    public void theSectionListsTheRoomsAndKeepsEachSwitchWithItsRoom() {
        accounts();
        server.rooms.post(2, lucas, "hola");
        server.rooms.post(2, lucas, "¿alguien?");
        // The stored message count of 3 must appear in the section's counter.
        app().setMessagesCount(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectDrawerItem(5);
        shadowOf(getMainLooper()).idle();
        assertEquals("3", ((TextView) main.findViewById(R.id.tvCounter)).getText().toString());

        RecyclerView rooms = ((DragListView) main.findViewById(R.id.dragListView)).getRecyclerView();
        // Three rooms are expected; the row at index 1 is "Gamers", and its count of 2 matches the
        // two posts to room 2.
        waitFor(() -> rooms.getChildCount() == 3);
        View gamers = rooms.getChildAt(1);
        assertEquals("Gamers", ((TextView) gamers.findViewById(R.id.chatName)).getText().toString());
        assertEquals("2", ((TextView) gamers.findViewById(R.id.chatNewMessagesCount)).getText().toString());

        ChatRoomListAdapter adapter = (ChatRoomListAdapter) rooms.getAdapter();
        // Moves "Gamers" from position 1 to 0, then idles 100 ms so the rows are laid out again.
        adapter.changeItemPosition(1, 0);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Switch first = (Switch) rooms.getChildAt(0).findViewById(R.id.switchMessageCount);
        assertEquals("Gamers", ((TextView) rooms.getChildAt(0).findViewById(R.id.chatName)).getText().toString());
        // The switch now in the top row must act on room 2: chat_2subscription turns false while
        // chat_1subscription keeps the default true.
        first.performClick();
        assertTrue(!app().getPreferences().getBoolean("chat_2subscription", true));
        assertTrue(app().getPreferences().getBoolean("chat_1subscription", true));
    }

    @Test
    public void aRoomShowsSendsCopiesAndMentions() {
        accounts();
        server.rooms.post(2, lucas, "¿Alguien para una partida?");
        Intent intent = new Intent(app(), ChatRoomActivity.class).putExtra("chatId", 2).putExtra("chatName", "Gamers");
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        ListView list = (ListView) room.findViewById(R.id.listView);
        // The room's one message is at row 1 of two, on the left side.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("¿Alguien para una partida?", ((TextView) row.findViewById(R.id.left_message)).getText().toString());

        // A long press copies the message text to the clipboard.
        row.findViewById(R.id.left_message).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("¿Alguien para una partida?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ChatInputBox input = (ChatInputBox) room.findViewById(R.id.chatInputBox);
        // A tap on Lucas's message fills the box with " @lucas "; after "yo juego" is appended,
        // the server stores the text trimmed as message 1 of room 2.
        row.findViewById(R.id.left_message).performClick();
        assertEquals(" @lucas ", input.messageText.getText().toString());
        input.messageText.append("yo juego");
        input.sendButton.performClick();
        waitFor(() -> "@lucas yo juego".equals(server.rooms.text(2, 1)));
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void usersOnlineAndGuestsListsShowTheServersPeople() {
        accounts();
        // A lastActive of now and a guest entry for Lucas put him on both lists: by full name
        // among online users and as "@lucas" among guests.
        lucas.lastActive = System.currentTimeMillis();
        me.guests.add(lucas.id);
        UsersOnlineActivity online = Robolectric.buildActivity(UsersOnlineActivity.class).setup().get();
        RecyclerView people = (RecyclerView) online.findViewById(R.id.recyclerView);
        waitFor(() -> people.getChildCount() == 1);
        assertEquals("Lucas Gil", ((TextView) people.getChildAt(0).findViewById(R.id.profileFullname)).getText().toString());

        GuestsActivity guests = Robolectric.buildActivity(GuestsActivity.class).setup().get();
        RecyclerView visitors = (RecyclerView) guests.findViewById(R.id.recyclerView);
        waitFor(() -> visitors.getChildCount() == 1);
        assertEquals("@lucas", ((TextView) visitors.getChildAt(0).findViewById(R.id.profileUsername)).getText().toString());
    }
}
