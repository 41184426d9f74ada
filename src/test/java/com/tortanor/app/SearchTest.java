/*
 * Exercises the people search screens inside MainActivity against accounts planted on the fake
 * server: a nearby list ordered by distance, an advanced search with a filter dialog, a settings
 * dialog and a radar. openPeople signs in a fixed account, opens drawer item 3 and selects a tab,
 * and leaves main and pager pointing at that screen for the other helpers. page and list reach a
 * tab's fragment view through the pager adapter. Results load asynchronously, so tests wait for
 * counts or visibility instead of asserting at once, and find and count walk a view tree to pick a
 * view by type when no id is used.
 */
package com.tortanor.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.tortanor.app.module.search.adapter.SearchPagerAdapter;
import com.tortanor.app.module.search.people.SearchPeopleFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

public class SearchTest extends AppTestCase {
    private MainActivity main;
    private ViewPager pager;

    /**
     * Plants an account with profile data placed kmNorth km north of a base point at 19.4, -99.1,
     * at 111.2 km per degree of latitude; kmNorth 2 gives a latitude of about 19.418.
     */
    private State.Account user(String name, String sex, double kmNorth, String country, String city) {
        State.Account a = server.addAccount(name, name + "@mail.example", "secreto1");
        a.fullname = name;
        a.data.put("sex", sex);
        a.data.put("year", "1995");
        a.data.put("countryId", country);
        a.data.put("cityId", city);
        a.latitude = 19.4 + kmNorth / 111.2;
        a.longitude = -99.1;
        return a;
    }

