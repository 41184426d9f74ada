/*
 * Drives the multi-step SignupActivity wizard under Robolectric, with native graphics so real
 * bitmaps can be created and encoded for the profile photo. open stores the activity and its
 * controller in fields that every helper reads, so each test calls open first. The helpers type
 * into fields, press the wizard's next button, confirm dialogs and hand back results for screens
 * started for a result. Tests cover field errors from local and server checks, linking a Facebook
 * account, the whole path through the steps including a recreation of the activity, and the
 * accounts the server holds afterwards.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.tortanor.app.core.util.NetworkErrors;
import com.tortanor.app.module.signup.SignupActivity;
import com.tortanor.app.module.signup.SignupFinishFragment;
import com.tortanor.app.module.signup.SignupIdsFragment;
import com.tortanor.app.module.signup.SignupProfileFragment;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignupTest extends AppTestCase {
    /**
     * Set by open and replaced after recreate; every helper reads it, so none may run before open.
     */
    private SignupActivity activity;
    /**
     * Kept so a test can recreate the activity in the middle of the wizard.
     */
    private ActivityController<SignupActivity> controller;

    /**
     * idle runs only the main-looper tasks already due, without moving the clock forward.
     */
    private SignupActivity open() {
        controller = Robolectric.buildActivity(SignupActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }

    /**
     * Clicks next and runs due looper tasks; a step change that needs a server reply is not
     * awaited here.
     */
    private void next() {
        activity.findViewById(R.id.btnNext).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Whether the wizard has started the given screen (earlier screens it started are passed over). */
    private boolean opened(Class<?> screen) {
        // Consumes every started intent up to and including the first match, so a later call
        // cannot see screens passed over. It returns false once the queue is empty.
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    /**
     * The fragment in container_body tells which wizard step is showing, judged by its class.
     */
    private boolean showing(Class<?> step) {
        return step.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container_body));
    }

    /**
     * Email and password confirmations are typed to match, so any error left comes from the
     * username or the email itself.
     */
    private void fillStep1(String username, String email) {
        type(R.id.etxtUsername, username);
        type(R.id.etxtEmail, email);
        type(R.id.etxtReEmail, email);
        type(R.id.etxtPassword, "secreto1");
        type(R.id.etxtRePassword, "secreto1");
    }

    /**
     * Presses the positive button of the most recent dialog, so a dialog must have been shown
     * before this is called.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the activity's last request for a result with the one the user's action gives. */
    private void answer(int resultCode, Intent data) {
        // Takes the oldest pending request for a result off the queue and replies with the intent
        // that request was started with, so the activity gets the result under the request code it
        // chose.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, resultCode, data);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Writes a 300 by 200 solid red PNG into the cache directory and returns its file URI, to be
     * handed back as the picked image.
     */
    private Uri pictureInGallery() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Lets replies still on their way arrive (a selection may ask for the provinces twice). */
    private static void settle() throws InterruptedException {
        // Alternates 20 ms of looper time with 20 ms of real sleep, 25 times, about 500 ms of
        // each, so replies finished on other threads get posted and then run.
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * A taken username and a taken email are flagged from the server without pressing next, and
     * next then refuses to move on. A bad email format and an empty username are caught when next
     * is pressed.
     */
    @Test
    public void credentialsAreCheckedWithTheServer() {
        server.addAccount("martina", "martina@mail.example", "secreto1");
        open();
        fillStep1("martina", "nueva@mail.example");
        // No click comes before this wait, so the error must come from a check run as the fields
        // change.
        waitFor(() -> field(R.id.etxtUsername).getError() != null);
        assertEquals(activity.getString(R.string.error_login_taken), field(R.id.etxtUsername).getError().toString());
        next();
        assertFalse(showing(SignupProfileFragment.class));

        fillStep1("lucia_nueva", "martina@mail.example");
        waitFor(() -> field(R.id.etxtEmail).getError() != null);
        assertEquals(activity.getString(R.string.error_email_taken), field(R.id.etxtEmail).getError().toString());
        next();
        assertFalse(showing(SignupProfileFragment.class));

        fillStep1("lucia_nueva", "no-es-correo");
        next();
        assertEquals("Formato incorrecto", field(R.id.etxtEmail).getError().toString());
        fillStep1("", "lucia@mail.example");
        next();
        assertEquals("Los campos obligatorios están vacíos", field(R.id.etxtUsername).getError().toString());
        assertFalse(showing(SignupProfileFragment.class));
    }

    @Test
    public void oneGenderAtATime() {
        open();
        RadioButton male = (RadioButton) activity.findViewById(R.id.rbtnMale);
        RadioButton female = (RadioButton) activity.findViewById(R.id.rbtnFemale);
        female.performClick();
        assertTrue(female.isChecked());
        assertFalse(male.isChecked());
        male.performClick();
        assertTrue(male.isChecked());
        assertFalse(female.isChecked());
    }

    @Test
    public void linksAFacebookAccount() {
        open();
        // The Facebook login result is delivered directly. Its email must fill both email fields
        // and its id must be kept in formData.
        shadowOf(activity).callOnActivityResult(com.facebook.CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb-90").putExtra("name", "Lucía").putExtra("email", "lucia@mail.example"));
        waitFor(() -> activity.findViewById(R.id.actionContainer).getVisibility() == View.VISIBLE);
        assertEquals("lucia@mail.example", field(R.id.etxtEmail).getText().toString());
        assertEquals("lucia@mail.example", field(R.id.etxtReEmail).getText().toString());
        assertEquals("fb-90", activity.formData.facebookId);
    }

    @Test
    public void createsAnAccountThroughTheFourSteps() throws Exception {
        open();
        // Clicking the female radio button is what later makes the account's sex value 1.
        fillStep1("lucia_nueva", "lucia@mail.example");
        ((RadioButton) activity.findViewById(R.id.rbtnFemale)).performClick();
        next();
        // The profile step is polled because it may appear only after a server check.
        waitFor(() -> showing(SignupProfileFragment.class));

        Spinner country = (Spinner) activity.findViewById(R.id.spCountry);
        Spinner province = (Spinner) activity.findViewById(R.id.spCity);
        // The initial country and its four provinces must be loaded before anything is selected.
        waitFor(() -> "Mexico".equals(country.getSelectedItem()) && province.getCount() == 4);
        // Position 2 is the country the server later records as España with id 2; its provinces
        // load with Madrid selected first.
        country.setSelection(2);
        waitFor(() -> "Madrid".equals(province.getSelectedItem()));
        // settle lets any second province request finish before a province is chosen.
        settle();
        // Position 1 of the new list is what the server records as city 202, Barcelona.
        province.setSelection(1);
        ((Spinner) activity.findViewById(R.id.spLookFor)).setSelection(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // The photo flow is a dialog that is confirmed, a gallery pick answered with the red PNG,
        // then the crop screen.
        activity.findViewById(R.id.imgProfilePhoto).performClick();
        confirm();
        answer(Activity.RESULT_OK, new Intent().setData(pictureInGallery()));
        // Peeked rather than taken, because answer below takes the same request off the queue.
        ShadowActivity.IntentForResult crop = shadowOf(activity).peekNextStartedActivityForResult();
        // The crop activity is really built from the app's intent, so its own result code and
        // intent are handed back.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        answer(shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        File photo = new File(Environment.getExternalStorageDirectory(), "Love Mi/photo.jpg");
        // The cropped photo file may appear later, so it is awaited before moving on.
        waitFor(photo::exists);
        next();
        assertTrue(showing(SignupIdsFragment.class));
        // What the earlier steps took survives the wizard being made again.
        activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(showing(SignupIdsFragment.class));

        type(R.id.etxtSteamId, "lucia_steam");
        type(R.id.etxtNintendoId, "SW-1234");
        // After the ids step, the finish step needs next plus a confirmation before the account is
        // sent.
        next();
        assertTrue(showing(SignupFinishFragment.class));
        next();
        confirm();
        // The account must exist on the server and MainActivity must have been started; both are
        // polled.
        waitFor(() -> server.find("lucia_nueva") != null);
        waitFor(() -> opened(MainActivity.class));

        State.Account created = server.find("lucia_nueva");
        assertEquals("lucia@mail.example", created.email);
        assertEquals("1", created.data.get("sex"));
        assertEquals("2", created.data.get("countryId"));
        assertEquals("España", created.data.get("countryName"));
        assertEquals("202", created.data.get("cityId"));
        assertEquals("Barcelona", created.data.get("cityName"));
        assertEquals("2", created.data.get("lookFor"));
        assertEquals("lucia_steam", created.data.get("steamId"));
        assertEquals("SW-1234", created.data.get("nintendoId"));
        // With no date entered, the stored birth year is this year minus 13 and the month is
        // stored zero-based, so a birth month of March would be stored as 2.
        assertEquals(String.valueOf(java.time.LocalDate.now().getYear() - 13), created.data.get("year"));
        assertEquals(String.valueOf(java.time.LocalDate.now().minusYears(13).getMonthValue() - 1), created.data.get("month"));
        assertTrue(created.photoUrl.startsWith("https://app.example/files/"));
        // Removing the host from the photo URL gives the key under which the server filed the
        // upload, so the uploaded bytes must be found there.
        assertNotNull(server.files.get(created.photoUrl.substring("https://app.example".length())));
        // The wizard also leaves the app signed in as the new account.
        assertEquals(created.id, app().getId());

        // Signing in again with the new name and password shows the stored credentials work.
        app().logout();
        AppActivity login = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) login.findViewById(R.id.etxtUsername)).setText("lucia_nueva");
        ((EditText) login.findViewById(R.id.etxtPassword)).setText("secreto1");
        login.findViewById(R.id.btnSignin).performClick();
        waitFor(() -> app().getId() == created.id);
    }

    /**
     * Jumps straight to the finish step by filling formData and calling showStep, with a
     * three-byte file as the photo. It then presses next and confirms; the server's answer arrives
     * later and the caller waits for it.
     */
    private void finishWith(String username, String email) throws Exception {
        open();
        activity.formData.username = username;
        activity.formData.email = email;
        activity.formData.password = "secreto1";
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        activity.formData.photoPath = photo.getPath();
        activity.showStep(SignupActivity.SignupStep.STEP_FINISH);
        shadowOf(getMainLooper()).idle();
        next();
        confirm();
    }

    @Test
    public void aServerRefusalGivesItsOwnWords() {
        // A 422 reply whose JSON body has an error field must be turned by NetworkErrors into that
        // field's text.
        byte[] body = "{\"error\":\"Cuenta bloqueada\"}".getBytes();
        com.android.volley.NetworkResponse response = new com.android.volley.NetworkResponse(422, body, false, 0, new java.util.ArrayList<>());
        assertEquals("Cuenta bloqueada", NetworkErrors.getErrorMessage(new com.android.volley.ServerError(response), app()));
    }

    @Test
    public void theServerRefusesTakenNamesAndEmails() throws Exception {
        // A taken username and a taken email each get their own toast, and an account count of 1
        // shows neither attempt created an account.
        server.addAccount("martina", "martina@mail.example", "secreto1");
        finishWith("martina", "otra@mail.example");
        waitFor(() -> "Su cuenta ya ha sido creada. Vuelva al LOGIN para iniciar sesion".equals(ShadowToast.getTextOfLatestToast()));
        finishWith("lucia_nueva", "martina@mail.example");
        waitFor(() -> "Otro usuario ya ha registrado el email que has elegido.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.accounts.size());
    }
}
