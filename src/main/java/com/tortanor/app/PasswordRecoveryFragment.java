/*
 * Lets the user request a password-reset email. A button click reads the email field and checks
 * connectivity and then the address format. If both pass, it posts the address through the app's
 * shared Volley queue. The loading flag and a non-cancelable progress dialog track the pending
 * request: the flag is set before sending, cleared in both response paths, and checked again when
 * the view is recreated. A successful response closes the host activity, while a server error flag
 * or a network failure hides the dialog and shows a toast.
 */
package com.tortanor.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.app.App;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.ProfileHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRecoveryFragment extends Fragment implements AdConfig  {
    String email;
    EditText emailField;
    Button submitButton;
    private ProgressDialog progressDialog;

    /**
     * Kept on the fragment rather than the view, so it outlives onDestroyView and tells the next
     * onCreateView that a request is still pending.
     */
    private Boolean loading = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);

        // The dialog is built once here, before any view exists, so showProgress and hideProgress
        // can be called from onCreateView, the callbacks and onDestroyView without a null check.
        initProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recovery, container, false);

        // Restores the dialog that onDestroyView dismissed if the request has not yet answered.
        if (loading){
            showProgress();
        }

        emailField = (EditText) rootView.findViewById(R.id.PasswordRecoveryEmail);

        submitButton = (Button) rootView.findViewById(R.id.PasswordRecoveryBtn);
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stored in the field because getParams reads email later, when the request is
                // built, not at this point.
                email = emailField.getText().toString();

                // Connectivity is checked before the format, so with no network even a malformed
                // address gets the network message.
                if(App.getInstance().isConnected()) {
                    ProfileHelper helper = new ProfileHelper();
                    if (helper.isEmailValid(email)) {
                        sendRecoveryRequest();
                    } else{
                        Toast.makeText(getActivity(), getText(R.string.error_email), Toast.LENGTH_SHORT).show();
                    }
                } else{
                    Toast.makeText(getActivity(), R.string.msg_network_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return rootView;
    }

    protected void initProgressDialog(){
        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        // Not cancelable, so only hideProgress can close it while a request is in flight.
        progressDialog.setCancelable(false);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
    }


    public void sendRecoveryRequest(){
        loading = true;
        showProgress();

        String url = "https://app.service.example/api/v1412/method/account.recovery.inc.php";

        // The posted fields come from the getParams override below.
        Map<String, String> params = null;

        // HTTP method 1 (POST)
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Check for error flag
                    boolean error = response.getBoolean("error");
                    // Any response whose error flag is false counts as success, and finishing the
                    // activity ends this screen.
                    if (error==false){
                        Toast.makeText(getActivity(), PasswordRecoveryFragment.this.getText(R.string.msg_password_reset_link_sent), Toast.LENGTH_SHORT).show();
                        getActivity().finish();

                    } else {
                        Toast.makeText(getActivity(), PasswordRecoveryFragment.this.getText(R.string.msg_no_such_user_in_bd), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A missing or non-boolean error field ends up here without a toast, but the
                    // finally block still clears loading and the dialog.
                    e.printStackTrace();
                } finally {
                    loading = false;
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same cleanup as the finally block above, so the dialog does not stay up after a
                // failed request.
                loading = false;
                hideProgress();
                Toast.makeText(getActivity(), PasswordRecoveryFragment.this.getText(R.string.error_data_loading), Toast.LENGTH_LONG).show();
            }
        })
                  /* Passing the request parameters
                  * */
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("clientId", "1412");
                postParams.put("email", email);

                return postParams;
            }
        };

        App.getInstance().prepareRequest(jsonObjectRequest);

        App.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    protected void showProgress(){
        // With the isShowing guards, repeated calls from onCreateView, the callbacks and
        // onDestroyView neither show the dialog twice nor dismiss one that is already closed.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    protected void hideProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The dialog is dismissed along with the view, but loading is left unchanged, so a
        // recreated view shows the dialog again while the request is still pending.
        hideProgress();
    }
}
