/*
 * Shows the account's credit balance and lets the user spend credits on three one-time upgrades:
 * ghost mode for 100, a verified badge for 150 and ad removal for 200. Each is bought by a POST
 * that sends the account id, access token and cost. Each button checks the local balance from App
 * before calling its purchase method, and on a success answer the callback deducts the cost and
 * sets the matching App flag locally. updateUi turns App's credits, ghost mode, verify and
 * show-ads values into label text and button visibility; it runs on view creation, onStart, a
 * return from the balance screen and after every purchase callback. The sending flag and a
 * non-cancelable progress dialog cover the request in flight.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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

public class UpgradesFragment extends Fragment implements AdConfig {

    /**
     * Each upgrade has a button, shown while the upgrade is off, and a status label, shown instead
     * once it is on.
     */
    Button creditsButton;
    Button ghostModeButton;
    Button verifiedBadgeButton;
    Button disableAdsButton;

    TextView creditsLabel;
    TextView ghostModeStatusLabel;
    TextView verifiedBadgeStatusLabel;
    TextView disableAdsStatusLabel;

    private ProgressDialog progressDialog;
    /**
     * Set by each purchase method and cleared by both of its callbacks; onCreateView shows the
     * dialog again if it is still true.
     */
    private Boolean sending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upgrades, container, false);

        if(sending)
        {
            showProgress();
        }

        creditsLabel = (TextView) view.findViewById(R.id.labelCredits);
        ghostModeStatusLabel = (TextView) view.findViewById(R.id.labelGhostModeStatus);
        verifiedBadgeStatusLabel = (TextView) view.findViewById(R.id.labelVerifiedBadgeStatus);
        disableAdsStatusLabel = (TextView) view.findViewById(R.id.labelDisableAdsStatus);

        ghostModeButton = (Button) view.findViewById(R.id.ghostModeBtn);
        verifiedBadgeButton = (Button) view.findViewById(R.id.verifiedBadgeBtn);
        disableAdsButton = (Button) view.findViewById(R.id.disableAdsBtn);
        creditsButton = (Button) view.findViewById(R.id.getCreditsBtn);

        // Credits are bought on the balance screen, and onActivityResult redraws the balance when
        // it returns.
        creditsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BalanceActivity.class);
                // request code checked again when the balance screen returns
                startActivityForResult(intent, 1945);
            }
        });

        ghostModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The 100 here matches both the cost sent by setGhostMode and the amount
                    // deducted on success; a balance of exactly 100 is enough.
                    if(App.getInstance().getCredits() >= 100) {
                        setGhostMode();
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.error_credits), Toast.LENGTH_SHORT).show();
                    }
            }
        });

        verifiedBadgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Same rule at 150 for the badge, matching setVerifiedBadge.
                    if(App.getInstance().getCredits() >= 150) {
                        setVerifiedBadge();
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.error_credits), Toast.LENGTH_SHORT).show();
                    }
            }
        });

        disableAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Same rule at 200 for ad removal, matching disableAds.
                    if(App.getInstance().getCredits() >= 200) {
                        disableAds();
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.error_credits), Toast.LENGTH_SHORT).show();
                    }
            }
        });

        updateUi();

        return view;
    }

    /**
     * Reads every value fresh from App, so calling it after any local change redraws the whole
     * screen; a balance of 120 renders the credits label followed by " (120)".
     */
    public void updateUi()
    {
        creditsLabel.setText(getString(R.string.label_credits) + " (" + Integer.toString(App.getInstance().getCredits()) + ")");

        // Prices on the buttons come from the same literals used for the checks and costs, so they
        // must be changed together.
        ghostModeButton.setText(getString(R.string.action_enable) + " (" + Integer.toString(100) + ")");
        verifiedBadgeButton.setText(getString(R.string.action_enable) + " (" + Integer.toString(150) + ")");
        disableAdsButton.setText(getString(R.string.action_enable) + " (" + Integer.toString(200) + ")");

        // Ghost mode 0 means off, so the button is offered; any other value hides and disables it
        // and shows the status label.
        if(App.getInstance().getGhostMode() == 0)
        {
            ghostModeStatusLabel.setVisibility(View.GONE);
            ghostModeButton.setEnabled(true);
            ghostModeButton.setVisibility(View.VISIBLE);

        }
        else
        {
            ghostModeStatusLabel.setVisibility(View.VISIBLE);
            ghostModeButton.setEnabled(false);
            ghostModeButton.setVisibility(View.GONE);
        }

        // The verify value follows the same rule: 0 offers the button, anything else shows the
        // badge status.
        if(App.getInstance().getVerify() == 0)
        {
            verifiedBadgeStatusLabel.setVisibility(View.GONE);
            verifiedBadgeButton.setEnabled(true);
            verifiedBadgeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            verifiedBadgeStatusLabel.setVisibility(View.VISIBLE);
            verifiedBadgeButton.setEnabled(false);
            verifiedBadgeButton.setVisibility(View.GONE);
        }

        // Inverted test: show-ads 1 means ads are still on, so removal is offered; any other
        // value, including the 0 set after purchase, shows the status label.
        if(App.getInstance().getShowAds() == 1)
        {
            disableAdsStatusLabel.setVisibility(View.GONE);
            disableAdsButton.setEnabled(true);
            disableAdsButton.setVisibility(View.VISIBLE);
        }
        else
        {
            disableAdsStatusLabel.setVisibility(View.VISIBLE);
            disableAdsButton.setEnabled(false);
            disableAdsButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for request code 1945 that is RESULT_OK with non-null data triggers a
        // redraw; a cancelled balance screen leaves the view unchanged until onStart.
        if(requestCode == 1945)
        {
            getActivity();
            if(resultCode == Activity.RESULT_OK)
            {
                if(data != null)
                {
                    updateUi();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The dialog is created here, where the activity is attached, and reused by every
        // purchase.
        createProgressDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Posts an ad-removal purchase; credits change locally only after the server answers with
     * error false.
     */
    public void disableAds()
    {
        this.sending = true;
        showProgress();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.datingservice.example/api/v1412/method/account.disableAds.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A missing error key makes getBoolean throw, so nothing is deducted
                            // and only the finally block runs.
                            if(!response.getBoolean("error"))
                            {
                                // Deducts locally instead of reloading the balance: 250 credits
                                // become 50, and show-ads becomes 0 so updateUi shows the status
                                // label.
                                App.getInstance().setCredits(App.getInstance().getCredits() - 200);
                                App.getInstance().setAdsEnabled(0);

                                Toast.makeText(getActivity(), getString(R.string.msg_success_disable_ads), Toast.LENGTH_SHORT).show();

                                ((MainActivity)getActivity()).hideAds();
                                updateUi();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Runs for every received response, success, refusal or unreadable
                            // answer, so the flag and dialog are always cleared and the screen
                            // redrawn from App.
                            sending = false;
                            hideProgress();

                            updateUi();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure no credits are deducted, so the redraw shows the
                        // unchanged values.
                        sending = false;
                        updateUi();

                        hideProgress();
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // The cost is sent as text and must match the amount deducted in the success
                // branch.
                params.put("cost", Integer.toString(200));
                return params;
            }
        };
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue((Request) request);
    }

    /**
     * Non-cancelable, so back cannot hide it while a purchase is pending.
     */
    protected void createProgressDialog()
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    /**
     * The isShowing guards make repeated calls from callbacks and onDestroyView harmless.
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

    /**
     * Posts a ghost-mode purchase costing 100; the flow matches disableAds, without the host
     * activity call.
     */
    public void setGhostMode()
    {
        this.sending = true;
        showProgress();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.datingservice.example/api/v1412/method/account.setGhostMode.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if(!response.getBoolean("error"))
                            {
                                // With 130 credits, a success leaves 30, and ghost mode 1 hides
                                // the button on the next redraw.
                                App.getInstance().setCredits(App.getInstance().getCredits() - 100);
                                App.getInstance().setGhostMode(1);

                                Toast.makeText(getActivity(), getString(R.string.msg_success_ghost_mode), Toast.LENGTH_SHORT).show();

                                updateUi();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Clears the flag and dialog for any received answer and redraws from
                            // App whether or not the purchase went through.
                            sending = false;
                            hideProgress();

                            updateUi();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure leaves credits and ghost mode untouched.
                        sending = false;
                        updateUi();

                        hideProgress();
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("cost", Integer.toString(100));
                return params;
            }
        };
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue((Request) request);
    }

    /**
     * Posts a verified-badge purchase costing 150, following the same flow as setGhostMode.
     */
    public void setVerifiedBadge()
    {
        this.sending = true;
        showProgress();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.datingservice.example/api/v1412/method/account.setVerifiedBadge.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if(!response.getBoolean("error"))
                            {
                                // With 150 credits, a success leaves 0 and sets verify to 1, which
                                // hides the badge button.
                                App.getInstance().setCredits(App.getInstance().getCredits() - 150);
                                App.getInstance().setVerified(1);

                                Toast.makeText(getActivity(), getString(R.string.msg_success_verified_badge), Toast.LENGTH_SHORT).show();

                                updateUi();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Runs for every received answer, so the dialog never stays up after a
                            // response.
                            sending = false;
                            hideProgress();

                            updateUi();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure path: App is untouched, so the redraw only restores the current
                        // state.
                        sending = false;
                        updateUi();

                        hideProgress();
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("cost", Integer.toString(150));
                return params;
            }
        };
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue((Request) request);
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
        // Dismisses the dialog with the view; a pending request keeps sending true so onCreateView
        // shows it again.
        hideProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redrawing on start picks up balance or flag changes made in App while the fragment was
        // stopped.
        updateUi();
    }
}
