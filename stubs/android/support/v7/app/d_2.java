// Bridge: the support library's AlertDialog and its Builder under the short names the app's code
// uses.
package android.support.v7.app;

import android.content.Context;

public class d_2 extends AlertDialog {
    protected d_2(Context context) {
        super(context);
    }

    /** AlertDialog.Builder */
    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) { super(context); }

        /** setIcon */
        public a_2 a(int iconId) { setIcon(iconId); return this; }

        /** setTitle */
        public a_2 a(CharSequence title) { setTitle(title); return this; }

        /** setMessage */
        public a_2 b(CharSequence message) { setMessage(message); return this; }
        public a_2 b(android.view.View view) { setView(view); return this; }

        /** setCancelable */
        public a_2 a(boolean cancelable) { setCancelable(cancelable); return this; }

        /** setPositiveButton */
        public a_2 a(CharSequence text, android.content.DialogInterface.OnClickListener listener) { setPositiveButton(text, listener); return this; }

        /** setNegativeButton */
        public a_2 b(CharSequence text, android.content.DialogInterface.OnClickListener listener) { setNegativeButton(text, listener); return this; }

        /** create */
        public AlertDialog b() { return create(); }

        /** show */
        public AlertDialog c() { return show(); }
    }
}
