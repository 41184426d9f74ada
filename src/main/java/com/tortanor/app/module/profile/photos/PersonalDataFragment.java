/*
 * Shows a profile's personal details: bio, two links, gender, join and birth dates, and nine coded
 * preference fields. onCreateView binds sixteen containers and fifteen text views, sets click
 * handlers on the two link rows and then calls loadProfile. A success response whose "error" flag
 * is false replaces the profile with a Profile2 built from the JSON. When its state is 0,
 * fillFields writes the texts and sets row visibility. ProfileHelper turns coded values into
 * labels, and a code of 0 hides that row. The whole info block shows only when privacy is 0, when
 * the viewer owns the profile, or when privacy is 1 and the viewer is a friend.
 */
package com.tortanor.app.module.profile.photos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.model.Profile2;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.ProfileHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataFragment extends BaseFragment implements AdConfig {

    /**
     * Starts as the arguments' parcelable; the click handlers read it at click time, so they see
     * whatever the latest response stored.
     */
    Profile2 profile;

    private TextView statusText;
    private TextView joinDateText;
    private TextView birthDateText;
    private TextView genderText;
    private TextView relationshipStatusText;
    private TextView politicalViewsText;
    private TextView worldViewText;
    private TextView personalPriorityText;
    private TextView importantInOthersText;
    private TextView smokingViewsText;
    private TextView alcoholViewsText;
    private TextView profileLookingText;
    private TextView genderLikeText;
    private TextView facebookUrlText;
    private TextView siteUrlText;

    private LinearLayout infoContainer;
    private LinearLayout statusContainer;
    private LinearLayout joinDateContainer;
    private LinearLayout birthDateContainer;
    private LinearLayout genderContainer;
    private LinearLayout relationshipStatusContainer;
    private LinearLayout politicalViewsContainer;
    private LinearLayout worldViewContainer;
    private LinearLayout personalPriorityContainer;
    private LinearLayout importantInOthersContainer;
    private LinearLayout smokingViewsContainer;
    private LinearLayout alcoholViewsContainer;
    private LinearLayout profileLookingContainer;
    private LinearLayout genderLikeContainer;
    private LinearLayout facebookContainer;
    private LinearLayout siteContainer;

    /**
     * Coded rows are only ever hidden in this method and never set back to visible, so their
     * starting visibility comes from the layout.
     */
    private void fillFields() {

        /*Additional Info*/
        if (profile.getFacebookPage() != null && profile.getFacebookPage().length() != 0) {
            facebookContainer.setVisibility(View.VISIBLE);
            facebookUrlText.setText(profile.getFacebookPage());
        } else {
            facebookContainer.setVisibility(View.GONE);
        }

        // The Instagram page fills the row bound as siteContainer and siteUrlText.
        if (profile.getInstagramPage() != null && profile.getInstagramPage().length() != 0) {
            siteContainer.setVisibility(View.VISIBLE);
            siteUrlText.setText(profile.getInstagramPage());
        } else {
            siteContainer.setVisibility(View.GONE);
        }

        // The bio fills the status row under the same null-or-empty rule as the links.
        if (profile.getBio() != null && profile.getBio().length() != 0) {
            statusContainer.setVisibility(View.VISIBLE);
            statusText.setText(profile.getBio());
        } else {
            statusContainer.setVisibility(View.GONE);
        }

        // Sex 0 gives label_sex + ": " + label_male; any other value, such as 1 or 2, gives the
        // female label.
        if (profile.getSex() == 0)
            genderText.setText(getString(R.string.label_sex) + ": " + getString(R.string.label_male));
        else
            genderText.setText(getString(R.string.label_sex) + ": " + getString(R.string.label_female));

        // Built with getActivity(), which the response guard has already checked is non-null.
        ProfileHelper profileHelper = new ProfileHelper(getActivity());

        // Each text is its label + ": " + the helper's name for the code. The text is set even for
        // code 0, and that row is then hidden below.
        relationshipStatusText.setText(getString(R.string.account_relationship_status) + ": " + profileHelper.getRelationshipStatus(profile.getRelationshipStatus()));
        politicalViewsText.setText(getString(R.string.account_political_views) + ": " + profileHelper.getPoliticalViews(profile.getPoliticalViews()));
        worldViewText.setText(getString(R.string.account_world_view) + ": " + profileHelper.getWorldView(profile.getWorldView()));
        personalPriorityText.setText(getString(R.string.account_personal_priority) + ": " + profileHelper.getPersonalPriority(profile.getPersonalPriority()));
        importantInOthersText.setText(getString(R.string.account_important_in_others) + ": " + profileHelper.getImportantInOthers(profile.getImportantInOthers()));
        smokingViewsText.setText(getString(R.string.account_smoking_views) + ": " + profileHelper.getSmokingViews(profile.getViewsOnSmoking()));
        alcoholViewsText.setText(getString(R.string.account_alcohol_views) + ": " + profileHelper.getAlcoholViews(profile.getViewsOnAlcohol()));
        profileLookingText.setText(getString(R.string.account_profile_looking) + ": " + profileHelper.getLookingFor(profile.getYouLooking()));
        genderLikeText.setText(getString(R.string.account_profile_like) + ": " + profileHelper.getProfileLike(profile.getYouLike()));
        // The join date is shown as returned. joinDateContainer and genderContainer are never
        // changed here, so they keep their layout visibility.
        joinDateText.setText(getString(R.string.label_profile_join) + ": " + profile.getJoinDate());

        // Only value 1 shows the birthday; any other value, such as 0 or 2, hides both the text
        // and its container.
        if (profile.getAllowShowMyBirthday() == 1) { //Show Birth Date
            birthDateText.setVisibility(View.VISIBLE);
            birthDateContainer.setVisibility(View.VISIBLE);
            birthDateText.setText(getString(R.string.label_profile_birth) + ": " + profile.getBirthDate());
        } else {
            birthDateText.setVisibility(View.GONE);
            birthDateContainer.setVisibility(View.GONE);
        }

        // Each coded field hides its row on 0. For example, political views 0 hides
        // politicalViewsContainer, while relationship status 3 keeps its row with the helper's
        // label.
        if (profile.getRelationshipStatus() == 0)
            relationshipStatusContainer.setVisibility(View.GONE);
        if (profile.getPoliticalViews() == 0)
            politicalViewsContainer.setVisibility(View.GONE);
        if (profile.getWorldView() == 0)
            worldViewContainer.setVisibility(View.GONE);
        if (profile.getPersonalPriority() == 0)
            personalPriorityContainer.setVisibility(View.GONE);
        if (profile.getImportantInOthers() == 0)
            importantInOthersContainer.setVisibility(View.GONE);
        if (profile.getViewsOnSmoking() == 0)
            smokingViewsContainer.setVisibility(View.GONE);
        if (profile.getViewsOnAlcohol() == 0)
            alcoholViewsContainer.setVisibility(View.GONE);
        if (profile.getYouLooking() == 0)
            profileLookingContainer.setVisibility(View.GONE);
        if (profile.getYouLike() == 0)
            genderLikeContainer.setVisibility(View.GONE);

        // Hidden first so that only the branches below can show the block. For example, privacy 1
        // with isFriend false, viewer id 7 and profile id 9 leaves it hidden, as does privacy 2
        // for anyone but the owner.
        infoContainer.setVisibility(View.GONE);

        // A viewer whose app id equals the profile id always sees the block, whatever the privacy
        // value.
        if (profile.getInfoPrivacy() == 0 || ((App.getInstance().getId() == profile.getId()))) {
            infoContainer.setVisibility(View.VISIBLE);
        } else if (profile.getInfoPrivacy() == 1 && profile.isFriend()) {
            infoContainer.setVisibility(View.VISIBLE);
        }

    }

    // Inflates the layout, binds the views and starts loading the profile
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.profile_tab_personal_data, container, false);

        // Same precondition as in the gamer tab: getArguments() must be non-null, and a missing
        // "profile" leaves the field null until a response arrives.
        profile = getArguments().getParcelable("profile");

        /*Containers*///--------------------------------------
        infoContainer = (LinearLayout) v.findViewById(R.id.profileInfoContainer);
        statusContainer = (LinearLayout) v.findViewById(R.id.profileStatusContainer);
        joinDateContainer = (LinearLayout) v.findViewById(R.id.profileJoinDateContainer);
        birthDateContainer = (LinearLayout) v.findViewById(R.id.profileBirthDateContainer);
        genderContainer = (LinearLayout) v.findViewById(R.id.profileGenderContainer);
        relationshipStatusContainer = (LinearLayout) v.findViewById(R.id.profileRelationshipStatusContainer);
        politicalViewsContainer = (LinearLayout) v.findViewById(R.id.profilePoliticalViewsContainer);
        worldViewContainer = (LinearLayout) v.findViewById(R.id.profileWorldViewContainer);
        personalPriorityContainer = (LinearLayout) v.findViewById(R.id.profilePersonalPriorityContainer);
        importantInOthersContainer = (LinearLayout) v.findViewById(R.id.profileImportantInOthersContainer);
        smokingViewsContainer = (LinearLayout) v.findViewById(R.id.profileSmokingViewsContainer);
        alcoholViewsContainer = (LinearLayout) v.findViewById(R.id.profileAlcoholViewsContainer);
        profileLookingContainer = (LinearLayout) v.findViewById(R.id.profileProfileLookingContainer);
        genderLikeContainer = (LinearLayout) v.findViewById(R.id.profileGenderLikeContainer);
        facebookContainer = (LinearLayout) v.findViewById(R.id.profileFacebookContainer);
        siteContainer = (LinearLayout) v.findViewById(R.id.profileSiteContainer);

        /*Text views*///--------------------------------------------
        statusText = (TextView) v.findViewById(R.id.profileStatus);
        joinDateText = (TextView) v.findViewById(R.id.profileJoinDate);
        birthDateText = (TextView) v.findViewById(R.id.profileBirthDate);
        genderText = (TextView) v.findViewById(R.id.profileGender);
        relationshipStatusText = (TextView) v.findViewById(R.id.profileRelationshipStatus);
        politicalViewsText = (TextView) v.findViewById(R.id.profilePoliticalViews);
        worldViewText = (TextView) v.findViewById(R.id.profileWorldView);
        personalPriorityText = (TextView) v.findViewById(R.id.profilePersonalPriority);
        importantInOthersText = (TextView) v.findViewById(R.id.profileImportantInOthers);
        smokingViewsText = (TextView) v.findViewById(R.id.profileSmokingViews);
        alcoholViewsText = (TextView) v.findViewById(R.id.profileAlcoholViews);
        profileLookingText = (TextView) v.findViewById(R.id.profileProfileLooking);
        genderLikeText = (TextView) v.findViewById(R.id.profileGenderLike);
        facebookUrlText = (TextView) v.findViewById(R.id.profileFacebookUrl);
        siteUrlText = (TextView) v.findViewById(R.id.profileSiteUrl);

        // A click before any profile is set would dereference a null profile, so the handler
        // relies on the arguments' parcelable being present.
        facebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!profile.getFacebookPage().startsWith("https://") && !profile.getFacebookPage().startsWith("http://"))
                    profile.setFacebookPage("http://" + profile.getFacebookPage());

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(profile.getFacebookPage()));
                // startActivity throws ActivityNotFoundException when no installed app handles
                // ACTION_VIEW for the URI.
                startActivity(browserIntent);

            }
        });

        siteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same scheme rule as the Facebook row, applied to the Instagram page and stored
                // back on the profile.
                if (!profile.getInstagramPage().startsWith("https://") && !profile.getInstagramPage().startsWith("http://"))
                    profile.setInstagramPage("http://" + profile.getInstagramPage());

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(profile.getInstagramPage()));
                startActivity(browserIntent);

            }
        });

        // Called only after every view and listener is bound, because fillFields writes into all
        // of them.
        loadProfile();

        return v;

    }

    /**
     * Requests the profile named by the "profileId" entry read through getArguments(), defaulting to 0 when
     * absent.
     */
    public void loadProfile() {

        // Uses the same endpoint and parameters as the gamer tab, so each tab issues its own
        // request for the same profile.
        final String url = "https://api.example/api/v1412/method/profile.get.inc.php";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {

                        // A response that arrives while isAdded() is false or getActivity() is null is dropped
                        // before any view is touched.
                        if (!isAdded() || getActivity() == null) {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                            return;
                        }

                        try {

                            // A missing or non-boolean "error" throws JSONException, which is
                            // caught below, and no field is filled.
                            if (!json.getBoolean("error")) {

                                profile = new Profile2(json);

                                // Only state 0 fills the fields; any other state leaves the
                                // layout's defaults showing.
                                if (profile.getState() == 0)
                                    fillFields();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Logs the raw response at error level whether parsing succeeded or
                            // threw.
                            Log.e("Profile Success", json.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors that reach a detached fragment are logged and dropped before anything
                // else runs.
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
                // An argument of 42 sends "42", and an absent one sends "0", together with the
                // app's own account id and token.
                params.put("profileId", Long.toString(PersonalDataFragment.this.getArguments().getLong("profileId", 0)));

                return params;

            }
        };

        // The request is prepared before it is added to the queue, so queueing stays the last
        // step.
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue(request);

    }

    // Creation callback; no extra work
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

}
