// Stand-in (see SweetAlertDialog): the dialog under the short names the app's code uses.
package cn.pedant.SweetAlert;

import android.content.Context;

public class d_2 extends SweetAlertDialog {
    public d_2(Context context, int alertType) {
        super(context, alertType);
    }

    /** OnSweetClickListener with the short dialog type */
    public interface a_2 extends OnSweetClickListener {
        void a(d_2 dialog);

        @Override
        default void a(SweetAlertDialog dialog) { a((d_2) dialog); }
    }
}
