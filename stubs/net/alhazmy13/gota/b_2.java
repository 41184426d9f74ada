// Stand-in for Gota's GotaResponse (short names): a() all granted, a(String) one granted.
package net.alhazmy13.gota;

import java.util.List;

public class b_2 {
    private final List<String> asked;
    private final List<String> denied;

    b_2(List<String> asked, List<String> denied) {
        this.asked = asked;
        this.denied = denied;
    }

    public boolean a() { return denied.isEmpty(); }

    public boolean a(String permission) { return asked.contains(permission) && !denied.contains(permission); }
}
