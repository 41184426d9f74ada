// Stand-in for the app store's in-app billing: no store is reached and every purchase answers
// unpaid; only a test's own call (answerPaid) makes it answer paid.
package billing;

import android.os.Handler;
import android.os.Looper;

public final class Billing {
    private static boolean paid;

    public interface Listener {
        void onPurchase(String sku, boolean paid);
    }

    private Billing() {}

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /** Asks the store for the product; the answer comes on the main thread. */
    public static void purchase(final String sku, final Listener listener) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchase(sku, answer));
    }
}
