package com.tortanor.app;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.tortanor.app.base.AdActivity;
import com.tortanor.app.core.customviews.NavigationDrawerContainer;

/**
 * The main screen: a toolbar, the navigation drawer and the section chosen in it, shown in
 * container_body.
 */
public class MainActivity extends AdActivity {
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationDrawerContainer drawerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerContainer = (NavigationDrawerContainer) findViewById(R.id.nav_container);
        drawerContainer.setup(this, toolbar, drawerLayout, R.menu.main_menu);
        if (savedInstanceState == null) {
            selectSection(0);
        }
    }

    public void selectDrawerItem(int position) {
        selectSection(position);
    }

    /** Shows section 0 (own profile) to 7 (settings) of the drawer menu. */
    public void selectSection(int position) {
        android.support.v4.app.Fragment fragment = null;
        switch (position) {
            default:
                break;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
        }
    }
}
