/*
 * Covers the gallery, the photo feed, and posting photos and videos against the test server, with
 * native graphics so picked and cropped bitmaps are real. The posting tests reach AddPhotoActivity
 * through choosePhoto or pickVideo, answer the prompt shown on posting, and check what reached the
 * server and whether the screen finished. Videos is a content provider that answers every query
 * with one row holding its static path, so a test sets that field to choose which file a picked
 * video names. tap sends a touch down and up to a row's parent list.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import server.State;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest extends AppTestCase {

    /**
     * Creates one account, assigns it to the inherited me field and stores its session; unlike
     * accounts(), it creates no second account.
     */
    private void signedIn() {
        me = server.addAccount("martina", "martina@mail.example", "secreto1");
        saveSession(me);
    }

    /**
     * Touches the centre of the view in its parent's coordinates. For example, left 0 and width
     * 100 with top 200 and height 100 give the point (50, 250). The parent must be a RecyclerView.
     * The up comes 50 ms after the down, and the idle lets the resulting click run.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        int[] at = {view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2};
        RecyclerView list = (RecyclerView) view.getParent();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theGalleryPagesByTwentyAndOpensAPhoto() throws Exception {
        signedIn();
        long newest = 0;
        // Twenty-five photos are added, and newest keeps the id returned for the last one. The
        // first page shows 20 of them.
        for (int i = 1; i <= 25; i++) newest = server.addPhoto(me, 0, "https://app.example/files/" + i + ".jpg");
        Intent intent = new Intent(app(), GalleryActivity.class).putExtra("profileId", me.id);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 20);

        NestedScrollView scroll = (NestedScrollView) gallery.findViewById(R.id.nestedScrollView);
        // The idle lets the grid lay out. Scrolling to the child's height minus the viewport's
        // height reaches the bottom, which loads the second page and brings the count to 25.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor(() -> grid.getAdapter().getItemCount() == 25);

        // The first cell is expected to be the newest photo, so the gallery lists the newest
        // first.
        tap(grid.getChildAt(0));
        Intent open = shadowOf(gallery).getNextStartedActivity();
        ViewImageActivity photo = Robolectric.buildActivity(ViewImageActivity.class, open).setup().get();
        assertEquals(newest, open.getLongExtra("itemId", 0));
        waitFor(() -> ((TextView) photo.findViewById(R.id.comment)).getText() != null);
    }

    @Test
    public void theFeedShowsEveryonesPhotosAndTheFriendsTabOnlyFriends() {
        signedIn();
        State.Account lucas = server.addAccount("lucas", "lucas@mail.example", "secreto2");
        State.Account ana = server.addAccount("ana", "ana@mail.example", "secreto3");
        // Only one of the other two accounts is a friend, so the community tab shows both photos
        // and the friends tab shows one.
        me.friends.add(lucas.id);
        long friendsPhoto = server.addPhoto(lucas, 0, "https://app.example/files/l.jpg");
        server.addPhoto(ana, 0, "https://app.example/files/a.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectDrawerItem(1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.pager);
        RecyclerView community = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView);
        RecyclerView friends = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recyclerView);
        waitFor(() -> community.getAdapter().getItemCount() == 2 && friends.getAdapter().getItemCount() == 1);

        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, pager.getCurrentItem());
        tap(friends.getChildAt(0));
        assertEquals(friendsPhoto, shadowOf(main).getNextStartedActivity().getLongExtra("itemId", 0));
    }

    /**
     * Storage permission is granted before the screen is built. The tagged chooser dialog is
     * opened and its first option is taken, and then pickAndCrop supplies a 300 by 300 image. The
     * returned screen is ready to post.
     */
    private AddPhotoActivity choosePhoto() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddPhotoActivity activity = Robolectric.buildActivity(AddPhotoActivity.class).setup().get();
        activity.findViewById(R.id.choicePostImg).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog_image_choose");
        shadowOf((AlertDialog) chooser.getDialog()).clickOnItem(0);
        shadowOf(getMainLooper()).idle();

        pickAndCrop(activity, 300, 300);
        return activity;
    }

    @Test
    public void postsAPhotoOnce() throws Exception {
        signedIn();
        AddPhotoActivity activity = choosePhoto();
        shadowOf(activity).clickMenuItem(R.id.action_post);
        // Pressing the prompt's negative button is expected to post the photo and finish with
        // RESULT_OK. server.swipePhoto stays 0 after this post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, me.photos.size());
        assertEquals(0, server.swipePhoto(me));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The media store as the video picker's answer names it: one row with the file's path. */
    public static class Videos extends android.content.ContentProvider {
        /**
         * Static so the provider instance that Robolectric creates reads what the test set. Every
         * query returns whatever the field holds at query time.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * The uri, projection, selection and order are ignored, and the result is always a single
         * DATA column with one row.
         */
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void postsAVideoOnce() throws Exception {
        signedIn();
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddPhotoActivity activity = Robolectric.buildActivity(AddPhotoActivity.class).setup().get();
        // Writes a small file as the clip and registers Videos under the videos.test authority.
        // The retriever is given a 2000 ms duration, a size of 64 by 64 and one frame at 1,000,000
        // microseconds, which is one second.
        File video = new File(activity.getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), "a short clip".getBytes());
        Videos.path = video.getAbsolutePath();
        Robolectric.setupContentProvider(Videos.class, "videos.test");
        ShadowMediaMetadataRetriever.addMetadata(Videos.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(Videos.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(Videos.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addFrame(Videos.path, 1000000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

        // A pick no media store can name, and a video with no frame to show, are turned down.
        pickVideo(activity, "content://nobody.test/1");
        Videos.path = new File(activity.getCacheDir(), "still.mp4").getAbsolutePath();
        pickVideo(activity, "content://videos.test/1");
        assertEquals(activity.getString(R.string.error_action), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Videos.path = video.getAbsolutePath();
        pickVideo(activity, "content://videos.test/1");

        shadowOf(activity).clickMenuItem(R.id.action_post);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, me.photos.size());
        // The upload must appear in server.files under a name ending in .mp4, with the file's
        // exact bytes.
        assertTrue(server.files.entrySet().stream().anyMatch(f -> f.getKey().endsWith(".mp4") && new String(f.getValue()).equals("a short clip")));

        Intent intent = new Intent(app(), GalleryActivity.class).putExtra("profileId", me.id);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() == 1);
        tap(grid.getChildAt(0));
        ViewImageActivity item = Robolectric.buildActivity(ViewImageActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        // The image gains a click listener once the item has loaded. Clicking it is expected to
        // start a player whose videoUrl ends in .mp4.
        waitFor(() -> item.findViewById(R.id.image).hasOnClickListeners());
        item.findViewById(R.id.image).performClick();
        assertTrue(shadowOf(item).getNextStartedActivity().getStringExtra("videoUrl").endsWith(".mp4"));
    }

    @Test
    public void aRefusedUploadPostsNothing() throws Exception {
        signedIn();
        AddPhotoActivity activity = choosePhoto();
        // The tokens are cleared after the photo is chosen, so the upload is refused. The 50
        // rounds of a 20 ms idle plus a 20 ms sleep give the reply about two seconds, after which
        // the screen must still be open and no photo stored.
        me.tokens.clear();
        shadowOf(activity).clickMenuItem(R.id.action_post);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(!activity.isFinishing());
        assertEquals(0, me.photos.size());
    }

    @Test
    public void aPromptClosedWithoutAnswerPostsNothing() throws Exception {
        signedIn();
        AddPhotoActivity activity = choosePhoto();
        shadowOf(activity).clickMenuItem(R.id.action_post);
        // Cancelling the prompt instead of pressing a button must post nothing, leave the screen
        // open and leave no dialog showing.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestDialog() == null || !ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(0, me.photos.size());
    }

    @Test
    public void aLongPressMarksTheSwipePhoto() throws Exception {
        signedIn();
        long first = server.addPhoto(me, 0, "https://app.example/files/1.jpg");
        long second = server.addPhoto(me, 0, "https://app.example/files/2.jpg");
        Intent intent = new Intent(app(), GalleryActivity.class).putExtra("profileId", me.id);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() == 2);
        // Because the gallery lists the newest first, child 1 is the first photo added.
        // Long-pressing it and confirming is expected to make that photo the swipe photo on the
        // server.
        grid.getChildAt(1).findViewById(R.id.thumbnail).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.swipePhoto(me) == first);
        assertTrue(second != first);
    }
}
