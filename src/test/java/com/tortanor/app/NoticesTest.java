/*
 * Exercises the notifications list, answers to friend requests and gifts against the test server.
 * openList opens NotificationsActivity and keeps its controller so a test can later pause and
 * destroy the screen. tapRow clicks a row and returns the intent the click started. Notifications
 * are seeded with server.notify, and the assertions tie each kind of row to the screen it opens.
 * The gift test follows credits from picking a gift, through sending it, to the receiver's list,
 * where the gift is removed.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortanor.app.module.tablon.TablonDetailActivity;
import com.tortanor.app.module.tinder.TinderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class NoticesTest extends AppTestCase {
    /**
     * Set by openList so that a test can step the opened screen through pause, stop and destroy
     * after its assertions, as the stale-row check does.
     */
    private org.robolectric.android.controller.ActivityController<NotificationsActivity> controller;

    private ListView openList() {
        controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsActivity activity = controller.get();
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * Reads from the list's current child views, so position counts from the first visible row and
     * that row must already be laid out.
     */
    private static String text(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.notifyText)).getText().toString();
    }

    /**
     * Passes the position as both the position and the id. The idle lets the click handler run
     * before the started intent is taken, and the result is null if the tap started nothing.
     */
    private Intent tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(getMainLooper()).idle();
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void theListPagesByTwentyRefreshesAndResetsTheCounter() {
        accounts();
        // Twenty-five notifications with a counter of 25: the first page holds 20, and opening the
        // list is expected to zero both the app's counter and the server's counter.
        for (int i = 0; i < 25; i++) server.notify(me, lucas, 5, 0);
        app().setNotificationsCount(25);
        ListView list = openList();
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals(0, app().getNotificationsCount());
        assertEquals(0, me.notificationsCount);
        assertEquals("Lucas Gil ha visitado tu perfil", text(list, 0));

        // Row 19 is the last row of the first page, and selecting it loads the next page, which
        // brings the remaining 5 rows for a total of 25.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 25);

        server.notify(me, lucas, 0, 0);
        // Back at the top, so the refreshed page does not load the next one at once.
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        ((NotificationsFragment) ((NotificationsActivity) list.getContext()).getSupportFragmentManager().findFragmentById(R.id.container_body)).onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 20 && "Lucas Gil te ha lanzado una ficha".equals(((TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.notifyText)).getText().toString()));
    }

    @Test
    public void eachKindOfRowOpensItsScreen() throws Exception {
        accounts();
        int post = server.board.post(me, 1, "mi tablón").id;
        server.notify(me, lucas, 16, 0);
        server.notify(me, lucas, 14, post);
        server.notify(me, lucas, 7, 77);
        server.notify(me, lucas, 6, 3);
        server.notify(me, lucas, 0, 0);
        ListView list = openList();
        waitFor(() -> list.getChildCount() == 5);

        // The assertions expect rows 0 to 4 to open, in order, the likes screen, the gifts screen,
        // the item with id 77 seeded as the third notification's item, the board post and the
        // swipe screen.
        Intent likes = tapRow(list, 0);
        assertEquals(LikesActivity.class.getName(), likes.getComponent().getClassName());
        assertEquals(me.id, likes.getLongExtra("profileId", 0));
        Intent gifts = tapRow(list, 1);
        assertEquals(GiftsActivity.class.getName(), gifts.getComponent().getClassName());
        assertEquals(me.id, gifts.getLongExtra("profileId", 0));
        assertEquals(77, tapRow(list, 2).getLongExtra("itemId", 0));
        // The post's row opens it once the server has answered for it.
        list.performItemClick(list.getChildAt(3), 3, 3);
        waitFor(() -> shadowOf((Activity) list.getContext()).peekNextStartedActivity() != null);
        Intent board = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(TablonDetailActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(post, board.getIntExtra("idTablon", 0));
        assertEquals(TinderActivity.class.getName(), tapRow(list, 4).getComponent().getClassName());

        // A screen left before the post arrives opens nothing.
        list.performItemClick(list.getChildAt(3), 3, 3);
        controller.pause().stop().destroy();
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aFriendRequestIsAcceptedOrDeclinedOnTheServer() {
        accounts();
        State.Account ana = server.addAccount("ana", "ana@mail.example", "secreto3");
        ana.following.add(me.id);
        // Following and then notifying with kind 1 makes a friend request. With two requests, row
        // 0 is the later one. Accepting it makes the two accounts friends both ways and leaves 1
        // row. Declining the remaining request removes that account's follow and every
        // notification the receiver holds.
        server.notify(me, ana, 1, 0);
        lucas.following.add(me.id);
        server.notify(me, lucas, 1, 0);
        ListView list = openList();
        waitFor(() -> list.getChildCount() == 2);

        tapRow(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> me.friends.contains(lucas.id) && lucas.friends.contains(me.id));
        assertEquals(1, list.getAdapter().getCount());

        tapRow(list, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ana.following.contains(me.id) && me.notifications.size() == 0);
        assertFalse(me.friends.contains(ana.id));
    }

    @Test
    public void aGiftIsSentWithEnoughCreditsAndTheReceiverCanRemoveIt() {
        accounts();
        // Credits are set on both the server and the app so the two agree. The gift at index 1
        // costs 10 credits. The gift at index 2 is expected to be refused with the credits error
        // and to start nothing.
        me.credits = 12;
        app().setCredits(12);
        SelectGiftActivity select = Robolectric.buildActivity(SelectGiftActivity.class,
                new Intent(app(), SelectGiftActivity.class).putExtra("profileId", lucas.id)).setup().get();
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter().getItemCount() == 20 && grid.getChildCount() > 2);
        assertEquals("10 créditos", ((TextView) grid.getChildAt(1).findViewById(R.id.giftCost)).getText().toString());

        tap(grid, grid.getChildAt(2));
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(app().getString(R.string.error_credits), ShadowToast.getTextOfLatestToast());
        tap(grid, grid.getChildAt(1));
        Intent send = shadowOf(select).getNextStartedActivity();
        assertEquals(lucas.id, send.getLongExtra("giftTo", 0));
        SendGiftActivity sending = Robolectric.buildActivity(SendGiftActivity.class, send).setup().get();
        // Removing the receiver from the server makes the send fail with the action error. Putting
        // the receiver back lets the send finish with RESULT_OK, leaving 12 − 10 = 2 credits on
        // both sides and one notification for the receiver.
        server.accounts.remove(lucas.id);
        findButton(sending.findViewById(R.id.container_body)).performClick();
        waitFor(() -> app().getString(R.string.error_action).equals(ShadowToast.getTextOfLatestToast()));
        server.accounts.put(lucas.id, lucas);
        findButton(sending.findViewById(R.id.container_body)).performClick();
        waitFor(sending::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sending).getResultCode());
        assertEquals(2, me.credits);
        assertEquals(2, app().getCredits());
        assertEquals(1, lucas.notifications.size());

        // The session switches to the receiver, whose gift list shows the sender's username. The
        // row's action button removes the gift on the server and from the list.
        saveSession(lucas);
        GiftsActivity gifts = Robolectric.buildActivity(GiftsActivity.class,
                new Intent(app(), GiftsActivity.class).putExtra("profileId", lucas.id)).setup().get();
        ListView list = (ListView) ((ViewGroup) gifts.findViewById(R.id.container_body)).getChildAt(0);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("@martina", ((TextView) list.getChildAt(0).findViewById(R.id.itemUsername)).getText().toString());
        list.getChildAt(0).findViewById(R.id.itemAction).performClick();
        waitFor(() -> lucas.gifts.isEmpty() && list.getAdapter().getCount() == 0);
    }

    /**
     * Depth-first search that returns the first Button in the view tree, checking children in
     * index order, or null when the tree holds none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
