/*
 * Shows a stack of swipeable profile cards and reports each decision. loadData posts a request,
 * Gson turns the reply into SwipeItems kept in cards, and renderCards wraps each one in a
 * TinderCard on the SwipePlaceHolderView or shows the tap-to-retry empty frame. The accept and
 * reject buttons swipe the top card, and TinderCard calls back into onAccept or onReject. Those
 * notify the listener and go through updateSwipeCount, which counts swipes for ads and posts each
 * swipe to the server. The server's running total can bring up a limit dialog.
 */
package com.tortanor.app.module.tinder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;
import com.tortanor.app.core.util.Tracer;
import com.tortanor.app.request.JsonObjectRequest;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts both as the click listener for its own buttons and as the CardListener handed to every
 * TinderCard, so button presses and card decisions end in handlers of this class.
 */
public class TinderSwipeFragment extends BaseSwipeFragment<TinderSwipeFragment.SwipeListener> implements View.OnClickListener, TinderCard.CardListener {
    private Context context;
    @BindView(R.id.fragment_tinder_swipe_view)
    SwipePlaceHolderView mSwipePlaceHolderView;
    @BindView(R.id.fragment_tinder_btn_accept)
    AppCompatImageView mivAccept;
    @BindView(R.id.fragment_tinder_btn_reject)
    AppCompatImageView mivReject;
    @BindView(R.id.fragment_tinder_no_data)
    FrameLayout mflNoData;
    @BindView(R.id.fragment_tinder_data)
    FrameLayout mflData;

    /**
     * Swipes since the last ad check; it stays in 0..9 because reaching 10 triggers an ad and
     * resets it.
     */
    private int swipeCount = 0;

    /**
     * Cards from the latest successful load; loadData clears it before each request, so a failed
     * or error reply leaves it empty.
     */
    private List<SwipeItem> cards = new ArrayList<>();

    SweetAlertDialog sweetAlert;

    private ProgressDialog progressDialog;

    /**
     * Shared instance, created on the first getInstance call and returned on every later one.
     */
    private static TinderSwipeFragment instance = null;

    public static TinderSwipeFragment getInstance() {
        if (instance == null)
            instance = new TinderSwipeFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tinder_swipe, container, false);
        // Binding has to come before the builder call below, since the bound view fields stay null
        // until then.
        ButterKnife.bind(this, view);
        context = getActivity();
        // Configures the swipe view before any cards are added: three cards drawn at once, with
        // the given layouts as labels for swiping in and out.
        mSwipePlaceHolderView.getBuilder()
                .setDisplayViewCount(3)
                .setSwipeDecor(new SwipeDecor()
                        .setPaddingTop(20)
                        .setRelativeScale(0.01f)
                        .setSwipeInMsgLayoutId(R.layout.swipable_text_view_positive)
                        .setSwipeOutMsgLayoutId(R.layout.swipable_text_view_negative));

        // Starts the first load once the views are bound; the result arrives later through the
        // request callbacks.
        loadData();
        mivAccept.setOnClickListener(this);
        mivReject.setOnClickListener(this);
        mflNoData.setOnClickListener(this);

