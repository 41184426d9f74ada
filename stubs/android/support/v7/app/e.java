// Bridge: the support library's AppCompatActivity under the short name the app's code uses.
package android.support.v7.app;

public class e extends AppCompatActivity {
    /** getSupportActionBar: a(show) setDisplayHomeAsUpEnabled, b(show) setDisplayShowHomeEnabled. */
    public Bar f() {
        return new Bar(getSupportActionBar());
    }

    public static class Bar {
        private final ActionBar bar;

        Bar(ActionBar bar) {
            this.bar = bar;
        }

        public void a(boolean show) { bar.setDisplayHomeAsUpEnabled(show); }

        public void b(boolean show) { bar.setDisplayShowHomeEnabled(show); }
    }

    /** setSupportActionBar */
    public void a(android.support.v7.widget.Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** getSupportFragmentManager */
    public android.support.v4.b.u e() {
        return new android.support.v4.b.u(getSupportFragmentManager());
    }
}
