// Bridge: the support library's FragmentPagerAdapter under the short names the app's code uses:
// a(int) getItem, b() getCount, a() saveState, b(ViewGroup) finishUpdate.
package android.support.v4.b;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public abstract class aa extends FragmentPagerAdapter {
    public aa(u fm) {
        super(fm.manager);
    }

    public abstract p a(int position);

    public abstract int b();

    public Parcelable a() { return super.saveState(); }

    public void b(ViewGroup container) { super.finishUpdate(container); }

    @Override public Fragment getItem(int position) { return a(position); }
    @Override public int getCount() { return b(); }
    @Override public Parcelable saveState() { return a(); }
    @Override public void finishUpdate(ViewGroup container) { b(container); }
}