        return view;
    }

    /**
     * Both request callbacks run this, so it also ends the loading state. With cards it shows the
     * data frame and adds one TinderCard per item in list order; otherwise it shows the empty
     * frame, which reloads on tap.
     */
    private void renderCards() {
        if (!cards.isEmpty()) {
            mflData.setVisibility(View.VISIBLE);
            mflNoData.setVisibility(View.GONE);

            for (SwipeItem card : cards) {
                TinderCard tinderCard = new TinderCard(context, card.getUserInfo(), card.getPhotoInfo(), mSwipePlaceHolderView, this);
                mSwipePlaceHolderView.addView(tinderCard);
            }
        } else {
            mflData.setVisibility(View.GONE);
            mflNoData.setVisibility(View.VISIBLE);
        }

        // The guards let this run when no dialog was shown or it was already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The buttons swipe the top card out, false for reject and true for accept; tapping the empty
     * frame retries the load.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_tinder_btn_reject:
                mSwipePlaceHolderView.doSwipe(false);
                break;
            case R.id.fragment_tinder_btn_accept:
                mSwipePlaceHolderView.doSwipe(true);
                break;
            case R.id.fragment_tinder_no_data:
                loadData();
                break;
        }
    }

    @Override
    public void onAccept(UserInfo userInfo) {
        // Accepts and rejects both count as one swipe; the listener is optional and is told first.
        if (listener != null)
            listener.onAccept(userInfo);
        updateSwipeCount(getSwipeCount() + 1);
    }

    @Override
    public void onReject(UserInfo userInfo) {
        if (listener != null)
            listener.onReject(userInfo);
        updateSwipeCount(getSwipeCount() + 1);
    }

    @Override
    public void onCardClick(UserInfo userInfo) {
        // Only traces the name with an appended marker, with no separator between them.
        Tracer.trace(userInfo.getFullName() + "onClick");
    }

    /**
     * Offline, it only shows a toast and leaves the views and cards unchanged. Online, it shows
     * the data frame and a progress dialog, empties cards and queues a POST. Its success and error
     * callbacks both end in renderCards, so the dialog is closed either way.
     */
    @Override
    protected void loadData() {
        if (App.getInstance().isConnected()) {
            mflData.setVisibility(View.VISIBLE);
            mflNoData.setVisibility(View.GONE);
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.msg_loading), getString(R.string.msg_loading_2));

            cards.clear();

            // method 1: POST
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.example/api/v1412/method/tinder.getPhotos.inc.php", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Tracer.trace(jsonObject.toString());
                            // An error flag of true keeps cards empty, and an absent "photo" key
                            // gives an empty list, so either way renderCards shows the empty
                            // frame.
                            SwipeResponse resp = new Gson().fromJson(jsonObject.toString(), SwipeResponse.class);
                            if (resp != null) {
                                if (!resp.isError()) {
                                    // Copies the list, so later changes to cards don't touch the
                                    // response object.
                                    cards = new ArrayList<>(resp.getPhotos());
                                }
                            }
                            renderCards();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // After the earlier clear, a network or server failure leaves cards
                            // empty, so this shows the retry frame and closes the dialog.
                            renderCards();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // The values are read from App each time this runs, not when the request is
                    // created.
                    Map<String, String> params = new HashMap<>();
                    params.put("clientId", "1412");
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("language", "en");
                    return params;
                }
            };
            Tracer.trace(request.toString());
            Tracer.trace(request.getUrl());
            App.getInstance().prepareRequest(request);
            App.getInstance().addToRequestQueue(request);
        } else {
            Toast.makeText(getActivity(), R.string.error_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Implemented by the host to receive each decision; it is set through setListener and may be
     * left unset.
     */
    public interface SwipeListener {
        void onAccept(UserInfo userInfo);

        void onReject(UserInfo userInfo);
    }

    public int getSwipeCount() {
        return swipeCount;
    }

    /**
     * Stores the new count, and the tenth swipe asks the host activity for an ad and resets the
     * count to 0: a count of 9 plus one gives 10, then loadAdMaybe(true), then 0. Every call then
     * posts to the server, whatever the count.
     */
    public void updateSwipeCount(int count) {
        swipeCount = count;
        // getActivity() must return an AdActivity here, or the cast throws.
        if (swipeCount == 10 ) {
            ((AdActivity) getActivity()).loadAdMaybe(true);
            swipeCount = 0;
        }

        // method 1: POST
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://app.example/api/v1412/method/tinder.addSwipesCount.inc.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // Only a success reply whose swipe_count is 40 or more brings up the
                            // limit dialog; 40 does and 39 does not. A missing key makes
                            // getBoolean or getInt throw, and the outer catch only prints that.
                            if (!jsonObject.getBoolean("error") && jsonObject.getInt("swipe_count") > 39) {
                                sweetAlert = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                                // Returning true for the back key consumes it, so back cannot
                                // close the dialog and the user has to pick one of its two
                                // buttons.
                                sweetAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                                    }
                                });
                                sweetAlert.setTitleText("Limite de ¡Flechazos! alcanzado");
                                sweetAlert.setContentText("Haz alcanzado el límite diario en ¡Flechazos!\nEn 24 horas podrás volver a participar.\n\nO puedes conseguir 10 nuevas tiradas viendo un vídeo.");
                                sweetAlert.setConfirmText("Ver Vídeo");
                                // Confirm closes the dialog and asks the parent TinderFragment for
                                // a rewarded video; a missing or different parent makes the call
                                // fail, and the failure is only printed.
                                sweetAlert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        try {
                                            ((TinderFragment) getParentFragment()).showRewardedVideo();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                sweetAlert.setCancelText("Ver Matchs");
                                // Cancel closes the dialog and moves the parent's pager and tab
                                // layout to index 1, which is MATCHES in TinderTab order.
                                sweetAlert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        try {
                                            TinderFragment tf = ((TinderFragment) getParentFragment());
                                            tf.mViewPager.setCurrentItem(1);
                                            tf.mTabLayout.getTabAt(1).select();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                sweetAlert.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures are ignored: the local count was already updated and no dialog is
                    // shown.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Carries only the client and account ids, without the access token that the photo
                // request sends.
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1412");
                params.put("accountId", Long.toString(App.getInstance().getId()));
                return params;
            }
        };
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue(request);
    }
}
