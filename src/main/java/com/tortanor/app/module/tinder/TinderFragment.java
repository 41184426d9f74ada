/*
 * Runs the swipe-matching screen: a tab pager whose first tab is gated by a server access check,
 * and whose child fragments report likes, match deletions, chat taps and profile taps back to this
 * fragment. Each user action becomes a Volley POST that carries the account id and is queued
 * through the App singleton. The JSON reply decides which SweetAlert dialog or navigation follows.
 * When the check reports the daily limit, the user can watch a rewarded video; the ad callbacks
 * then show it, and a granted reward posts to the server and runs the access check again.
 * onCreateView must run first, because it creates the progress dialog and wires the child
 * listeners.
 */
package com.tortanor.app.module.tinder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tortanor.app.ChatActivity;
import com.tortanor.app.GalleryActivity;
import com.tortanor.app.MainActivity;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.core.util.Tracer;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.tinder.match.Match;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.view.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TinderFragment extends BaseFragment implements RewardedVideoAdListener,
        AdConfig,
        TinderMatchDialog.OnStartChatListener,
        TinderMatchFragment.OnMatchActionListener,
        TinderSwipeFragment.SwipeListener {

    /**
     * Assigned only in showRewardedVideo and null before that; onRewardedVideoAdLoaded copes with
     * the null case by catching NullPointerException.
     */
    RewardedVideoAd rewardedAd;

    /**
     * Both views stay null until ButterKnife.bind runs in onCreateView, so any dialog callback
     * that touches them depends on the view having been created.
     */
    @BindView(R.id.fragment_tinder_viewpager)
    NonSwipeableViewPager mViewPager;
    @BindView(R.id.fragment_tinder_tab_layout)
    TabLayout mTabLayout;

    private TabPagerAdapter pagerAdapter;
    /**
     * Replaced by a new instance on every like reply that reports a match.
     */
    private TinderMatchDialog matchDialog;
    /**
     * Created by showProgress and only shown or dismissed by showLoading and hideLoading, which
     * dereference it without a null check.
     */
    private ProgressDialog progressDialog;

    /**
     * Replaced in onCreateView by the adapter's list; onAccept casts index 1 to
     * TinderMatchFragment, so the tab order from TinderTab.getAll() must keep the match list in
     * that slot.
     */
    private List<BaseSwipeFragment> fragments = new ArrayList<>();

    /**
     * Posts the account id and acts only when the reply has error set to true, picking one of
     * three dialogs by error_code. Error false, any other code and network failures leave the
     * screen unchanged. It runs on resume, when tab 0 is selected or reselected, and after a
     * reward is confirmed.
     */
    private void checkAccess() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/api/v1412/method/tinder.checkAccess.inc.php",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without an "error" or "error_code" key throws JSONException
                            // here; the outer catch only prints it, so no dialog appears.
                            if (response.getBoolean("error")) {
                                switch (response.getInt("error_code")) {
                                    // Code 700 asks for a gallery photo: confirm opens
                                    // GalleryActivity, and cancel moves to tab 1 only when the
                                    // host is exactly MainActivity.
                                    case 700:
                                        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                                        // Returning true for the back key consumes it, so back
                                        // cannot dismiss the dialog and the user must pick a
                                        // button; other keys are passed on.
                                        pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                                                return (keyCode == KeyEvent.KEYCODE_BACK);
                                            }
                                        });
                                        pDialog.setTitleText("Acceder a \u00a1Flechazos!");
                                        pDialog.setContentText("Para acceder a \u00a1Flechazos! debes tener una imagen de tu galer\u00eda marcada para que aparezca en esta secci\u00f3n.\n\n" +
                                                "Puede subir una foto nueva, o dejar pulsada una foto desde tu perfil para marcarla como imagen predeterminada para flechazos.\n\n" +
                                                "Recuerda que es obligatorio que sea una foto en la cual se te vea la cara.\n" +
                                                "En caso contraro ser\u00e1 retirada y si se reitera el comportamiento puede conllevar que se le deniegue el uso de \u00a1Flechazos!.");
                                        pDialog.setConfirmText("Ir a galer\u00eda");
                                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                Intent galleryIntent = new Intent(TinderFragment.this.getActivity(), GalleryActivity.class);
                                                TinderFragment.this.getActivity().startActivity(galleryIntent);
                                            }
                                        });
                                        pDialog.setCancelText("Salir");
                                        pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                // getClass() equality rejects subclasses of
                                                // MainActivity, so in any other host the dialog just
                                                // closes and the pager stays on tab 0.
                                                if (TinderFragment.this.getActivity().getClass() == MainActivity.class) {
                                                    // The pager and the tab strip are both moved. Moving
                                                    // to tab 1 does not trigger checkAccess, because the
                                                    // tab listener reacts only to position 0.
                                                    mViewPager.setCurrentItem(1);
                                                    mTabLayout.getTabAt(1).select();
                                                }
                                            }
                                        });
                                        pDialog.show();
                                        break;
                                    // Code 701 is the daily-limit case: confirm starts loading a
                                    // rewarded video, and cancel moves to the match list on tab 1.
                                    case 701:
                                        SweetAlertDialog pDialogLimit = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                                        pDialogLimit.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                                                return (keyCode == KeyEvent.KEYCODE_BACK);
                                            }
                                        });
                                        pDialogLimit.setTitleText("Limite de \u00a1Flechazos! alcanzado");
                                        pDialogLimit.setContentText("Haz alcanzado el l\u00edmite diario en \u00a1Flechazos!\n" +
                                                "En 24 horas podr\u00e1s volver a participar.\n\n" +
                                                "O puedes conseguir 10 nuevas tiradas viendo un v\u00eddeo.");
                                        pDialogLimit.setConfirmText("Ver V\u00eddeo");
                                        pDialogLimit.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // showRewardedVideo runs before the dismiss, so if
                                                // it throws, the dialog stays open and the user can
                                                // choose again.
                                                try {
                                                    showRewardedVideo();
                                                    sDialog.dismissWithAnimation();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        pDialogLimit.setCancelText("Ver Matchs");
                                        pDialogLimit.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                try {
                                                    mViewPager.setCurrentItem(1);
                                                    mTabLayout.getTabAt(1).select();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        pDialogLimit.show();
                                        break;
                                    // Code 702 offers only a confirm button, which sends a
                                    // MainActivity host to section 0. With setCancelable(false)
                                    // and the back key consumed, that button is the only way out.
                                    case 702:
                                        SweetAlertDialog pDialogBan = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                                        pDialogBan.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                                                return (keyCode == KeyEvent.KEYCODE_BACK);
                                            }
                                        });
                                        pDialogBan.setTitleText("Acceso denegado a \u00a1Flechazos!");
                                        pDialogBan.setContentText("Se le ha denegado el acceso a \u00a1Flechazos! por el uso reiterado de fotos inadecuadas.\n\n" +
                                                "Le recordamos que las fotos han de ser suyas y mostrando la cara.");
                                        pDialogBan.setConfirmText("Aceptar");
                                        pDialogBan.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                if (TinderFragment.this.getActivity().getClass() == MainActivity.class) {
                                                    ((MainActivity) TinderFragment.this.getActivity()).selectSection(0);
                                                }
                                            }
                                        });
                                        pDialogBan.setCancelable(false);
                                        pDialogBan.show();
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed access check is ignored and not retried until the next resume or tab-0
            // selection, so tab 0 stays usable after a network failure.
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
            }
        }) {

            // Returns a fresh map on each call: a fixed clientId plus the id App holds when this
            // runs.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("clientId", "1412");
                params.put("accountId", Long.toString(App.getInstance().getId()));
                return params;
            }
        };
        // The request is passed to App for preparation and only then queued; both steps are needed
        // for every request in this class.
        App.getInstance().prepareRequest(jsObjRequest);
        App.getInstance().addToRequestQueue((Request) jsObjRequest);
    }

    /**
     * Opens ChatActivity with chatId 0 and the other user's id, name and photo; the overload below
     * does the same from a UserInfo.
     */
    private void openChat(Match match) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("chatId", 0);
        intent.putExtra("profileId", match.getUserId());
        intent.putExtra("withProfile", match.getFullName());
        intent.putExtra("withProfilePhoto", match.getPhoto());
        startActivity(intent);
    }

    private void openChat(UserInfo user) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("chatId", 0);
        // UserInfo ids are int, so this widens to long to give ChatActivity the same extra type
        // that Match ids give.
        intent.putExtra("profileId", (long) user.getUserId());
        intent.putExtra("withProfile", user.getFullName());
        intent.putExtra("withProfilePhoto", user.getPhotoUrl());
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only creates the progress dialog, without showing it; later showLoading and hideLoading
        // calls need this object.
        showProgress();
        View view = inflater.inflate(R.layout.fragment_tinder, container, false);
        ButterKnife.bind(this, view);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), getActivity(), TinderTab.getAll());
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Only position 0 triggers a check. Reselecting tab 0 also runs it, so the user can
        // re-trigger a blocked tab after dismissing its dialog.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    checkAccess();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    checkAccess();
                }

            }
        });

        // Registers this fragment as the listener of every child the adapter built, which is how
        // onAccept, onReject and the match actions reach this class.
        fragments = pagerAdapter.getFragments();
        for (BaseSwipeFragment fragment : fragments) {
            fragment.setListener(this);
        }

        return view;
    }

    /**
     * Hides the spinner that showRewardedVideo opened and shows the ad at once. If rewardedAd is
     * still null, the NullPointerException is caught and nothing is shown.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("TAG", "Rewarded: onRewardedVideoAdLoaded");
        hideLoading();
        try {
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reward type and amount are only logged. The server call decides the grant, and its
     * confirmation dialog leads back into checkAccess.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i("TAG","Rewarded:  onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/api/v1412/method/tinder.reward.inc.php",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a successful reply shows the dialog; an error reply, a parse
                            // failure or a network failure give the user no feedback.
                            if (!response.getBoolean("error")) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(TinderFragment.this.getActivity(), SweetAlertDialog.WARNING_TYPE);
                                pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                                        return (keyCode == KeyEvent.KEYCODE_BACK);
                                    }
                                });
                                pDialog.setTitleText("Premio para \u00a1Flechazos!");
                                pDialog.setContentText("Has obtenido 10 nuevas tiradas!");
                                pDialog.setConfirmText("Aceptar");
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        checkAccess();
                                    }
                                });
                                // Confirm is the only exit, so each shown reward dialog ends in a
                                // fresh access check that should clear the 701 limit dialog.
                                pDialog.setCancelable(false);
                                pDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Failure Callback
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("clientId", "1412");
                params.put("accountId", Long.toString(App.getInstance().getId()));
                return params;
            }
        };
        App.getInstance().prepareRequest(jsObjRequest);
        App.getInstance().addToRequestQueue((Request) jsObjRequest);
    }

    /**
     * Forwards the match's user id to followProfile; nothing else changes on screen.
     */
    @Override
    public void onAddFriend(Match match) {
        Tracer.debug("onFriendRequestSent: " + match.getUserName());
        followProfile(match.getUserId());
    }

    /**
     * Posts the account id, access token and the match's profile id. On success it only calls
     * notifyDataSetChanged on the given adapter; this method does not remove the match from that
     * adapter's data.
     */
    @Override
    public void onDeleteMatch(final Match match, final TinderMatchAdapter adapter) {
        Tracer.debug("onDeleteMatch: " + match.getUserName());

        // Copied into a final local so the anonymous request's getParams can read it when the
        // request is sent.
        final Long profileId = match.getUserId();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/api/v1412/method/tinder.deleteMatch.inc.php",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity; in that
                        // case it is only logged and the adapter is not touched.
                        if (isAdded() && (getActivity() != null)) {

                            try {
                                if (!response.getBoolean("error")) {
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is logged only when the fragment is detached; while attached, a failed
                // delete is silent.
                if (!isAdded() || (getActivity() == null)) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                return params;
            }

        };
        App.getInstance().prepareRequest(jsObjRequest);
        App.getInstance().addToRequestQueue((Request) jsObjRequest);
    }

    /**
     * Posts a like for the shown user. Only a reply with error false and error_code 100 counts as
     * a match: it opens the match dialog and reloads the match list. Other codes do nothing, and a
     * network failure shows a toast.
     */
    @Override
    public void onAccept(final UserInfo user) {
        Tracer.debug("onProfileAccepted: " + user.getFullName());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/api/v1412/method/tinder.addLike.inc.php",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!response.getBoolean("error")) {
                                switch (response.getInt("error_code")) {
                                    case 100:

                                        // The dialog gets this fragment as its start-chat
                                        // listener, so its chat button comes back to onStartChat.
                                        matchDialog = TinderMatchDialog.newInstance(user, TinderFragment.this);

                                        // The dialog is tagged with the user's id, so the fragment
                                        // manager holds one tag per matched user.
                                        if (!matchDialog.isAdded()) {
                                            matchDialog.show(getActivity().getSupportFragmentManager(),
                                                    String.valueOf(user.getUserId())
                                            );
                                        }

                                        ((TinderMatchFragment) fragments.get(1)).reload();
                                       break;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A screen left meanwhile has nothing to show it on.
                if (!isAdded()) return;
                Toast toast = Toast.makeText(getContext(), "error", Toast.LENGTH_LONG);
                toast.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("clientId", "1412");
                params.put("accountId", Long.toString(App.getInstance().getId()));
                // The target id is sent as an int string, unlike the long profile ids used by
                // followProfile and onDeleteMatch.
                params.put("toUserId", Integer.toString(user.getUserId()));
                return params;
            }
        };
        App.getInstance().prepareRequest(jsObjRequest);
        App.getInstance().addToRequestQueue((Request) jsObjRequest);
    }

    /**
     * Posts a follow request with the account id, access token and profile id. The reply's error
     * flag is read, but nothing on screen changes either way.
     */
    public void followProfile(final Long profileId) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.service.example/api/v1412/method/profile.follow.inc.php",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (isAdded() && (getActivity() != null)) {

                            try {
                                response.getBoolean("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded() || (getActivity() == null)) {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                return params;
            }

        };
        App.getInstance().prepareRequest(jsObjRequest);
        App.getInstance().addToRequestQueue((Request) jsObjRequest);
    }

    /**
     * The numeric failure reason is only logged. The dialog's only exit moves to tab 1, and the
     * spinner from showRewardedVideo is hidden after the dialog is shown.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("TAG", "Rewarded: onRewardedVideoAdFailedToLoad: " + i);
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText("Recompensa no disponible");
        pDialog.setContentText("Desgraciadamente nos hemos quedado sin v\u00eddeos para poder recompensarte, prueba en otro momento.");
        pDialog.setConfirmText("Aceptar");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
                mViewPager.setCurrentItem(1);
                mTabLayout.getTabAt(1).select();
            }
        });
        pDialog.setCancelable(false);
        pDialog.show();
        hideLoading();

    }



    /**
     * This and the other lifecycle callbacks only log. Closing the ad does not re-run checkAccess;
     * only a reward reply does.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("TAG", "Rewarded: onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("TAG", "Rewarded: onRewardedVideoStarted");
    }

    @Override
    public void onChatClicked(Match match) {
        Tracer.debug("onChatButtonClicked: " + match.getUserName());
        openChat(match);
    }

    /**
     * Rejections are only logged; no request is sent from here.
     */
    @Override
    public void onReject(UserInfo user) {
        Tracer.debug("onProfileRejected: " + user.getFullName());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("TAG", "Rewarded: onRewardedVideoAdLeftApplication ");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("TAG", "Rewarded: onRewardedVideoAdClosed");
    }

    /**
     * Opens ProfileActivity with the match's user id as the only extra.
     */
    @Override
    public void onProfileClicked(Match match) {
        Tracer.debug("onProfileClicked: " + match.getUserName());

        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("profileId", match.getUserId());
        getActivity().startActivity(intent);
    }

    /**
     * Reached from the match dialog's chat button and opens a new chat with that user.
     */
    @Override
    public void onStartChat(UserInfo user) {
        Tracer.debug("onStartChatButtonClick: " + user.getFullName());
        openChat(user);
    }

    /**
     * Despite the name, this only builds a non-cancelable loading dialog; each call replaces the
     * previous one without dismissing it.
     */
    protected void showProgress() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    /**
     * Skips the call when the dialog is already visible, so repeated ad requests do not stack
     * spinners. Any exception from show is printed and ignored.
     */
    protected void showLoading() {
        if (!progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe to call when nothing is shown, since both ad outcomes call it whether or not the
     * spinner is up.
     */
    protected void hideLoading() {
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the spinner, takes the rewarded-ad instance for this context, sets this fragment as
     * its listener and starts loading with the unit id from resources. The outcome arrives in
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad, and both hide the spinner.
     */
    public void showRewardedVideo() {
        showLoading();
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getContext());
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(getString(R.string.rewardedVideoString), new AdRequest.Builder().build());
    }

    /**
     * Checks access each time the fragment resumes, including on return from GalleryActivity, so a
     * newly marked photo is picked up without reselecting the tab.
     */
    @Override
    public void onResume() {
        super.onResume();

        checkAccess();
    }

}
