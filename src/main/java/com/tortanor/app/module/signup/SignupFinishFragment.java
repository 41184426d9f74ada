/*
 * Finishes a multi-step signup by showing a remote terms page in a WebView and, once the user
 * confirms a warning dialog, uploading the chosen photo and then posting the collected form data.
 * Data flows from the host SignupActivity's formData into an OkHttp multipart upload. The upload's
 * response can write the returned photo URL back into formData, and then submitSignup turns every
 * formData field into Volley POST parameters. The uploading flag and the progress dialog are
 * shared by both network steps and are reset when either step fails. A successful signup saves the
 * authorized session and starts MainActivity in a fresh task.
 */
package com.tortanor.app.module.signup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.MainActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.core.util.NetworkErrors;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.ProfileHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

/**
 * Must be hosted by SignupActivity, because onCreateView casts the host to it and both network
 * steps read activity.formData.
 */
public class SignupFinishFragment extends BaseFragment implements AdConfig {

    /**
     * showProgress replaces this instance, so hideProgress dismisses whichever dialog was shown
     * most recently.
     */
    ProgressDialog progressDialog;
    /**
     * Assigned in onCreateView; the upload and signup callbacks dereference it, so they rely on
     * the view having been created first.
     */
    SignupActivity activity;

    /**
     * Set true when the user confirms the warning and set back to false whenever the upload or the
     * signup fails.
     */
    boolean uploading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Built before any view exists so that showProgress and hideProgress never call isShowing
        // on a null field.
        initProgressDialog();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {

        App.getInstance().setupViewGroup(container);

        // Throws ClassCastException if any activity other than SignupActivity hosts this fragment.
        activity = (SignupActivity) getActivity();

        View v = inflater.inflate(R.layout.signupfinish_fragment, container, false);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.webViewContainer);
        // The WebView is created in code and added to the layout's container, with a client whose
        // only override replaces the default HTTP authentication handling with an empty body.
        AuthIgnoringWebViewClient webViewClient = new AuthIgnoringWebViewClient();
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(webViewClient);
        // JavaScript and DOM storage are switched on for the remote terms page loaded below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl("https://app.sampledate.example/modules/signup/html/signup_finish.html");
        layout.addView(webView);

