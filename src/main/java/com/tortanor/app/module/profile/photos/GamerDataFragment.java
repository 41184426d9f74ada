/*
 * Shows a profile's seven gaming account ids in editable text inputs. onCreateView inflates the
 * layout, reads the "profile" parcelable from the arguments, binds the inputs and then calls
 * loadProfile. loadProfile posts the app's account id, access token and the "profileId" argument.
 * A success response whose "error" flag is false replaces the profile field with a Profile2 built
 * from the JSON. When that profile's state is 0, fillFields copies each non-empty id into its
 * input, so the inputs are filled only from the response.
 */
package com.tortanor.app.module.profile.photos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.core.util.Tracer;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.model.Profile2;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GamerDataFragment extends BaseFragment implements AdConfig {

    /**
     * Holds the arguments' parcelable until a successful response replaces it.
     */
    Profile2 profile;

    private EditText steamIdInput;
    private EditText originIdInput;
    private EditText lolIdInput;
    private EditText psnIdInput;
    private EditText xboxIdInput;
    private EditText blizzardIdInput;
    private EditText nintendoIdInput;

    /**
     * Each id is written only when it is not empty, so an empty id leaves that input's current
     * text unchanged. Every getter must return a non-null string, since equals is called on its
     * result.
     */
    private void fillFields() {

        if (!profile.getSteamId().equals("")) {
            steamIdInput.setText(profile.getSteamId());
        }
        if (!profile.getOriginId().equals("")) {
            originIdInput.setText(profile.getOriginId());
        }
        if (!profile.getLolId().equals("")) {
            lolIdInput.setText(profile.getLolId());
        }
        if (!profile.getPsnId().equals("")) {
            psnIdInput.setText(profile.getPsnId());
        }
        if (!profile.getXboxId().equals("")) {
            xboxIdInput.setText(profile.getXboxId());
        }
        if (!profile.getBlizzardId().equals("")) {
            blizzardIdInput.setText(profile.getBlizzardId());
        }
        if (!profile.getNintendoId().equals("")) {
            nintendoIdInput.setText(profile.getNintendoId());
        }

    }


    // Inflates the layout, binds the views and starts loading the profile
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.profile_tab_gamer_data, container, false);

        // getArguments() must be non-null here; a missing "profile" entry leaves the field null
        // until a response arrives.
        profile = getArguments().getParcelable("profile");

        steamIdInput = (EditText) v.findViewById(R.id.etxtSteamId);
        originIdInput = (EditText) v.findViewById(R.id.etxtOriginId);
        lolIdInput = (EditText) v.findViewById(R.id.etxtLOLId);
        psnIdInput = (EditText) v.findViewById(R.id.etxtPSNId);
        xboxIdInput = (EditText) v.findViewById(R.id.etxtXBoxId);
        blizzardIdInput = (EditText) v.findViewById(R.id.etxtBlizzardId);
        nintendoIdInput = (EditText) v.findViewById(R.id.etxtNintendoId);

        // Runs after every input is bound, because the response callback's fillFields writes into
        // them.
        loadProfile();

        return v;

    }

    /**
     * Requests the profile named by the "profileId" entry read through getArguments(). When that entry is
     * absent, 0 is sent, along with the App's id and access token.
     */
    public void loadProfile() {

        final String url = "https://api.example/api/v1412/method/profile.get.inc.php";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {

                        // A response that arrives while isAdded() is false or getActivity() is null is dropped, so
                        // no view is touched.
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                            return;
                        }

                        try {

                            // getBoolean throws JSONException when "error" is missing or not a
                            // boolean; the catch below then skips filling.
                            if (!json.getBoolean("error")) {

                                profile = new Profile2(json);

                                // Only state 0 fills the inputs; any other state leaves them as
                                // they are.
                                if (profile.getState() == 0) {
                                    fillFields();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs whether parsing succeeded or threw, so every response is
                            // traced.
                            Tracer.trace(json.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Same guard as the success path: errors for a detached fragment are only logged
                // under "ERROR".
                if (!isAdded() || getActivity() == null) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    return;
                }

                Log.e("Profile Error", error.toString() + error.getMessage() + error.getLocalizedMessage());

            }
        }) {

            // Request parameters
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // Read each time the parameters are built; an argument of 42 sends "42", and an
                // absent one sends "0".
                params.put("profileId", Long.toString(GamerDataFragment.this.getArguments().getLong("profileId", 0)));

                return params;

            }

        };

        // The request goes through prepareRequest before it is queued, so queueing comes last.
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue(request);

    }

    // Creation callback; no extra work
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

}
