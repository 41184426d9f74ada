/*
 * Drives the sign-in screen: on each start it checks a set of runtime permissions, then either
 * re-authorizes a stored account in the background or shows the login form with an intro
 * animation. The form takes a username or email and a password, validates both and posts them to
 * the server; the Facebook button instead fetches the user's Facebook profile and posts its id.
 * The three server calls end the same way: App.authorize parses the response, App.getState chooses
 * between opening MainActivity in a fresh task and logging out, and error code 103 raises a
 * blocking update dialog. The UI or the Graph callback writes username, password, fbId, fbName and
 * fbEmail before the request that reads them in getParams is queued. signingIn is raised while a
 * sign-in request runs and cleared by either of its listeners.
 */
package com.tortanor.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.IntentCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import net.alhazmy13.gota.Gota;
import net.alhazmy13.gota.GotaResponse;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;
import com.tortanor.app.module.signup.SignupActivity;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.ProfileHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Gota.OnRequestPermissionsBack so that the permission check started in onStart reports
 * its result to onRequestBack.
 */
public class AppActivity extends AdActivity implements Gota.OnRequestPermissionsBack {
    /**
     * Created in onCreate and fed by onActivityResult; the Facebook login button delivers its
     * result through it.
     */
    CallbackManager callbackManager;
    LoginButton fbLoginButton;
    LinearLayout socialLayout;
    LinearLayout moreLayout;
    /**
     * Profile values from the Graph callback, kept as fields because signInWithFacebook's
     * getParams and the signup fallback read them later; they start empty and an empty fbId means
     * no usable profile.
     */
    String fbId = "";
    String fbName = "";
    String fbEmail = "";

    ImageView imgLogo;
    EditText etxtUsername, etxtPassword;
    AppCompatButton btnSignIn;
    TextView txtSignup, txtOr, txtEntra, link_signup, txtForgotPassword, textViewTerms;
    /**
     * Alternative screens: showLoginForm and showLoadingScreen make exactly one of them visible.
     */
    View contentScreen, loadingScreen;

    String username, password;

    /**
     * True from the moment a sign-in request is sent until its success or error listener runs.
     */
    boolean signingIn = false;

