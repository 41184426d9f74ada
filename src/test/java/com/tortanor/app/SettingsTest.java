/*
 * Checks the account settings screens reached from SettingsActivity's list against the fake
 * server's account record: password change, deactivation, support ticket, and upgrades paid with
 * credits. open signs a fresh account into me, clicks a list row, asserts which Activity that row
 * started, and builds that Activity from the started intent. Results are read from the screen,
 * such as field errors, toasts and finishing, and from the server-side account fields.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

    /**
     * In these tests row 0 opens the password screen, row 1 deactivation and row 2 support.
     */
    private <T extends Activity> T open(int position, Class<T> screen) {
        me = server.addAccount("martina", "martina@mail.example", "secreto1");
        saveSession(me);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.listView);
        // The row view is built from the adapter, so performItemClick has a real view to pass to
        // the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean toasted(Activity activity, int message) {
        // Only the latest toast counts; if none was shown, getTextOfLatestToast gives null and the
        // result is false.
        return activity.getString(message).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesThePassword() {
        ChangePasswordActivity activity = open(0, ChangePasswordActivity.class);
        type(activity, R.id.currentPassword, "secreto1");
        // "abc" must be refused on screen with the short-password error on the new-password field.
        type(activity, R.id.newPassword, "abc");
        shadowOf(activity).clickMenuItem(R.id.action_set_password);
        assertEquals(activity.getString(R.string.error_small_password),
                ((EditText) activity.findViewById(R.id.newPassword)).getError().toString());

        // A wrong current password must bring error_password and leave the server password as
        // "secreto1".
        type(activity, R.id.currentPassword, "otraclave");
        type(activity, R.id.newPassword, "nuevaclave");
        shadowOf(activity).clickMenuItem(R.id.action_set_password);
        waitFor(() -> toasted(activity, R.string.error_password));
        assertEquals("secreto1", me.password);

        // The new password is still "nuevaclave", so with the right current password the screen
        // finishes and the server stores it.
        type(activity, R.id.currentPassword, "secreto1");
        shadowOf(activity).clickMenuItem(R.id.action_set_password);
        waitFor(activity::isFinishing);
        assertEquals("nuevaclave", me.password);
    }

    @Test
    public void deactivatesTheAccount() {
        DeactivateActivity activity = open(1, DeactivateActivity.class);
        // This screen has no toolbar menu; deactivation is sent through the button.
        assertEquals(0, ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
        type(activity, R.id.currentPassword, "otraclave");
        activity.findViewById(R.id.deactivateBtn).performClick();
        waitFor(() -> toasted(activity, R.string.error_password));
        assertEquals(0, me.state);

        // On success the server marks the account with state 1 and drops its tokens, the app's id
        // falls to 0, and AppActivity is started.
        type(activity, R.id.currentPassword, "secreto1");
        activity.findViewById(R.id.deactivateBtn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, me.state);
        assertTrue(me.tokens.isEmpty());
        assertEquals(0, app().getId());
    }

    @Test
    public void sendsASupportTicket() {
        SupportActivity activity = open(2, SupportActivity.class);
        type(activity, R.id.email, "martina@mail.example");
        type(activity, R.id.subject, "No veo mis fotos");
        // With the detail empty, sending must toast error_field_empty and store no ticket.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertTrue(toasted(activity, R.string.error_field_empty));
        assertTrue(me.tickets.isEmpty());

        type(activity, R.id.detail, "Desde ayer la galería sale vacía.");
        // With the server's tokens cleared, sending must fail with error_data_loading and keep the
        // screen open; saveSession then signs the account in again.
        me.tokens.clear();
        shadowOf(activity).clickMenuItem(R.id.action_send);
        waitFor(() -> toasted(activity, R.string.error_data_loading));
        assertTrue(!activity.isFinishing());

        saveSession(me);
        shadowOf(activity).clickMenuItem(R.id.action_send);
        waitFor(activity::isFinishing);
        // The stored ticket's third field holds the detail text.
        assertEquals("Desde ayer la galería sale vacía.", me.tickets.get(0)[2]);
    }

    @Test
    public void upgradesSpendCredits() {
        me = server.addAccount("martina", "martina@mail.example", "secreto1");
        // The balance is set to 300 on the server and in the app alike.
        me.credits = 300;
        saveSession(me);
        app().setCredits(300);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectDrawerItem(6);
        shadowOf(getMainLooper()).idle();
        // Ghost mode costs 100 credits, taking the balance from 300 to 200.
        main.findViewById(R.id.ghostModeBtn).performClick();
        waitFor(() -> me.ghostMode == 1);
        waitFor(() -> ((TextView) main.findViewById(R.id.labelCredits)).getText().toString().endsWith("(200)"));
        assertEquals(200, me.credits);

        // Disabling ads uses the remaining 200, since the balance ends at 0, so the verified badge
        // is then refused with error_credits.
        main.findViewById(R.id.disableAdsBtn).performClick();
        waitFor(() -> me.showAds == 0);
        waitFor(() -> main.findViewById(R.id.adView).getVisibility() == View.GONE);

        main.findViewById(R.id.verifiedBadgeBtn).performClick();
        assertTrue(toasted(main, R.string.error_credits));
        assertEquals(0, me.verify);

        main.findViewById(R.id.getCreditsBtn).performClick();
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The 100-credit purchase must not complete here; a message is toasted and the balance
        // stays at 0.
        balance.findViewById(R.id.buy100Btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(toasted(balance, R.string.msg_purchase_not_completed));
        assertEquals(0, me.credits);
    }
}
