/*
 * Builds the main screen by wiring the navigation drawer to the toolbar, loading or hiding the ad
 * banner by the account's ad setting, showing the own profile on a fresh start and reporting the
 * phone's position to the server. selectSection swaps the fragment in container_body; for the
 * settings item it starts SettingsActivity instead. The own profile asks for permissions and for a
 * photo source through this Activity, so those callbacks go to the current fragment when it is a
 * ProfileFragment.
 */
package com.tortanor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;
import com.tortanor.app.core.customviews.NavigationDrawerContainer;
import com.tortanor.app.dialogs.CoverChooserDialog;
import com.tortanor.app.module.communication.CommunicationFragment;
import com.tortanor.app.module.feed.photo.PhotoFeedFragment;
import com.tortanor.app.module.profile.ProfileFragment;
import com.tortanor.app.module.search.SearchPeopleFragment;
import com.tortanor.app.module.tablon.TablonFragment;
import com.tortanor.app.module.tinder.TinderFragment;
import com.tortanor.app.request.LocationService;

import org.json.JSONObject;

/**
 * The main screen: a toolbar, the navigation drawer and the section chosen in it, shown in
 * container_body.
 */
public class MainActivity extends AdActivity implements CoverChooserDialog.OnImageSourceListener {
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationDrawerContainer drawerContainer;
    AdView adView;
    /** The drawer items' titles, which sections 1 to 6 show in the toolbar (the profile sets its own). */
    private static final int[] TITLES = {0, R.string.label_menu_news_feed, R.string.label_menu_discover, R.string.label_menu_people,
            R.string.label_menu_meet_and_play, R.string.label_menu_communication, R.string.label_menu_promotions};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerContainer = (NavigationDrawerContainer) findViewById(R.id.nav_container);
        drawerContainer.setup(this, toolbar, drawerLayout, R.menu.main_menu);
        adView = (AdView) findViewById(R.id.adView);
        // Only a value of 1 loads a banner; any other value hides it. The two listed devices are
        // registered as test devices, so they receive test ads.
        if (App.getInstance().getShowAds() == 1) {
            adView.loadAd(new AdRequest.Builder().addTestDevice("097E2DDA9E282B297CC54812806152D2")
                    .addTestDevice("8F6C44103B57A7072BB26020A17A6CC0").build());
        } else {
            hideAds();
        }
        // Skipped after recreation, because the fragment manager then restores the section that
        // was showing.
        if (savedInstanceState == null) {
            selectSection(0);
        }
        // Runs on every creation, including after a configuration change.
        sendLocation();
    }

    /** Sends the phone's position, when it has one, for the nearby lists and the distances. */
    private void sendLocation() {
        LocationService location = new LocationService(this);
        // A position of exactly 0,0 is treated as no position, so nothing is sent.
        if (location.getLatitude() == 0 && location.getLongitude() == 0) return;
        // Both the reply and any error are ignored; the request is sent and not followed up.
        App.getInstance().post("https://app.example/api/v1412/method/account.setGeoLocation.inc.php",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, "lat", Double.toString(location.getLatitude()), "lng", Double.toString(location.getLongitude()));
    }

    /** Hides the banner once the account no longer sees ads. */
    public void hideAds() {
        adView.setVisibility(View.GONE);
    }

    /** The section shown now. */
    public android.support.v4.app.Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    public void selectDrawerItem(int position) {
        // A second entry point with the same effect as selectSection.
        selectSection(position);
    }

    /** Shows section 0 (own profile) to 7 (settings) of the drawer menu. */
    public void selectSection(int position) {
        // Stays null for settings and for unknown positions, so the section on screen is kept.
        android.support.v4.app.Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ProfileFragment();
                break;
            case 1:
                fragment = new PhotoFeedFragment();
                break;
            case 2:
                fragment = new TinderFragment();
                break;
            case 3:
                fragment = new SearchPeopleFragment();
                break;
            case 4:
                fragment = new TablonFragment();
                break;
            case 5:
                fragment = new CommunicationFragment();
                break;
            case 6:
                fragment = new UpgradesFragment();
                break;
            case 7:
                // Settings open as a separate screen on top, and neither the title nor the
                // fragment changes.
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
        if (fragment != null) {
            // Example: position 3 sets the title from TITLES[3] and shows SearchPeopleFragment,
            // while position 0 leaves the title to the profile. Positions above 7 reach the
            // default case, so TITLES is never read out of range.
            if (position > 0) setTitle(TITLES[position]);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
        }
    }

    /** The own profile (section 0) asks for the storage permission through this Activity. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other sections get nothing here, so only a profile that is still showing receives the
        // result.
        if (getCurrentFragment() instanceof ProfileFragment) {
            getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Both photo-source choices go to the section on screen, cast to ProfileFragment.
     */
    @Override
    public void onChooseFromGallery() {
        ((ProfileFragment) getCurrentFragment()).choosePhotoAction();
    }

    @Override
    public void onTakePhoto() {
        ((ProfileFragment) getCurrentFragment()).takePhotoAction();
    }
}
