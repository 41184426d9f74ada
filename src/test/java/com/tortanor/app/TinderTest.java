/*
 * Exercises the swipe screen reached from MainActivity. Accounts, photos, likes, matches and daily
 * swipe counters are set on the server object before and during each test, then the screen's
 * cards, dialogs and match list, and the server's records, are checked. user creates an account
 * near the signed-in user and can mark it for swiping; open saves a session for the shared me
 * account and selects the swipe screen. Swipes, likes and deletions show up on the account objects
 * only after a reply, so most checks poll with waitFor. dialogTitle reads the latest showing
 * dialog, which is how the access checks and the swipe limit are observed.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.tortanor.app.module.tinder.TinderActivity;
import com.tortanor.app.module.tinder.TinderFragment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

public class TinderTest extends AppTestCase {
    /**
     * Set by open and used by the view helpers below.
     */
    private MainActivity main;

    /**
     * Every account gets birth year 1995 and latitude 19.5. Marked accounts also get a photo at
     * position 0 and are marked for swipes; the card counts in these tests show unmarked ones are
     * not offered as cards.
     */
    private State.Account user(String name, String fullname, boolean marked) {
        State.Account a = server.addAccount(name, name + "@mail.example", "secreto1");
        a.fullname = fullname;
        a.data.put("year", "1995");
        a.latitude = 19.5;
        if (marked) server.markForSwipes(a, server.addPhoto(a, 0, "https://app.example/files/" + name + ".jpg"));
        return a;
    }

    private void open(boolean marked) {
        // me is reused if the test already created it, so a test can prepare its matches before
        // opening; its latitude is set to 19.4 every time.
        if (me == null) me = user("martina", "Martina", marked);
        me.latitude = 19.4;
        saveSession(me);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer item 2 is the entry these tests use for the swipe screen; later calls repeat it
        // to run the access check again.
        main.selectDrawerItem(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string when no dialog is showing keeps startsWith checks false, so waitFor
        // keeps polling instead of failing on null.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getTitle()) : "";
    }

    private View stack() {
        return main.findViewById(R.id.fragment_tinder_swipe_view);
    }

    /**
     * The last child of the stack is taken as the top card.
     */
    private View topCard() {
        android.view.ViewGroup stack = (android.view.ViewGroup) stack();
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    @Test
    public void theAccessCheckAnswersWithItsDialogs() {
        open(false);
        // Without a marked photo the check answers with the first dialog. The next two checks add
        // a photo with 40 swipes used today, then a swipe ban.
        waitFor(() -> dialogTitle().startsWith("Acceder a"));

        server.markForSwipes(me, server.addPhoto(me, 0, "https://app.example/files/me.jpg"));
        me.swipeDay = LocalDate.now().toString();
        me.swipes = 40;
        main.selectDrawerItem(2);
        waitFor(() -> dialogTitle().startsWith("Limite de"));

        me.swipeBanned = true;
        main.selectDrawerItem(2);
        waitFor(() -> dialogTitle().startsWith("Acceso denegado"));
    }

    @Test
    public void aLikeBackOpensTheMatchAndItsChatWhileAPassSendsNothing() {
        // Besides me, only the first two accounts are marked, so the stack must hold exactly those
        // two. me starts with two matches, so one new match brings the count to 3. A like of some
        // other account must not count as a like of me.
        State.Account lucas = user("lucas", "Lucas Gil", true);
        lucas.latitude = 19.6;
        lucas.photoUrl = "https://app.example/files/lucas.jpg";
        State.Account ana = user("ana", "Ana", true);
        lucas.swipeLikes.add(user("nadie", "Nadie", false).id);
        me = user("martina", "Martina", true);
        me.matches.put(user("carla", "Carla", false).id, 1L);
        me.matches.put(user("dani", "Dani", false).id, 2L);
        open(true);
        // The like of me is added only after the screen has loaded, so the match appears when me
        // likes back.
        lucas.swipeLikes.add(me.id);
        waitFor(() -> ((android.view.ViewGroup) stack()).getChildCount() == 2);
        assertEquals("Lucas Gil, 31", ((TextView) topCard().findViewById(R.id.swipable_card_view_tv_age)).getText().toString());
        // Latitudes 19.4 and 19.6 differ by 0.2 degrees, about 22.24 km at roughly 111.2 km per
        // degree, shown with two decimals in the default locale.
        assertEquals(String.format("%.2fKm", 22.24f), ((TextView) topCard().findViewById(R.id.swipable_card_view_tv_distance)).getText().toString());

        main.findViewById(R.id.fragment_tinder_btn_accept).performClick();
        // The match dialog is tagged with the liked account's id.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(String.valueOf(lucas.id)) != null);
        assertTrue(me.swipeLikes.contains(lucas.id));
        DialogFragment match = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(lucas.id));
        RecyclerView matches = (RecyclerView) main.findViewById(R.id.fragment_tinder_match_rv_data);
        waitFor(() -> me.matches.size() == 3 && matches.getAdapter() != null && matches.getAdapter().getItemCount() == 3);
        // The match dialog's chat button must start ChatActivity with the liked account's id as
        // profileId.
        match.getDialog().findViewById(R.id.dialog_tinder_match_btn_chat).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(lucas.id, chat.getLongExtra("profileId", 0));

        View card = topCard();
        long now = SystemClock.uptimeMillis();
        float width = stack().getWidth();
        // A drag from the stack's right edge to x 0 at a fixed height, all with one timestamp,
        // swipes the card left. The swipe count reaching 2 with no like recorded shows it was a
        // pass, and the next card is then on top.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 10, 0));
        waitFor(() -> me.swipes == 2);
        assertFalse(me.swipeLikes.contains(ana.id));
        assertEquals("Ana, 31", ((TextView) topCard().findViewById(R.id.swipable_card_view_tv_age)).getText().toString());
    }

    @Test
    public void pastTheSwipeLimitAWatchedVideoGivesSwipesBack() {
        // 39 swipes used today plus this one reject reach 40, where the limit dialog appears. Its
        // positive button asks for a reward video; the next dialog shows none is available, and
        // the count stays at 40.
        user("lucas", "Lucas Gil", true);
        open(true);
        me.swipeDay = LocalDate.now().toString();
        me.swipes = 39;
        waitFor(() -> ((android.view.ViewGroup) stack()).getChildCount() == 1);
        main.findViewById(R.id.fragment_tinder_btn_reject).performClick();
        waitFor(() -> dialogTitle().startsWith("Limite de"));

        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(limit.isShowing());
        waitFor(() -> dialogTitle().startsWith("Recompensa no disponible"));
        assertEquals(40, me.swipes);
        ((TinderFragment) main.getCurrentFragment()).onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "tiradas";
            }

            @Override
            public int getAmount() {
                return 10;
            }
        });
        waitFor(() -> dialogTitle().startsWith("Premio"));
        assertEquals(30, me.swipes);
    }

    @Test
    public void theMatchesTabListsMatchesWithTheirDateAndActsOnThem() {
        State.Account lucas = user("lucas", "Lucas Gil", false);
        // Both matches get the same creation time in UTC epoch seconds, and the row must show it
        // as day-month-year.
        long createAt = LocalDateTime.of(2026, 3, 5, 12, 0).toEpochSecond(ZoneOffset.UTC);
        me = user("martina", "Martina", true);
        me.matches.put(lucas.id, createAt);
        lucas.matches.put(me.id, createAt);
        State.Account carla = user("carla", "Carla", false);
        me.matches.put(carla.id, createAt);
        carla.matches.put(me.id, createAt);
        open(true);
        ((TabLayout) main.findViewById(R.id.fragment_tinder_tab_layout)).getTabAt(1).select();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_tinder_match_rv_data);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("05-03-2026", ((TextView) row.findViewById(R.id.item_tinder_match_tv_time)).getText().toString());

        // Each row's icons open the profile, open the chat and follow the account; the follow is
        // awaited on the server account.
        row.findViewById(R.id.item_tinder_match_iv_profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.item_tinder_match_iv_chat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.item_tinder_match_iv_add).performClick();
        waitFor(() -> me.following.contains(lucas.id));
        // Two rows deleted one after the other each take their own match away.
        row.findViewById(R.id.item_tinder_match_iv_delete).performClick();
        list.getChildAt(1).findViewById(R.id.item_tinder_match_iv_delete).performClick();
        waitFor(() -> !lucas.matches.containsKey(me.id) && !carla.matches.containsKey(me.id) && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void leavingTheSwipeScreenReturnsToTheMainScreen() {
        me = user("martina", "Martina", true);
        saveSession(me);
        TinderActivity activity = Robolectric.buildActivity(TinderActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.fragment_tinder_swipe_view) != null);
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
