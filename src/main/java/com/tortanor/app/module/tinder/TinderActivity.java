/*
 * Hosts one fragment in container_body under a toolbar that shows an up arrow, and shows a banner
 * ad when the app's ad flag is on. On first creation it makes a new TinderFragment; after
 * recreation it takes back the fragment saved under "currentFragment" by onSaveInstanceState. Back
 * and the toolbar's up button both close the task's activities and start MainActivity, and
 * activity results are handed on to the current fragment.
 */
package com.tortanor.app.module.tinder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tortanor.app.MainActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;

public class TinderActivity extends AdActivity{

    //======================ATTRIBUTES==============================//

    FragmentManager fragmentManager;
    Toolbar toolbar;
    Boolean restored = false;
    /**
     * Set on every onCreate path and used by onActivityResult and onSaveInstanceState, which both
     * expect it to be non-null.
     */
    Fragment currentFragment;

    //======================CUSTOM METHODS==========================//

    public void returnToMain(){
        // Finishes this activity and those below it in the task with the same affinity, then
        // starts MainActivity, so leaving this screen never returns to an older stack.
        ActivityCompat.finishAffinity(this);
        Intent sendIntent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(sendIntent);
    }

    //======================INHERITED METHODS=======================//

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is passed to the current fragment after the default handling, whatever its
        // request code.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen; it always goes through returnToMain.
        returnToMain();
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tinder_activity);

        fragmentManager = getSupportFragmentManager();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // check for restored instance
        if (savedInstanceState != null) {
            // restore old fragment from bundle
            currentFragment = fragmentManager.getFragment(savedInstanceState, "currentFragment");
            // we have restored
            restored = savedInstanceState.getBoolean("restore");
        } else {
            currentFragment = new TinderFragment();
            restored = false;
        }
        // Used on both paths, so after recreation the restored fragment is put back into
        // container_body.
        fragmentManager.beginTransaction().replace(R.id.container_body, currentFragment).commit();

        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.container_admob);
        // Only a flag value of 1 shows the ad container and loads a banner; the two listed devices
        // receive test ads.
        if (App.getInstance().getShowAds() == 1){
            adViewContainer.setVisibility(View.VISIBLE);
            AdView adView = (AdView) this.findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().addTestDevice("097E2DDA9E282B297CC54812806152D2")
                    .addTestDevice("8F6C44103B57A7072BB26020A17A6CC0").build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back button.
                returnToMain();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // add custom parameter to see this is old instance
        outState.putBoolean("restore", true);

        // save the current fragment so it can be restored
        fragmentManager.putFragment(outState, "currentFragment", currentFragment);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
