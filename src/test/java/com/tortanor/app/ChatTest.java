/*
 * Covers one-to-one chat with Lucas. It checks opening a conversation, loading older messages
 * through the list header, sending text, images and voice notes, a pushed message arriving by
 * broadcast, deleting a conversation and the conversations list. talk() seeds the two accounts and
 * a chat of alternating senders. open() starts ChatActivity with chatId 0 and Lucas's profile id,
 * and aPushedMessageShowsInTheOpenChat confirms the activity then holds the real chat id. row()
 * reads one message from the left or right side of a row.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortanor.app.core.customviews.ChatInputBox;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Chats;
import server.State;

public class ChatTest extends AppTestCase {
    private Chats.Chat chat;

    private void talk(int messages) {
        accounts();
        chat = server.chats.between(me, lucas);
        // Odd numbers come from Lucas and even ones from Martina, so "mensaje 1" sits on the left
        // and "mensaje 2" on the right.
        for (int i = 1; i <= messages; i++) server.chats.add(chat, i % 2 == 0 ? me : lucas, "mensaje " + i, "", "");
    }

    private ChatActivity open() {
        Intent intent = new Intent(app(), ChatActivity.class).putExtra("chatId", 0).putExtra("profileId", lucas.id)
                .putExtra("withProfile", "Lucas Gil");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Waits for the content screen to be visible, then idles 500 ms more so the first page is
        // in the list.
        waitFor(() -> activity.findViewById(R.id.contentScreen).getVisibility() == View.VISIBLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static ListView list(ChatActivity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static String row(ChatActivity activity, int position, boolean mine) {
        ListView list = list(activity);
        // Message positions are shifted by the header count, since the list's first rows are
        // header views.
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        View side = row.findViewById(mine ? R.id.rightItem : R.id.leftItem);
        // Gives null when the asked side is hidden, so a message on the wrong side fails the
        // assertion instead of reading stray text.
        return side.getVisibility() == View.VISIBLE ? ((TextView) side.findViewWithTag("message")).getText().toString() : null;
    }

    @Test
    public void opensTheLatestMessagesAndMarksThemRead() throws Exception {
        talk(3);
        // Moves the first message two hours back; its left time label must then read "hace 2 h".
        chat.setBack(0, 2 * 3600);
        State.Account ana = server.addAccount("ana", "ana@mail.example", "secreto3");
        // Ana's message is in a different chat and stays unread; after Lucas's chat is marked
        // read, the app's unread count must be 1, from her message alone.
        server.chats.add(server.chats.between(ana, me), ana, "hola", "", "");
        ChatActivity activity = open();
        assertEquals("Lucas Gil", ((TextView) activity.findViewById(R.id.textViewWithUserName)).getText().toString());
        assertEquals(3, list(activity).getAdapter().getCount() - list(activity).getHeaderViewsCount());
        assertEquals("mensaje 1", row(activity, 0, false));
        assertEquals("mensaje 2", row(activity, 1, true));
        View first = list(activity).getAdapter().getView(list(activity).getHeaderViewsCount(), null, list(activity));
        assertEquals("hace 2 h", ((TextView) first.findViewById(R.id.leftItem).findViewWithTag("timeAgo")).getText().toString());
        waitFor(() -> chat.unread(me.id) == 0);
        assertEquals(1, app().getMessagesCount());
    }

    @Test
    public void theHeaderLoadsOlderMessages() {
        talk(25);
        ChatActivity activity = open();
        ListView list = list(activity);
        // 25 messages open as 20 rows plus one header; clicking the header at position 0 loads the
        // other 5, and "mensaje 1" becomes the first message row.
        assertEquals(20, list.getAdapter().getCount() - 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> list.getAdapter().getCount() - 1 == 25);
        assertEquals("mensaje 1", row(activity, 0, false));
    }

    @Test
    public void sendsATextButNotAnEmptyOne() {
        talk(1);
        ChatActivity activity = open();
        ChatInputBox input = (ChatInputBox) activity.findViewById(R.id.chatInputBox);
        // Sending with an empty box must add nothing: the chat still holds its one seeded message.
        input.sendButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, chat.messages.size());

        input.messageText.setText("¿Jugamos esta noche?");
        input.sendButton.performClick();
        // The typed text shows at once as the second message on the right, before the server has
        // stored it.
        assertEquals("¿Jugamos esta noche?", row(activity, 1, true));
        waitFor(() -> chat.messages.size() == 2);
        assertEquals("¿Jugamos esta noche?", chat.text(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsAPickedImage() throws Exception {
        talk(1);
        // The account is marked verified and the storage permission is granted before the image
        // menu is used; item 0 of its dialog opens the picker.
        app().setVerified(1);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatActivity activity = open();
        activity.findViewById(R.id.action_bar_right_bmb).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(getMainLooper()).idle();

        pickAndCrop(activity, 200, 200);

        // An image the server refuses is not sent as an empty message.
        me.tokens.clear();
        ((ChatInputBox) activity.findViewById(R.id.chatInputBox)).sendButton.performClick();
        // With the tokens cleared, the server refuses the upload; once the latest dialog closes,
        // the list must still hold only the seeded message.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list(activity).getAdapter().getCount() - list(activity).getHeaderViewsCount());
        // Restoring a session gives the account a new token, so the next send is accepted and the
        // stored image is a server file address.
        saveSession(me);

        ((ChatInputBox) activity.findViewById(R.id.chatInputBox)).sendButton.performClick();
        waitFor(() -> chat.messages.size() == 2);
        assertTrue(chat.image(1).startsWith("https://app.example/files/"));
    }

    /**
     * Sends one touch event at x and a fixed y of 5, then idles so the button's handlers run.
     */
    private static void touch(View button, int action, float x) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 5, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The microphone's recording, as the recorder leaves it where the chat asked for it. */
    private static void recorded() throws Exception {
        // Writes the same eight bytes under both file names in the folder the chat records into,
        // so a file is there whichever name is read.
        File folder = new File(Environment.getExternalStorageDirectory(), "Chat Media/AudioRecorder");
        for (String name : new String[] {"audio.mp4", "audio.3gp"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
        }
    }

    @Test
    public void sendsAVoiceNoteAndDropsACancelledOne() throws Exception {
        talk(1);
        app().setVerified(1);
        ChatActivity activity = open();
        ChatInputBox input = (ChatInputBox) activity.findViewById(R.id.chatInputBox);
        // Press, then the recording files, then a release at the same x: the voice note is sent
        // and stored as a server file address.
        touch(input.sendButton, MotionEvent.ACTION_DOWN, 5);
        recorded();
        touch(input.sendButton, MotionEvent.ACTION_UP, 5);
        waitFor(() -> chat.messages.size() == 2);
        assertTrue(chat.audio(1).startsWith("https://app.example/files/"));

        touch(input.sendButton, MotionEvent.ACTION_DOWN, 5);
        recorded();
        // A release at x = -500, far left of the button, must drop the recording, so the next
        // stored message, index 2, is the typed text.
        touch(input.sendButton, MotionEvent.ACTION_UP, -500);
        input.messageText.setText("mejor te escribo");
        input.sendButton.performClick();
        waitFor(() -> chat.messages.size() == 3);
        assertEquals("mejor te escribo", chat.text(2));
    }

    @Test
    public void aPushedMessageShowsInTheOpenChat() {
        talk(1);
        ChatActivity activity = open();
        assertEquals(chat.id, app().getCurrentChatId());
        // The broadcast carries the message fields as extras; the text must show as the second
        // message, on Lucas's left side.
        app().sendBroadcast(new Intent("com.example.chatapp.ChatFragment").setPackage(app().getPackageName())
                .putExtra("msgId", 99).putExtra("msgFromUserId", lucas.id).putExtra("msgMessage", "¡Ya llegué!")
                .putExtra("msgImgUrl", "").putExtra("msgAudioUrl", "").putExtra("msgTimeAgo", "Justo ahora"));
        shadowOf(getMainLooper()).idle();
        assertEquals("¡Ya llegué!", row(activity, 1, false));

        // Removing the chat fragment must reset the app's current chat id to 0.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.chat()).commitNow();
        assertEquals(0, app().getCurrentChatId());
    }

    @Test
    public void deletesTheConversationAndClosesIt() {
        talk(2);
        ChatActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_chat_delete);
        waitFor(activity::isFinishing);
        // After deleting from the menu the activity finishes, and the server finds no chat between
        // the two by Lucas's profile id.
        assertTrue(server.chats.find(me.id, java.util.Collections.singletonMap("profileId", String.valueOf(lucas.id))) == null);
    }

    @Test
    public void theConversationsListOpensAChat() {
        talk(2);
        // The conversations list must show one row with Lucas's name and the last message; tapping
        // it starts an intent carrying his profileId and the chat's id.
        DialogsActivity dialogs = Robolectric.buildActivity(DialogsActivity.class).setup().get();
        ListView list = (ListView) dialogs.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lucas Gil", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("mensaje 2", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(dialogs).getNextStartedActivity();
        assertEquals(lucas.id, open.getLongExtra("profileId", 0));
        assertEquals(chat.id, open.getIntExtra("chatId", 0));
    }
}
