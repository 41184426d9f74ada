/*
 * Drives the main screen, the password recovery screen and the terms screen under Robolectric
 * against the in-process server that AppTestCase provides, and checks what each screen shows and
 * what reaches the server. Each test seeds accounts on server, stores a session where it needs
 * one, builds the activity and then waits on the main looper until asynchronous replies have
 * updated the views or toasts. openDrawer is the shared step that lets the drawer's own loading
 * run before the header is read.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortanor.app.core.customviews.NavigationDrawerView;
import com.tortanor.app.core.customviews.NavigationDrawerContainer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class MainScreenTest extends AppTestCase {
    /**
     * The first idle lets the activity finish its pending startup work before the drawer is opened
     * without animation. The one-second idle afterwards runs callbacks posted by the open, so the
     * header's loading has started before the caller waits on it.
     */
    private static void openDrawer(MainActivity activity) {
        shadowOf(getMainLooper()).idle();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theDrawerListsTheSectionsAndItsHeaderShowsTheAccount() {
        State.Account me = server.addAccount("martina", "martina@mail.example", "secreto1");
        me.fullname = "Martina Ruiz";
        me.notificationsCount = 4;
        State.Account friend = server.addAccount("lucas", "lucas@mail.example", "secreto2");
        friend.photoUrl = "https://app.example/files/lucas.jpg";
        // A count of four notifications and one friend active right now lead to the expected
        // header values "4" and "1". Only the first friend slot becomes visible, so the second
        // slot stays invisible.
        friend.lastActive = System.currentTimeMillis();
        me.friends.add(friend.id);
        saveSession(me);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationDrawerView drawer = (NavigationDrawerView) activity.findViewById(R.id.nav_view);
        // The drawer is expected to hold eight items, and the last one (index 7) is settings. Its
        // title is read from the item's custom action view, not from the item title.
        assertEquals(8, drawer.getMenu().size());
        TextView title = (TextView) drawer.getMenu().getItem(7).getActionView().findViewById(R.id.tv_NavTitle);
        assertEquals(activity.getString(R.string.label_menu_settings), title.getText().toString());

        openDrawer(activity);
        View header = drawer.getHeaderView(0);
        waitFor(() -> "Martina Ruiz".equals(((TextView) header.findViewById(R.id.tvUserFullname)).getText().toString()));
        assertEquals("@martina", ((TextView) header.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals("4", ((TextView) header.findViewById(R.id.tvNavHeaderNotificationCount)).getText().toString());
        waitFor(() -> "1".equals(((TextView) header.findViewById(R.id.tvOnlineFriendsCount)).getText().toString()));
        waitFor(() -> activity.findViewById(R.id.civFU1).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.civFU2).getVisibility());

        // Selecting index 4 swaps the content and retitles the toolbar, and the title is waited
        // for because it changes only after the switch has run on the looper.
        activity.selectDrawerItem(4);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
        waitFor(() -> activity.getString(R.string.label_menu_meet_and_play).equals(String.valueOf(toolbar.getTitle())));
    }

    @Test
    public void aStaleSessionIsReportedWhenTheDrawerOpens() {
        State.Account me = server.addAccount("martina", "martina@mail.example", "secreto1");
        saveSession(me);
        // The tokens are cleared after the session was saved, so the app still sends a token the
        // server no longer accepts and the drawer's request is expected to end in the network
        // error toast.
        me.tokens.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawer(activity);
        waitFor(() -> activity.getString(R.string.msg_network_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void interstitialAdsReachTheStandIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only survival is checked here: after the ad request with true has been handled on the
        // looper, the activity must not be finishing.
        activity.loadAdMaybe(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void recoversAPasswordByEmail() {
        server.addAccount("martina", "martina@mail.example", "secreto1");
        RecoveryActivity activity = Robolectric.buildActivity(RecoveryActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.PasswordRecoveryEmail);
        View send = activity.findViewById(R.id.PasswordRecoveryBtn);

        // The three attempts run in order. A malformed address is turned down locally with an
        // immediate toast, so no wait is needed. An unknown address is answered by the server and
        // leaves the screen open. A known address finishes the screen and records the mail in
        // server.recoveryMails.
        email.setText("no-es-correo");
        send.performClick();
        assertEquals(activity.getString(R.string.error_email), ShadowToast.getTextOfLatestToast());

        email.setText("nadie@mail.example");
        send.performClick();
        waitFor(() -> activity.getString(R.string.msg_no_such_user_in_bd).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());

        email.setText("martina@mail.example");
        send.performClick();
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.msg_password_reset_link_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("martina@mail.example", server.recoveryMails.get(0));
    }

    @Test
    public void theTermsOpenWithTheirTitleAndPage() {
        AppActivity login = Robolectric.buildActivity(AppActivity.class).setup().get();
        login.findViewById(R.id.textViewTerms).performClick();
        Intent intent;
        // Started intents that name no component are skipped until one names an activity. The loop
        // depends on the click having queued such an intent.
        while ((intent = shadowOf(login).getNextStartedActivity()).getComponent() == null) { }
        WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) terms.findViewById(R.id.toolbar);
        assertEquals(login.getString(R.string.settings_terms), toolbar.getTitle().toString());
        // The page address is matched verbatim, so it must change together with the app's base
        // address and API path.
        assertEquals("https://server.example/api/v1412/method/app.terms.inc.php",
                shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
