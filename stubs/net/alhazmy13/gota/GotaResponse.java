// Stand-in for Gota's GotaResponse.
package net.alhazmy13.gota;

import java.util.List;

public class GotaResponse {
    private final List<String> asked;
    private final List<String> denied;

    GotaResponse(List<String> asked, List<String> denied) {
        this.asked = asked;
        this.denied = denied;
    }

    public boolean isAllGranted() { return denied.isEmpty(); }

    public boolean isGranted(String permission) { return asked.contains(permission) && !denied.contains(permission); }
}
