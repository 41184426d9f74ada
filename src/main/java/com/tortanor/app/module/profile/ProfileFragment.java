package com.tortanor.app.module.profile;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.tortanor.app.AccountSettingsActivity;
import com.tortanor.app.AddPhotoActivity;
import com.tortanor.app.ChatActivity;
import com.tortanor.app.FriendsActivity;
import com.tortanor.app.GalleryActivity;
import com.tortanor.app.GiftsActivity;
import com.tortanor.app.LikesActivity;
import com.tortanor.app.PhotoViewActivity;
import com.tortanor.app.R;
import com.tortanor.app.SelectGiftActivity;
import com.tortanor.app.SettingsActivity;
import com.tortanor.app.app.App;
import com.tortanor.app.base.AdActivity;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.dialogs.BlockDialog;
import com.tortanor.app.dialogs.CoverChooserDialog;
import com.tortanor.app.dialogs.ReportDialog;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.model.Profile2;
import com.tortanor.app.module.profile.model.ProfileTabsView;
import com.tortanor.app.module.profile.pager.ProfilePagerAdapter;
import com.tortanor.app.module.profile.photos.GamerDataFragment;
import com.tortanor.app.module.profile.photos.PersonalDataFragment;
import com.tortanor.app.module.profile.photos.ProfilePhotosFragment;
import com.tortanor.app.request.JsonObjectRequest;
import com.tortanor.app.request.NotificationActions;
import com.tortanor.app.request.ProfileHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained across activity recreation by setRetainInstance in onCreate, so onCreate runs once per
 * instance and profile, fragments, flags and the progress dialog carry over, while onCreateView
 * rebinds every view field for each new view.
 */
@SuppressWarnings("deprecation")
public class ProfileFragment extends Fragment implements AdConfig {

    /**
     * Which image the edit flow changes: 0 for the profile photo, 1 for the cover. The two edit
     * menu items set it before asking for permission, and the permission result, choosePhotoAction
     * and takePhotoAction read it later, so it must hold its value until the chooser dialog is
     * answered.
     */
    private int pendingAction;
    private static final String TAG = ProfileFragment.class.getSimpleName();
    /**
     * Id of the shown profile: the intent extra, or the signed-in id when neither an id nor a
     * mention was given. loadProfile overwrites it when the loaded profile's id differs.
     */
    public long profileId;
    /**
     * photoPath and coverPath hold the path returned by savePhotoFromUri for the last cropped
     * photo or cover; a null value means that copy failed and the upload is skipped.
     */
    private String photoPath;
    private String coverPath;
    /**
     * The single profile object that every listener and redraw reads. It starts as a placeholder
     * holding only the id, can be replaced by the copy saved in instance state, and is replaced
     * whole on each successful loadProfile, while actions such as removeFriend edit it in place.
     */
    Profile2 profile;
    /**
     * File URI handed to the camera as its output target by capturePhoto or captureCover; the
     * camera results (codes 5 and 6) crop from it, so it must still point at the file the camera
     * wrote when the result arrives.
     */
    private Uri cameraUri;
    /**
     * Created once in onCreate, shown by showProgress and dismissed by hideProgress; both check
     * isShowing, so a repeated call does nothing extra.
     */
    private ProgressDialog progressDialog;

    /**
     * 0 while another user's profile is not followed, 1 otherwise, including for the user's own
     * profile; set only by updateFollowState.
     */
    int followState;

    /**
     * Value of the profileMention extra; when no id was given it is what loadProfile uses to
     * identify the profile.
     */
    private String mention;

    /**
     * Captured in onPrepareOptionsMenu. Several FABs look up items in it and pass them to
     * onOptionsItemSelected, so those buttons rely on the menu having been prepared first.
     */
    private Menu optionsMenu;

    /**
     * True only while the profile screen is showing; each show*Screen method sets it, and
     * onPrepareOptionsMenu hides every menu item while it is false.
     */
    private Boolean profileLoaded;
    private Boolean refreshing;
    private Boolean sessionFlag;
    /**
     * True while an upload or a block, unblock, unfriend or like request is in flight. It is saved
     * in instance state, and onCreateView reopens the progress dialog when it comes back true.
     */
    private Boolean loading;
    /**
     * Set true by showProfileScreen and carried through instance state under the key restore.
     */
    private Boolean restoreFlag;
    private Boolean preloadFlag;
    /**
     * True when the screen fell back to the signed-in user's own profile because the intent named
     * none; most screen methods and updateNameViews then leave the activity title alone, but
     * showDisabledScreen and showBlockedScreen set it anyway.
     */
    private Boolean selfDefault;

    // fragments

    ArrayList<BaseFragment> fragments;

    /**
     * Holds both the ViewPager and the TabLayout; refreshTabsDelayed reaches each of them through
     * this view.
     */
    ProfileTabsView tabsView;
    /**
     * Adapter over the fragments list, created in onCreateView; refreshTabsDelayed re-attaches it
     * and reads tab 0 from it.
     */
    ProfilePagerAdapter tabsAdapter;

    // fragment manager
    android.support.v4.app.FragmentManager fragmentManager;

    // visitor FABs

    FloatingActionButton messageFab;
    FloatingActionButton addFriendFab;
    FloatingActionButton removeFriendFab;

    // layouts

    RelativeLayout loadingScreen;
    RelativeLayout errorScreen;
    /**
     * Shown for disabled accounts and, with its message text replaced, when the profile has
     * blocked the viewer.
     */
    RelativeLayout disabledScreen;
    LinearLayout profileScreen;
    LinearLayout locationContainer;
    /**
     * Made visible by refreshProfileViews only when the profile has not blocked the viewer.
     */
    LinearLayout countersContainer;

    // images

    CircularImageView photoView;
    /**
     * Shown only for verified profiles.
     */
    CircularImageView iconView;
    ImageView coverView;
    /**
     * Hidden in both branches of the online check; online state shows through the photo's border
     * colour instead.
     */
    ImageView onlineIcon;

    // text
    TextView locationText;
    TextView fullnameText;
    TextView usernameText;
    TextView itemsCountText;
    TextView friendsCountText;
    TextView likesCountText;
    TextView giftsCountText;

    // buttons

    MaterialRippleLayout itemsButton;
    MaterialRippleLayout friendsButton;
    MaterialRippleLayout likesButton;
    MaterialRippleLayout giftsButton;

    // fabs
    FloatingActionMenu ownMenu;
    /**
     * Shown instead of ownMenu when the profile belongs to someone else; showBlockedScreen hides
     * it again.
     */
    FloatingActionMenu visitorMenu;
    FloatingActionButton editProfileFab;
    FloatingActionButton uploadPhotoFab;
    FloatingActionButton uploadCoverFab;
    FloatingActionButton uploadGalleryFab;
    FloatingActionButton pokerChipFab;
    FloatingActionButton sendGiftFab;

    /**
     * Gives every boxed Boolean flag a value before any lifecycle call; they are unboxed in
     * conditions such as if (loading), which would throw on null.
     */
    public ProfileFragment() {
        progressDialog = null;
        followState = 0;
        profileLoaded = false;
        refreshing = false;
        sessionFlag = false;
        loading = false;
        restoreFlag = false;
        preloadFlag = false;
        selfDefault = false;
        pendingAction = 0;
    }

