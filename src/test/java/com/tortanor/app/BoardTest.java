/*
 * Exercises the board section in several places. These are the post list under drawer item 4 of
 * MainActivity with its category tabs and paging, the row actions, the detail screen with
 * comments, likes, reports and mentions, the likers dialog and the new post screen. Each test
 * seeds the server's board through accounts() and server.board, then opens a screen and polls with
 * waitFor until server replies reach the views. Assertions check both the widgets and the server's
 * records, such as likers, reporters, notifications and stored posts.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortanor.app.module.tablon.TablonAddNewTablonActivity;
import com.tortanor.app.module.tablon.TablonDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Board;

public class BoardTest extends AppTestCase {
    /**
     * Builds MainActivity, switches to drawer item 4 and idles a second so the section's queued
     * work runs before the list is looked up.
     */
    private MainActivity board() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectDrawerItem(4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /**
     * The list is looked up on each call because it may not exist yet; callers test it for null
     * before using its adapter.
     */
    private static ListView posts(MainActivity main) {
        return (ListView) main.findViewById(R.id.listView);
    }

    @Test
    public void theBoardShowsItsCategoriesAndPagesTheirPosts() {
        accounts();
        // Seeds 25 posts in category 1 and one in category 2; the first page shows 20 of them, and
        // the other category's post never raises the count past 25.
        for (int i = 1; i <= 25; i++) server.board.post(lucas, 1, "tablón " + i);
        server.board.post(lucas, 2, "otra categoría");
        // Index 24 is the last post added, "tablón 25", which heads the list; moving createAt back
        // by 2 × 3600 = 7200 makes its row read "hace 2 h", so createAt counts seconds.
        server.board.posts.get(24).createAt -= 2 * 3600;
        MainActivity main = board();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        // Four category tabs are expected once the categories arrive.
        waitFor(() -> tabs.getTabCount() == 4);
        waitFor(() -> posts(main) != null && posts(main).getAdapter().getCount() == 20);
        ListView list = posts(main);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("tablón 25", ((TextView) newest.findViewById(R.id.textViewTablonText)).getText().toString());
        assertEquals("hace 2 h", ((TextView) newest.findViewById(R.id.textViewTimeAgo)).getText().toString());
        // Selecting row 19, the last of the first page, must load the next page: the count grows
        // from 20 to 25.
        list.setSelection(19);
        waitFor(() -> list.getAdapter().getCount() == 25);
    }

    @Test
    public void likesAndDeletesFromTheList() {
        accounts();
        // Lucas's post is added after Martina's and shows first, at row 0; Martina's own post is
        // row 1.
        Board.Post mine = server.board.post(me, 1, "mi tablón");
        Board.Post theirs = server.board.post(lucas, 1, "el de lucas");
        // The full and preview image URLs are set to the same address so the row shows an image
        // whose tap must carry that address.
        theirs.imgUrl = theirs.previewImgUrl = "https://app.example/files/foto.jpg";
        MainActivity main = board();
        waitFor(() -> posts(main) != null && posts(main).getAdapter().getCount() == 2);
        ListView list = posts(main);
        View lucasRow = list.getAdapter().getView(0, null, list);
        // On another person's post both the delete and the report icons are hidden.
        assertEquals(View.GONE, lucasRow.findViewById(R.id.imageViewDelete).getVisibility());
        assertEquals(View.GONE, lucasRow.findViewById(R.id.imageViewReport).getVisibility());
        lucasRow.findViewById(R.id.sparkButtonLike).performClick();
        // The like must reach the server and leave exactly one notification for Lucas.
        waitFor(() -> theirs.likers.contains(me.id));
        assertEquals(1, lucas.notifications.size());
        lucasRow.findViewById(R.id.imageViewTablonImg).performClick();
        // Tapping the image starts an activity with the image URL as the imgUrl extra, and tapping
        // the photo starts one with Lucas's id as profileId.
        assertEquals("https://app.example/files/foto.jpg", shadowOf(main).getNextStartedActivity().getStringExtra("imgUrl"));
        lucasRow.findViewById(R.id.imageViewUserPhoto).performClick();
        assertEquals(lucas.id, shadowOf(main).getNextStartedActivity().getLongExtra("profileId", 0));

        View myRow = list.getAdapter().getView(1, null, list);
        // Deleting asks for confirmation first; the positive button must remove the post from the
        // server.
        myRow.findViewById(R.id.imageViewDelete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.board.find(mine.id) == null);
    }

    private TablonDetailActivity detail(Board.Post post) {
        // allowComments is passed as 1, the value under which the detail screen takes comments
        // below.
        Intent intent = new Intent(app(), TablonDetailActivity.class).putExtra("idTablon", post.id).putExtra("allowComments", 1);
        TablonDetailActivity activity = Robolectric.buildActivity(TablonDetailActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theDetailShowsCommentsAndTakesNewOnesWithMentions() {
        accounts();
        Board.Post post = server.board.post(lucas, 1, "¿Quién se apunta?");
        Board.Comment theirs = server.board.comment(post, lucas, "Yo mismo");
        TablonDetailActivity activity = detail(post);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Two rows load for a post with one comment; row 1 is the comment, and its layout has no
        // post image view at all.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Yo mismo", ((TextView) row.findViewById(R.id.textViewTablonText)).getText().toString());
        assertNull(row.findViewById(R.id.imageViewTablonImg));

        row.findViewById(R.id.sparkButtonLike).performClick();
        waitFor(() -> theirs.likers.contains(me.id));
        row.findViewById(R.id.imageViewReport).performClick();
        // The report confirmation is clicked only if one is showing, so the test holds whether
        // reporting asks first or not.
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> theirs.reporters.contains(me.id));

        ((EditText) activity.findViewById(R.id.commentEdit)).setText("Cuenta conmigo @lucas");
        activity.findViewById(R.id.sendCommentImg).performClick();
        // The sent comment must be stored as the post's second comment, mention text kept as
        // typed.
        waitFor(() -> post.comments.size() == 2);
        assertEquals("Cuenta conmigo @lucas", post.comments.get(1).text);
        // His comment liked, his post commented, and he was mentioned: three rows for him.
        waitFor(() -> lucas.notifications.size() == 3);
    }

    @Test
    public void whoLikedAPostOpensWithTheLikers() {
        accounts();
        // Martina's own post with Lucas already among its likers, so the likers dialog has exactly
        // one person to show.
        Board.Post post = server.board.post(me, 1, "mi tablón");
        post.likers.add(lucas.id);
        MainActivity main = board();
        waitFor(() -> posts(main) != null && posts(main).getAdapter().getCount() == 1);
        ListView list = posts(main);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewShowLike).performClick();
        shadowOf(getMainLooper()).idle();
        // The likers dialog is a support DialogFragment under this tag; its rows arrive after a
        // server reply, hence the wait for the login view.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tablon_search_dialog_fragment");
        waitFor(() -> dialog.getDialog().findViewById(R.id.textViewFromUserLogin) != null);
        assertEquals("lucas", ((TextView) dialog.getDialog().findViewById(R.id.textViewFromUserLogin)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewPostCarriesItsImage() throws Exception {
        accounts();
        TablonAddNewTablonActivity activity = Robolectric.buildActivity(TablonAddNewTablonActivity.class).setup().get();
        Spinner category = (Spinner) activity.findViewById(R.id.spinnerCategory);
        // The category spinner must hold five entries before any choice is made.
        waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 5);
        activity.findViewById(R.id.choicePostImg).performClick();
        // The chooser opens once storage is allowed.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("alert_dialog_image_choose") != null);
        // A video no media store can name, or with no frame to show, is turned down.
        Robolectric.setupContentProvider(PhotosTest.Videos.class, "videos.test");
        PhotosTest.Videos.path = new java.io.File(activity.getCacheDir(), "still.mp4").getAbsolutePath();
        // One pick names an authority no provider serves and the other one the test provider; the
        // latest toast after both must be error_action.
        pickVideo(activity, "content://nobody.test/1");
        pickVideo(activity, "content://videos.test/1");
        assertEquals(activity.getString(R.string.error_action), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.app.DialogFragment chooser = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog_image_choose");
        // Item 0 of the chooser starts the image picker that pickAndCrop answers with a 200 × 200
        // picture.
        shadowOf((AlertDialog) chooser.getDialog()).clickOnItem(0);
        shadowOf(getMainLooper()).idle();

        pickAndCrop(activity, 200, 200);

        // Spinner position 3 must be stored as categoryId 3, as position 1 is stored as 1 in the
        // next test.
        category.setSelection(3);
        ((EditText) activity.findViewById(R.id.commentEdit)).setText("Foto del evento");
        shadowOf(activity).clickMenuItem(R.id.action_post);
        // Posting asks for confirmation; the positive button sends the post, and the stored image
        // URL must be one of the server's file addresses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.board.posts.size() == 1);
        assertTrue(server.board.posts.get(0).imgUrl.startsWith("https://app.example/files/"));
        assertEquals(3, server.board.posts.get(0).categoryId);
    }

    @Test
    public void aNewPostGoesToItsCategoryOnceTheServerTookIt() {
        accounts();
        TablonAddNewTablonActivity activity = Robolectric.buildActivity(TablonAddNewTablonActivity.class).setup().get();
        Spinner category = (Spinner) activity.findViewById(R.id.spinnerCategory);
        waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 5);
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonTodos)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_post);
        // Posting with no category picked and no text must send nothing to the server.
        assertTrue(server.board.posts.isEmpty());

        category.setSelection(1);
        ((EditText) activity.findViewById(R.id.commentEdit)).setText("Buscamos equipo para el torneo");
        shadowOf(activity).clickMenuItem(R.id.action_post);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.board.posts.size() == 1);
        assertEquals(1, server.board.posts.get(0).categoryId);
        // After the server stores the post, a dialog titled "Tablón publicado!" must be showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Tablón publicado!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }
}
