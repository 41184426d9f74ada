/*
 * Hosts the navigation drawer and loads the account data shown in its header. setup must run once
 * before the drawer opens. It stores the activity, toolbar and drawer, registers a DrawerToggle as
 * the drawer's listener, and finds the NavigationDrawerView and FeaturedUsersView inside the
 * DrawerLayout. When the drawer opens, the toggle binds the header views and, if the app is
 * connected and has a nonzero account id, queues three POST requests through the App singleton's
 * request queue. Their responses fill the header photo, names, counts and icons and the featured
 * avatars, while closing the drawer restores the checked menu item.
 */
package com.tortanor.app.core.customviews;

import android.content.Context;
import android.content.Intent;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tortanor.app.GuestsActivity;
import com.tortanor.app.MainActivity;
import com.tortanor.app.NotificationsActivity;
import com.tortanor.app.ProfileActivity;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.usersonline.UsersOnlineActivity;
import com.tortanor.app.request.JsonObjectRequest;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationDrawerContainer extends ScrimInsetsFrameLayout implements AdConfig {
    DrawerLayout drawerLayout;
    MainActivity mainActivity;
    Toolbar toolbar;
    /**
     * Set by setup and read by the featured users response, so that response needs setup to have
     * run.
     */
    FeaturedUsersView featuredUsersView;
    private NavigationDrawerView navigationView;
    private DrawerToggle drawerToggle;

    public NavigationDrawerContainer(Context context) {
        super(context);
    }

    public NavigationDrawerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationDrawerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The toggle is created and registered before syncState, so its indicator reflects the
     * drawer's state at setup. The navigation and featured views are looked up in the
     * DrawerLayout, not in this container.
     */
    public void setup(MainActivity activity, Toolbar toolbar, DrawerLayout drawer, int navDrawerMenu) {
        mainActivity = activity;
        this.toolbar = toolbar;
        this.drawerLayout = drawer;

        // The two string resources are the toggle's content descriptions for the open and closed
        // states.
        drawerToggle = new DrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The toggle later reaches this view through getNavigationDrawerView for the header and
        // menu, so the nav_view id must name a NavigationDrawerView.
        navigationView = (NavigationDrawerView) drawerLayout.findViewById(R.id.nav_view);
        navigationView.initDrawer(activity, toolbar, drawer, navDrawerMenu);
        featuredUsersView = (FeaturedUsersView) drawerLayout.findViewById(R.id.featuredUserView);
    }

    public DrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public NavigationDrawerView getNavigationDrawerView() {
        return navigationView;
    }

    /**
     * Drawer callback that tracks open and closed flags. Every onDrawerOpened(view) rebinds the header views
     * and reloads account, online and featured data.
     */
    public class DrawerToggle extends ActionBarDrawerToggle {
        /**
         * These fields are written by the drawer callbacks; container and header hold only the
         * views of the latest opening.
         */
        MainActivity activity;
        NavigationDrawerContainer container;
        View headerView;
        /**
         * The two callbacks always set isOpen and isClosed as opposites, and both start false.
         */
        private boolean isOpen;
        private boolean isClosed;
        private HeaderViews header;

        /**
         * Taking a MainActivity lets the header click handlers call selectSection.
         */
        public DrawerToggle(MainActivity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
            this.activity = activity;
        }

        /**
         * Holder for the header's child views, rebuilt and refilled on each opening so that
         * responses write to the current header.
         */
        private class HeaderViews {
            public CircularImageView userPhoto;
            public TextView fullName, username;
            public ImageView verifyIcon, guestsIcon;
            public TextView guestsCount;
            public ImageView notificationIcon;
            public TextView notificationCount, onlineFriendsCount;
            public LinearLayout usersOnlineLayout;
        }

        @Override
        public void onDrawerOpened(View view) {
            super.onDrawerOpened(view);
            isOpen = true;
            isClosed = false;

            // DrawerLayout passes the drawer view, which must be a NavigationDrawerContainer or
            // this cast throws. The first header of its navigation view supplies the header views.
            container = (NavigationDrawerContainer) view;
            headerView = container.getNavigationDrawerView().getHeaderView(0);
            header = new HeaderViews();

            // Recuperar elementos y variables para el header del menu
            header.userPhoto = (CircularImageView) headerView.findViewById(R.id.civUserPhoto);
            header.fullName = (TextView) headerView.findViewById(R.id.tvUserFullname);
            header.username = (TextView) headerView.findViewById(R.id.tvUsername);
            header.verifyIcon = (ImageView) headerView.findViewById(R.id.ivNavHeaderVerify);
            header.guestsIcon = (ImageView) headerView.findViewById(R.id.ivNavHeaderGuests);
            header.guestsCount = (TextView) headerView.findViewById(R.id.tvNavHeaderGuestsCount);
            header.notificationIcon = (ImageView) headerView.findViewById(R.id.ivNavHeaderNotification);
            header.notificationCount = (TextView) headerView.findViewById(R.id.tvNavHeaderNotificationCount);
            header.onlineFriendsCount = (TextView) headerView.findViewById(R.id.tvOnlineFriendsCount);
            header.usersOnlineLayout = (LinearLayout) headerView.findViewById(R.id.linearLayoutNavUsersOnline);
            // The header view is kept across openings, so its click listener is set on the first
            // opening and later openings keep it.
            if (!header.usersOnlineLayout.hasOnClickListeners()) {
                header.usersOnlineLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent usersOnline = new Intent(activity, UsersOnlineActivity.class);
                        activity.startActivity(usersOnline);
                    }
                });
            }

            // Requests are sent only after header is bound, since the account and online responses
            // write into it.
            loadAll();
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            isOpen = false;
            isClosed = true;

            container = (NavigationDrawerContainer) view;
            // Marks as checked the menu item at the index that the navigation view's getPosition
            // returns, so the highlight matches it after closing.
            container.getNavigationDrawerView().getMenu().getItem(container.getNavigationDrawerView().getPosition()).setChecked(true);
        }

        /**
         * Reports the flag kept by the callbacks rather than asking the DrawerLayout, and it is
         * false until the first opening.
         */
        public boolean isDrawerOpen() {
            return isOpen;
        }

        /**
         * The response listener uses header, so onDrawerOpened(view) must already have bound it. A false result
         * from authorize is reported as a network error, and the header is left untouched.
         */
        private void loadAccountInfo() {
            // getParams below supplies the account id, access token and push token sent with this
            // request.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://app.example/api/v1412/method/account.authorize.inc.php", null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // authorize decides from the response whether the account data is
                            // usable. On true, every header field below is read back from the App
                            // singleton rather than from the response, and an empty photo URL
                            // loads the bundled default photo instead of a remote image.
                            if (!App.getInstance().authorize(response))
                                Toast.makeText(activity, activity.getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                            else {
                                //pictureUrl
                                if (App.getInstance().getPhotoUrl().equals(""))
                                    Picasso.with(activity).load(R.drawable.profile_default_photo).placeholder(R.drawable.profile_default_photo).into(header.userPhoto);
                                else
                                    Picasso.with(activity).load(App.getInstance().getPhotoUrl()).placeholder(R.drawable.profile_default_photo).into(header.userPhoto);

                                // Below, a verify value of exactly 1 shows the icon at full
                                // opacity and any other value dims it to 0.2. The photo opens
                                // section 0, and the guests and notification icons close the
                                // drawer before opening their screens.
                                header.userPhoto.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        activity.selectSection(0);
                                        drawerLayout.closeDrawer(Gravity.START);
                                    }
                                });

                                //Full Name
                                header.fullName.setText(App.getInstance().getFullname());
                                //Username
                                header.username.setText("@" + App.getInstance().getUsername());

                                //Verify Account
                                if (App.getInstance().getVerify() == 1)
                                    header.verifyIcon.setAlpha(1.0f);
                                else
                                    header.verifyIcon.setAlpha(0.2f);

                                //Guests Count
                                header.guestsIcon.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        drawerLayout.closeDrawer(Gravity.START);
                                        Intent guests = new Intent(activity, GuestsActivity.class);
                                        activity.startActivity(guests);
                                    }
                                });
                                header.guestsCount.setText(String.valueOf(App.getInstance().getGuestsCount()));

                                //Notifications Count
                                header.notificationIcon.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        drawerLayout.closeDrawer(Gravity.START);
                                        Intent notificationsIntent = new Intent(activity, NotificationsActivity.class);
                                        activity.startActivity(notificationsIntent);
                                    }
                                });
                                int totalNotifications = App.getInstance().getNotificationsCount();
                                header.notificationCount.setText(String.valueOf(totalNotifications));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any failure of the request shows the same network error toast as a
                            // rejected authorization.
                            Toast.makeText(activity, activity.getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {

                // Called when the request body is built, so it sends whatever id and tokens App
                // holds at send time, not at queue time.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("clientId", "1412");
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    // Of the three requests, only this one sends the push registration token.
                    params.put("gcm_regId", App.getInstance().getGcmToken());
                    return params;
                }
            };
            App.getInstance().prepareRequest(jsonRequest);
            App.getInstance().addToRequestQueue((Request) jsonRequest);
        }

        /**
         * Shows the friends-online count in the header, so it needs header bound, as the account
         * request does.
         */
        private void loadOnlineUsers() {
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://app.example/api/v1412/method/app.getUsersOnline.inc.php", null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Both keys must be present: a missing one throws before the text
                                // is set, the catch prints it, and the count keeps its old text.
                                int usersOnline = response.getInt("usersOnline");
                                int friendsOnline = response.getInt("friendsOnline");

                                header.onlineFriendsCount.setText(String.valueOf(friendsOnline));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(activity, activity.getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("clientId", "1412");
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    return params;
                }
            };
            App.getInstance().prepareRequest(jsonRequest);
            App.getInstance().addToRequestQueue((Request) jsonRequest);
        }

        /**
         * Fills the featured avatars from the response, so it needs setup to have found
         * featuredUsersView.
         */
        private void loadFeaturedUsers() {
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://app.example/api/v1412/method/app.getFeaturedUsers.inc.php", null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // When error is true, the avatars are left as they were.
                                boolean error = response.getBoolean("error");

                                if (!error) {
                                    JSONArray users = response.getJSONArray("users");
                                    // Entry i goes to avatar slot i. With more than five entries
                                    // get(5) throws, and the catch ends the loop with the first
                                    // five already bound. Slots beyond the returned count are not
                                    // hidden here.
                                    for (int i = 0; i < users.length(); i++) {
                                        JSONObject user = users.getJSONObject(i);

                                        String imageUrl = user.getString("lowPhotoUrl");
                                        // The id arrives as a string and is parsed; a non-numeric
                                        // value throws NumberFormatException, which also ends the
                                        // loop through the catch. Being final, it can be captured
                                        // by the click listener.
                                        final Long profileId = Long.valueOf(user.getString("id"));

                                        CircularImageView cv = featuredUsersView.getUsers().get(i);
                                        cv.setVisibility(View.VISIBLE);
                                        // Picasso loads the image asynchronously and shows the
                                        // default photo meanwhile.
                                        Picasso.with(activity).load(imageUrl).placeholder(R.drawable.profile_default_photo).into(cv);
                                        cv.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent profile = new Intent(activity, ProfileActivity.class);
                                                profile.putExtra("profileId", profileId);
                                                activity.startActivity(profile);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        // Failures of this request are silent, unlike the other two, which show a
                        // toast.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("clientId", "1412");
                    params.put("accountId", Long.toString(App.getInstance().getId()));
                    params.put("accessToken", App.getInstance().getAccessToken());
                    return params;
                }
            };
            App.getInstance().prepareRequest(jsonRequest);
            App.getInstance().addToRequestQueue((Request) jsonRequest);
        }

        /**
         * Nothing is sent when offline or when the account id is 0. reload runs first, then the
         * three requests are queued independently, so their responses may arrive in any order and
         * each writes only its own views.
         */
        public void loadAll() {
            if (App.getInstance().isConnected() && App.getInstance().getId() != 0) {
                App.getInstance().reload();

                loadAccountInfo();
                loadOnlineUsers();
                loadFeaturedUsers();
            }

        }
    }
}