    /**
     * Inflates the layout, restores saved flags and profile, binds every view and listener, picks
     * which screen to show and attaches the tab adapter. It depends on onCreate having run:
     * profile must be non-null and fragments and fragmentManager set, since all three are used
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Provisional title built from the signed-in username; the screen methods and
        // updateNameViews replace it unless selfDefault is set.
        getActivity().setTitle("@" + App.getInstance().getUsername());

        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        // A saved profile replaces the onCreate placeholder, so a recreated view can redraw from
        // it without a fetch when it already carries a full name.
        if ( savedInstanceState != null )
        {

            restoreFlag = savedInstanceState.getBoolean("restore");
            loading = savedInstanceState.getBoolean("loading");
            preloadFlag = savedInstanceState.getBoolean("preload");
            profile = savedInstanceState.getParcelable("profileObj");

        } else
        {
            restoreFlag = false;
            loading = false;
            preloadFlag = false;
        }

        // Reopens the progress dialog when state was saved while a request was still in flight.
        if (loading)
            showProgress();

        // screens
        profileScreen = (LinearLayout) view.findViewById(R.id.profileScreen);

        loadingScreen = (RelativeLayout) view.findViewById(R.id.profileLoadingScreen);
        errorScreen = (RelativeLayout) view.findViewById(R.id.profileErrorScreen);
        disabledScreen = (RelativeLayout) view.findViewById(R.id.profileDisabledScreen);

        // counters
        countersContainer = (LinearLayout) view.findViewById(R.id.profileCountersContainer);

        // menus

        ownMenu = (FloatingActionMenu) view.findViewById(R.id.fabMenuOwn);
        // Both FAB menus start hidden; refreshProfileViews shows exactly one of them once a
        // profile is drawn, ownMenu for the user's own profile and visitorMenu otherwise.
        ownMenu.setVisibility(View.GONE);

        uploadPhotoFab = (FloatingActionButton) view.findViewById(R.id.fabButtonUploadPhoto);
        uploadCoverFab = (FloatingActionButton) view.findViewById(R.id.fabButtonUploadCover);
        editProfileFab = (FloatingActionButton) view.findViewById(R.id.fabButtonEditProfile);
        uploadGalleryFab = (FloatingActionButton) view.findViewById(R.id.fabButtonUploadPhotoGallery);

        // Routes through the edit-photo menu item so the permission check and pendingAction setup
        // live only in onOptionsItemSelected; the cover button below does the same with its own
        // item.
        uploadPhotoFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItem m = optionsMenu.findItem(R.id.action_profile_edit_photo);
                onOptionsItemSelected(m);
            }
        });

        uploadCoverFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItem m = optionsMenu.findItem(R.id.action_profile_edit_cover);
                onOptionsItemSelected(m);
            }
        });

        // On the own profile, opens account settings with the current field values under request
        // code 3, whose result onActivityResult copies back. On another profile it toggles
        // friendship: a friend is removed at once, a profile not yet followed gets a request, and
        // a pending request leaves the tap without effect.
        editProfileFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().getId() == profile.getId())
                {
                    Intent in = new Intent(getActivity(), AccountSettingsActivity.class);
                    in.putExtra("profileId", App.getInstance().getId());
                    in.putExtra("sex", profile.getSex());
                    in.putExtra("year", profile.getYear());
                    in.putExtra("month", profile.getMonth());
                    in.putExtra("day", profile.getDay());
                    in.putExtra("relationshipStatus", profile.getRelationshipStatus());
                    in.putExtra("politicalViews", profile.getPoliticalViews());
                    in.putExtra("worldView", profile.getWorldView());
                    in.putExtra("personalPriority", profile.getPersonalPriority());
                    in.putExtra("importantInOthers", profile.getImportantInOthers());
                    in.putExtra("viewsOnSmoking", profile.getViewsOnSmoking());
                    in.putExtra("viewsOnAlcohol", profile.getViewsOnAlcohol());
                    in.putExtra("youLooking", profile.getYouLooking());
                    in.putExtra("youLike", profile.getYouLike());

                    in.putExtra("allowShowMyBirthday", profile.getAllowShowMyBirthday());

                    in.putExtra("fullname", profile.getFullname());
                    in.putExtra("location", profile.getLocation());
                    in.putExtra("facebookPage", profile.getFacebookPage());
                    in.putExtra("instagramPage", profile.getInstagramPage());
                    in.putExtra("bio", profile.getBio());

                    in.putExtra("countryId", profile.getCountryId());
                    in.putExtra("provinceId", profile.getProvinceId());

                    // Gaming ids go out under these keys, but onActivityResult does not read them
                    // back, so the screen shows the old values until the next load.
                    in.putExtra("steamId", profile.getSteamId());
                    in.putExtra("originId", profile.getOriginId());
                    in.putExtra("lOLId", profile.getLolId());
                    in.putExtra("pSNId", profile.getPsnId());
                    in.putExtra("xBoxId", profile.getXboxId());
                    in.putExtra("blizzardId", profile.getBlizzardId());
                    in.putExtra("nintendoId", profile.getNintendoId());

                    startActivityForResult(in, 3);
                } else {
                    if (profile.isFriend())
                    {
                        removeFriend();
                    } else if (!profile.isFollow())
                    {
                        addFriend();
                    }
                }
            }
        });

        // Result code 11 with data bumps the local items counter by one; the next loadProfile
        // replaces it with the server value.
        uploadGalleryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(getActivity(), AddPhotoActivity.class);
                startActivityForResult(in, 11);

            }
        });

        // visitor menu

        visitorMenu = (FloatingActionMenu) view.findViewById(R.id.fabMenuVisitor);
        visitorMenu.setVisibility(View.GONE);

        pokerChipFab = (FloatingActionButton) view.findViewById(R.id.fabButtonPokerChip);
        sendGiftFab = (FloatingActionButton) view.findViewById(R.id.fabButtonSendGift);
        messageFab = (FloatingActionButton) view.findViewById(R.id.fabButtonMessage);
        addFriendFab = (FloatingActionButton) view.findViewById(R.id.fabButtonAddFriend);
        removeFriendFab = (FloatingActionButton) view.findViewById(R.id.fabButtonRemoveFriend);

        // Asks the host activity, which must be an AdActivity for this cast, to maybe load an ad,
        // then toggles the like unless this profile has blocked the viewer.
        pokerChipFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AdActivity) getActivity()).loadAdMaybe(false);

                if (!profile.isBlockedByProfile()) {
                    likeProfile(profile.getId());
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_action), Toast.LENGTH_SHORT).show();
                }
            }
        });

        sendGiftFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItem item = optionsMenu.findItem(R.id.action_new_gift);
                onOptionsItemSelected(item);
            }
        });

        // Messaging rules, checked in order: when allowMessages is 0 and the viewer is not a
        // friend, a toast; when the profile has blocked the viewer, a toast; otherwise the chat
        // screen opens for this profile under request code 7. refreshProfileViews enables this
        // button by the same rules.
        messageFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AdActivity) getActivity()).loadAdMaybe(false);

                if ( ( profile.getAllowMessages() == 0 ) && !profile.isFriend() ) {
                    Toast.makeText(getActivity(), getString(R.string.error_no_friend), Toast.LENGTH_SHORT).show();
                } else {

                    if ( !profile.isBlockedByProfile() )
                    {

                        Intent in = new Intent(getActivity(), ChatActivity.class);
                        in.putExtra("chatId", 0);
                        in.putExtra("profileId", profile.getId());
                        in.putExtra("withProfile", profile.getFullname());
                        in.putExtra("withProfilePhoto", profile.getLowPhotoUrl());
                        startActivityForResult(in, 7);

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_action), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Sends a request only when none is pending; while isFollow is true the tap does nothing
        // beyond the ad call.
        addFriendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((AdActivity) getActivity()).loadAdMaybe(false);

                if (!profile.isFollow()) {
                    addFriend();
                }
            }
        });

        // Does nothing unless the profile is a friend; then asks for confirmation before
        // removeFriend, and cancelling only dismisses the dialog.
        removeFriendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile.isFriend()) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Eliminar amigo");
                    pDialog.setContentText("Estas seguro que deses eliminar a "+ profile.getUsername() +" de tus amigos?");
                    pDialog.setConfirmText("S\u00ed");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            removeFriend();
                        }
                    });
                    pDialog.setCancelText("No");
                    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }
                    });
                    pDialog.show();
                }
            }
        });

        // texts
        fullnameText = (TextView) view.findViewById(R.id.profileFullname);
        usernameText = (TextView) view.findViewById(R.id.profileUsername);

        onlineIcon = (ImageView) view.findViewById(R.id.profileOnlineIcon);

        // counters
        itemsCountText = (TextView) view.findViewById(R.id.profileItemsCount);
        friendsCountText = (TextView) view.findViewById(R.id.profileFriendsCount);
        likesCountText = (TextView) view.findViewById(R.id.profileLikesCount);
        giftsCountText = (TextView) view.findViewById(R.id.profileGiftsCount);

        // buttons
        itemsButton = (MaterialRippleLayout) view.findViewById(R.id.profileItemsBtn);
        // Each counter button opens its list through an open* method, which applies that profile's
        // own privacy setting before starting the activity.
        friendsButton = (MaterialRippleLayout) view.findViewById(R.id.profileFriendsBtn);
        likesButton = (MaterialRippleLayout) view.findViewById(R.id.profileLikesBtn);
        giftsButton = (MaterialRippleLayout) view.findViewById(R.id.profileGiftsBtn);

        locationContainer = (LinearLayout) view.findViewById(R.id.profileLocationContainer);
        locationText = (TextView) view.findViewById(R.id.profileLocation);

        // ripple button listeners

        itemsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(profile.getId());
            }
        });

        friendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFriends(profile.getId());
            }
        });

        likesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLikes(profile.getId());
            }
        });

        // images

        photoView = (CircularImageView) view.findViewById(R.id.profilePhoto);
        iconView = (CircularImageView) view.findViewById(R.id.profileIcon);
        coverView = (ImageView) view.findViewById(R.id.profileCover);

        giftsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGifts(profile.getId());
            }
        });

        // Opens the full-size photo only when a big photo URL is set; an empty URL leaves the tap
        // without effect.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profile.getBigPhotoUrl().length() > 0) {
                    Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                    intent.putExtra("imgUrl", profile.getBigPhotoUrl());
                    startActivity(intent);
                }
            }
        });

        // load profile or show profile

        if ( profile.getFullname() == null || profile.getFullname().length() == 0 )
        {
            // A profile without a full name is the onCreate placeholder or an unfetched restore,
            // so it is fetched when online; one that has a name is redrawn directly, as disabled
            // when its state is not 0. Offline, both cases end on the error screen.
            if ( App.getInstance().isConnected() )
            {
                showLoadingScreen();
                loadProfile();
            } else
            {
                showErrorScreen();
            }
        } else
        {
            if ( App.getInstance().isConnected() )
            {
                if ( profile.getState() == 0 ) {
                    showProfileScreen();
                    clearRefreshFlag();
                    refreshProfileViews();
                } else
                {
                    showDisabledScreen();
                }
            } else
            {
                showErrorScreen();
            }
        }

        // The adapter receives the fragments list built in onCreate,
        // which is empty when that method skipped creating the tabs.
        tabsAdapter = new ProfilePagerAdapter(fragmentManager, fragments);
        tabsView = (ProfileTabsView) view.findViewById(R.id.profileTabsView);
        tabsView.getViewPager().setAdapter(tabsAdapter);
        // Page swipes move the tab indicator through this listener.
        tabsView.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsView.getTabLayout()));

        // First delayed refresh: after 500 ms it selects tab 0 and starts the photos tab loading
        // from its beginning.
        refreshTabsDelayed();

        return view;
    }

    /**
     * Posts the image as a multipart form with the account id and access token, asynchronously.
     * The return value only reports that the call was enqueued: true once enqueue returns, false
     * when building the request threw. A type of 0 stores the returned photo URLs and any other
     * value the cover URL; a transport failure only hides the dialog.
     */
    public Boolean uploadImage(String urlString, File photo, final int type) {

        loading = true;
        showProgress();

        OkHttpClient client = new OkHttpClient();

        Boolean success = false;

        try {
            RequestBody body = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_file", photo.getName(), RequestBody.create(MediaType.parse("text/csv"), photo))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build();

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(urlString)
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    loading = false;
                    hideProgress();
                    Log.e("failure", request.toString());
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                    // Once the body is read, hideProgress and loadProfile follow in the finally
                    // block whether or not it parses; a reply whose error flag is true leaves
                    // profile untouched but still reloads.
                    String jsonData = response.body().string();
                    Log.e("response", jsonData);
                    try {
                        JSONObject Jobject = new JSONObject(jsonData);
                        if ( !Jobject.getBoolean("error") ) {
                            switch ( type )
                            {
                                // A photo upload returns three sizes; the app-wide photo URL takes
                                // the low-resolution one, the same size the profile screen loads.
                                case 0:
                                    profile.setLowPhotoUrl(Jobject.getString("lowPhotoUrl"));
                                    profile.setBigPhotoUrl(Jobject.getString("bigPhotoUrl"));
                                    profile.setNormalPhotoUrl(Jobject.getString("normalPhotoUrl"));
                                    App.getInstance().setPhotoUrl(Jobject.getString("lowPhotoUrl"));
                                    break;
                                default:
                                    profile.setNormalCoverUrl(Jobject.getString("normalCoverUrl"));
                                    App.getInstance().setCoverUrl(Jobject.getString("normalCoverUrl"));
                                    break;
                            }
                        }
                    } catch (Throwable t) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + jsonData + "\"");
                    } finally {
                        loading = false;
                        hideProgress();
                        loadProfile();
                    }
                }
            });

            // Reached as soon as the call is queued, before any response.
            success = true;
        } catch (Exception ex) {
            loading = false;
            hideProgress();
        }

        return success;
    }

    /**
     * Re-attaches the adapter after 500 ms, notifies it, restarts photo paging from 0 and selects
     * tab 0. It runs on view creation, on every activity result and when a mention's profile loads.
     */
    public void refreshTabsDelayed()
    {
        // The handler posts to the calling thread's looper. Each call queues its own runnable, so
        // two calls within 500 ms re-attach the adapter and reload photos twice.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setting the adapter again makes the pager drop its current pages and populate
                // them anew from the adapter.
                tabsView.getViewPager().setAdapter(tabsAdapter);
                tabsView.getViewPager().getAdapter().notifyDataSetChanged();

                // ProfilePhotosFragment must stay the first fragment added to fragments. If
                // tabsAdapter.getItem(0) yields any other fragment, this cast throws.
                ProfilePhotosFragment photosFragment = (ProfilePhotosFragment) tabsAdapter.getItem(0);
                photosFragment.setLastPhotoId(0);
                photosFragment.loadPhotos();

                tabsView.getViewPager().setCurrentItem(0);
                tabsView.getTabLayout().getTabAt(0).select();
            }
        }, 500);

    }

    /**
     * Drives the image chain and a few return paths by request code: 1 and 2 (gallery) and 5 and 6
     * (camera) each open the crop screen, feeding 100 for the photo and 101 for the cover; 100 and
     * 101 save, downscale and upload; 3 copies edited fields back; 4 reloads; 11 counts a new
     * gallery item. The checks are independent ifs, and codes with no branch, such as 7 or 10001,
     * only get the tab refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, including cancelled ones and codes that no branch below handles.
        refreshTabsDelayed();

        if (requestCode == 11) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    // Example: with 4 items, a successful add shows 5 until the next load replaces
                    // the count.
                    profile.setItemsCount(profile.getItemsCount() + 1);
                    refreshProfileViews();
                }
            }
        }

        // A picked image is not used directly: it goes through the crop screen, whose result
        // arrives as code 100.
        if (requestCode == 1) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();

                    startActivityForResult(CropImage.activity(selectedImage).setActivityTitle("Editar Imagen")
                                    .getIntent(getContext()),
                            100);
                }
            }
        }

        // The cropped image is decoded and written as photo.jpg at full quality, then
        // saveScaledBitmap rewrites that file downscaled at quality 90, and the file at that same
        // fixed path is uploaded as type 0.
        if (requestCode == 100) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == getActivity().RESULT_OK) {
                Uri resultUri = result.getUri();
                photoPath = savePhotoFromUri(getActivity(), resultUri, "photo.jpg");
                // A null path means the cropped URI could not be copied, so nothing is uploaded.
                if ( photoPath != null ) {
                    saveScaledBitmap(photoPath, "photo.jpg");
                    uploadImage("https://app.example/api/v1412/method/profile.uploadPhoto.inc.php", new File(Environment.getExternalStorageDirectory() + File.separator + "Love Mi", "photo.jpg"), 0);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // crop error
                result.getError();
            }
        }

        // Same as code 1 but for the cover; the crop result comes back as 101.
        if (requestCode == 2) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();

                    startActivityForResult(CropImage.activity(selectedImage).setActivityTitle("Editar Imagen")
                                    .getIntent(getContext()),
                            101);
                }
            }
        }

        // Cover counterpart of code 100: cover.jpg is written, rescaled and uploaded as type 1.
        if (requestCode == 101) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == getActivity().RESULT_OK) {
                Uri resultUri = result.getUri();
                coverPath = savePhotoFromUri(getActivity(), resultUri, "cover.jpg");
                if ( coverPath != null ) {
                    saveScaledBitmap(coverPath, "cover.jpg");
                    uploadImage("https://app.example/api/v1412/method/profile.uploadCover.inc.php", new File(Environment.getExternalStorageDirectory() + File.separator + "Love Mi", "cover.jpg"), 1);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // crop error
                result.getError();
            }
        }

        // Copies edited values back without a reload. Missing int extras fall back to 0 and
        // missing strings to null; the country and province names come only from the result, while
        // their ids were also sent out.
        if (requestCode == 3) {
            if (resultCode == getActivity().RESULT_OK)
            {
                profile.setFullname(data.getStringExtra("fullname"));
                profile.setLocation(data.getStringExtra("location"));
                profile.setFacebookPage(data.getStringExtra("facebookPage"));
                profile.setInstagramPage(data.getStringExtra("instagramPage"));
                profile.setBio(data.getStringExtra("bio"));

                profile.setSex(data.getIntExtra("sex", 0));
                profile.setYear(data.getIntExtra("year", 0));
                profile.setMonth(data.getIntExtra("month", 0));
                profile.setDay(data.getIntExtra("day", 0));

                profile.setRelationshipStatus(data.getIntExtra("relationshipStatus", 0));
                profile.setPoliticalViews(data.getIntExtra("politicalViews", 0));
                profile.setWorldView(data.getIntExtra("worldView", 0));
                profile.setPersonalPriority(data.getIntExtra("personalPriority", 0));
                profile.setImportantInOthers(data.getIntExtra("importantInOthers", 0));
                profile.setViewsOnSmoking(data.getIntExtra("viewsOnSmoking", 0));
                profile.setViewsOnAlcohol(data.getIntExtra("viewsOnAlcohol", 0));
                profile.setYouLooking(data.getIntExtra("youLooking", 0));
                profile.setYouLike(data.getIntExtra("youLike", 0));

                profile.setAllowShowMyBirthday(data.getIntExtra("allowShowMyBirthday", 0));

                profile.setCountryId(data.getIntExtra("countryId", 0));
                profile.setCountryName(data.getStringExtra("countryName"));
                profile.setProvinceId(data.getIntExtra("provinceId", 0));
                profile.setProvinceName(data.getStringExtra("provinceName"));

                refreshProfileViews();
            }
        }

        if (requestCode == 4) {
            if (resultCode == getActivity().RESULT_OK)
            {
                loadProfile();
            }
        }

        // The camera wrote to cameraUri, photo.jpg from capturePhoto; that file is cropped and
        // returns as code 100.
        if ( requestCode == 5 ) {
            if ( resultCode == getActivity().RESULT_OK ) {
                // launch crop screen here
                startActivityForResult(
                        CropImage.activity(cameraUri)
                                .setActivityTitle("Editar Imagen")
                                .getIntent(getContext()),
                        100
                );
            }
        }

        // Same for cover.jpg from captureCover, cropped into code 101.
        if ( requestCode == 6 ) {
            if ( resultCode == getActivity().RESULT_OK ) {
                // launch crop screen here
                startActivityForResult(
                        CropImage.activity(cameraUri).setActivityTitle("Editar Imagen").getIntent(getContext()),
                        101
                );
            }
        }

    }

    /**
     * Handles only code 1, the storage request from the edit menu items. A grant opens the chooser
     * for the saved pendingAction; a denial shows the settings snackbar only when the system no
     * longer offers a rationale; an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult( final int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted
                    showCoverChooser(pendingAction);
                } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                    // permission denied
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // user also checked never show again
                        showStoragePermissionSnackbar();
                    }
                }
        }

    }

    /**
     * Gift visibility: a setting of 0 or the viewer's own profile opens the list, 1 opens it only
     * for friends, and any other value does nothing. For example, a setting of 1 on a non-friend's
     * profile ignores the tap.
     */
    public void openGifts(final long profileId) {

        if (profile.getAllowShowMyGifts() == 0 || App.getInstance().getId() == profile.getId()) {
            Intent intent = new Intent(getActivity(), GiftsActivity.class);
            intent.putExtra("profileId", profileId);
            startActivity(intent);
        } else if (profile.getAllowShowMyGifts() == 1) {
            // friends only
            if (profile.isFriend()) {
                Intent intent = new Intent(getActivity(), GiftsActivity.class);
                intent.putExtra("profileId", profileId);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs once per retained instance: reads the target from the activity intent, makes the
     * placeholder profile and builds the three tabs. The progress dialog is made here so
     * onCreateView can show it right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setRetainInstance(true);

        createProgressDialog();

        Intent intent = getActivity().getIntent();
        profileId = intent.getLongExtra("profileId", 0);
        mention = intent.getStringExtra("profileMention");

        // Example: an intent with no profileId extra (read as 0) and no mention shows the
        // signed-in user's own profile with selfDefault set. A mention alone keeps profileId at 0
        // until loadProfile learns the real id.
        if ((profileId == 0) && ((mention == null) || (mention.length() == 0))) {
            profileId = App.getInstance().getId();
            selfDefault = true;
        }

        // Placeholder with only an id; its missing full name makes onCreateView fetch it.
        profile = new Profile2();
        profile.setId(profileId);

        fragmentManager = getActivity().getSupportFragmentManager();
        fragments = new ArrayList<>();

        // Each tab gets the id and the placeholder profile as arguments; loadProfile later
        // rewrites the id argument of every tab when the real id differs.
        if ( !profile.isBlockedByProfile() )
        {
            Bundle bundle = new Bundle();
            bundle.putLong("profileId", this.profileId);
            bundle.putParcelable("profile", profile);
            ProfilePhotosFragment profilePhotosFragment = new ProfilePhotosFragment();
            profilePhotosFragment.setArguments(bundle);
            fragments.add(profilePhotosFragment);

            Bundle personalDataArgs = new Bundle();
            personalDataArgs.putLong("profileId", this.profileId);
            personalDataArgs.putParcelable("profile", profile);
            PersonalDataFragment personalDataFragment = new PersonalDataFragment();
            personalDataFragment.setArguments(personalDataArgs);
            fragments.add(personalDataFragment);

            Bundle gamerDataArgs = new Bundle();
            gamerDataArgs.putLong("profileId", this.profileId);
            gamerDataArgs.putParcelable("profile", profile);
            GamerDataFragment gamerDataFragment = new GamerDataFragment();
            gamerDataFragment.setArguments(gamerDataArgs);
            fragments.add(gamerDataFragment);
        }
    }

    /**
     * Rebuilds menu visibility each time it runs. Before a profile is shown every item is hidden,
     * and a non-active account keeps them all hidden. Another user's profile keeps block, report
     * and settings, with the block title matching the current state, and drops the edit items; the
     * own profile drops gift, report and block. The items removed in each case belong to FABs in
     * the menu that is hidden in that case, so lookups from visible FABs still find their items.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        optionsMenu = menu;

        if (profileLoaded) {
            if (profile.getState() != 0) {
                setMenuItemsVisible(menu, false);
            }

            if (App.getInstance().getId() != profile.getId()) {

                final MenuItem blockAction = menu.findItem(R.id.action_profile_block);
                if (profile.isBlocked()) {
                    blockAction.setTitle( getString(R.string.action_unblock) );
                } else {
                    blockAction.setTitle( getString(R.string.action_block) );
                }

                menu.removeItem(R.id.action_profile_edit_photo);
                menu.removeItem(R.id.action_profile_edit_cover);

                menu.findItem(R.id.action_new_gift).setVisible(false);
                menu.findItem(R.id.action_profile_copy_url).setVisible(false);
                menu.findItem(R.id.action_profile_open_url).setVisible(false);

            } else {

                menu.removeItem(R.id.action_new_gift);
                menu.removeItem(R.id.action_profile_report);
                menu.removeItem(R.id.action_profile_block);

                menu.findItem(R.id.action_profile_refresh).setVisible(false);
                menu.findItem(R.id.action_profile_edit_photo).setVisible(false);
                menu.findItem(R.id.action_profile_edit_cover).setVisible(false);

                menu.findItem(R.id.action_profile_copy_url).setVisible(false);
                menu.findItem(R.id.action_profile_open_url).setVisible(false);

            }
        } else {
            setMenuItemsVisible(menu, false);
        }

    }

    /**
     * Clears whatever the menu already holds before inflating, so each call starts from the
     * profile menu alone.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();

        inflater.inflate(R.menu.menu_profile, menu);
    }

    /**
     * Reads photoPath downscaled and writes it back as filename in the app's external folder at
     * JPEG quality 90. Exceptions are caught and logged, not rethrown.
     */
    public void saveScaledBitmap(String photoPath, String filename) {

        try {
            Bitmap scaledBitmap = decodeScaledBitmap(photoPath);

            File sd = new File(Environment.getExternalStorageDirectory() + File.separator + "Love Mi");
            File dest = new File(sd, filename);

            FileOutputStream out = new FileOutputStream(dest);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    /**
     * Serves both real menu taps and the FAB clicks routed through optionsMenu. Each handled item
     * returns true, and unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_profile_refresh:

                return true;
            case R.id.action_new_gift:
                openGiftSelector(profile.getId());
                return true;
            case R.id.action_profile_edit_photo:
                // Marks the flow as a profile-photo change; the cover item sets 1. Without storage
                // permission, both branches request it under code 1, and the chooser opens for
                // this flow once it is granted. With permission, the chooser opens right away.
                pendingAction = 0;
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    showCoverChooser(pendingAction);
                }
                return true;
            case R.id.action_profile_edit_cover:
                pendingAction = 1;
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    showCoverChooser(pendingAction);
                }
                return true;
            // The clip's label is the username and its text a web link built from the profile id;
            // the next item opens the same link in a browser.
            case R.id.action_profile_copy_url:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(
                        profile.getUsername(),
                        "https://app.example/profile.php?id="+ Long.toString(profile.getId())
                );
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getText(R.string.msg_profile_link_copied), Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_profile_open_url:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://app.example/profile.php?id="+ Long.toString(profile.getId())));
                startActivity(browserIntent);
                return true;
            case R.id.action_profile_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            case R.id.action_profile_report:
                openReportDialog();
                return true;
            case R.id.action_profile_block:
                toggleBlock();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates the external folder when needed, writes the bitmap as JPEG at quality 100 and
     * returns the path. The path is returned even when writing failed: a stream that cannot be
     * opened shows a toast, and other I/O errors are only printed.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String filename) {

        String filePath = Environment.getExternalStorageDirectory() + File.separator + "Love Mi";
        File dir = new File(filePath);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, filename);
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Environment.getExternalStorageDirectory() + File.separator + "Love Mi" + File.separator + filename;
    }

    /**
     * Copies the image behind a URI into filename in the external folder. Returns null when the
     * URI has no authority or its stream cannot be opened, otherwise the path from
     * saveBitmapToFile; the stream is closed whenever it was opened.
     */
    public static String savePhotoFromUri(Context context, Uri uri, String filename) {
        String image_path = null;
        if (uri.getAuthority() != null) {

            InputStream image_stream = null;
            try {
                image_stream = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(image_stream);
                image_path = saveBitmapToFile(context, bmp, filename).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (image_stream != null) {
                    try {
                        image_stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return image_path;
    }

    /**
     * Sends a follow request. On success it stores the follow flag and follower count from the
     * reply, redraws and recomputes followState; when follow comes back true for a non-friend,
     * updateFriendButtons shows the pending label. The dialog is shown here but loading is left
     * untouched.
     */
    public void addFriend() {

        JsonObjectRequest jsonObjReq;

        showProgress();
        String url = "https://app.example/api/v1412/method/profile.follow.inc.php";

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that arrives after the fragment left its activity is only
                        // logged, without touching views or the dialog.
                        if(isAdded() && getActivity() != null)
                        {
                            try {

                                if (!response.getBoolean("error")) {
                                    profile.setFollow(response.getBoolean("follow"));
                                    profile.setFollowersCount(response.getInt("followersCount"));

                                    refreshProfileViews();
                                    updateFollowState();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                hideProgress();
                            }
                        } else
                        {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if(isAdded() && getActivity() != null)
                        {
                            hideProgress();
                        } else
                        {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // Sends the profileId field (from the intent, or from the profile a mention
                // loaded), not profile.getId(). loadProfile does the same.
                params.put("profileId", Long.toString(profileId));

                return params;
            }

        };

        App.getInstance().prepareRequest(jsonObjReq);
        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Another user's profile that is not followed gives 0; a followed one, or the user's own,
     * gives 1.
     */
    public void updateFollowState() {

        if ((App.getInstance().getId() != profile.getId()) && !profile.isFollow())
        {
            followState = 0; // can follow profile
        } else
        {
            followState = 1; // can unfollow profile
        }

    }

    /**
     * Acts only for another user's profile: a friend shows the remove button, a pending request
     * shows the add button with the pending label, and otherwise the add button alone.
     */
    public void updateFriendButtons() {
        if ( profile.getId() != App.getInstance().getId() ) {
            if (profile.isFriend()) {
                addFriendFab.setVisibility(View.GONE);
                removeFriendFab.setVisibility(View.VISIBLE);
            } else {
                // not friends
                if (profile.isFollow())
                {
                    addFriendFab.setVisibility(View.VISIBLE);
                    addFriendFab.setLabelText(getContext().getString(R.string.action_pending));
                    removeFriendFab.setVisibility(View.GONE);
                } else
                {
                    addFriendFab.setVisibility(View.VISIBLE);
                    removeFriendFab.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Dispatches the gallery option by pendingAction: 0 picks a profile photo under code 1, any
     * other value a cover under code 2.
     */
    public void choosePhotoAction() {
        if (pendingAction == 0) {
            pickPhotoFromGallery();
        } else {
            pickCoverFromGallery();
        }
    }

    /**
     * Camera counterpart: 0 captures into photo.jpg under code 5, any other value into cover.jpg
     * under code 6.
     */
    public void takePhotoAction() {
        if (pendingAction == 0) {
            capturePhoto();
        } else {
            captureCover();
        }
    }

    /**
     * System image picker wrapped in a chooser; its result arrives as request code 1.
     */
    public void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getText(R.string.label_select_img)), 1);
    }

    /**
     * Points the camera at photo.jpg in the external folder, creating the folder first, and keeps
     * the URI in cameraUri for the crop step under code 5. Any exception shows a toast instead of
     * opening the camera.
     */
    public void capturePhoto() {
        try {
            final File root = new File(Environment.getExternalStorageDirectory(), "Love Mi");

            if (!root.exists()) {
                root.mkdirs();
            }

            final File sdImageMain = new File(root, "photo.jpg");

            cameraUri = Uri.fromFile(sdImageMain);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(cameraIntent, 5);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same picker as for the photo, with the result under code 2.
     */
    public void pickCoverFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getText(R.string.label_select_img)), 2);
    }

    /**
     * Same as capturePhoto but with cover.jpg as the target and code 6 as the result.
     */
    public void captureCover() {

        try {
            final File root = new File(Environment.getExternalStorageDirectory(), "Love Mi");

            if (!root.exists()) {
                root.mkdirs();
            }

            final File sdImageMain = new File(root, "cover.jpg");

            cameraUri = Uri.fromFile(sdImageMain);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(cameraIntent, 6);

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error occured. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redraws everything that depends on profile: names, counters, friend buttons, location, which
     * FAB menu shows, the visitor buttons' states, photo and cover, the online border and verified
     * icon, then the options menu. When the profile has blocked the viewer it switches to the
     * blocked screen instead of the profile screen.
     */
    public void refreshProfileViews() {

        updateNameViews(); // profile screen name
        updateGiftsCount(); // gifts counter

        updateFriendsCount(); // friends counter
        updateLikesCount(); // likes
        updateFriendButtons();

        usernameText.setText( "@" + profile.getUsername() );

        String profileLocation = profile.getCountryName();
        // Example: country Chile with province id 7 and province name Maule gives Chile - Maule; a
        // province id of 0 shows the country alone.
        if (profile.getProvinceId() != 0)
        {
            profileLocation += " - " + profile.getProvinceName();
        }
        locationText.setText( profileLocation );

        itemsCountText.setText(Integer.toString(profile.getItemsCount()));

        friendsCountText.setText(Integer.toString(profile.getFriendsCount()));
        likesCountText.setText(Integer.toString(profile.getLikesCount()));

        giftsCountText.setText(Integer.toString(profile.getGiftsCount()));

        if (profile.getId() == App.getInstance().getId()) {
            ownMenu.setVisibility(View.VISIBLE);
            visitorMenu.setVisibility(View.GONE);
        } else {

            // Same rule order as the message button's click handler, so a disabled button matches
            // the toast the handler would show.
            if ( ( profile.getAllowMessages() == 0 ) && ( !profile.isFriend() ) ) {
                messageFab.setEnabled(false);
            } else if ( !profile.isBlockedByProfile() ) {
                messageFab.setEnabled(true);
            } else {
                messageFab.setEnabled(false);
            }

            // The like button's icon and label follow isMyLike; likeProfile sets them again after
            // each toggle.
            if ( profile.isMyLike() )
            {
                pokerChipFab.setImageDrawable( ContextCompat.getDrawable(getContext(), R.drawable.ic_profile_unlike ) );
                pokerChipFab.setLabelText( "Quitar ficha" );
            } else {
                pokerChipFab.setImageDrawable( ContextCompat.getDrawable(getContext(), R.drawable.ic_toolbar_poker_chip) );
                pokerChipFab.setLabelText( "Tirar ficha" );
            }

            ownMenu.setVisibility(View.GONE);
            visitorMenu.setVisibility(View.VISIBLE);
        }

        // Visibility keys on the free-text location field, while the text shown comes from country
        // and province.
        if (profile.getLocation() == null || profile.getLocation().length() == 0)
        {
            locationContainer.setVisibility(View.GONE);
        } else
        {
            locationContainer.setVisibility(View.VISIBLE);
        }

        ProfileHelper profileHelper = new ProfileHelper(getActivity());

        // load photo
        loadPhoto(profile.getLowPhotoUrl());

        // load cover

        loadCover(profile.getNormalCoverUrl());

        // show profile screen unless this profile blocked us

        if ( !profile.isBlockedByProfile() ) {
            showProfileScreen();
            if ( profile.isOnline() ) {
                // Opaque green border and shadow for online, opaque red for offline.
                photoView.setBorderColor(0xFF00FF00);
                photoView.setShadowColor(0xFF00FF00);
                onlineIcon.setVisibility(View.GONE);
            } else {
                photoView.setBorderColor(0xFFFF0000);
                photoView.setShadowColor(0xFFFF0000);
                onlineIcon.setVisibility(View.GONE);
            }

            if ( profile.isVerified() ) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            countersContainer.setVisibility(View.VISIBLE);

            // Re-runs onPrepareOptionsMenu now that showProfileScreen has set profileLoaded, but
            // only while the fragment is visible.
            if ( isVisible() ) {
                try {
                    getActivity().invalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // showBlockedScreen also hides the visitor menu that was made visible above.
            showBlockedScreen();
        }

    }

    /**
     * Fetches the profile by the profileId field (or, with none, by the mention) and replaces the
     * whole profile object. Local changes such as the item-count bump are then overwritten.
     */
    public void loadProfile() {

        JsonObjectRequest jsonObjReq;

        String url = "https://app.example/api/v1412/method/profile.get.inc.php";

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if(isAdded() && getActivity() != null) {
                            try {

                                if (!response.getBoolean("error")) {

                                    profile = new Profile2(response);
                                    // A screen opened by a mention learns its profile's id here,
                                    // and its tabs, made before it, load that profile anew.
                                    if (profileId != profile.getId()) {
                                        profileId = profile.getId();
                                        for (BaseFragment tab : fragments) tab.getArguments().putLong("profileId", profileId);
                                        refreshTabsDelayed();
                                    }

                                    if (profile.getItemsCount() > 0)
                                    {
                                    }

                                    // A state of 0 marks an active account, which gets the full
                                    // redraw; any other value shows the disabled screen.
                                    if ( profile.getState() == 0 ) {
                                        showProfileScreen();
                                        refreshProfileViews();
                                    } else
                                    {
                                        showDisabledScreen();
                                    }
                                } else {
                                    showErrorScreen();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorScreen();
                            } finally {
                                // Logged under the success tag whether or not the reply reported
                                // an error.
                                Log.e("Profile Success", response.toString());
                            }
                        } else
                        {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure shows the error screen, as a JSON "error": true or an
                        // unreadable reply does.
                        if(isAdded() && getActivity() != null) {

                            Log.e("Profile Error", error.toString() + error.getMessage() + error.getLocalizedMessage());
                            // show error state
                            showErrorScreen();
                        } else
                        {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                // A screen opened by a mention alone names its profile by the username.
                if (mention != null) params.put("profileMention", mention);

                return params;
            }

        };

        // Each attempt waits up to 50 000 ms, that is 50 seconds, before timing out.
        jsonObjReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            // A timed-out load is not tried again: the error listener shows the error screen.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        App.getInstance().prepareRequest(jsonObjReq);

        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void clearRefreshFlag()
    {
        refreshing = false;
    }

    /**
     * Each show*Screen method makes exactly one of the four screens visible and sets
     * profileLoaded, which only showProfileScreen sets true. This one and showErrorScreen put up
     * the generic profile title unless selfDefault is set.
     */
    public void showLoadingScreen() {

        if (!selfDefault) {
            getActivity().setTitle(getText(R.string.title_activity_profile));
        }

        profileScreen.setVisibility(View.GONE);

        errorScreen.setVisibility(View.GONE);
        disabledScreen.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.VISIBLE);
        profileLoaded = false;
    }

    public void showErrorScreen() {
        if ( !selfDefault ) {
            getActivity().setTitle(getText(R.string.title_activity_profile));
        }

        profileScreen.setVisibility(View.GONE);

        loadingScreen.setVisibility(View.GONE);
        disabledScreen.setVisibility(View.GONE);
        errorScreen.setVisibility(View.VISIBLE);
        profileLoaded = false;
    }

    /**
     * Sets the disabled-account title regardless of selfDefault.
     */
    public void showDisabledScreen() {

        if ( profile.getState() != 0 ) {
        }

        getActivity().setTitle(getText(R.string.label_account_disabled));
        profileScreen.setVisibility(View.GONE);

        loadingScreen.setVisibility(View.GONE);
        errorScreen.setVisibility(View.GONE);
        disabledScreen.setVisibility(View.VISIBLE);
        profileLoaded = false;
    }

    /**
     * Reuses the disabled screen with its message text replaced, sets a fixed title regardless of
     * selfDefault, and hides the visitor menu so no actions are offered.
     */
    public void showBlockedScreen() {

        if ( profile.getState() != 0 ) {
        }

        getActivity().setTitle("Est\u00e1s bloqueado");
        profileScreen.setVisibility(View.GONE);

        loadingScreen.setVisibility(View.GONE);

        TextView tv = (TextView) disabledScreen.findViewById(R.id.profileDisabledScreenMsg);
        tv.setText("Este usuario te ha bloqueado");

        errorScreen.setVisibility(View.GONE);
        disabledScreen.setVisibility(View.VISIBLE);
        visitorMenu.setVisibility(View.GONE);
        profileLoaded = false;
    }

    public void showProfileScreen() {

        if (!selfDefault) {
            getActivity().setTitle("@" + profile.getUsername());
        }

        profileScreen.setVisibility(View.VISIBLE);

        disabledScreen.setVisibility(View.GONE);
        loadingScreen.setVisibility(View.GONE);
        errorScreen.setVisibility(View.GONE);
        profileLoaded = true;

        restoreFlag = true;

        ((AdActivity) getActivity()).loadAdMaybe(false);
    }

    /**
     * Non-cancelable, so the back key does not close it and only hideProgress does.
     */
    @SuppressWarnings("static-access")
    protected void createProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
    }

    /**
     * A second call while the dialog is already showing does nothing.
     */
    protected void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * A call while nothing is showing does nothing, so a request's success and finally paths can
     * both reach it.
     */
    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the report dialog on the activity's platform fragment manager, with position 0 as its
     * only argument.
     */
    public void openReportDialog() {

        FragmentManager manager = getActivity().getFragmentManager();
        ReportDialog alertDialog = new ReportDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        alertDialog.setArguments(bundle);
        alertDialog.show(manager, "alert_dialog_profile_report");

    }

    /**
     * When not blocked, only opens the block dialog with the username. When blocked, sends the
     * unblock request directly, and on success clears the blocked flag and shows a toast; the
     * block menu title follows the next time the menu is prepared.
     */
    public void toggleBlock() {

        if (!profile.isBlocked()) {

            FragmentManager manager = getActivity().getFragmentManager();
            BlockDialog alertDialog = new BlockDialog();
            Bundle bundle = new Bundle();
            bundle.putString("blockUsername", profile.getUsername());
            alertDialog.setArguments(bundle);
            alertDialog.show(manager, "alert_dialog_profile_block");

        } else {

            loading = true;
            showProgress();

            JsonObjectRequest jsonObjReq;

            String url = "https://app.example/api/v1412/method/blacklist.remove.inc.php";

            jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            if(isAdded()  && getActivity() != null) {
                                try {
                                    if (!response.getBoolean("error")) {

                                        profile.setBlocked(false);
                                        Toast.makeText(getActivity(), getString(R.string.msg_profile_removed_from_blacklist), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    loading = false;
                                    hideProgress();
                                }
                            } else
                            {
                                Log.e("ERROR", "ProfileFragment Not Added to Activity");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if(isAdded() && getActivity() != null) {
                        loading = false;
                        hideProgress();
                    } else
                    {
                        Log.e("ERROR", "ProfileFragment Not Added to Activity");
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    params.put("profileId", Long.toString(profile.getId()));

                    return params;
                }

            };

            App.getInstance().prepareRequest(jsonObjReq);

            App.getInstance().addToRequestQueue(jsonObjReq);
        }

    }

    /**
     * Adds the profile to the blacklist with a fixed reason value; on success only the blocked
     * flag changes and a toast shows, and the rest of the screen is not redrawn.
     */
    public void blockProfile() {

        loading = true;
        showProgress();

        JsonObjectRequest jsonObjReq;

        String url = "https://app.example/api/v1412/method/blacklist.add.inc.php";

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if(isAdded() && getActivity() != null) {
                            try {

                                if (!response.getBoolean("error")) {

                                    profile.setBlocked(true);
                                    Toast.makeText(getActivity(), getString(R.string.msg_profile_added_to_blacklist), Toast.LENGTH_SHORT).show();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                loading = false;
                                hideProgress();
                            }
                        } else
                        {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if(isAdded() && getActivity() != null) {
                    loading = false;
                    hideProgress();
                } else
                {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profile.getId()));
                params.put("reason", "example");

                return params;
            }

        };

        App.getInstance().prepareRequest(jsonObjReq);

        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Applies one visibility to every top-level item of the menu.
     */
    private void setMenuItemsVisible(final Menu menu, final boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            item.setVisible(visible);
        }
    }

    /**
     * Removes the friendship, sending the id as friendId. On success it clears the friend flag,
     * lowers the count by one locally (12 friends show as 11) and redraws, so the visitor buttons
     * swap back to add.
     */
    public void removeFriend() {

        loading = true;
        showProgress();

        JsonObjectRequest jsonObjReq;

        String url = "https://app.example/api/v1412/method/friends.remove.inc.php";

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(isAdded()  && getActivity() != null) {
                            try {
                                if (!response.getBoolean("error")) {
                                    profile.setFriend(false);
                                    profile.setFriendsCount(profile.getFriendsCount() - 1);
                                    refreshProfileViews();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                loading = false;
                                hideProgress();
                            }
                        } else
                        {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if(isAdded() && getActivity() != null) {
                    loading = false;
                    hideProgress();
                } else
                {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("friendId", Long.toString(profile.getId()));

                return params;
            }

        };

        App.getInstance().prepareRequest(jsonObjReq);

        App.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Needs the fragment's view, since Snackbar anchors to it; its action opens this app's system
     * settings page and repeats the hint as a toast.
     */
    public void showStoragePermissionSnackbar() {
        Snackbar.make(getView(), getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                        Toast.makeText(getActivity(), getString(R.string.label_grant_storage_permission), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /**
     * Likes follow the same rule as gifts, using the likes setting: 0 or own profile opens, 1
     * needs friendship, other values ignore the tap.
     */
    public void openLikes(long profileId) {

        if (profile.getAllowShowMyLikes() == 0 || App.getInstance().getId() == profile.getId()) {
            Intent intent = new Intent(getActivity(), LikesActivity.class);
            intent.putExtra("profileId", profileId);
            startActivity(intent);
        } else if (profile.getAllowShowMyLikes() == 1) {
            // friends only
            if (profile.isFriend()) {
                Intent intent = new Intent(getActivity(), LikesActivity.class);
                intent.putExtra("profileId", profileId);
                startActivity(intent);
            }
        }

    }

    /**
     * A null or empty URL leaves the current image; otherwise Volley's ImageLoader shows the
     * default photo while loading and on error.
     */
    public void loadPhoto(String photoUrl) {
        if ( photoUrl != null )
        {
            if ( photoUrl.length() > 0 ) {
                ImageLoader mImageLoader = App.getInstance().getImageLoader();
                mImageLoader.get(photoUrl, ImageLoader.getImageListener(
                        photoView,
                        R.drawable.profile_default_photo,
                        R.drawable.profile_default_photo
                ));
            }
        }

    }

    /**
     * Opens this app's details page in system settings; its result, code 10001, gets only the tab
     * refresh in onActivityResult.
     */
    public void openAppSettings() {
        final Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(appSettingsIntent, 10001);
    }

    /**
     * Gallery access uses allowShowMyGallery: 0 or own profile opens, 1 needs friendship, other
     * values ignore the tap.
     */
    public void openGallery(long profileId) {

        if (profile.getAllowShowMyGallery() == 0 || App.getInstance().getId() == profile.getId()) {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            intent.putExtra("profileId", profileId);
            startActivity(intent);
        } else if (profile.getAllowShowMyGallery() == 1) {
            // friends only
            if (profile.isFriend()) {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putExtra("profileId", profileId);
                startActivity(intent);
            }
        }

    }

    /**
     * Like loadPhoto but with the default cover; on API 16 and above it also sets the image alpha
     * to 200 of 255, about 78 percent opacity, for any non-empty URL.
     */
    public void loadCover(String coverUrl) {
        if ( coverUrl != null )
        {
            if ( coverUrl.length() > 0 ) {
                ImageLoader mImageLoader = App.getInstance().getImageLoader();
                mImageLoader.get(coverUrl, ImageLoader.getImageListener(
                        coverView,
                        R.drawable.profile_default_cover,
                        R.drawable.profile_default_cover
                ));

                if (Build.VERSION.SDK_INT > 15) {
                    coverView.setImageAlpha(200);
                }
            }
        }
    }

    /**
     * Decodes the file at reduced size. A bounds-only pass reads the dimensions, the sample size
     * is the smaller of the two rounded ratios to 512, and the full decode runs only when the
     * estimated size at 4 bytes per pixel is below the runtime's free memory; otherwise it returns
     * null.
     */
    private Bitmap decodeScaledBitmap(String filePath)
    {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        final int REQUIRED_SIZE = 512;

        // Find the scale value from the smaller of the two ratios
        int width_tmp = options.outWidth;
        int height_tmp = options.outHeight;
        int scale = 1;

        // Example: 3000×2000 gives a height ratio of round(3.91)=4 and a width ratio of
        // round(5.86)=6, so scale 4, about 750×500. An image with both sides at most 512 keeps
        // scale 1.
        if (width_tmp > REQUIRED_SIZE || height_tmp > REQUIRED_SIZE) {
            final int heightRatio = Math.round((float) height_tmp / (float) REQUIRED_SIZE);
            final int widthRatio = Math.round((float) width_tmp / (float) REQUIRED_SIZE);
            scale = heightRatio < widthRatio ? heightRatio : widthRatio;
            // A side under 256 rounds its ratio to 0, as 1200×200 does for its height, and the
            // scale is then raised to 1.
            if (scale < 1) {
                scale = 1;
            }
        }

        // The platform decoder may round this down to a power of two, so a scale of 6 samples as
        // 4.
        options.inSampleSize = scale;
        // Decode bitmap with inSampleSize set, only if enough memory is free
        options.inJustDecodeBounds = false;

        Bitmap b = null;

        // Example: 750×500×4 = 1 500 000 bytes must be less than Runtime.freeMemory(), which
        // counts only the free space of the current heap.
        if ((width_tmp / options.inSampleSize) * (height_tmp / options.inSampleSize) * 4 < Runtime.getRuntime().freeMemory()) {
            b = BitmapFactory.decodeFile(filePath, options);
        }

        return b;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Friends follow the same rule with allowShowMyFriends: 0 or own profile opens, 1 needs
     * friendship, other values ignore the tap.
     */
    public void openFriends(long profileId) {

        if (profile.getAllowShowMyFriends() == 0 || App.getInstance().getId() == profile.getId()) {
            Intent intent = new Intent(getActivity(), FriendsActivity.class);
            intent.putExtra("profileId", profileId);
            startActivity(intent);
        } else if (profile.getAllowShowMyFriends() == 1) {
            // friends only
            if (profile.isFriend()) {
                Intent intent = new Intent(getActivity(), FriendsActivity.class);
                intent.putExtra("profileId", profileId);
                startActivity(intent);
            }
        }

    }

    private void updateNameViews() {

        // load fullname if available
        if ( profile.getFullname() != null )
        {
            if ( profile.getFullname().length() != 0 ) {

                fullnameText.setText( profile.getFullname() );

                if (!selfDefault) {
                    getActivity().setTitle(profile.getFullname());
                }
            } else {

                fullnameText.setText( profile.getUsername() );

                if (!selfDefault) {
                    getActivity().setTitle("@"+ profile.getUsername());
                }
            }
        } else {

            fullnameText.setText( profile.getUsername() );

            if (!selfDefault) {
                getActivity().setTitle("@"+ profile.getUsername());
            }
        }

    }

    /**
     * likeProfile calls updateLikesCount on its own to redraw just that counter after a toggle.
     */
    private void updateFriendsCount() {
        friendsCountText.setText(Integer.toString( profile.getFriendsCount() ));
    }

    private void updateGiftsCount() {
        giftsCountText.setText(Integer.toString( profile.getGiftsCount() ));
    }

    private void updateLikesCount() {
        likesCountText.setText(Integer.toString( profile.getLikesCount() ));
    }

    /**
     * The argument is not passed to the dialog; the photo-or-cover choice lives in the
     * pendingAction field, which choosePhotoAction and takePhotoAction read.
     */
    public void showCoverChooser(int pendingAction) {
        FragmentManager manager = getActivity().getFragmentManager();
        CoverChooserDialog alertDialog = new CoverChooserDialog();
        alertDialog.show(manager, "alert_dialog_cover_choose");
    }

    /**
     * Opens gift selection unless the profile has blocked the viewer, in which case a toast shows.
     */
    public void openGiftSelector(long profileId) {

        if (!profile.isBlockedByProfile()) {
            Intent intent = new Intent(getActivity(), SelectGiftActivity.class);
            intent.putExtra("profileId", profileId);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_action), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * These keys are the ones onCreateView reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The profile is parceled whole, so a recreated view can redraw without fetching.
        super.onSaveInstanceState(outState);

        outState.putBoolean("restore", restoreFlag);
        outState.putBoolean("loading", loading);
        outState.putBoolean("preload", preloadFlag);
        outState.putParcelable("profileObj", profile);

    }

    /**
     * Passes the profile id and the given sticker id to NotificationActions.
     */
    public void sendPokerChip(int stickerId) {
        new NotificationActions(getActivity()).sendNotification(profile.getId(), stickerId);
    }

    /**
     * Toggles the viewer's like, and the reply decides the new state. likesCount and myLike are
     * each applied only when present, so a reply missing one leaves that field as it was. A new
     * like shows a confirmation dialog and switches the button to its remove form; a removed like
     * switches it back without a dialog.
     */
    public void likeProfile(final long profileId) {

        loading = true;
        showProgress();

        JsonObjectRequest jsonObjReq;

        String url = "https://app.example/api/v1412/method/profile.like.inc.php";

        jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if(isAdded() && getActivity() != null) {
                            try {

                                if (!response.getBoolean("error")) {

                                    if ( response.has("likesCount") )
                                    {
                                        profile.setLikesCount(response.getInt("likesCount"));
                                        updateLikesCount();
                                    }

                                    if ( response.has("myLike") ) {
                                        profile.setMyLike(response.getBoolean("myLike"));

                                        if ( profile.isMyLike() )
                                        {
                                            SweetAlertDialog savingSuccess = new SweetAlertDialog(
                                                    getContext(),
                                                    SweetAlertDialog.CUSTOM_IMAGE_TYPE
                                            ).setTitleText("Ficha lanzada!")
                                                    .setContentText("\u00a1Ficha lanzada, suerte en la pesca!")
                                                    .setCustomImage(R.drawable.ic_alert_pokerchip)
                                                    .setConfirmText("Ok")
                                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                        @Override
                                                        public void onClick(SweetAlertDialog sDialog) {
                                                            sDialog.dismissWithAnimation();
                                                        }
                                                    });

                                            savingSuccess.setCancelable(false);
                                            savingSuccess.show();

                                            pokerChipFab.setImageDrawable( ContextCompat.getDrawable(getContext(), R.drawable.ic_profile_unlike ) );
                                            pokerChipFab.setLabelText( "Quitar ficha" );
                                        } else
                                        {
                                            pokerChipFab.setImageDrawable( ContextCompat.getDrawable(getContext(), R.drawable.ic_toolbar_poker_chip) );
                                            pokerChipFab.setLabelText( "Tirar ficha" );
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                loading = false;
                                hideProgress();
                            }
                        } else
                        {
                            Log.e("ERROR", "ProfileFragment Not Added to Activity");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if(isAdded() && getActivity() != null) {
                    loading = false;
                    hideProgress();
                } else
                {
                    Log.e("ERROR", "ProfileFragment Not Added to Activity");
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // Uses the parameter, which shadows the field; the poker-chip button passes
                // profile.getId().
                params.put("profileId", Long.toString(profileId));

                return params;
            }

        };

        App.getInstance().prepareRequest(jsonObjReq);

        App.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Dismisses the progress dialog together with the view; the loading flag is left unchanged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgress();
    }

}
