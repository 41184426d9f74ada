/*
 * Drives the profile edit flow from start to finish. It seeds an account with a full name, country
 * and city, saves its session and opens its profile. It then follows the edit button into the
 * settings screen, changes the name, Steam id and relationship status, and saves. Finally it
 * checks the server's account record and, once the result is handed back, the profile screen. The
 * settings activity is built by hand from the intent the profile recorded, and its result is
 * relayed back with receiveResult.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class AccountSettingsTest extends AppTestCase {
    @Test
    public void editsTheAccountFromTheProfile() throws Exception {
        // The returned account record is the server's own object, so later assertions read what
        // the save changed straight from its fields.
        State.Account me = server.addAccount("martina", "martina@mail.example", "secreto1");
        me.fullname = "Martina Ruiz";
        // Country 2 and city 201 are the location the settings spinners must load; the test
        // expects the province spinner to settle on Madrid for it.
        me.data.put("countryId", "2");
        me.data.put("cityId", "201");
        saveSession(me);
        Intent intent = new Intent(app(), ProfileActivity.class).putExtra("profileId", me.id);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Waits for the profile screen to turn visible, then idles one more second so posted work
        // finishes before the edit button is clicked.
        waitFor(() -> profile.findViewById(R.id.profileScreen).getVisibility() == View.VISIBLE);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        profile.findViewById(R.id.fabButtonEditProfile).performClick();
        // The same recorded intent builds the settings activity and later identifies the request
        // when its result is delivered back to the profile.
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class, edit.intent).setup().get();
        Spinner province = (Spinner) settings.findViewById(R.id.spProvince);
        waitFor(() -> "Madrid".equals(province.getSelectedItem()));
        Spinner country = (Spinner) settings.findViewById(R.id.spCountry);
        // Saving waits for the chosen country's provinces.
        android.widget.SpinnerAdapter madrid = province.getAdapter();
        // Keeps the current province adapter, then fires the country listener by hand for the
        // selected position so a fresh province list is requested; the save right after must
        // answer only with the loading toast.
        country.getOnItemSelectedListener().onItemSelected(country, null, country.getSelectedItemPosition(), 0);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertEquals(settings.getString(R.string.msg_loading), ShadowToast.getTextOfLatestToast());
        // The wait ends only when a new adapter object has replaced the kept one and Madrid is
        // selected again, so the reload has truly happened.
        waitFor(() -> province.getAdapter() != madrid && "Madrid".equals(province.getSelectedItem()));

        ((EditText) settings.findViewById(R.id.fullname)).setText("Martina R. Gil");
        ((EditText) settings.findViewById(R.id.etxtSteamId)).setText("martina_steam");
        settings.findViewById(R.id.selectRelationshipStatus).performClick();
        shadowOf(getMainLooper()).idle();
        // The relationship button opens a framework DialogFragment under this tag; item 3 is
        // chosen, and the button label must become the field name, a colon and status 3.
        DialogFragment dialog = (DialogFragment) settings.getFragmentManager().findFragmentByTag("alert_dialog_select_relationship_status");
        shadowOf((AlertDialog) dialog.getDialog()).clickOnItem(3);
        assertEquals(settings.getString(R.string.account_relationship_status) + ": " + settings.getString(R.string.relationship_status_3),
                ((Button) settings.findViewById(R.id.selectRelationshipStatus)).getText().toString());

        // With the provinces loaded this save goes through, and the activity finishes.
        shadowOf(settings).clickMenuItem(R.id.action_save);
        waitFor(settings::isFinishing);
        assertEquals("Martina R. Gil", me.fullname);
        assertEquals("3", me.data.get("relationshipStatus"));
        assertEquals("martina_steam", me.data.get("steamId"));
        // The city is still 201, so saving keeps the reloaded location and does not clear it.
        assertEquals("201", me.data.get("cityId"));

        // Hands the settings result back to the profile, which must then show the new name; the
        // result code is RESULT_OK.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        waitFor(() -> "Martina R. Gil".equals(((TextView) profile.findViewById(R.id.profileFullname)).getText().toString()));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
