// Bridge: the support library's FragmentManager under the short name the app's code uses; it
// holds the real manager, which the pager adapter bridge (aa) hands on.
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class u {
    final FragmentManager manager;

    public u(FragmentManager manager) {
        this.manager = manager;
    }

    /** findFragmentById */
    public android.support.v4.app.Fragment a(int id) {
        return manager.findFragmentById(id);
    }
}
