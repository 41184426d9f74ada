// Bridge: the support library's FragmentStatePagerAdapter under the short names the app's code
// uses: a(position) the page, b() the count, c(position) the title.
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class y extends FragmentStatePagerAdapter {
    public y(u fm) {
        super(fm.manager);
    }

    public abstract Fragment a(int position);

    public abstract int b();

    public CharSequence c(int position) {
        return null;
    }

    @Override public Fragment getItem(int position) { return a(position); }
    @Override public int getCount() { return b(); }
    @Override public CharSequence getPageTitle(int position) { return c(position); }
}