    /**
     * Hides the form first, then swaps the loading screen for the content screen and starts the
     * logo animation, which reveals the form when it ends.
     */
    public void showLoginForm() {
        setFormVisible(false);
        loadingScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.VISIBLE);
        playIntroAnimation();
    }

    /**
     * Toggles the same ten views that playIntroAnimation fades in, so a view added to the form
     * belongs in both lists. GONE also frees their layout space while the form is hidden.
     */
    private void setFormVisible(boolean visible) {
        if (visible) {
            etxtUsername.setVisibility(View.VISIBLE);
            etxtPassword.setVisibility(View.VISIBLE);
            btnSignIn.setVisibility(View.VISIBLE);
            link_signup.setVisibility(View.VISIBLE);
            txtOr.setVisibility(View.VISIBLE);
            txtEntra.setVisibility(View.VISIBLE);
            fbLoginButton.setVisibility(View.VISIBLE);
            txtSignup.setVisibility(View.VISIBLE);
            textViewTerms.setVisibility(View.VISIBLE);
            txtForgotPassword.setVisibility(View.VISIBLE);
        } else {
            etxtUsername.setVisibility(View.GONE);
            etxtPassword.setVisibility(View.GONE);
            btnSignIn.setVisibility(View.GONE);
            link_signup.setVisibility(View.GONE);
            txtOr.setVisibility(View.GONE);
            txtEntra.setVisibility(View.GONE);
            fbLoginButton.setVisibility(View.GONE);
            txtSignup.setVisibility(View.GONE);
            textViewTerms.setVisibility(View.GONE);
            txtForgotPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the logo with R.anim.translate while the form stays hidden; only when that animation
     * ends is the form made visible and faded in, so the inputs never show before the logo
     * settles.
     */
    private void playIntroAnimation() {
        setFormVisible(false);

        Animation ani = AnimationUtils.loadAnimation(this, R.anim.translate);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The views must be visible before startAnimation, because a GONE view does not
                // draw its fade.
                setFormVisible(true);
                Animation aniFade;

                // Load animation
                aniFade = AnimationUtils.loadAnimation(AppActivity.this,
                        R.anim.fade);

                // Fade the form in
                etxtUsername.startAnimation(aniFade);
                // One Animation instance is shared by all ten views, so they fade in together.
                etxtPassword.startAnimation(aniFade);
                btnSignIn.startAnimation(aniFade);
                link_signup.startAnimation(aniFade);
                txtOr.startAnimation(aniFade);
                txtEntra.startAnimation(aniFade);
                fbLoginButton.startAnimation(aniFade);
                txtSignup.startAnimation(aniFade);
                textViewTerms.startAnimation(aniFade);
                txtForgotPassword.startAnimation(aniFade);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        imgLogo.startAnimation(ani);
    }

    /**
     * Used while the stored account is re-authorized in onStart; showLoginForm reverses it.
     */
    public void showLoadingScreen() {
        contentScreen.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
    }

    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    /**
     * The Facebook LoginButton returns through this activity result; without forwarding it to
     * callbackManager the FacebookCallback registered in onCreate would never run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the username field captured at click time and sets at most one error message on the
     * field. Checks run in order: an empty value gives error_field_empty, "abc" (length 3) gives
     * error_small_username, and a value of five or more characters must pass either
     * ProfileHelper's username check or its email check. Returns true only when no check failed.
     */
    public Boolean validateUsername() {
        etxtUsername.setError(null);
        final ProfileHelper helper = new ProfileHelper();
        Boolean error = false;

        if (username.length() == 0) {
            error = true;
            etxtUsername.setError(getString(R.string.error_field_empty));
        } else if (username.length() < 5) {
            error = true;
            etxtUsername.setError(getString(R.string.error_small_username));
        } else if (!helper.isUsernameValid(username) && !helper.isEmailValid(username)) {
            error = true;
            etxtUsername.setError(getString(R.string.error_wrong_format));
        }
        return !error;
    }

    /**
     * Same pattern as validateUsername with a six-character minimum: "" gives error_field_empty,
     * "abc12" (length 5) gives error_small_password, and anything longer must pass
     * ProfileHelper.isPasswordValid.
     */
    public Boolean validatePassword() {
        etxtPassword.setError(null);
        final ProfileHelper helper = new ProfileHelper();
        Boolean error = false;

        if (this.password.length() == 0) {
            error = true;
            etxtPassword.setError(getString(R.string.error_field_empty));
        } else if (this.password.length() < 6) {
            error = true;
            etxtPassword.setError(getString(R.string.error_small_password));
        } else if (!helper.isPasswordValid(this.password)) {
            error = true;
            etxtPassword.setError(getString(R.string.error_wrong_format));
        }
        return !error;
    }

    /**
     * Posts the captured username and password. Success and failure are both decided in the
     * response listener through App.authorize, and the progress indicator stays up until a
     * listener runs.
     */
    public void signIn() {
        signingIn = true;
        showProgress();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://server.example/api/v1412/method/account.signIn.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // authorize returns whether the response granted access; on false,
                // App.getErrorCode holds the server's reason.
                if (App.getInstance().authorize(response)) {
                    // State 0 and any state other than 2 both save the session and open
                    // MainActivity; only state 2 is turned away.
                    if (App.getInstance().getState() == 0) {
                        App.getInstance().saveData();
                        Intent newAct = new Intent(AppActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task and
                        // removes this activity, so Back does not return to the login screen.
                        newAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(newAct);
                    } else if (App.getInstance().getState() == 2) {
                        App.getInstance().logout();
                        Toast.makeText(AppActivity.this, getText(R.string.msg_account_blocked), Toast.LENGTH_SHORT).show();
                    } else {
                        App.getInstance().saveData();
                        Intent newAct = new Intent(AppActivity.this, MainActivity.class);
                        newAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(newAct);
                    }
                } else {
                    // Error code 103 shows the non-cancelable update dialog; every other failure
                    // gets a generic sign-in error toast.
                    if (App.getInstance().getErrorCode() == 103) {
                        showUpdateDialog();
                    } else {
                        Toast.makeText(AppActivity.this, getString(R.string.error_signin), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached after every branch above, so the flag and progress indicator are cleared
                // even when an activity is started.
                signingIn = false;
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppActivity.this, getText(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                signingIn = false;
                hideProgress();
            }
        }) {
            // Volley calls this when it builds the POST body, so it reads username and password as
            // they are at send time.
            @Override
            protected Map<String, String> getParams() {
                ProfileHelper helper = new ProfileHelper();
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("clientId", "1412");
                // If either device lookup throws, the exception is logged and the map is sent as
                // far as it got, without mac_addr and possibly without deviceId.
                try {
                    params.put("deviceId", helper.getDeviceId(AppActivity.this));
                    params.put("mac_addr", helper.getMacAddress(AppActivity.this));
                } catch (Exception e) {
                    Log.e("ERROR LOGIN", e.getMessage());
                }
                return params;
            }
        };
        App.getInstance().prepareRequest(jsonObjectRequest);
        App.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Signs in with the fbId captured by the Graph callback and follows the same result handling
     * as signIn. The difference is the failure path: a rejected but known Facebook id goes to
     * registration instead of showing an error.
     */
    public void signInWithFacebook() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://server.example/api/v1412/method/account.signInByFacebook.inc.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (App.getInstance().authorize(response)) {
                    if (App.getInstance().getState() == 0) {
                        App.getInstance().saveData();
                        Intent newAct = new Intent(AppActivity.this, MainActivity.class);
                        newAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(newAct);
                    } else if (App.getInstance().getState() == 2) {
                        App.getInstance().logout();
                        Toast.makeText(AppActivity.this, getText(R.string.msg_account_blocked), Toast.LENGTH_SHORT).show();
                    } else {
                        App.getInstance().saveData();
                        Intent newAct = new Intent(AppActivity.this, MainActivity.class);
                        newAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(newAct);
                    }
                } else {
                    if (App.getInstance().getErrorCode() == 103) {
                        showUpdateDialog();
                    } else {
                        // A non-empty fbId means the Facebook profile was read but the server did
                        // not authorize it, so SignupActivity opens prefilled with the Facebook
                        // id, name and email.
                        if (fbId != "") {
                            Intent newAct = new Intent(AppActivity.this, SignupActivity.class);
                            newAct.putExtra("facebookId", fbId);
                            newAct.putExtra("facebookName", fbName);
                            newAct.putExtra("facebookEmail", fbEmail);
                            startActivity(newAct);
                        } else {
                            Toast.makeText(AppActivity.this, getString(R.string.error_signin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                signingIn = false;
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AppActivity.this, getText(R.string.error_data_loading), Toast.LENGTH_LONG).show();
                signingIn = false;
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                ProfileHelper helper = new ProfileHelper();
                Map<String, String> params = new HashMap<String, String>();
                // Only the Facebook id identifies the user here; no password is sent.
                params.put("facebookId", fbId);
                params.put("clientId", "1412");
                // Sends the Firebase token stored in App by onCreate.
                params.put("gcm_regId", App.getInstance().getGcmToken());
                try {
                    params.put("deviceId", helper.getDeviceId(AppActivity.this));
                    params.put("mac_addr", helper.getMacAddress(AppActivity.this));
                } catch (Exception e) {
                    // Unlike signIn, a device lookup failure here is shown to the user as a toast.
                    Toast.makeText(AppActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                return params;
            }
        };
        App.getInstance().prepareRequest(jsonObjectRequest);
        App.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Blocking dialog for error code 103: setCancelable(false) stops Back from dismissing it, and
     * its only button opens the store page through ACTION_VIEW.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Nueva versión")
                .setMessage("¡Nueva actualización obligatoria disponible!\n\nPulsa ACEPTAR para descargarla.")
                .setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int btn) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.client"));
                                startActivity(browserIntent);
                            }
                        }).create().show();
    }

    /**
     * Binds every view, registers the click and focus listeners and sets up the Facebook login
     * flow. Which screen shows is decided later in onStart, so this method only wires things up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity);
        if(signingIn == true) showProgress();
        contentScreen = findViewById(R.id.contentScreen);
        loadingScreen = findViewById(R.id.loadingScreen);
        socialLayout = (LinearLayout) findViewById(R.id.llSocial);
        moreLayout = (LinearLayout) findViewById(R.id.llMore);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        btnSignIn = (AppCompatButton) findViewById(R.id.btnSignin);
        txtSignup = (TextView) findViewById(R.id.txtSignup);
        link_signup = (TextView) findViewById(R.id.link_signup);
        txtOr = (TextView) findViewById(R.id.txtO);
        txtEntra = (TextView) findViewById(R.id.txtEntra);
        txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
        textViewTerms = (TextView) findViewById(R.id.textViewTerms);
        etxtUsername = (EditText) findViewById(R.id.etxtUsername);
        etxtPassword = (EditText) findViewById(R.id.etxtPassword);
        // Trims the username whenever the field loses focus, so stray spaces do not fail the
        // format checks.
        etxtUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (etxtUsername.getText() != null) {
                        etxtUsername.setText(etxtUsername.getText().toString().trim());
                    }
                }
            }
        });
        // The Firebase token may still be null here; it is stored in App as is, and the authorize
        // request in onStart replaces null with an empty string.
        String token = FirebaseInstanceId.getInstance().getToken();
        App.getInstance().setGcmToken(token);

        // The field values are copied into username and password right away, and validation and
        // sending run 50 ms later from a Handler on the main thread.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                username = etxtUsername.getText().toString();
                password = etxtPassword.getText().toString();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // Connectivity is checked before validation, so an offline click shows the
                        // network message and no field errors.
                        if (!App.getInstance().isConnected()) {
                            Toast.makeText(getApplicationContext(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                        } else if (validateUsername() && validatePassword()) {
                            showProgress();
                            signIn();
                        }
                    }
                }, 50);
            }
        });
        txtSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent newAct = new Intent(AppActivity.this, SignupActivity.class);
                startActivity(newAct);
            }
        });
        link_signup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent newAct = new Intent(AppActivity.this, SignupActivity.class);
                startActivity(newAct);
            }
        });

        // Listener forgot password link
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(AppActivity.this, RecoveryActivity.class);
                startActivity(i);
            }
        });
        // Listener open terms
        textViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webViewIntent = new Intent(AppActivity.this, WebViewActivity.class);
                webViewIntent.putExtra("url", "https://server.example/api/v1412/method/app.terms.inc.php");
                webViewIntent.putExtra("title", getText(R.string.settings_terms));
                startActivity(webViewIntent);
            }
        });

        // Facebook
        if (AccessToken.getCurrentAccessToken() != null) {
            // Clears any Facebook session left from before, so a new tap on the login button
            // starts a fresh login.
            LoginManager.getInstance().logOut();
        }
        // Must exist before registerCallback, and onActivityResult depends on it being set.
        callbackManager = CallbackManager.Factory.create();
        fbLoginButton = (LoginButton)findViewById(R.id.login_button);
        // Both permissions are passed as one comma-separated string.
        fbLoginButton.setReadPermissions("user_friends, email");
        // The inherited enableRateDialog flag decides whether the Facebook button starts hidden.
        if (enableRateDialog == false) fbLoginButton.setVisibility(View.GONE);
        // Errors and cancels do nothing, since the progress indicator is only shown once a login
        // succeeds.
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException exception) {}
            @Override
            public void onCancel() {}
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Without a connection a successful Facebook login is ignored and no progress
                // indicator is shown.
                if (App.getInstance().isConnected()) {
                    signingIn = true;
                    showProgress();
                    // Asks the Graph API for the signed-in user's profile; everything after the
                    // login happens in onCompleted.
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject object, GraphResponse response) {
                            try {
                                // id and name are required; email is optional and read only if
                                // present. A JSONException is only logged, leaving fbId as it was.
                                fbId = object.getString("id");
                                fbName = object.getString("name");
                                if (object.has("email")) fbEmail = object.getString("email");
                            } catch (JSONException e) {
                                Log.e("Profile", "Could not parse malformed JSON: \"" + object.toString() + "\"");
                            } finally {
                                // The Facebook session is closed as soon as the profile has been
                                // read, because from here the app's own server session takes over.
                                if (AccessToken.getCurrentAccessToken() != null) {
                                    LoginManager.getInstance().logOut();
                                }
                                if (App.getInstance().isConnected()) {
                                    // An empty fbId or a lost connection ends the attempt and
                                    // clears the progress state, since signInWithFacebook's
                                    // listeners will not run to do it.
                                    if (!fbId.equals("")) {
                                        signInWithFacebook();
                                    } else {
                                        signingIn = false;
                                        hideProgress();
                                    }
                                } else {
                                    signingIn = false;
                                    hideProgress();
                                }
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // Limits the Graph response to these four fields; only id, name and email are
                    // read.
                    parameters.putString("fields", "id,name,link,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }
        });
    }

    /**
     * Has no items of its own; every selection goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the form when the activity comes back, so the onStart that follows can replay the
     * intro animation or show the loading screen without the old form flashing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setFormVisible(false);
    }

    /**
     * Runs on every start: first the permission check, then either a background re-authorization
     * of the stored account or the login form.
     */
    protected void onStart() {
        super.onStart();
        // Check permissions
        SharedPreferences sp = App.getInstance().getSharedPreferences(getString(R.string.settings_file), Context.MODE_PRIVATE);
        // Defaults to 1 until onRequestBack stores 0, and the value becomes the Gota request id.
        int firstUse = sp.getInt("firstUse", 1);
        Gota.Builder easyPermissions = new Gota.Builder(this);
        easyPermissions.withPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.GET_ACCOUNTS,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Reusing firstUse as the request id lets onRequestBack tell the first granted check (id
        // 1) apart from later ones (id 0).
        easyPermissions.requestId(firstUse);
        easyPermissions.setListener(this);
        easyPermissions.check();

        // A non-zero stored account id means a saved session exists, so it is revalidated with the
        // server instead of showing the form.
        if (App.getInstance().isConnected() == true && App.getInstance().getId() != 0) {
            showLoadingScreen();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://server.example/api/v1412/method/account.authorize.inc.php", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only state 0 continues to MainActivity here; unlike signIn, any other state
                    // returns to the form.
                    if (App.getInstance().authorize(response)) {
                        if (App.getInstance().getState() == 0) {
                            App.getInstance().saveData();
                            Intent newAct = new Intent(AppActivity.this, MainActivity.class);
                            newAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(newAct);
                        } else {
                            // The form is shown before the session is logged out, so the user can
                            // sign in again straight away.
                            showLoginForm();
                            App.getInstance().logout();
                        }
                    } else {
                        // As in signIn, error code 103 blocks with the update dialog, and other
                        // failures fall back to the login form.
                        if (App.getInstance().getErrorCode() == 103) {
                            showUpdateDialog();
                        } else {
                            showLoginForm();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network failure also falls back to the form, so the loading screen never
                    // stays up.
                    showLoginForm();
                }
            }) {
                // Read once when the request object is built in onStart, not when Volley later
                // calls getParams.
                String gcmRegId = App.getInstance().getGcmToken();
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("clientId", "1412");
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    // Null becomes an empty string before it goes into the request parameters.
                    if (gcmRegId == null) gcmRegId = "";
                    params.put("gcm_regId", gcmRegId);
                    return params;
                }
            };
            App.getInstance().prepareRequest(jsonObjectRequest);
            App.getInstance().addToRequestQueue(jsonObjectRequest);
        } else {
            // With no connection or no saved account, the form is shown right away.
            showLoginForm();
        }
    }

    /**
     * Acts only on the first full grant: with firstUse 1 the check was sent with id 1, so when all
     * five permissions are granted the flag is stored as 0. Later starts send id 0 and skip this
     * branch, and a partial grant changes nothing, so the next start asks again with id 1.
     */
    @Override
    public void onRequestBack(int requestId, GotaResponse response) {
        if (requestId == 1 && response.isAllGranted()) {
            SharedPreferences.Editor editor = App.getInstance().getSharedPreferences(getString(R.string.settings_file), Context.MODE_PRIVATE).edit();
            editor.putInt("firstUse", 0).apply();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Relaunch the app and end this process
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                // On Android M and above the app's launch activity is restarted as a new task and
                // the current process is ended, so the app starts fresh in a new process with the
                // newly granted permissions.
                startActivity(IntentCompat.makeRestartActivityTask(intent.getComponent()));
                System.exit(0);
            }
        }
    }
}
