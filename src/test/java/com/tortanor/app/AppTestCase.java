package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.tortanor.app.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;
import server.State;

/** Runs the real app under Robolectric against the stand-in API server. */
@RunWith(AppTestCase.Runner.class)
public abstract class AppTestCase {
    /** Every sandbox (each graphics mode has its own) shares the one server of this process. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("server").build();
        }
    }

    protected State server;
    /** The signed-in account and, where a test has one, the other person. */
    protected State.Account me, lucas;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start().state;
        server.reset();
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), for 15 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Answers the picker the activity opened (the next started activity) with a picture of this
     * size, then runs the cropper it opens and hands the crop back; gives the picker's request.
     */
    protected static ShadowActivity.IntentForResult pickAndCrop(Activity activity, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(getMainLooper()).idle();
        return pick;
    }

    /** Taps the screen's media button and answers its video picker with this item. */
    protected static void pickVideo(Activity activity, String uri) {
        activity.findViewById(R.id.choicePostImg).performClick();
        shadowOf(getMainLooper()).idle();
        android.app.DialogFragment chooser = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog_image_choose");
        shadowOf((android.app.AlertDialog) chooser.getDialog()).clickOnItem(2);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a list's row: a touch down and up over its middle, as a finger does. */
    protected static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Martina, signed in, and Lucas Gil beside her. */
    protected void accounts() {
        me = server.addAccount("martina", "martina@mail.example", "secreto1");
        lucas = server.addAccount("lucas", "lucas@mail.example", "secreto2");
        lucas.fullname = "Lucas Gil";
        saveSession(me);
    }

    /** Saves a session for the account, as the app does after a sign-in. */
    protected static void saveSession(State.Account account) {
        String token = "token-" + account.id;
        account.tokens.add(token);
        app().getPreferences().edit().putLong("id", account.id).putString("accessToken", token).commit();
        app().reload();
    }
}
