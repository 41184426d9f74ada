/*
 * Drives the app's FCM listener service with hand-built data payloads and checks what reaches the
 * user: a posted notification, a broadcast to an open chat screen, or nothing. Each test signs an
 * account into the fake server and the saved session, then feeds payloads through receive, which
 * delivers one RemoteMessage and drains the main looper so the service's posted work has run
 * before the assertions. Notifications are read back from Robolectric's shadow
 * NotificationManager, and the last one posted is taken as the result of the latest push. The
 * saved intents of its content intent show which screen it opens, and counters kept on the app
 * object are checked alongside.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.tortanor.app.module.communication.ChatRoomActivity;
import com.tortanor.app.service.MyFcmListenerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

public class PushTest extends AppTestCase {

    /**
     * Creates the test account on the fake server and stores its session, so pushes addressed to
     * me.id are the signed-in account's own.
     */
    private void signedIn() {
        me = server.addAccount("martina", "martina@mail.example", "secreto1");
        saveSession(me);
    }

    /**
     * Builds the common payload of type, text, id "7" and addressed account; extras follow in more
     * as key/value pairs, e.g. push(21, 5, "tablonId", "3") adds tablonId=3, and an odd-length
     * more throws at more[i + 1].
     */
    private static Map<String, String> push(int type, long accountId, String... more) {
        Map<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(type));
        data.put("msg", "Mensaje del servidor");
        data.put("id", "7");
        data.put("accountId", String.valueOf(accountId));
        for (int i = 0; i < more.length; i += 2) data.put(more[i], more[i + 1]);
        return data;
    }

    private static void receive(Map<String, String> data) {
        // A fresh service instance is set up for every call and onMessageReceived is invoked on it
        // directly.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage("server", data));
        // Idling the main looper runs anything the service posted to the main thread before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static List<Notification> shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Notification last() {
        List<Notification> all = shown();
        // Throws on an empty list, so it is only called once a notification is expected.
        return all.get(all.size() - 1);
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into the string "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The screen a notification opens: the last Activity of its task stack. */
    private static String opens(Notification n) {
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1].getComponent().getClassName();
    }

    /**
     * A type 9 direct message from user 2, "lucas"; push gives it id "7", the same value the first
     * test sets as the current chat.
     */
    private static Map<String, String> message(long accountId) {
        return push(9, accountId, "msgId", "5", "msgFromUserId", "2", "msgFromUserState", "0", "msgFromUserVerify", "0",
                "msgFromUserUsername", "lucas", "msgFromUserFullname", "Lucas Gil", "msgFromUserPhotoUrl", "",
                "msgMessage", "Hola", "msgImgUrl", "", "msgAudioUrl", "", "msgCreateAt", "1700000000", "msgDate", "",
                "msgTimeAgo", "Justo ahora", "msgRemoveAt", "0");
    }

    @Test
    public void aMessageGoesToTheOpenChatOrBecomesANotification() {
        signedIn();
        // With chat 7 marked as open, the message must arrive as a broadcast to the chat screen
        // and post no notification.
        app().setCurrentChatId(7);
        receive(message(me.id));
        assertTrue(shown().isEmpty());
        Intent broadcast = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.example.chatapp.ChatFragment", broadcast.getAction());
        assertEquals("Hola", broadcast.getStringExtra("msgMessage"));

        // Clearing the current chat to 0 makes the same payload post a notification that opens
        // DialogsActivity and raises the message counter to 1.
        app().setCurrentChatId(0);
        receive(message(me.id));
        assertEquals("lucas te ha enviado un mensaje.", text(last()));
        assertEquals(DialogsActivity.class.getName(), opens(last()));
        assertEquals(1, app().getMessagesCount());
    }

    @Test
    public void noMessageNotificationWhenTheAccountTurnedThemOff() {
        me = server.addAccount("martina", "martina@mail.example", "secreto1");
        // The server account has message pushes turned off; launching AppActivity lets the app
        // load that setting, and the wait ends once the app reports 0 or the screen finishes.
        me.allowMessagesGcm = 0;
        saveSession(me);
        AppActivity login = Robolectric.buildActivity(AppActivity.class).setup().get();
        waitFor(() -> app().getAllowMessagesGcm() == 0 || login.isFinishing());
        receive(message(me.id));
        assertTrue(shown().isEmpty());
    }

    @Test
    public void theAccountsOwnPushesCountAndOpenTheirScreens() {
        signedIn();
        // types and texts are parallel arrays: type 3 must show label_gcm_profile_like, 20
        // label_gcm_like, and so on, with 6 and 19 sharing the comment text.
        int[] types = {3, 20, 6, 19, 10, 18, 7, 14};
        int[] texts = {R.string.label_gcm_profile_like, R.string.label_gcm_like, R.string.label_gcm_comment, R.string.label_gcm_comment,
                R.string.label_gcm_comment_reply, R.string.label_gcm_comment_reply, R.string.label_gcm_friend_request, R.string.label_gcm_gift};
        for (int i = 0; i < types.length; i++) {
            receive(push(types[i], me.id));
            assertEquals(app().getString(texts[i]), text(last()));
            assertEquals(NotificationsActivity.class.getName(), opens(last()));
            // The notifications counter grows by one per push, so after the push at index i it
            // reads i + 1.
            assertEquals(i + 1, app().getNotificationsCount());
        }
        // Type 21 puts the sender's username first: "A lucas " followed by the label.
        receive(push(21, me.id, "tablonId", "3", "fromUsername", "lucas"));
        assertEquals("A lucas " + app().getString(R.string.label_gcm_tablon_like), text(last()));

        // Making lucas a friend before the type 12 push gives the friends screen exactly one row
        // to show.
        State.Account lucas = server.addAccount("lucas", "lucas@mail.example", "secreto2");
        me.friends.add(lucas.id);
        receive(push(12, me.id));
        assertEquals(FriendsActivity.class.getName(), opens(last()));
        Intent[] stack = shadowOf(last().contentIntent).getSavedIntents();
        // Building FriendsActivity from the notification's own top intent checks that this intent
        // really loads the list, not just names the screen.
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, stack[stack.length - 1]).setup().get();
        waitFor(() -> ((RecyclerView) friends.findViewById(R.id.recyclerView)).getChildCount() == 1);
        assertEquals(1, app().getNewFriendsCount());

        // The type 24 text is awaited rather than read at once, and must end with " Juegos", the
        // name expected for category 2.
        receive(push(24, me.id, "tablonId", "3", "categoryId", "2"));
        waitFor(() -> text(last()).equals(app().getString(R.string.label_gcm_tablon_published) + " Juegos"));
    }

    @Test
    public void roomPushesNotifyOutsideTheRoomAndReachTheOpenOne() {
        signedIn();
        // The type 31 notification is awaited, and its text must carry "Gamers", the room name
        // expected for chat 2.
        receive(push(31, me.id, "chatId", "2", "fromUsername", "lucas"));
        waitFor(() -> !shown().isEmpty());
        assertEquals("lucas te ha mencionado en Gamers", text(last()));
        assertEquals(ChatRoomActivity.class.getName(), opens(last()));

        Robolectric.buildActivity(ChatRoomActivity.class, new Intent().putExtra("chatId", 2).putExtra("chatName", "Gamers")).setup();
        // Addressed to me.id + 1, so reaching the open room does not depend on the push naming the
        // signed-in account.
        Map<String, String> roomMessage = push(30, me.id + 1, "msgId", "4", "msgFromUserId", "2", "msgFromUserState", "0",
                "msgFromUserVerify", "0", "msgFromUserUsername", "lucas", "msgFromUserFullname", "Lucas Gil", "msgFromUserPhotoUrl", "",
                "msgMessage", "¿Alguien juega?", "msgCreateAt", "1700000000", "msgDate", "", "msgTimeAgo", "Justo ahora", "msgRemoveAt", "0");
        // Replaces push's default id "7" so it names the open room, chat 2.
        roomMessage.put("id", "2");
        receive(roomMessage);
        Intent broadcast = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.example.chatapp.ChatRoomFragment", broadcast.getAction());
        assertEquals("¿Alguien juega?", broadcast.getStringExtra("msgMessage"));
    }

    @Test
    public void otherAccountsPushesAndBrokenOnesShowNothing() {
        signedIn();
        // Three pushes must show nothing: a type 3 for another account, a type 9 without the
        // message fields, and a type 3 with its text removed.
        receive(push(3, me.id + 100));
        receive(push(9, me.id));
        Map<String, String> broken = push(3, me.id);
        broken.remove("msg");
        receive(broken);
        assertTrue(shown().isEmpty());

        // Type 1 is shown even when addressed to another account; it opens MainActivity while
        // signed in and AppActivity after logout.
        receive(push(1, me.id + 100));
        assertEquals(MainActivity.class.getName(), opens(last()));
        app().logout();
        receive(push(1, 0));
        assertEquals(AppActivity.class.getName(), opens(last()));
    }
}
