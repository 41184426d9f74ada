// Bridge: the support library's Fragment under the short name the app's code uses. Each short
// member hands on to (or is called from) the real one.
package android.support.v4.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class p extends Fragment {
    public android.support.v7.app.e m() { return (android.support.v7.app.e) getActivity(); }
    public void g(Bundle args) { setArguments(args); }
    public Bundle j() { return getArguments(); }
    public Context l() { return getContext(); }
    /** getResources */
    public android.content.res.Resources n() { return getResources(); }
    public View x() { return getView(); }
    public boolean r() { return isAdded(); }
    public boolean u() { return isVisible(); }
    public int i() { return getId(); }
    public final String b(int resId) { return getString(resId); }
    public final CharSequence a(int resId) { return getText(resId); }
    public void a(Intent intent) { startActivity(intent); }
    /** getFragmentManager */
    public u o() { return new u(getFragmentManager()); }
    /** getChildFragmentManager */
    public u p() { return new u(getChildFragmentManager()); }
    /** getParentFragment */
    public Fragment q() { return getParentFragment(); }
    public void d(boolean hasMenu) { setHasOptionsMenu(hasMenu); }
    public void e(boolean retain) { setRetainInstance(retain); }

    public void a(Bundle savedInstanceState) {}
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void a(int requestCode, int resultCode, Intent data) {}
    public void a(Activity activity) {}
    public void a(int requestCode, String[] permissions, int[] grantResults) {}
    public void e(Bundle outState) {}
    public void y() {}
    public void z() {}
    public void l_() {}
    public void d() {}
    public void g() {}
    public void a(Menu menu) {}
    public void a(Menu menu, MenuInflater inflater) {}
    public boolean a(MenuItem item) { return false; }

    @Override public void onCreate(Bundle b) { super.onCreate(b); a(b); }
    @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return a(i, c, b); }
    @Override public void onActivityResult(int q, int r, Intent d) { super.onActivityResult(q, r, d); a(q, r, d); }
    @Override public void onAttach(Activity activity) { super.onAttach(activity); a(activity); }
    @Override public void onRequestPermissionsResult(int q, String[] p, int[] g) { a(q, p, g); }
    @Override public void onSaveInstanceState(Bundle b) { super.onSaveInstanceState(b); e(b); }
    @Override public void onResume() { super.onResume(); y(); }
    @Override public void onPause() { super.onPause(); z(); }
    @Override public void onStart() { super.onStart(); l_(); }
    @Override public void onDetach() { super.onDetach(); d(); }
    @Override public void onDestroyView() { super.onDestroyView(); g(); }
    @Override public void onPrepareOptionsMenu(Menu m) { a(m); }
    @Override public void onCreateOptionsMenu(Menu m, MenuInflater i) { a(m, i); }
    @Override public boolean onOptionsItemSelected(MenuItem i) { return a(i); }
}
