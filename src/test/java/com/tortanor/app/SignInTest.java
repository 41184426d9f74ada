/*
 * Drives AppActivity's sign-in screen under Robolectric against the server object inherited from
 * AppTestCase, whose accounts, chats and settings each test seeds before building the activity.
 * Tests type into the username and password fields through signIn and advance the main looper.
 * They then check the app's stored id and username, toasts, dialogs or the next started screen.
 * Outcomes that depend on a server reply are polled with waitFor rather than asserted right after
 * a click. started and opened pass over started intents that have no component, so only real
 * screen changes are compared.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tortanor.app.module.signup.SignupActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class SignInTest extends AppTestCase {
    /**
     * Builds and sets up the activity, then runs two seconds of main-looper time so work the
     * screen posts with a delay at startup has run before the test looks at it.
     */
    private AppActivity open() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /**
     * Replaces both fields rather than appending, so calls can follow one another to try several
     * inputs in a row. The 100 ms of looper time lets local validation and the click's immediate
     * work run, but a server reply may still need waitFor.
     */
    private static void signIn(AppActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.etxtUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etxtPassword)).setText(password);
        activity.findViewById(R.id.btnSignin).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The next screen the activity opened, past the system's permission prompt. */
    private static Intent started(Activity activity) {
        // opened first drops the intents with no component, so getNextStartedActivity returns the
        // first real screen intent, or null when none was started.
        opened(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Peeks first and consumes only intents whose component is null, leaving the first screen
     * intent queued. It returns true once such an intent is waiting, so waitFor can poll it and
     * started can then read it.
     */
    private static boolean opened(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).peekNextStartedActivity()) != null && intent.getComponent() == null) {
            shadowOf(activity).getNextStartedActivity();
        }
        return intent != null;
    }

    @Test
    public void opensOnTheSignInForm() {
        AppActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentScreen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etxtUsername).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSignin).getVisibility());
    }

    @Test
    public void signsInWithUsernameOrEmail() {
        // Both accounts share one chat holding a single message from the other account, which is
        // why the message count checked after sign-in is 1.
        State.Account me = server.addAccount("martina", "martina@mail.example", "secreto1");
        State.Account lucas = server.addAccount("lucas", "lucas@mail.example", "secreto2");
        server.chats.add(server.chats.between(lucas, me), lucas, "hola", "", "");
        AppActivity activity = open();
        // The email goes into the username field, which shows the field accepts either form.
        signIn(activity, "martina@mail.example", "secreto1");
        // Waiting on the stored id first makes sure the sign-in reply was handled before the
        // screen change is polled.
        waitFor(() -> app().getId() != 0);
        waitFor(() -> opened(activity));
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("martina", app().getUsername());
        assertEquals(1, app().getMessagesCount());
    }

    @Test
    public void checksTheFieldsBeforeAsking() {
        AppActivity activity = open();
        EditText username = (EditText) activity.findViewById(R.id.etxtUsername);
        EditText password = (EditText) activity.findViewById(R.id.etxtPassword);
        // Each call overwrites both fields. The expected results are, in order, the empty-field,
        // too-short and wrong-format errors on the username, then the too-short error on the
        // password.
        signIn(activity, "", "secreto1");
        assertEquals(activity.getString(R.string.error_field_empty), username.getError().toString());
        signIn(activity, "abc", "secreto1");
        assertEquals(activity.getString(R.string.error_small_username), username.getError().toString());
        signIn(activity, "bad name!", "secreto1");
        assertEquals(activity.getString(R.string.error_wrong_format), username.getError().toString());
        signIn(activity, "martina", "abc");
        assertEquals(activity.getString(R.string.error_small_password), password.getError().toString());
        // With no screen started, none of the four cases got past the field checks.
        assertNull(started(activity));
    }

    @Test
    public void refusesAWrongPasswordAndABlockedAccount() {
        server.addAccount("martina", "martina@mail.example", "secreto1");
        // State 2 on this account is what the test pairs with the msg_account_blocked toast.
        server.addAccount("bloqueada", "b@mail.example", "secreto2").state = 2;
        AppActivity activity = open();
        signIn(activity, "martina", "otraclave");
        // The toast text is polled because it only appears after the server answers.
        waitFor(() -> activity.getString(R.string.error_signin).equals(ShadowToast.getTextOfLatestToast()));
        signIn(activity, "bloqueada", "secreto2");
        waitFor(() -> activity.getString(R.string.msg_account_blocked).equals(ShadowToast.getTextOfLatestToast()));
        // An id of 0 means neither attempt was stored as a signed-in user.
        assertEquals(0, app().getId());
        assertNull(started(activity));
    }

    @Test
    public void resumesASavedSession() {
        // The saved session alone must carry the app to MainActivity; the form is never filled
        // here.
        saveSession(server.addAccount("martina", "martina@mail.example", "secreto1"));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        waitFor(() -> opened(activity));
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void aBlockedOrStaleSessionShowsTheForm() {
        // The session is saved while the account is still usable and blocked only afterwards, so
        // only the server's current state can turn it away.
        State.Account blocked = server.addAccount("bloqueada", "b@mail.example", "secreto2");
        saveSession(blocked);
        blocked.state = 2;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        waitFor(() -> app().getId() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentScreen).getVisibility());

        State.Account stale = server.addAccount("martina", "martina@mail.example", "secreto1");
        saveSession(stale);
        // Clearing the server's tokens after saving leaves the app holding a token the server no
        // longer has.
        stale.tokens.clear();
        AppActivity again = Robolectric.buildActivity(AppActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.contentScreen).getVisibility() == View.VISIBLE);
        // For the stale session the form shows and nothing is started.
        assertNull(started(again));
    }

    @Test
    public void anOldClientMustUpdate() {
        saveSession(server.addAccount("martina", "martina@mail.example", "secreto1"));
        // With the server's minimumClientId set, starting with a saved session must end in the
        // dialog with the title checked below.
        server.minimumClientId = 1500;
        Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nueva versión", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void signsInWithFacebook() {
        server.addAccount("martina", "martina@mail.example", "secreto1").facebookId = "fb-77";
        AppActivity known = open();
        // The login result goes straight to onActivityResult with the Facebook login request code
        // and an intent carrying id and name, so no real Facebook login runs.
        known.onActivityResult(com.facebook.CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb-77").putExtra("name", "Martina"));
        waitFor(() -> opened(known));
        assertEquals(MainActivity.class.getName(), started(known).getComponent().getClassName());

        // Logging out keeps the second activity from resuming the first user's session.
        app().logout();
        AppActivity unknown = open();
        // An id the server does not know, with an email, must lead to SignupActivity, and the
        // email must be passed on under facebookEmail.
        unknown.onActivityResult(com.facebook.CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb-88").putExtra("name", "Nueva").putExtra("email", "n@mail.example"));
        waitFor(() -> opened(unknown));
        Intent signup = started(unknown);
        assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("n@mail.example", signup.getStringExtra("facebookEmail"));
    }

    @Test
    public void backAsksBeforeLeaving() {
        AppActivity activity = open();
        // The negative button must keep the activity open and the positive one must finish it.
        // Each back press shows a new dialog, so the latest one is fetched again.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
