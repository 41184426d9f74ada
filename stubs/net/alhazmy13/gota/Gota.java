// Stand-in for the Gota permission helper (not served by any registry). The
// Builder asks Android for the permissions not yet granted, through a headless fragment that
// receives the answer, and reports it to the listener with the request id.
package net.alhazmy13.gota;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gota {
    public interface OnRequestPermissionsBack {
        void onRequestBack(int requestId, GotaResponse response);
    }

    public static class Builder {
        private final Activity activity;
        private String[] permissions = new String[0];
        private int requestId;
        private OnRequestPermissionsBack listener;

        public Builder(Activity activity) { this.activity = activity; }

        public Builder withPermissions(String... permissions) { this.permissions = permissions; return this; }

        public Builder requestId(int requestId) { this.requestId = requestId; return this; }

        public Builder setListener(OnRequestPermissionsBack listener) { this.listener = listener; return this; }

        public void check() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) {
                int[] granted = new int[permissions.length];
                report(permissions, granted);
                return;
            }
            Asker asker = new Asker();
            asker.builder = this;
            activity.getFragmentManager().beginTransaction().add(asker, "gota" + requestId).commitNow();
            asker.requestPermissions(missing.toArray(new String[0]), 1);
        }

        void report(String[] asked, int[] results) {
            List<String> all = Arrays.asList(permissions);
            List<String> denied = new ArrayList<>();
            for (String p : all) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
            }
            for (int i = 0; i < asked.length && i < results.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) denied.remove(asked[i]);
            }
            if (listener != null) listener.onRequestBack(requestId, new GotaResponse(all, denied));
        }
    }

    /** Receives the system's answer. */
    public static class Asker extends Fragment {
        Builder builder;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (builder != null) builder.report(permissions, grantResults);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
