// Bridge: the support library's Pair under the short names the app's code uses: a is first,
// b is second.
package android.support.v4.h;

import android.support.v4.util.Pair;

public class i<F, S> extends Pair<F, S> {
    public final F a;
    public final S b;

    public i(F first, S second) {
        super(first, second);
        a = first;
        b = second;
    }
}
