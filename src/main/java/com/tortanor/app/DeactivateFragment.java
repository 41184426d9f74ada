/*
 * Deactivates the account in two requests. The button validates the current password and, when the
 * device is online, posts it with the account id and access token to the deactivate endpoint. A
 * success then calls logOut, which posts to the log-out endpoint; on success, it clears the local
 * session and restarts the app at AppActivity as a new task. The busy flag follows the progress
 * dialog across both requests. The instance is retained and the dialog is built in onCreate, so
 * onCreateView can show it again after a rotation while busy is true.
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

/**
 * Fragment that deactivates the signed-in account after checking the
 * current password, then logs the user out.
 */
public class DeactivateFragment extends Fragment implements AdConfig {

	String currentPassword;
	EditText currentPasswordInput;
	Button deactivateButton;
	
	private ProgressDialog progressDialog;
	/**
	 * True while the deactivate or log-out request is pending; each listener path resets it.
	 */
	private Boolean busy = false;

	public DeactivateFragment() {
		// Required empty public constructor
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_deactivate, container, false);
        
        // Shows the dialog again when the view is recreated during a pending request.
        if (busy) showProgress();
        
        currentPasswordInput = (EditText) v.findViewById(R.id.currentPassword);
        deactivateButton = (Button) v.findViewById(R.id.deactivateBtn);
        
        // Deactivation starts from this button, not from the menu. An invalid password leaves the
        // field error set and sends nothing.
        deactivateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPassword = currentPasswordInput.getText().toString();
				boolean isValid;
				isValid = validateCurrentPassword(currentPassword);
				if (isValid) {
					if(App.getInstance().isConnected()) {
						submitDeactivate();
					} else {
						Toast.makeText(getActivity(), getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
        
        return v;
    }
    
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
		
        setHasOptionsMenu(true);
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
		// Consumes the menu action without doing anything, since deactivation starts only from the
		// button.
		case R.id.action_deactivate:
			
			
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
	 * Sets busy and shows the dialog before queueing the POST. The listener clears both before any
	 * call to logOut.
	 */
	public void submitDeactivate() {

		busy = true;
		showProgress();
		
		
        String url = "https://api.service.example/api/v1412/method/account.deactivate.inc.php";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
        		url, null,
        		new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Cleared before logOut, which shows the progress again until it is
						// answered.
						busy = false;
						hideProgress();
			        	try {
							// Only "error" set to false counts as success and leads to logOut. A
							// response without the key shows nothing.
							if(response.has("error")) {
							    if (!response.getBoolean("error")) {
									logOut();
							    } else {
									Toast.makeText(DeactivateFragment.this.getActivity(), DeactivateFragment.this.getText(R.string.error_password), Toast.LENGTH_SHORT).show();
							    }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
        }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				busy = false;
				// A network or server failure only hides the dialog: no message is shown and the
				// account stays active.
				hideProgress();
			}
		}) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("currentPassword", currentPassword);
                return params;
            }
        };
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Sends the request only when the device is online and a non-zero account id is set. Otherwise
	 * it returns without sending, the dialog stays hidden and the user sees nothing further.
	 */
	public void logOut() {
		
		if (App.getInstance().isConnected() && (App.getInstance().getId() != 0)) {

			busy = true;
			showProgress();
			
			
	        String url = "https://api.service.example/api/v1412/method/account.logOut.inc.php";
	        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
	        		url, null,
	        		new Response.Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
				        	try {
								// getBoolean throws JSONException when "error" is missing or not a
								// boolean, and the catch below handles it. Only a value of false
								// clears the session.
								if (!response.getBoolean("error")) {
				        			// Clears the stored session and reloads app state before the
				        			// restart, so AppActivity starts signed out.
				        			App.getInstance().logout();
				            		App.getInstance().reload();
	                                Intent intent = new Intent(DeactivateFragment.this.getActivity(), AppActivity.class);
	                                // NEW_TASK combined with CLEAR_TASK removes every activity in
	                                // the current task, so Back cannot return to screens of the
	                                // deactivated account.
	                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                                DeactivateFragment.this.startActivity(intent);
				            	}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
				                busy = false;
								hideProgress();
				            }
						}
	        }, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					busy = false;
					hideProgress();
				}
			}) {
	            @Override
	            protected Map<String, String> getParams() {
	                Map<String, String> params = new HashMap<>();
	                // Unlike the deactivate request, this one also sends a fixed client id
	                // alongside the account id and token.
	                params.put("clientId", "1412");
	                params.put("accountId", Long.toString(App.getInstance().getId()));
	                params.put("accessToken", App.getInstance().getAccessToken());
	                return params;
	            }
	        };
	        App.getInstance().prepareRequest(request);
	        App.getInstance().addToRequestQueue(request);
		}
	}
	
    /**
     * Checks run in order and the first failure wins: an empty value, then a value shorter than 6
     * characters (for example a 5-character value), then ProfileHelper's format check. Only a
     * value that passes all three clears the field error and returns true.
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
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the dialog along with the old view. busy is left as it is, so a recreated view
		// shows the dialog again.
		hideProgress();
	}
	
    /**
     * The isShowing checks in both helpers keep repeated calls from showing or dismissing the
     * dialog twice.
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
