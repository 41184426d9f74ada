/*
 * Runs a sign-up wizard that shows one fragment per step in container_body and steps back one at a
 * time on the back button. Details from the launching intent seed the shared form, which the step
 * fragments fill in through the public formData field. The current fragment, step and form are
 * written to the saved state and read back in onCreate. Activity and permission results are passed
 * on to whichever step fragment is showing.
 */
package com.tortanor.app.module.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.facebook.CallbackManager;
import com.tortanor.app.R;
import com.tortanor.app.base.AdActivity;

public class SignupActivity extends AdActivity {

    Toolbar toolbar;
    Fragment currentFragment;
    private SignupStep currentStep = SignupStep.NULL;

    public SignupForm formData = new SignupForm();

    /**
     * Order matters: the saved state stores steps by ordinal and onBackPressed subtracts one from
     * it, so each step must sit directly after the one before it.
     */
    public enum SignupStep {
        NULL, STEP_1, STEP_2, STEP_3, STEP_FINISH
    }

    /**
     * Shared by all step fragments through the public formData field, so later steps read what
     * earlier steps wrote. It is kept in the saved state, so a recreated wizard keeps them too.
     */
    public static class SignupForm implements java.io.Serializable {
        /**
         * Being transient, the callback manager is skipped by serialization, so after a restore
         * from saved state it is null until set again.
         */
        public transient CallbackManager callbackManager;
        public String facebookId = "";
        public String facebookName = "";
        public String facebookEmail = "";
        public String email = "";
        public String password = "";
        public String gender = "";
        public int age = 0;
        public String city = "";
        public String state = "";
        public String country = "";
        public String school = "";
        public String company = "";
        public String jobTitle = "";
        public String birthday = "";
        public String hobby = "";
        public String bio = "";
        public String photoUrl = "";
        public String website = "";
        public String language = "";
        public String religion = "";
        public String ethnicity = "";
        public String relationship = "";
        public String height = "";
        public String weight = "";
        public String occupation = "";
        public String username = "";
        public int sex = 0;
        public String birthYear = "";
        public String birthMonth = "";
        public String birthDay = "";
        public String photoPath = "";
        public String photo = "";
        public String sexualOrientation = "";
        public String lookFor = "";
        public String countryId = "";
        public String provinceId = "";
        public String steamId = "";
        public String originId = "";
        public String lolId = "";
        public String psnId = "";
        public String xboxId = "";
        public String blizzardId = "";
        public String nintendoId = "";
    }

    /**
     * Every call builds a new fragment, so returning to a step starts from a fresh fragment and
     * only formData carries earlier input. For NULL no case matches, and the previous fragment is
     * committed again.
     */
    public void showStep(SignupStep step){
        currentStep = step;
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (step){
            case STEP_1:
                currentFragment = new SignupFormFragment();
                break;
            case STEP_2:
                currentFragment = new SignupProfileFragment();
                break;
            case STEP_3:
                currentFragment = new SignupIdsFragment();
                break;
            case STEP_FINISH:
                currentFragment = new SignupFinishFragment();
                break;
        }
        fragmentManager.beginTransaction().replace(R.id.container_body, currentFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on to the step fragment shown now; the activity does nothing else with the
        // result.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // From STEP_1 the wizard closes; from a later step it goes to the step one ordinal lower,
        // e.g. STEP_FINISH (4) goes to STEP_3 (3) and STEP_2 (2) to STEP_1 (1).
        if(currentStep == SignupStep.STEP_1){
            finish();
        } else {
            showStep(SignupStep.values()[currentStep.ordinal() - 1]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The action bar gets an up arrow but is hidden straight away, so the home case in
        // onOptionsItemSelected only runs if the bar is shown again.
        getSupportActionBar().hide();

        //Recibimos los datos de Facebook
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so these fields can end up null instead
        // of their empty-string defaults.
        formData.facebookId = intent.getStringExtra("facebookId");
        formData.facebookName = intent.getStringExtra("facebookName");
        formData.facebookEmail = intent.getStringExtra("facebookEmail");

        //Si fui recuperado después de estar inactivo, recuperar los fragments en su estado anterior
        if(savedInstanceState != null){
            // This runs after the extras are copied, so on a restore the saved form replaces the
            // freshly read Facebook fields along with everything else.
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
            currentStep = SignupStep.values()[savedInstanceState.getInt("currentStep")];
            formData = (SignupForm) savedInstanceState.getSerializable("formData");
        } else {
            //Ir al formulario
            currentFragment = new SignupFormFragment();
            currentStep = SignupStep.STEP_1;
        }
        // Both branches end here, so the chosen fragment goes into container_body whether it is
        // new or restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, currentFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result =  true;
                break;
            default:
                result =  super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Like activity results, permission results go to the step fragment currently shown.
        currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment saves a reference that the fragment manager can resolve again on restore,
        // and it needs currentFragment to be attached to that manager.
        getSupportFragmentManager().putFragment(outState, "currentFragment", currentFragment);
        outState.putInt("currentStep", currentStep.ordinal());
        outState.putSerializable("formData", formData);
    }

}
