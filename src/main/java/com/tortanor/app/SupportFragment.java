/*
 * Collects an email, subject and detail from three text fields and, when the send menu action is
 * chosen with all three filled, posts them with the account id and access token from App as a
 * support ticket. The sending flag and a non-cancelable progress dialog track the request in
 * flight. setRetainInstance keeps the fragment, and so the flag, when its view is rebuilt, letting
 * onCreateView show the dialog again. A success answer shows a message and finishes the host
 * activity, while a flagged error, an unreadable answer or a network failure shows a loading-error
 * toast and leaves the form filled.
 */
package com.tortanor.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.app.App;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends Fragment implements AdConfig{

    EditText emailInput;
    EditText subjectInput;
    EditText detailInput;

    /**
     * Copied from the inputs when send is chosen; getParams reads these fields, not the views, so
     * the body carries exactly the values that passed the empty check.
     */
    private String email;
    private String subject;
    private String detail;

    private ProgressDialog progressDialog;
    /**
     * True from sendTicket until either callback runs; onCreateView reads it to reshow the dialog
     * on a view rebuilt while the request is still out.
     */
    private Boolean sending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        // The dialog field survives on the retained instance, so it can be shown again before the
        // new views are bound.
        if(sending)
        {
            showProgress();
        }

        emailInput = (EditText) view.findViewById(R.id.email);
        subjectInput = (EditText) view.findViewById(R.id.subject);
        detailInput = (EditText) view.findViewById(R.id.detail);

        return view;
    }

    /**
     * Built in onCreate, once the fragment has an activity; non-cancelable so the back key cannot
     * dismiss it while the ticket is being sent.
     */
    protected void createProgressDialog()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the saved text, the sending flag and the dialog across
        // configuration changes instead of creating a fresh fragment.
        setRetainInstance(true);

        createProgressDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the send action is handled; any other item leaves result false so the activity or
        // other fragments can take it.
        switch (item.getItemId()) {
            case R.id.action_send:
                email = emailInput.getText().toString();
                subject = subjectInput.getText().toString();
                detail = detailInput.getText().toString();

                // Lengths are not trimmed, so whitespace passes: a subject of a single space has
                // length 1 and is sent.
                if(email.length() > 0 && subject.length() > 0 && detail.length() > 0)
                {
                    sendTicket();
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.error_field_empty), Toast.LENGTH_SHORT).show();
                }

                // The send item counts as handled even when the check fails and only the toast is
                // shown.
                result = true;
                break;
        }

        return result;
    }

    public void sendTicket()
    {
        // Set before queueing so that a view rebuilt during the request shows the dialog again.
        this.sending = true;
        showProgress();

        JsonObjectRequest postSettingCount = new JsonObjectRequest(Request.Method.POST, "https://app.datingservice.example/api/v1412/method/support.sendTicket.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Starts as true so a response without a readable boolean error key ends
                        // up on the failure branch in finally.
                        boolean error = true;
                        try {
                            error = response.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Runs whether or not getBoolean threw, so the flag and dialog are
                            // always cleared for a received response.
                            sending = false;
                            hideProgress();

                            // A refused or unreadable answer is shown as the other screens show
                            // a failed load, and the ticket stays on screen.
                            if (error) {
                                Toast.makeText(getActivity(), SupportFragment.this.getText(R.string.error_data_loading), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), SupportFragment.this.getText(R.string.msg_ticket_send_success), Toast.LENGTH_SHORT).show();
                                // Closing the host activity ends the support screen after a
                                // successful send.
                                getActivity().finish();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network or HTTP failure: the form keeps its text so the user can try
                        // again.
                        sending = false;
                        hideProgress();

                        // show error
                        Toast.makeText(getActivity(), SupportFragment.this.getText(R.string.error_data_loading),Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                // Account id and token come from App at the time the body is built; the other
                // three are the saved field values.
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("email", email);
                params.put("subject", subject);
                params.put("detail", detail);
                return params;
            }
        };
        App.getInstance().prepareRequest(postSettingCount);
        App.getInstance().addToRequestQueue((Request) postSettingCount);
    }


    /**
     * The isShowing checks let show and hide be called repeatedly, for example from onDestroyView
     * and a callback, without double-showing or dismissing twice.
     */
    protected void showProgress()
    {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress()
    {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog along with the view; if a request is still running, sending stays
        // true and onCreateView shows it again.
        hideProgress();
    }
}
