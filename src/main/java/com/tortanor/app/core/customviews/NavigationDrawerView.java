/*
 * Sets up a navigation drawer whose menu items use custom action views for their icon and label.
 * initDrawer must run first: it stores the activity, toolbar and drawer, inflates the menu
 * resource passed as checkedItemPosition and the header, fills eight items through addMenuItem,
 * and installs a selection listener. The listener turns the tapped item id into an index from 0 to
 * 7, closes the drawer at the start edge and passes the index to the activity's selectDrawerItem.
 * That index stays in position, and each filled item is kept in menuItemList as a one-entry map
 * from id to item.
 */
package com.tortanor.app.core.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortanor.app.MainActivity;
import com.tortanor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NavigationDrawerView extends NavigationView
{
    /**
     * Starts at 0, the same index the listener uses for profile and for ids it does not know.
     */
    private int position = 0;
    /**
     * Holds one single-key map per addMenuItem call, in call order, so list index 0 is profile and
     * index 7 is settings, matching the listener's positions.
     */
    private ArrayList<HashMap<Integer, MenuItem>> menuItemList;
    /**
     * Set by initDrawer and null before it runs.
     */
    MainActivity mainActivity;
    Toolbar toolbar;
    DrawerLayout drawerLayout;

    public NavigationDrawerView(Context context)
    {
        super(context);
        // Each constructor creates the list, so getMenuItemList never returns null.
        menuItemList = new ArrayList<>();
    }

    public NavigationDrawerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        menuItemList = new ArrayList<>();
    }

    public NavigationDrawerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        menuItemList = new ArrayList<>();
    }

    /**
     * Sets icon and title of a navigation drawer menu item and records it
     *
     * @param menuItemId   id of menu item
     * @param menuItemName name of menu item
     * @param menuIconId   id of menu icon
     */
    private void addMenuItem(int menuItemId, String menuItemName, int menuIconId)
    {
        // The menu must already be inflated; if the id is missing, findItem gives null and the
        // next lines throw a NullPointerException.
        MenuItem menuItem = getMenu().findItem(menuItemId);
        // The item's action view must contain iv_NavIcon and tv_NavTitle, or the casts below fail
        // on null.
        Drawable drawable = ContextCompat.getDrawable(getContext(), menuIconId);
        ((ImageView) menuItem.getActionView().findViewById(R.id.iv_NavIcon)).setImageDrawable(drawable);
        ((TextView) menuItem.getActionView().findViewById(R.id.tv_NavTitle)).setText(menuItemName);
        // A fresh map per call, so calling twice with the same id adds a second entry instead of
        // replacing the first.
        HashMap<Integer, MenuItem> hashMap = new HashMap<>();
        hashMap.put(menuItemId, menuItem);
        menuItemList.add(hashMap);
    }

    public void initDrawer(final MainActivity mainActivity, Toolbar toolbar, final DrawerLayout drawerLayout, int checkedItemPosition)
    {
        this.mainActivity = mainActivity;
        this.toolbar = toolbar;
        this.drawerLayout = drawerLayout;
        // Runs before the addMenuItem calls because they look items up in the inflated menu.
        inflateMenu(checkedItemPosition);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.navigation_drawer_header, null);
        addHeaderView(layout);
        // Call order fixes the order of menuItemList.
        addMenuItem(R.id.nav_profile, mainActivity.getString(R.string.label_menu_profile), R.mipmap.ic_nav_profile);
        addMenuItem(R.id.nav_news_feed, mainActivity.getString(R.string.label_menu_news_feed), R.mipmap.ic_nav_news_feed);
        addMenuItem(R.id.nav_discover, mainActivity.getString(R.string.label_menu_discover), R.mipmap.ic_nav_discover);
        addMenuItem(R.id.nav_people, mainActivity.getString(R.string.label_menu_people), R.mipmap.ic_nav_people);
        addMenuItem(R.id.nav_meet_and_play, mainActivity.getString(R.string.label_menu_meet_and_play), R.mipmap.ic_nav_meet_and_play);
        addMenuItem(R.id.nav_communication, mainActivity.getString(R.string.label_menu_communication), R.mipmap.ic_nav_communication);
        addMenuItem(R.id.nav_promotions, mainActivity.getString(R.string.label_menu_promotions), R.mipmap.ic_nav_buy_button);
        addMenuItem(R.id.nav_settings, mainActivity.getString(R.string.label_menu_settings), R.mipmap.ic_nav_settings);
        setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                // Handle navigation view item clicks here.
                switch (menuItem.getItemId())
                {
                    // Ids map to 0 to 7 in the same order the items were added above.
                    case R.id.nav_profile:
                        position = 0;
                        break;
                    case R.id.nav_news_feed:
                        position = 1;
                        break;
                    case R.id.nav_discover:
                        position = 2;
                        break;
                    case R.id.nav_people:
                        position = 3;
                        break;
                    case R.id.nav_meet_and_play:
                        position = 4;
                        break;
                    case R.id.nav_communication:
                        position = 5;
                        break;
                    case R.id.nav_promotions:
                        position = 6;
                        break;
                    case R.id.nav_settings:
                        position = 7;
                        break;
                    // Any other id falls back to 0, the profile index.
                    default:
                        position = 0;
                        break;
                }
                // Both branches close the drawer, then pass the index just chosen to the activity.
                if (menuItem.getItemId() == R.id.nav_discover)
                {
                    drawerLayout.closeDrawer(Gravity.START);
                    mainActivity.selectDrawerItem(position);
                }
                else
                {
                    drawerLayout.closeDrawer(Gravity.START);
                    mainActivity.selectDrawerItem(position);
                }
                // Returning true lets the view show the tapped item as selected.
                return true;
            }
        });
    }

    /**
     * Hands out the live list, so changes by the caller affect this view's list.
     */
    public ArrayList<HashMap<Integer, MenuItem>> getMenuItemList()
    {
        return menuItemList;
    }

    /**
     * Last index set by the listener, or 0 if nothing has been tapped yet.
     */
    public int getPosition()
    {
        return position;
    }

}
