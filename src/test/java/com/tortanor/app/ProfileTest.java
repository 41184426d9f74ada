/*
 * Checks the profile screen for a visitor and for the owner, its buttons and counters, changing
 * the cover, and blocking, all against the test server. accounts() is extended to give the
 * signed-in account a full name and the other account a bio, statuses, a Steam id and a shown
 * birthday, which the visitor test reads back. visit opens ProfileActivity for an id and returns
 * only after the profile is visible and another second of looper time has run. tap opens a
 * counter's list and returns the started intent.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortanor.app.module.profile.ProfileFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class ProfileTest extends AppTestCase {

    @Override
    protected void accounts() {
        super.accounts();
        me.fullname = "Martina Ruiz";
        lucas.data.put("bio", "Juego de noche");
        lucas.data.put("relationshipStatus", "1");
        lucas.data.put("steamId", "lucas_steam");
        lucas.data.put("day", "14");
        lucas.data.put("month", "2");
        lucas.data.put("year", "1999");
        lucas.data.put("allowShowMyBirthday", "1");
        lucas.data.put("politicalViews", "8");
    }

    private ProfileActivity visit(State.Account account) {
        Intent intent = new Intent(app(), ProfileActivity.class).putExtra("profileId", account.id);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The screen becomes visible when the profile has loaded. The extra second lets follow-up
        // work posted after that, such as setting the button menus, finish before the caller
        // asserts.
        waitFor(() -> activity.findViewById(R.id.profileScreen).getVisibility() == View.VISIBLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aVisitorSeesTheProfileAndItsTabs() {
        accounts();
        // allowMessages set to 0 is expected to disable the message button for visitors.
        lucas.allowMessages = 0;
        ProfileActivity activity = visit(lucas);
        assertEquals("Lucas Gil", text(activity, R.id.profileFullname));
        assertFalse(activity.findViewById(R.id.fabButtonMessage).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabMenuVisitor).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fabMenuOwn).getVisibility());
        waitFor(() -> "Juego de noche".equals(text(activity, R.id.profileStatus)));
        assertEquals(activity.getString(R.string.account_relationship_status) + ": " + activity.getString(R.string.relationship_status_1),
                text(activity, R.id.profileRelationshipStatus));
        assertEquals(activity.getString(R.string.account_political_views) + ": " + activity.getString(R.string.political_views_8),
                text(activity, R.id.profilePoliticalViews));
        // The stored month 2 is expected to appear as 3, so the screen shows the stored month plus
        // one. The join date is today because the account was created during the test.
        assertEquals(activity.getString(R.string.label_profile_birth) + ": 14/3/1999", text(activity, R.id.profileBirthDate));
        java.time.LocalDate today = java.time.LocalDate.now();
        assertEquals(activity.getString(R.string.label_profile_join) + ": " + today.getDayOfMonth() + "/" + today.getMonthValue() + "/" + today.getYear(),
                text(activity, R.id.profileJoinDate));
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab 2 holds the Steam id field. The test waits because the tab's view may not exist
        // until the tab has been built.
        waitFor(() -> activity.findViewById(R.id.etxtSteamId) != null && "lucas_steam".equals(((EditText) activity.findViewById(R.id.etxtSteamId)).getText().toString()));
    }

    @Test
    public void theOwnProfileOpensFromTheDrawer() {
        accounts();
        // With the stored session, the main screen is expected to open on the user's own profile,
        // which shows the owner's button menu and hides the visitor's menu.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.profileScreen) != null
                && activity.findViewById(R.id.profileScreen).getVisibility() == View.VISIBLE);
        assertTrue(activity.getCurrentFragment() instanceof ProfileFragment);
        assertEquals("Martina Ruiz", text(activity, R.id.profileFullname));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabMenuOwn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fabMenuVisitor).getVisibility());
    }

    @Test
    public void followLikeAndRemoveAFriend() {
        accounts();
        // The other account already follows the user, so pressing add friend makes them friends.
        // Pressing the chip adds a like, raises the likes count to 1 and switches the chip's label
        // to its remove text.
        lucas.following.add(me.id);
        ProfileActivity activity = visit(lucas);
        activity.findViewById(R.id.fabButtonAddFriend).performClick();
        waitFor(() -> me.friends.contains(lucas.id));

        activity.findViewById(R.id.fabButtonPokerChip).performClick();
        waitFor(() -> "1".equals(text(activity, R.id.profileLikesCount)));
        assertEquals("Quitar ficha", ((TextView) activity.findViewById(R.id.fabButtonPokerChip).getTag(R.id.fab_label)).getText().toString());
        assertTrue(lucas.likedBy.contains(me.id));

        // A fresh visit reads the friend count of 1 from the server. Removing the friend and
        // confirming brings both the server and the count back to 0.
        ProfileActivity again = visit(lucas);
        assertEquals("1", text(again, R.id.profileFriendsCount));
        again.findViewById(R.id.fabButtonRemoveFriend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !me.friends.contains(lucas.id));
        waitFor(() -> "0".equals(text(again, R.id.profileFriendsCount)));
    }

    @Test
    public void aMentionOpensItsProfileAndAnUnknownOneShowsTheError() {
        accounts();
        // The profile is opened by username instead of id. With no prior follow, add friend only
        // records a follow. An id 100 past the other account matches no account and shows the
        // error screen.
        Intent intent = new Intent(app(), ProfileActivity.class).putExtra("profileMention", "lucas");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.profileScreen).getVisibility() == View.VISIBLE);
        assertEquals("Lucas Gil", text(activity, R.id.profileFullname));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "Juego de noche".equals(text(activity, R.id.profileStatus)));
        activity.findViewById(R.id.fabButtonAddFriend).performClick();
        waitFor(() -> me.following.contains(lucas.id));

        intent = new Intent(app(), ProfileActivity.class).putExtra("profileId", lucas.id + 100);
        ProfileActivity unknown = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitFor(() -> unknown.findViewById(R.id.profileErrorScreen).getVisibility() == View.VISIBLE);
    }

    /** Taps a counter: its ripple layout hands the click listener to the view it wraps. */
    private static Intent tap(ProfileActivity activity, int button) {
        ((android.view.ViewGroup) activity.findViewById(button)).getChildAt(0).performClick();
        // Waits with peek so the intent stays queued, then takes it with get.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theCountersOpenTheLists() {
        accounts();
        State.Account ana = server.addAccount("ana", "ana@mail.example", "secreto3");
        ana.fullname = "Ana Sol";
        // Seeds one friend, one like and one photo, so each counter's list has exactly one row.
        // The photo URL is set so tapping the profile photo opens the photo viewer.
        lucas.friends.add(ana.id);
        lucas.likedBy.add(me.id);
        server.addPhoto(lucas, 0, "https://app.example/files/uno.jpg");
        lucas.photoUrl = "https://app.example/files/lucas.jpg";
        ProfileActivity activity = visit(lucas);

        Intent friends = tap(activity, R.id.profileFriendsBtn);
        FriendsActivity friendsList = Robolectric.buildActivity(FriendsActivity.class, friends).setup().get();
        RecyclerView people = (RecyclerView) friendsList.findViewById(R.id.recyclerView);
        waitFor(() -> people.getChildCount() == 1);
        assertEquals("Ana Sol", ((TextView) people.getChildAt(0).findViewById(R.id.profileFullname)).getText().toString());
        tap(people, people.getChildAt(0));
        assertEquals(ana.id, shadowOf(friendsList).getNextStartedActivity().getLongExtra("profileId", 0));

        LikesActivity likes = Robolectric.buildActivity(LikesActivity.class, tap(activity, R.id.profileLikesBtn)).setup().get();
        RecyclerView likers = (RecyclerView) likes.findViewById(R.id.recyclerView);
        waitFor(() -> likers.getChildCount() == 1);
        assertEquals("@martina", ((TextView) likers.getChildAt(0).findViewById(R.id.profileUsername)).getText().toString());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, tap(activity, R.id.profileItemsBtn)).setup().get();
        RecyclerView photos = (RecyclerView) gallery.findViewById(R.id.recyclerView);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.profilePhoto).performClick();
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changesTheCoverOnceStorageIsAllowed() throws Exception {
        accounts();
        ProfileActivity activity = visit(me);
        // The cover menu asks for storage permission. The test grants it and then delivers the
        // result with request code 1 itself, the way the system would, before taking the first
        // option of the tagged cover chooser.
        shadowOf(activity).clickMenuItem(R.id.action_profile_edit_cover);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog_cover_choose");
        shadowOf((AlertDialog) chooser.getDialog()).clickOnItem(0);
        shadowOf(getMainLooper()).idle();

        // pickAndCrop supplies a 400 by 300 image. The low 16 bits of the result's request code
        // hold the 2 the screen asked with, and masking drops any bits above them.
        assertEquals(2, pickAndCrop(activity, 400, 300).requestCode & 0xffff);
        waitFor(() -> !me.coverUrl.isEmpty());
        // Only the cover changes, and the profile photo stays empty. The stored file's key is the
        // cover URL without its host prefix.
        assertEquals("", me.photoUrl);
        assertTrue(server.files.containsKey(me.coverUrl.substring("https://app.example".length())));
    }

    @Test
    public void blockReportAndBeingBlocked() {
        accounts();
        ProfileActivity activity = visit(lucas);
        shadowOf(activity).clickMenuItem(R.id.action_profile_block);
        shadowOf(getMainLooper()).idle();
        DialogFragment block = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog_profile_block");
        ((AlertDialog) block.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> me.blacklist.contains(lucas.id));
        waitFor(() -> activity.getString(R.string.msg_profile_added_to_blacklist).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(activity).clickMenuItem(R.id.action_profile_report);
        shadowOf(getMainLooper()).idle();
        DialogFragment report = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog_profile_report");
        ((AlertDialog) report.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.reports.isEmpty());

        // Once the other account blocks the user, a new visit shows the blocked message. The chip
        // and the message button are both refused with the action error, and no like is recorded.
        lucas.blacklist.add(me.id);
        Intent intent = new Intent(app(), ProfileActivity.class).putExtra("profileId", lucas.id);
        ProfileActivity blocked = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitFor(() -> "Este usuario te ha bloqueado".equals(text(blocked, R.id.profileDisabledScreenMsg)));
        blocked.findViewById(R.id.fabButtonPokerChip).performClick();
        assertEquals(blocked.getString(R.string.error_action), ShadowToast.getTextOfLatestToast());
        blocked.findViewById(R.id.fabButtonMessage).performClick();
        assertEquals(blocked.getString(R.string.error_action), ShadowToast.getTextOfLatestToast());
        assertFalse(lucas.likedBy.contains(me.id));
    }
}
