// Stand-in for the SweetAlert dialog library (its release on Maven Central lacks a dependency
// that no registry serves): an AlertDialog with a title, a text and confirm / cancel buttons.
package cn.pedant.SweetAlert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class SweetAlertDialog extends AlertDialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int CUSTOM_IMAGE_TYPE = 4;

    private String confirmText = "OK";
    private String cancelText;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // Platform icons stand in for the library's own drawn error, warning and success graphics;
        // the other types show no icon here.
        if (alertType == ERROR_TYPE || alertType == WARNING_TYPE) setIcon(android.R.drawable.ic_dialog_alert);
        if (alertType == SUCCESS_TYPE) setIcon(android.R.drawable.ic_dialog_info);
    }

    public SweetAlertDialog setTitleText(String text) { setTitle(text); return this; }
    public SweetAlertDialog setContentText(String text) { setMessage(text); return this; }
    public SweetAlertDialog setConfirmText(String text) { confirmText = text; return this; }
    public SweetAlertDialog setCancelText(String text) { cancelText = text; return this; }
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener l) { confirmListener = l; return this; }
    public SweetAlertDialog setCancelClickListener(OnSweetClickListener l) { cancelListener = l; return this; }
    public SweetAlertDialog setCustomImage(int resId) { setIcon(resId); return this; }
    /**
     * No exit animation plays here, unlike the library, which animates the dialog out before
     * dismissing it.
     */
    public void dismissWithAnimation() { dismiss(); }

    @Override
    public void show() {
        DialogInterface.OnClickListener none = null;
        setButton(BUTTON_POSITIVE, confirmText, none);
        if (cancelText != null) setButton(BUTTON_NEGATIVE, cancelText, none);
        super.show();
        hook(getButton(BUTTON_POSITIVE), true);
        hook(getButton(BUTTON_NEGATIVE), false);
    }

    private void hook(Button button, final boolean confirm) {
        if (button == null) return;
        button.setOnClickListener(v -> {
            OnSweetClickListener l = confirm ? confirmListener : cancelListener;
            if (l != null) l.onClick(this); else dismiss();
        });
    }
}
