// Bridge: the support library's AppCompatDialogFragment under the short names the app's code
// calls.
package android.support.v7.app;

public class o extends AppCompatDialogFragment {
    public e m() { return (e) getActivity(); }
    public final String b(int resId) { return getString(resId); }
    /** dismiss */
    public void a() { dismiss(); }
    /** onResume */
    public void y() {}

    @Override public void onResume() { super.onResume(); y(); }
}
