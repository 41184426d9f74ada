// Stand-in for the BoomMenu library (not served by any registry): a button that, when tapped,
// shows its entries (one per builder) as a list; choosing one calls that builder's listener.
// Members are spelled as the app's code calls them.
package com.nightonke.boommenu;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nightonke.boommenu.b.b_2;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {
    private final ArrayList<b_2> builders = new ArrayList<>();
    private com.nightonke.boommenu.c.d_2 piecePlace = com.nightonke.boommenu.c.d_2.HAM_2;
    private d_2 listener;
    private AlertDialog menu;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> boom());
    }

    public void setButtonEnum(com.nightonke.boommenu.b_2 buttonEnum) {}

    public void setPiecePlaceEnum(com.nightonke.boommenu.c.d_2 piecePlace) { this.piecePlace = piecePlace; }

    public com.nightonke.boommenu.c.d_2 getPiecePlaceEnum() { return piecePlace; }

    public void setButtonPlaceEnum(com.nightonke.boommenu.b.e buttonPlace) {}

    public void setOnBoomListener(d_2 listener) { this.listener = listener; }

    public List<b_2> getBuilders() { return builders; }

    /** addBuilder */
    public void a(b_2 builder) { builders.add(builder); }

    /** Shows the entries; the ones made unable stay greyed out. */
    public void boom() {
        if (listener != null) listener.d();
        CharSequence[] texts = new CharSequence[builders.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = builders.get(i).text;
        menu = new AlertDialog.Builder(getContext())
                .setItems(texts, (dialog, which) -> {
                    b_2 chosen = builders.get(which);
                    if (chosen.unable) return;
                    if (listener != null) listener.a(which, null);
                    if (chosen.listener != null) chosen.listener.a(which);
                })
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.b();
                        listener.c();
                    }
                })
                .show();
        if (listener != null) listener.e();
    }

    /** reboom: closes the shown entries. */
    public void c() {
        if (menu != null) menu.dismiss();
    }
}
