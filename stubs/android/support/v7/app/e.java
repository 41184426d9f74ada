// Bridge: the support library's AppCompatActivity under the short name the app's code uses.
package android.support.v7.app;

public class e extends AppCompatActivity {
    /** getSupportFragmentManager */
    public android.support.v4.b.u e() {
        return new android.support.v4.b.u(getSupportFragmentManager());
    }
}
