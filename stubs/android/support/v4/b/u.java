// Bridge: the support library's FragmentManager under the short name the app's code uses; it
// holds the real manager, which the pager adapter bridge (aa) hands on.
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class u {
    public final FragmentManager manager;

    public u(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    /** getFragment */
    public p a(android.os.Bundle state, String key) {
        return (p) manager.getFragment(state, key);
    }

    /** putFragment */
    public void a(android.os.Bundle state, String key, android.support.v4.app.Fragment fragment) {
        manager.putFragment(state, key, fragment);
    }

    /** FragmentTransaction: b(id, fragment) replace, b() commit. */
    public static class Transaction {
        private final android.support.v4.app.FragmentTransaction transaction;

        Transaction(android.support.v4.app.FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction b(int containerId, android.support.v4.app.Fragment fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        public int b() {
            return transaction.commit();
        }
    }

    /** findFragmentById */
    public android.support.v4.app.Fragment a(int id) {
        return manager.findFragmentById(id);
    }
}