    private void openPeople(int tab) {
        // The signed-in account sits at the base point, 0 km, in country 1 and city 101.
        State.Account me = user("martina", "1", 0, "1", "101");
        saveSession(me);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectDrawerItem(3);
        // Switching the drawer item and the tab posts work, and idling 100 ms of looper time lets
        // the pager and its fragments attach before they are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        pager = (ViewPager) main.findViewById(R.id.pager);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View page(int position) {
        // getItem returns the tab's fragment, and its view exists only after openPeople has shown
        // it.
        return ((SearchPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private RecyclerView list(int position) {
        return (RecyclerView) page(position).findViewById(R.id.recycler_view);
    }

    private static String name(RecyclerView list, int position) {
        // Reads the row laid out at that child position, so only rows currently on screen can be
        // reached.
        return ((TextView) list.getChildAt(position).findViewById(R.id.profileFullname)).getText().toString();
    }

    /**
     * Depth-first search for the skip-th (0-based) view of type, counting a view before its
     * children. before holds how many matches are still to be passed: one less if the view itself
     * matches, and less again by every match in each child subtree that did not hold the target.
     * With two Spinners in separate children and skip 1, the first subtree returns null and brings
     * before to 0, so the second child returns its Spinner.
     */
    private static <T extends View> T find(View view, Class<T> type, int skip) {
        if (type.isInstance(view) && skip == 0) return type.cast(view);
        if (view instanceof ViewGroup) {
            int before = type.isInstance(view) ? skip - 1 : skip;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, before);
                if (found != null) return found;
                before -= count(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return null;
    }

    /**
     * Counts every view of type in the subtree, the view itself included.
     */
    private static int count(View view, Class<?> type) {
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), type);
        return n;
    }

    /** The phone's position fix, as the location manager gives it to the app. */
    private static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the network provider and giving it a last known location makes this the
        // position the app reads from the location manager.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    @Test
    public void theNearbyListIsMeasuredFromThePositionsTheAccountsSent() {
        // Location permission lets the app read the fixed positions.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each pair signs in as that account with a fix at the given latitude, launches
        // MainActivity and waits until the server stores it: lucas ends up about 50 km north
        // ((19.85 - 19.4) × 111.2) and ana about 5 km.
        for (String[] sent : new String[][] {{"lucas", "19.85"}, {"ana", "19.445"}}) {
            State.Account other = user(sent[0], "0", 0, "1", "101");
            saveSession(other);
            fix(Double.parseDouble(sent[1]), -99.1);
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> other.latitude == Double.parseDouble(sent[1]));
        }
        // The viewer's fix is then back at the base point, so ana, who sent the closer position,
        // must come first.
        fix(19.4, -99.1);
        openPeople(0);
        RecyclerView nearby = list(0);
        waitFor(() -> nearby.getAdapter().getItemCount() == 2 && nearby.getChildCount() == 2);
        assertEquals("ana", name(nearby, 0));
        assertEquals("lucas", name(nearby, 1));
    }

    @Test
    public void theNearbyTabListsByDistancePagesOnScrollAndOpensAProfile() {
        // Creates user25 down to user1, so creation order is the reverse of distance, yet the list
        // must start with user1 at 1 km.
        for (int i = 25; i >= 1; i--) user("user" + i, "0", i, "2", "201");
        openPeople(0);
        RecyclerView nearby = list(0);
        // The first page holds 20 of the 25 accounts.
        waitFor(() -> nearby.getAdapter().getItemCount() == 20);
        assertEquals("user1", name(nearby, 0));
        assertEquals("user2", name(nearby, 1));

        long now = SystemClock.uptimeMillis();
        View first = nearby.getChildAt(0);
        int x = first.getLeft() + first.getWidth() / 2, y = first.getTop() + first.getHeight() / 2;
        // A down and an up 50 ms later at the centre of the first row count as a tap that must
        // start ProfileActivity.
        nearby.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        nearby.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Scrolling far past the end loads the next page, bringing the count to all 25.
        nearby.scrollBy(0, 100000);
        waitFor(() -> nearby.getAdapter().getItemCount() == 25);
    }

    @Test
    public void theAdvancedSearchShowsOnlyMatchesAndItsQueryDrivesTheTextSearch() {
        // Each candidate differs from lucas in one field: pedro by city, ana by sex, tomas by
        // birth year, so only lucas should survive the filters below.
        user("lucas", "0", 2, "1", "102");
        user("pedro", "0", 3, "1", "101");
        user("ana", "1", 4, "1", "102");
        user("tomas", "0", 5, "1", "102").data.put("year", "2010");
        openPeople(1);
        RecyclerView people = list(1);
        waitFor(() -> people.getAdapter().getItemCount() == 4);

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.options_menu_search, 0);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tablon_search_dialog_fragment")).getDialog();
        ((CheckBox) dialog.findViewById(R.id.chkMale)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.chkCountryEnable)).setChecked(true);
        Spinner provinces = (Spinner) dialog.findViewById(R.id.spProvince);
        // The province spinner fills with four entries, and a further second of real time passes
        // before entry 1 is selected.
        waitFor(() -> provinces.getCount() == 4);
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        provinces.setSelection(1);
        View ages = dialog.findViewById(R.id.rangeSeekbarAge);
        long now = SystemClock.uptimeMillis();
        // Dragging the age range's left thumb from the left edge to one eighth of the width must
        // raise the minimum age above 20.
        ages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5, 0));
        ages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, ages.getWidth() / 8f, 5, 0));
        assertTrue(Integer.parseInt(((TextView) dialog.findViewById(R.id.textAgeMin)).getText().toString()) > 20);
        ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> people.getAdapter().getItemCount() == 1);
        assertEquals("lucas", name(people, 0));

        // Reopening the dialog and searching the text "nadie" matches no one, so the empty-state
        // message turns visible and the list empties.
        toolbar.getMenu().performIdentifierAction(R.id.options_menu_search, 0);
        shadowOf(getMainLooper()).idle();
        dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tablon_search_dialog_fragment")).getDialog();
        ((CheckBox) dialog.findViewById(R.id.chkQueryEnable)).setChecked(true);
        ((TextView) dialog.findViewById(R.id.etxtQuery)).setText("nadie");
        ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> page(1).findViewById(R.id.message).getVisibility() == View.VISIBLE);
        assertEquals(0, people.getAdapter().getItemCount());

        // This account differs in country and sex from the earlier filters, yet the refresh must
        // list it, so the text query alone decides this search.
        user("nadie", "1", 6, "3", "301");
        ((SearchPeopleFragment) ((SearchPagerAdapter) pager.getAdapter()).getItem(1)).onRefresh();
        waitFor(() -> people.getAdapter().getItemCount() == 1);
        assertEquals("nadie", name(people, 0));
    }

    @Test
    public void theSearchSettingsReloadTheList() {
        user("lucas", "0", 2, "1", "102");
        user("ana", "1", 4, "1", "102");
        openPeople(1);
        RecyclerView people = list(1);
        waitFor(() -> people.getAdapter().getItemCount() == 2);

        page(1).findViewById(R.id.headerSettings).performClick();
        shadowOf(getMainLooper()).idle();
        // The settings dialog lives in the framework fragment manager, not the support one.
        AlertDialog dialog = (AlertDialog) ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("alert_dialog_search_settings")).getDialog();
        // The dialog's first Spinner is picked by type, and choosing entry 2 must leave only ana.
        find(dialog.getWindow().getDecorView(), Spinner.class, 0).setSelection(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> people.getAdapter().getItemCount() == 1);
        assertEquals("ana", name(people, 0));
    }

    @Test
    public void theRadarShowsItsPointsAtTheChosenDistance() {
        openPeople(2);
        View radar = page(2).findViewById(R.id.radar);
        CrystalSeekbar seekBar = (CrystalSeekbar) page(2).findViewById(R.id.radarSeekBar);
        TextView distance = (TextView) page(2).findViewById(R.id.distanceTV);
        // The radar tab starts at 1.0km.
        assertEquals("1.0km", distance.getText().toString());

        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // A spread held over further moves keeps the value it gave.
        for (int spread : new int[]{100, 650, 650}) {
            // In each move event the first finger stays at 0, 0 and the second sits spread pixels
            // to its right, and the seek bar must end at 2.
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[1].x = spread;
            radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals(2, seekBar.getProgress());

        // Setting the seek bar to 100 must show 30.0km, and a touch at the radar centre must then
        // show a snackbar that names TEST POINT A but not TEST POINT D.
        seekBar.setMinStartValue(100).apply();
        assertEquals("30.0km", distance.getText().toString());
        float cx = radar.getWidth() / 2f, cy = radar.getHeight() / 2f;
        radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        shadowOf(getMainLooper()).idle();
        TextView snackbar = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().contains("TEST POINT A"));
        assertFalse(snackbar.getText().toString().contains("TEST POINT D"));
    }
}