        Button btnNext = (Button) v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked only at click time; a connection lost later surfaces
                // through the network error callbacks.
                if(App.getInstance().isConnected()){

                    // 3: warning dialog
                    SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setTitleText("Finalizar registro");
                    alertDialog.setContentText("Al crear la cuenta, aceptas nuestras condiciones de uso, política de privacidad y uso de cookies.\n\n¡Aviso importante! Cada dispositivo móvil tiene la capacidad de crear únicamente dos cuentas. Si fuesen suspendidas por cualquier motivo, no se permitirá crear más cuentas. Usa la aplicación con responsabilidad.");
                    // Not cancelable, so back presses and outside taps do not dismiss it.
                    alertDialog.setCancelable(false);
                    alertDialog.setConfirmText("Aceptar");
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();

                            // From here the non-cancelable progress dialog stays up until a
                            // failure callback runs or signup moves on to MainActivity.
                            showProgress();
                            uploading = true;


                            // The photo chosen in the profile step. Its existence is not checked
                            // here, so a missing file shows up only through the failure paths of
                            // uploadFile.
                            File file = new File(activity.formData.photoPath);

                            // The returned boolean is ignored; results arrive through uploadFile's
                            // callbacks and its catch block.
                            uploadFile("https://app.sampledate.example/api/v1412/method/account.uploadPhoto.inc.php",file);

                        }
                    });

                    alertDialog.show();

                } else   {
                    Toast.makeText(getActivity(), "Por favor revisa tu conexion a internet", Toast.LENGTH_LONG).show();
                }

            }
        });

        return v;
    }

    //WEBVIEW HTTPAUTH ERROR HACK
    public class AuthIgnoringWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                              String realm) {

        }
    }


    /**
     * Builds a multipart POST with the photo under uploaded_file plus the account id and access
     * token, then sends it asynchronously. It returns true as soon as the call is enqueued, not
     * when the upload succeeds. It returns false only when building or enqueuing throws, and in
     * that case the flag and progress dialog are reset here. Any HTTP response leads on to
     * submitSignup through the callback.
     */
    public Boolean uploadFile (String url, File file) {

        OkHttpClient httpclient = new OkHttpClient();

        Boolean res = false;

        try {
            // The part is declared as image/jpeg for any file passed in; OkHttp reads the file
            // when the body is written, not at this point.
            RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM).addFormDataPart("uploaded_file", file.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken",App.getInstance().getAccessToken())
                    .build();


            // Fully qualified because Volley's Request and Response are the imported names in this
            // class.
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url(url).addHeader("Accept", "application/json;")
                    .post(requestBody)
                    .build();

            // On failure the signup request is never sent. The flag and progress dialog are
            // reset, the user is told, and stays on this screen.
            httpclient.newCall(request).enqueue(new Callback(){
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    // OkHttp runs callbacks on a background thread, which is why the Toast below
                    // is posted with runOnUiThread.
                    Log.e("failure", request.toString());

                    uploading = false;

                    hideProgress();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.msg_network_error), Toast.LENGTH_LONG).show();
                        }
                    });


                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException{
                    // Called for any HTTP response, including error status codes; string() reads
                    // the whole body in one go.
                    String responseData = response.body().string();

                    Log.e("response", responseData);

                    try {
                        JSONObject response_json = new JSONObject(responseData);

                        // formData.photo is set to the value of lowPhotoUrl only when the server
                        // reports error as false; otherwise it keeps whatever value it already
                        // had.
                        if(!response_json.getBoolean("error")) {

                            activity.formData.photo = response_json.getString("lowPhotoUrl");

                        }

                    } catch (Throwable t) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + t.getMessage() + "\"");
                        // The finally block still runs after this return. For example, a non-JSON
                        // body is logged here and the signup is still sent, with formData.photo
                        // unchanged.
                        return;
                    } finally {

                        // Called from OkHttp's callback thread; Volley delivers its listener
                        // results on the main thread, so the UI work in submitSignup's listeners
                        // runs there.
                        submitSignup();

                    }



                }
            });

            res =  true;
        }catch(Exception e){
            uploading = false;
            hideProgress();
            res = false;
        }

        return res;
    }

    /**
     * Posts the form data together with client, push-token and device identifiers to the signup
     * endpoint through the app's Volley queue. When App's authorize accepts the response, the
     * session is saved and MainActivity replaces the whole task. Otherwise App's error code
     * chooses the message, and the progress state is reset so the user can retry from this screen,
     * except for code 600, which closes the activity.
     */
    private void submitSignup(){
        // json object request, 1: POST
        JsonObjectRequest signupReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.sampledate.example/api/v1412/method/account.signUp.inc.php", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // When this returns false, the branch below reads App's current error code
                        // to pick the user-facing message.
                        if (App.getInstance().authorize(response)) {
                            Log.e("Profile", "Malformed JSON: \"" + response.toString() + "\"");
                            App.getInstance().saveData();
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes SignupActivity and
                            // everything beneath it, so pressing back in MainActivity cannot
                            // return to signup.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else {
                            switch(App.getInstance().getErrorCode()){

                                // Codes 300 and 301 only show a Toast, leaving the user on this
                                // screen with the progress dialog closed below.
                                case 300://That user id is already signed up
                                    Toast.makeText(getActivity(), "Su cuenta ya ha sido creada. Vuelva al LOGIN para iniciar sesion", Toast.LENGTH_LONG).show();
                                    break;
                                case 301:
                                    Toast.makeText(getActivity(), "Otro usuario ya ha registrado el email que has elegido.", Toast.LENGTH_LONG).show();
                                    break;
                                case 600:

                                    // Not cancelable, and its single button finishes the host
                                    // activity, so code 600 always ends the signup flow.
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                            .setIcon(R.drawable.ic_warnning)
                                            .setTitle("Error al crear cuenta.")
                                            .setMessage("Has alcanzado el limite de cuentas permitidas, si hay alguna razón justificada por la que quieres abrir otra ponte en contacto con contact@sampledate.example")
                                            .setCancelable(false)
                                            .create();

                                    alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Aceptar",
                                            new Dialog.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getActivity().finish();
                                                }
                                            });
                                    alertDialog.show();

                                    break;
                                // An unrecognized code is only logged; the user sees the progress
                                // dialog close and no message.
                                default :
                                    Log.e("LIGOTEO_APP", "Signup: Could not parse malformed JSON: \"" + response.toString() + "\"");
                                    break;

                            }

                            // Reached for every error code, including 600, so the progress dialog
                            // closes after the limit dialog has been shown.
                            uploading = false;
                            hideProgress();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // This stays -1 when error.networkResponse is null, and the dialog then shows "(-1)"
                // as the error code.
                int statusCode = -1 ;

                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }

                // The two helpers produce separate strings, a message and an error type, and both
                // are placed in the dialog text below.
                String message = NetworkErrors.getErrorMessage(error, activity);


                String type = NetworkErrors.getVolleyErrorMessage(error, activity);

                uploading = false;
                hideProgress();

                // 1: error dialog
                SweetAlertDialog netError = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
                netError.setTitleText("Error inesperado");
                netError.setContentText("Hubo un error durante el registro, por favor póngase en contacto con nosotros.\n"
                        + "Enviando un mail a contact@sampledate.example o un MD al Twitter de @SampleDateApp adjuntando una captura de pantalla o indicando el código de error y el mensaje de error.\n"
                        + "Error code: (" + Integer.toString(statusCode) + ")\n"
                        + "Error type: " + type +"\n"
                        + "Error msg: " + message);
                netError.setConfirmText("Aceptar");
                netError.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // Restarts the app from its launcher activity in a new task and then ends
                        // the current process, so after this error the user begins again from the
                        // launch screen instead of staying in signup.
                        Intent mStartActivity = IntentCompat.makeRestartActivityTask(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent());
                        startActivity(mStartActivity);
                        System.exit(0);;
                    }
                });
                netError.setCancelable(false);
                netError.show();

            }
        }) {



            @Override
            protected Map<String, String> getParams() {

                ProfileHelper profileHelper = new ProfileHelper();

                Map<String, String> params = new HashMap<String, String>();

                params.put("clientId", "1412");
                params.put("gcm_regId", App.getInstance().getGcmToken());
                params.put("language", activity.formData.language);
                params.put("facebookId", activity.formData.facebookId);
                params.put("username", activity.formData.username);
                params.put("password", activity.formData.password);
                params.put("email", activity.formData.email);
                params.put("photo",activity.formData.photo);
                params.put("sex", String.valueOf(activity.formData.sex));
                params.put("year", activity.formData.birthYear);
                params.put("month", activity.formData.birthMonth);
                params.put("day", activity.formData.birthDay);
                params.put("sexOrientation", activity.formData.sexualOrientation);
                params.put("lookFor", activity.formData.lookFor);
                params.put("countryId", activity.formData.countryId);
                params.put("countryName",activity.formData.country);
                params.put("cityId", activity.formData.provinceId);
                params.put("cityName",activity.formData.city);
                params.put("steamId", activity.formData.steamId);
                params.put("originId", activity.formData.originId);
                params.put("lolId", activity.formData.lolId);
                params.put("psnId", activity.formData.psnId);
                params.put("xboxId", activity.formData.xboxId);
                params.put("blizzardId", activity.formData.blizzardId);
                params.put("nintendoId", activity.formData.nintendoId);
                params.put("deviceId", profileHelper.getDeviceId(activity));
                params.put("mac_addr", profileHelper.getMacAddress(activity));

                return params;
            }

        };

        // Adding request to request queue
        App.getInstance().prepareRequest(signupReq);
        App.getInstance().addToRequestQueue((Request) signupReq);

    }

    /**
     * Init ProgressDialog
     */
    protected void initProgressDialog() {
        // This instance is never shown here; it only gives the isShowing checks a non-null dialog
        // until showProgress replaces it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                        Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
    }


    protected void showProgress() {

        // The guard stops a second call from creating another dialog while one is up, which would
        // replace the field and leave the first dialog out of hideProgress's reach.
        if (!progressDialog.isShowing())
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getString(R.string.msg_loading), true, false);
    }

    protected void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress dialog still open when the view is torn down, for example if the
        // fragment is removed mid-upload.
        hideProgress();
    }

}
