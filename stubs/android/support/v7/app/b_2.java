// Bridge: the support library's ActionBarDrawerToggle under the short name the app's code uses.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class b_2 extends ActionBarDrawerToggle {
    public b_2(Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes) {
        super(activity, drawerLayout, openRes, closeRes);
    }

    /** syncState */
    public void a() { syncState(); }

    /** onDrawerOpened */
    public void a(View drawerView) { super.onDrawerOpened(drawerView); }

    /** onDrawerClosed */
    public void b(View drawerView) { super.onDrawerClosed(drawerView); }

    @Override public void onDrawerOpened(View drawerView) { a(drawerView); }
    @Override public void onDrawerClosed(View drawerView) { b(drawerView); }
}
