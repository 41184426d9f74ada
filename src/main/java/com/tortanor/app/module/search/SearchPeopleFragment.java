/*
 * Hosts three search child fragments in a tabbed pager and offers a search dialog from the options
 * menu. onCreate creates the child fragments and, if the GPS provider is off, shows a warning that
 * can open the location settings. onCreateView then hands the fragments to a SearchPagerAdapter on
 * the tabs view. The adapter is set at once and again 75 ms later, when the first tab is also
 * selected. The menu's search action opens a dialog targeting the second child fragment.
 */
package com.tortanor.app.module.search;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortanor.app.R;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.module.search.adapter.SearchPagerAdapter;
import com.tortanor.app.module.search.dialog.SearchDialogFragment;
import com.tortanor.app.module.search.model.SearchPeopleTabsView;
import com.tortanor.app.module.search.people.PeopleSearchFragment;
import com.tortanor.app.module.search.people.RadarFragment;

import java.util.ArrayList;

public class SearchPeopleFragment extends BaseFragment {

    SearchPeopleTabsView tabsView;
    SearchPagerAdapter tabsAdapter;
    ArrayList<BaseFragment> fragments;
    PeopleSearchFragment peopleFragment;
    com.tortanor.app.module.search.people.SearchPeopleFragment groupFragment;
    RadarFragment filterFragment;
    public MenuItem searchItem;

    /**
     * Set in onCreate, together with fragments, and used in onCreateView, so onCreate must run
     * first.
     */
    private FragmentManager fragmentManager;

    private void setupTabsDelayed() {
        // The Handler is created on the UI thread in onCreateView, so the runnable runs there
        // after 75 ms. It resets the adapter and selects tab 0 so that pager and tab strip both
        // start on the first page.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabsView.getViewPager().setAdapter(tabsAdapter);
                tabsView.getViewPager().getAdapter().notifyDataSetChanged();
                tabsView.getViewPager().setCurrentItem(0);
                tabsView.getTabLayout().getTabAt(0).select();
            }
        }, 75);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.search_people_fragment, container, false);

        // The child fragment manager keeps the pages nested under this fragment.
        tabsAdapter = new SearchPagerAdapter(fragmentManager, fragments);
        tabsView = (SearchPeopleTabsView) rootView.findViewById(R.id.searchPeopleTabsView);
        tabsView.setParentFragment(this);
        tabsView.getViewPager().setAdapter(tabsAdapter);

        // Swiping the pager updates the selected tab in the TabLayout.
        tabsView.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsView.getTabLayout()));


        setupTabsDelayed();

        return rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getChildFragmentManager();

        fragments = new ArrayList<>();
        peopleFragment = new PeopleSearchFragment();
        groupFragment = new com.tortanor.app.module.search.people.SearchPeopleFragment();
        filterFragment = new RadarFragment();

        // Insertion order sets page order: 0 is the people search, 1 the nested
        // SearchPeopleFragment, 2 the radar fragment.
        fragments.add(peopleFragment);
        fragments.add(groupFragment);
        fragments.add(filterFragment);


        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked; the warning only informs, and the tabs are set up
        // either way.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            final SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("GPS desactivado");
            pDialog.setContentText("Parece ser que tu GPS está desactivado por lo que los resultados en esta pantalla pueden no ser los correctos. Te recomendamos activarlo.");
            pDialog.setCancelText("Cancelar");
            pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                }
            });

            pDialog.setConfirmText("Aceptar");
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Opens the system location settings screen; the dialog is dismissed with
                    // either button.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    SearchPeopleFragment.this.startActivity(intent);
                    sDialog.dismissWithAnimation();

                }
            });
            pDialog.show();
        }

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_people, menu);
        searchItem = menu.findItem(R.id.options_menu_search);

        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener () {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                    FragmentManager fm = getFragmentManager();

                    SearchDialogFragment searchBox =SearchDialogFragment.newInstance(null);
                    // Sets groupFragment, the second page, as the dialog's target with request
                    // code 300, so the dialog can reach it through getTargetFragment.
                    searchBox.setTargetFragment(groupFragment, 300);
                    searchBox.show(fm, "tablon_search_dialog_fragment");


                // Returning false leaves the click unconsumed, so it still goes on to the normal
                // options-item handling.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
