// Bridge: the support library's DialogFragment under the short names the app's code calls.
package android.support.v4.b;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class o extends DialogFragment {
    /** setArguments */
    public void g(Bundle args) { setArguments(args); }
    public Context l() { return getContext(); }
    public android.support.v7.app.e m() { return (android.support.v7.app.e) getActivity(); }
    /** getTargetFragment */
    public Fragment k() { return getTargetFragment(); }
    /** setTargetFragment */
    public void a(Fragment target, int requestCode) { setTargetFragment(target, requestCode); }
    /** dismiss */
    public void a() { dismiss(); }
    /** show */
    public void a(u manager, String tag) { show(manager.manager, tag); }
    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) { return super.onCreateDialog(savedInstanceState); }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) { return c(savedInstanceState); }
}
