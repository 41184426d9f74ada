/*
 * Lets the user change the account password. Choosing the set-password menu action reads both
 * fields and checks each one locally; when the device is online, it posts them with the account id
 * and access token to the set-password endpoint. The saving flag and the progress dialog move
 * together: submitChange sets the flag and shows the dialog, and each response path clears the
 * flag and hides the dialog. Because the instance is retained across configuration changes,
 * onCreateView rebuilds the dialog and shows it again while a request is still pending.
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
import com.tortanor.app.request.ProfileHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lets the signed-in user change the account password.
 */
public class ChangePasswordFragment extends Fragment implements AdConfig {

	/**
	 * Copied from the inputs when the menu action fires. getParams reads these fields when the
	 * request body is built, so they must be set before submitChange runs.
	 */
	String newPassword;
	String currentPassword;
	EditText newPasswordInput;
	EditText currentPasswordInput;
	
	private ProgressDialog progressDialog;
	/**
	 * True from submitChange until a response or an error arrives. onCreateView reads it to show
	 * the dialog again after the view is recreated.
	 */
	private Boolean saving = false;

	public ChangePasswordFragment() {
		// Required empty public constructor
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        
        // The fragment is retained, so the dialog is made again for the activity this view
        // belongs to before a pending change shows it.
        initProgressDialog();
        if (saving) showProgress();
        
        currentPasswordInput = (EditText) v.findViewById(R.id.currentPassword);
        newPasswordInput = (EditText) v.findViewById(R.id.newPassword);

        
        return v;
    }
    
    /**
     * Builds a dialog the user cannot cancel, so it stays up until hideProgress dismisses it. It
     * is bound to the current activity, which is why it is made again for each view.
     */
    protected void initProgressDialog() {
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
		
        // The options menu supplies the set-password action that onOptionsItemSelected handles.
        setHasOptionsMenu(true);
        // Retaining the instance keeps the saving flag and the field values across a rotation
        // while the request is in flight.
        setRetainInstance(true);
        
        initProgressDialog();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_set_password:
			boolean isValid;
			currentPassword = currentPasswordInput.getText().toString();
			newPassword = newPasswordInput.getText().toString();
			// The && stops at the first failure, so when the current password fails, the new
			// password is not checked and its field keeps whatever error it showed before.
			isValid = validateCurrentPassword(currentPassword) && validateNewPassword(newPassword);
			if (isValid) {
				// When offline, the inputs stay as typed and only a toast is shown; nothing is
				// sent.
				if(App.getInstance().isConnected()) {
					submitChange();
				} else {
					Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			// The action counts as handled even when validation fails, so the event is not passed
			// on.
			return true;
						
		default:
		}
		return false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}
	
	@Override
	public void onDetach() {
		super.onDetach();

	}
	
	/**
	 * Marks the change as pending and shows the dialog before queueing a POST. The outcome is
	 * reported later from the listeners when Volley delivers the response.
	 */
	public void submitChange() {

		saving = true;
		showProgress();
		
		
        String url = "https://api.service.example/api/v1412/method/account.setPassword.inc.php";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
        		url, null,
        		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
			        	try {
							// Only a response with "error" set to false counts as success: it
							// shows a toast and finishes the host activity. An "error" of true
							// shows the wrong-password toast, and a response without the key shows
							// nothing.
							if(response.has("error")) {
							    if (!response.getBoolean("error")) {
									Toast.makeText(ChangePasswordFragment.this.getActivity(), ChangePasswordFragment.this.getText(R.string.msg_password_changed), Toast.LENGTH_SHORT).show();
			                        ChangePasswordFragment.this.getActivity().finish();
							    } else {
									Toast.makeText(ChangePasswordFragment.this.getActivity(), ChangePasswordFragment.this.getText(R.string.error_password), Toast.LENGTH_SHORT).show();
							    }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
			                // Runs on every outcome of the listener, including a parse failure, so
			                // the dialog never stays up after a reply.
			                saving = false;
							hideProgress();
			            }
					}
        }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request hides the progress and says that the change was not made.
				saving = false;
				hideProgress();
				Toast.makeText(ChangePasswordFragment.this.getActivity(), ChangePasswordFragment.this.getText(R.string.error_data_loading), Toast.LENGTH_SHORT).show();
			}
		}) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("currentPassword", currentPassword);
                params.put("newPassword", newPassword);
                return params;
            }
        };
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue(request);
	}
	
    /**
     * Checks run in order and the first failure sets its message on the field. Length 0 gives the
     * empty-field error, a length of 1 to 5 (for example "abc", length 3) gives the too-short
     * error, and a longer value that ProfileHelper rejects gives the format error. Only a value
     * that passes all three checks clears the error and returns true.
     */
    public Boolean validateCurrentPassword(String password) {
        Boolean isValid = true;
        ProfileHelper helper = new ProfileHelper();
        if (password.length() == 0) {
        	currentPasswordInput.setError(getString(R.string.error_field_empty));
            isValid = false;
        } else if (password.length() < 6) {
        	currentPasswordInput.setError(getString(R.string.error_small_password));
            isValid = false;
        } else if (!helper.isPasswordValid(password)) {
        	currentPasswordInput.setError(getString(R.string.error_wrong_format));
            isValid = false;
        } else {
        	currentPasswordInput.setError(null);
            isValid = true;
        }
        return isValid;
    }
    
    /**
     * Applies the same ordered checks as validateCurrentPassword, this time to the new password
     * field.
     */
    public Boolean validateNewPassword(String password) {
        Boolean isValid = true;
        ProfileHelper helper = new ProfileHelper();
        if (password.length() == 0) {
        	newPasswordInput.setError(getString(R.string.error_field_empty));
            isValid = false;
        } else if (password.length() < 6) {
        	newPasswordInput.setError(getString(R.string.error_small_password));
            isValid = false;
        } else if (!helper.isPasswordValid(password)) {
        	newPasswordInput.setError(getString(R.string.error_wrong_format));
            isValid = false;
        } else {
        	newPasswordInput.setError(null);
            isValid = true;
        }
        return isValid;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the dialog as the view goes, since the dialog belongs to the activity being torn
		// down. The saving flag stays set, so the next onCreateView can show the dialog again.
		hideProgress();
	}
	
    /**
     * Both helpers check isShowing first, so repeated calls never show or dismiss the dialog
     * twice.
     */
    protected void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
