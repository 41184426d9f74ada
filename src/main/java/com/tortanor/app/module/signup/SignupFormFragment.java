/*
 * Builds the first signup step: a form for username, e-mail and password (each entered twice
 * except the name) and sex, plus an optional Facebook login that prefills the form. Values and the
 * Facebook identity are kept in signupActivity.formData, which the hosting activity owns, so they
 * outlive this view and are read again in onCreateView. The username and e-mail fields validate
 * locally as the user types and, when valid and online, post the value to the server, which can
 * flag the field as taken. On Next all checks run again, and the values are copied into formData
 * before the activity moves to step 2. After a Facebook login the profile is fetched, the SDK
 * session is logged out, and signInWithFacebook either opens MainActivity or reveals the form for
 * a Facebook-linked signup.
 */
package com.tortanor.app.module.signup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.tortanor.app.MainActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.ProfileHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by SignupActivity, since onCreateView casts getActivity() to it and reads and
 * writes its formData throughout.
 */
public class SignupFormFragment extends BaseFragment implements AdConfig {

    /**
     * Reassigned on each onCreateView; state that must outlive the view is kept in its formData
     * rather than in this fragment's fields.
     */
    SignupActivity signupActivity;

    /**
     * Visible only while formData.facebookId is non-empty; hidden again when the user picks
     * regular signup.
     */
    LinearLayout actionContainer;
    EditText usernameEdit;
    EditText emailEdit;
    EditText emailConfirmEdit;
    EditText passwordEdit;
    EditText passwordConfirmEdit;
    TextView facebookLabel;
    TextView regularSignupView;
    LoginButton facebookLoginButton;

    /**
     * Created in onCreate and replaced by showLoading whenever it isn't showing, so hideLoading
     * always acts on the latest instance.
     */
    ProgressDialog progressDialog;
    /**
     * True while a Facebook lookup or sign-in is in flight, so a view rebuilt mid-request shows
     * the dialog again in onCreateView.
     */
    boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A fresh CallbackManager is stored in formData on each view creation, and
        // onActivityResult forwards to that same instance, so the result reaches the button
        // registered below.
        signupActivity = (SignupActivity)getActivity();
        signupActivity.formData.callbackManager = CallbackManager.Factory.create();
        View rootView = inflater.inflate(R.layout.signup1_fragment, container, false);

        // onDestroyView hides the dialog but leaves loading set, so it is restored here until the
        // pending request clears the flag.
        if(loading){
            showLoading();
        }

        facebookLoginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        facebookLoginButton.setReadPermissions("user_friends, email");

        // The Facebook button follows enableRateDialog; when it is false only regular signup is
        // offered.
        if(!enableRateDialog){
            facebookLoginButton.setVisibility(View.GONE);
        }

        actionContainer = (LinearLayout)rootView.findViewById(R.id.actionContainer);

        usernameEdit = (EditText)rootView.findViewById(R.id.etxtUsername);
        emailEdit = (EditText)rootView.findViewById(R.id.etxtEmail);
        emailConfirmEdit = (EditText)rootView.findViewById(R.id.etxtReEmail);
        passwordEdit = (EditText)rootView.findViewById(R.id.etxtPassword);
        passwordConfirmEdit = (EditText)rootView.findViewById(R.id.etxtRePassword);
        facebookLabel = (TextView)rootView.findViewById(R.id.labelAuthorizationViaFacebook);
        regularSignupView = (TextView)rootView.findViewById(R.id.regularSignup);

        regularSignupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty strings rather than null mark the absence of a Facebook identity, which
                // the visibility check below and the finally block in onCompleted treat as not
                // linked.
                signupActivity.formData.facebookId = "";
                signupActivity.formData.facebookName = "";
                signupActivity.formData.facebookEmail = "";
                facebookLoginButton.setVisibility(View.VISIBLE);
                actionContainer.setVisibility(View.GONE);
            }
        });

        // With a Facebook id already in formData, for example after the view is rebuilt, the login
        // button stays hidden and actionContainer shown; otherwise only the login button is
        // offered.
        if(signupActivity.formData.facebookId != null && !signupActivity.formData.facebookId.equals("")){
            facebookLoginButton.setVisibility(View.GONE);
            actionContainer.setVisibility(View.VISIBLE);
        }else{
            actionContainer.setVisibility(View.GONE);
        }

        // Normalised so later equals calls can't hit null; if the Graph callback fails before
        // setting the id, its finally block compares against this empty value and stops loading.
        if(signupActivity.formData.facebookId == null){
            signupActivity.formData.facebookId = "";
        }

        // Both fields get the same address, so validateEmail's confirmation check passes for the
        // Facebook e-mail.
        if(signupActivity.formData.facebookEmail != null && !signupActivity.formData.facebookEmail.equals("")){
            emailEdit.setText(signupActivity.formData.facebookEmail);
            emailConfirmEdit.setText(signupActivity.formData.facebookEmail);
        }

        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Offline edits skip even the local validation, so no error is set while typing
                // without a connection.
                if ( ! App.getInstance().isConnected() ) {
                    return;
                }

                // validateUsername clears any earlier error first, so a previous taken error
                // disappears on each edit; only a locally valid name is sent to the server.
                if ( ! validateUsername(usernameEdit) ){
                    return;
                }

                // Asks the server whether the username is already taken
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/v1412/method/app.checkUsername.inc.php", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // An error value of true marks the name as taken; false leaves the
                            // field with the error already cleared by validateUsername.
                            if ( ! response.getBoolean("error") ) {
                                return;

                            }
                            usernameEdit.setError(getString(R.string.error_login_taken));

                        } catch (JSONException e) {
                            // A response without a boolean error key is only logged, and the field
                            // stays without an error.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    // A failed request leaves the field without a taken error; Next still applies
                    // the local rules.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when it builds the body, so the text sent is the
                        // field's content at that moment, not necessarily the text that triggered
                        // this check.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username", usernameEdit.getText().toString());
                        return params;
                    }
                };
                // Every edit that leaves a valid name queues its own request, and any response
                // reporting error true sets the taken error on the field.
                App.getInstance().prepareRequest(request);
                App.getInstance().addToRequestQueue(request);
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if ( ! App.getInstance().isConnected() ) {
                    return;
                }

                // Both e-mail watchers validate the main field against the confirmation, so the
                // server is only asked once the two match and the address passes the local rules.
                if ( ! validateEmail(emailEdit, emailConfirmEdit) ){
                    return;
                }

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/v1412/method/app.checkEmail.inc.php", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            if ( ! response.getBoolean("error") ) {
                                return;
                            }
                            // The taken error sits on emailEdit, which btnNext checks through
                            // getError before allowing the next step.
                            emailEdit.setError(getString(R.string.error_email_taken));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", emailEdit.getText().toString());
                        return params;
                    }
                };
                App.getInstance().prepareRequest(request);
                App.getInstance().addToRequestQueue(request);
            }
        });

        // Editing the confirmation revalidates the pair; once it matches, the main address is
        // checked on the server exactly as in the watcher above.
        emailConfirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if ( ! App.getInstance().isConnected() ) {
                    return;
                }

                if ( ! validateEmail(emailEdit, emailConfirmEdit) ){
                    return;
                }

                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/v1412/method/app.checkEmail.inc.php", null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            if ( ! response.getBoolean("error") ) {
                                return;
                            }
                            // Errors from this check also go on emailEdit, never on the
                            // confirmation field.
                            emailEdit.setError(getString(R.string.error_email_taken));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("email", emailEdit.getText().toString());
                        return params;
                    }
                };
                App.getInstance().prepareRequest(request);
                App.getInstance().addToRequestQueue(request);
            }
        });

        facebookLoginButton.registerCallback(signupActivity.formData.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Offline, the login result is dropped before loading is set, so no dialog
                // appears.
                if ( ! App.getInstance().isConnected() ) {
                    return;
                }

                // Set before the asynchronous Graph call so a view rebuilt while it runs shows the
                // dialog again.
                loading = true;
                showLoading();

                // Reads the profile with the token this login just produced; the fields to return
                // are set below before executeAsync.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            try {
                                // getString throws when id or name is missing, skipping the rest
                                // of the try; only email is checked with has, so a profile without
                                // it still yields a Facebook identity.
                                signupActivity.formData.facebookId = object.getString("id");
                                signupActivity.formData.facebookName = object.getString("name");
                                if(object.has("email")){
                                    signupActivity.formData.facebookEmail = object.getString("email");
                                    emailEdit.setText(signupActivity.formData.facebookEmail);
                                    emailConfirmEdit.setText(signupActivity.formData.facebookEmail);
                                }
                            } catch (Throwable exception) {
                                Log.e("Profile", "Could not parse malformed JSON: \"" + object.toString() + "\"");
                            }
                            finally {

                                // The Facebook session is only needed to read the profile
                                if(AccessToken.getCurrentAccessToken() != null){
                                    LoginManager.getInstance().logOut();
                                }

                                // Offline or with no id read, the form is left for manual entry
                                // and loading ends; otherwise signInWithFacebook keeps the dialog
                                // up until its own response clears loading. Example: a profile
                                // with id and name but no email still goes on to sign-in, with
                                // both e-mail fields left as typed.
                                if(!App.getInstance().isConnected()) {
                                    loading = false;
                                    hideLoading();
                                }else if(signupActivity.formData.facebookId.equals("")){
                                    loading = false;
                                    hideLoading();
                                }else{
                                    signInWithFacebook();
                                }
                            }
                        }
                    });

                Bundle parameters = new Bundle();
                // The callback reads id, name and email, so those must be among the requested
                // fields for has and getString to find them.
                parameters.putString("fields", "id,name,link,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancel and error leave the form unchanged; loading is only set after a successful
            // login, so nothing needs resetting here.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });



        Button btnNext = (Button)rootView.findViewById(R.id.btnNext);
        final RadioButton maleButton = (RadioButton)rootView.findViewById(R.id.rbtnMale);
        final RadioButton femaleButton = (RadioButton)rootView.findViewById(R.id.rbtnFemale);

        // Clicking one radio button unchecks the other, so at most one of the two is checked.
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(maleButton.isChecked()){
                    femaleButton.setChecked(false);
                }
            }
        });

        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(femaleButton.isChecked()){
                    maleButton.setChecked(false);
                }
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog covers the synchronous checks below, and every branch hides it again.
                showLoading();
                loading = true;

                // A name or e-mail the server reported as taken keeps its error until it is edited.
                if (usernameEdit.getError() != null || emailEdit.getError() != null || ! validateUsername(usernameEdit)
                        || ! validatePassword(passwordEdit, passwordConfirmEdit) || ! validateEmail(emailEdit, emailConfirmEdit)){
                    // Because || short-circuits, a field already carrying an error is not
                    // revalidated and keeps its message. Example: with emailEdit flagged as taken,
                    // none of the three validators run, and username and password errors are not
                    // refreshed.
                    loading = false;
                    hideLoading();
                    Toast.makeText(getActivity(), "Comprueba los datos." , Toast.LENGTH_LONG).show();
                }else if ( ! App.getInstance().isConnected() ) {
                    hideLoading();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
                }else{

                    // Username, e-mail and password are stored trimmed, while validatePassword and
                    // validateEmail check the untrimmed text and validateUsername the trimmed
                    // name.
                    signupActivity.formData.username = usernameEdit.getText().toString().trim();
                    signupActivity.formData.email = emailEdit.getText().toString().trim();
                    signupActivity.formData.password = passwordEdit.getText().toString().trim();
                    // 0 when male is checked, 1 otherwise, which includes the case where neither
                    // button is checked.
                    signupActivity.formData.sex = maleButton.isChecked() ? 0 : 1;
                    // getLanguage gives the device language code, for example es for a Spanish
                    // locale.
                    signupActivity.formData.language = Locale.getDefault().getLanguage();

                    // formData is filled before showStep, so the next step sees the complete
                    // values.
                    signupActivity.showStep(SignupActivity.SignupStep.STEP_2);
                    loading = false;
                    hideLoading();
                }
            }
        });

        return rootView;
    }

    /**
     * Only builds the dialog without showing it; showLoading may later replace it with a new
     * instance from ProgressDialog.show.
     */
    protected void initProgressDialog() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        // Not cancelable, so the back button can't dismiss it while loading is true.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers login results through this manager; without the forwarding,
        // the button's onSuccess, onCancel and onError would not run.
        signupActivity.formData.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Clears any existing Facebook session, matching the logout in onCompleted, so the button
        // starts a new login instead of showing a logged-in state.
        if(AccessToken.getCurrentAccessToken() != null){
            LoginManager.getInstance().logOut();
        }

        initProgressDialog();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Dismisses the dialog so it doesn't outlive the view; loading keeps its value so
        // onCreateView can show it again.
        hideLoading();
    }

    /**
     * Trims, clears any earlier error, then reports only the first failing rule: empty, under 5
     * characters, or rejected by ProfileHelper.isUsernameValid. Example: "  abc " trims to "abc",
     * length 3, and fails with the minimum-length message.
     */
    public boolean validateUsername(EditText editText){
        String value = editText.getText().toString().trim();
        boolean valid = true;
        editText.setError(null);
        if(value.length() == 0){
            editText.setError("Los campos obligatorios están vacíos");
            valid = false;
        }else if(value.length() < 5){
            editText.setError("Mínimo 5 caracteres");
            valid = false;
        }else if(! new ProfileHelper().isUsernameValid(value)){
            editText.setError("Formato incorrecto");
            valid = false;
        }
        return valid;
    }

    /**
     * Same order of rules on the untrimmed text: empty, under 6 characters, ProfileHelper format,
     * then equality with the confirmation field. The error is only ever set on the first field, so
     * a mismatch shows there and the confirmation field keeps no error of its own.
     */
    public boolean validatePassword(EditText editText, EditText confirmedEditText){
        String value = editText.getText().toString();
        boolean valid = true;
        editText.setError(null);
        if(value.length() == 0){
            editText.setError("Los campos obligatorios están vacíos");
            valid = false;
        }else if(value.length() < 6){
            editText.setError("Mínimo 6 caracteres");
            valid = false;
        }else if(! new ProfileHelper().isPasswordValid(value)){
            editText.setError("Formato incorrecto");
            valid = false;
        }else if(!editText.getText().toString().equals(confirmedEditText.getText().toString())){
            editText.setError("Las contraseñas no coinciden");
            valid = false;
        }
        return valid;
    }

    public boolean validateEmail(EditText editText, EditText confirmedEditText){
        String value = editText.getText().toString();
        boolean valid = true;
        editText.setError(null);
        if(value.length() == 0){
            editText.setError("Los campos obligatorios están vacíos");
            valid = false;
        }else if(value.length() < 6){
            editText.setError("Mínimo 6 caracteres");
            valid = false;
        }else if(! new ProfileHelper().isEmailValid(value)){
            editText.setError("Formato incorrecto");
            valid = false;
        }else if(!editText.getText().toString().equals(confirmedEditText.getText().toString())){
            editText.setError("El email no coincide");
            valid = false;
        }
        return valid;
    }

    /**
     * Called from the Graph callback once facebookId is non-empty; every response branch and the
     * error listener end the loading state.
     */
    public void signInWithFacebook() {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.example/api/v1412/method/account.signInByFacebook.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // When authorize returns false, the form is switched to its Facebook-linked layout
                // and prefilled, so the user completes signup by hand.
                if (!App.getInstance().authorize(response)) {

                    if(signupActivity.formData.facebookId != ""){
                        facebookLoginButton.setVisibility(View.GONE);
                        actionContainer.setVisibility(View.VISIBLE);
                        if(signupActivity.formData.facebookEmail != null && !signupActivity.formData.facebookEmail.equals("")){
                            emailEdit.setText(signupActivity.formData.facebookEmail);
                            emailConfirmEdit.setText(signupActivity.formData.facebookEmail);
                        }
                    }
                }
                else if (App.getInstance().getState() == 0) {

                    App.getInstance().saveData();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the signup screens from the back stack, so
                    // back from MainActivity doesn't return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SignupFormFragment.this.startActivity(intent);
                }
                else if (App.getInstance().getState() == 2) {

                    App.getInstance().logout();
                    Toast.makeText(getActivity(), SignupFormFragment.this.getText(R.string.msg_account_blocked), Toast.LENGTH_SHORT).show();
                }
                else {

                    App.getInstance().saveData();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SignupFormFragment.this.startActivity(intent);
                }

                loading = false;
                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout, shows a generic loading error and keeps
                // the Facebook data in formData, but the layout isn't switched to the linked form.
                Toast.makeText(getActivity(), SignupFormFragment.this.getText(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                loading = false;
                hideLoading();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so it uses formData.facebookId as set by
                // onCompleted and the push token App holds at that time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("facebookId", signupActivity.formData.facebookId);
                params.put("clientId", "1412");
                params.put("gcm_regId", App.getInstance().getGcmToken());

                return params;
            }

        };

        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Only creates a new dialog when none is showing, so overlapping calls, such as onCreateView
     * followed by a login, don't stack dialogs.
     */
    protected void showLoading() {

        if(!progressDialog.isShowing()){
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.msg_loading), true, false);
        }
    }

    /**
     * Does nothing when no dialog is showing, so the error paths and onDestroyView can call it
     * whether or not loading was started.
     */
    protected void hideLoading() {

        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
