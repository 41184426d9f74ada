/*
 * Fetches a list of categories from the server each time the view is created, then builds one tab
 * and one child page per category in a tab layout and a view pager. onCreate sets up the child
 * fragment manager and the empty page list. onCreateView takes the tab layout and pager from
 * TablonTabsView, hands this fragment to it, and starts loadCategories. The request's reply
 * refills the shared categories list. populateTabs then runs whether the reply succeeds, reports
 * an error or fails to parse, so the pager always gets an adapter, even with zero categories.
 */
package com.tortanor.app.module.tablon;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.tortanor.app.R;
import com.tortanor.app.app.App;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.listener.AdConfig;
import com.tortanor.app.module.tablon.adapter.TablonPagerAdapter;
import com.tortanor.app.module.tablon.list.TablonTabFragment;
import com.tortanor.app.module.tablon.model.TablonCategory;
import com.tortanor.app.module.tablon.model.TablonTabsView;
import com.tortanor.app.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories, tab pages and selected tab are kept here for the tabs view and pages to read
 * through the getters and setter at the bottom.
 */
public class TablonFragment extends BaseFragment implements AdConfig {

    private FragmentManager fragmentManager;
    private ArrayList<TablonCategory> categories = new ArrayList<>();
    private ArrayList<TablonTabFragment> tabFragments;
    private TablonPagerAdapter adapter;

    private TablonTabFragment selectedTab;

    private void loadCategories() {
        // method 1 = POST
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/v1412/method/tablon.getCategories.inc.php", null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getBoolean throws when "error" is missing, and the catch below handles it.
                    // In that case, and when the flag is true, categories keeps its former
                    // contents.
                    boolean isError = response.getBoolean("error");
                    if(!isError){
                        // The list, pages and tabs are cleared before parsing, so a second load
                        // replaces the first instead of appending to it.
                        categories.clear();
                        tabFragments.clear();
                        tabLayout.removeAllTabs();
                        if(response.has("categories")){
                            JSONArray jsonArray = response.getJSONArray("categories");
                            for(int i = 0; i< jsonArray.length(); i++) {
                                // Each array element is read as an object and parsed by the
                                // TablonCategory constructor, in array order.
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                TablonCategory tablonCategory = new TablonCategory(object);

                                categories.add(tablonCategory);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Running in finally builds the tabs on every outcome, from whatever
                    // categories now holds.
                    populateTabs();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the pager is built from the categories of any earlier load,
                // or from an empty list on the first load.
                populateTabs();
                Log.e("LIGOTEO_APP", "VolleyError: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server identifies the caller by these two params, not by the request body.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());

                return params;
            }
        };

        // The request goes through App's prepareRequest before it is queued.
        App.getInstance().prepareRequest(request);
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * These three views are set in onCreateView and used by populateTabs when the reply arrives.
     */
    TablonTabsView tabsView;
    TabLayout tabLayout;
    ViewPager viewPager;

    private void populateTabs(){
        // A screen left before the reply arrived has no tabs to build.
        if (getActivity() == null) return;
        // Each category gets its own new tab fragment, in place of any a former view had. The
        // order follows the server's array.
        tabFragments.clear();
        for(int i = 0; i<categories.size(); i++){
            TablonTabFragment tabFragment = new TablonTabFragment();
            tabFragments.add(tabFragment);

            tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getName()));
        }

        // A new adapter is made on each call, over the child fragment manager, with the freshly
        // built page list.
        adapter = new TablonPagerAdapter(fragmentManager, tabFragments);
        viewPager.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        for(int i = 0; i< categories.size(); i++) {
            // The custom view replaces the default tab text. The first loop added a tab for each
            // category index, so getTabAt(i) finds one.
            tabLayout.getTabAt(i).setCustomView(R.layout.tablon_tab);

            ImageView icon = (ImageView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.icon);
            TextView title = (TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.title);

            title.setTypeface(null, Typeface.NORMAL);
            title.setTextColor(0xFFFFFFFF);
            title.setText(categories.get(i).getName());

            // The placeholder shows until the category icon has loaded.
            Picasso.with(getContext())
                    .load(categories.get(i).getUrlIcon())
                    .placeholder(R.drawable.profile_default_photo)
                    .into(icon);
        }

        adapter.notifyDataSetChanged();

        // This keeps the tab indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // After 500 ms the first page and tab are selected. With zero categories getTabAt(0)
        // returns null, and the NullPointerException from select() is caught and printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
                try {
                    tabLayout.getTabAt(0).select();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        },500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablon_fragment, container, false);

        tabsView = (TablonTabsView) view.findViewById(R.id.tablonTabsView);
        // The tabs view gets a back-reference to this fragment.
        tabsView.setTablonFragment(this);
        tabLayout = tabsView.getTabLayout();
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = tabsView.getViewPager();

        // A new request is sent on every view creation, so tabs are rebuilt whenever the view is.
        loadCategories();

        return view;
    }

    /**
     * Returns the live list, which populateTabs clears and refills.
     */
    public ArrayList<TablonTabFragment> getTabFragments() {
        return tabFragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tabs are this fragment's children: its own manager keeps them across a rebuilt view.
        fragmentManager = getChildFragmentManager();
        // The list is created here, before any view exists, so the reply's callbacks always find
        // it non-null.
        tabFragments = new ArrayList<>();
    }

    /**
     * Only stores the tab. Other code decides which tab is selected.
     */
    public void setSelectedTab(TablonTabFragment selectedTab) {
        this.selectedTab = selectedTab;
    }

    public TablonTabFragment getSelectedTab() {
        return selectedTab;
    }

    /**
     * Returns the live list that each reply clears and refills.
     */
    public ArrayList<TablonCategory> getCategories() {
        return categories;
    }
}
