// Stand-in for the BoomMenu library (not served by any registry): a button that, when tapped,
// shows its entries (one per builder) as a list; choosing one calls that builder's listener.
package com.nightonke.boommenu;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends FrameLayout {
    private final ArrayList<BoomButtonBuilder> builders = new ArrayList<>();
    private PiecePlaceEnum piecePlace = PiecePlaceEnum.HAM_2;
    private OnBoomListener listener;
    private AlertDialog menu;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tapping opens a plain list dialog, unlike BoomMenu, which animates boom buttons out.
        setOnClickListener(v -> boom());
    }

    /**
     * Ignored, unlike BoomMenu, where it picks the kind of boom button.
     */
    public void setButtonEnum(ButtonEnum buttonEnum) {}

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlace) { this.piecePlace = piecePlace; }

    public PiecePlaceEnum getPiecePlaceEnum() { return piecePlace; }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlace) {}

    public void setOnBoomListener(OnBoomListener listener) { this.listener = listener; }

    public List<BoomButtonBuilder> getBuilders() { return builders; }

    public void addBuilder(BoomButtonBuilder builder) { builders.add(builder); }

    /** Shows the entries; the ones made unable stay greyed out. */
    public void boom() {
        if (listener != null) listener.onBoomWillShow();
        CharSequence[] texts = new CharSequence[builders.size()];
        for (int i = 0; i < texts.length; i++) texts[i] = builders.get(i).text;
        menu = new AlertDialog.Builder(getContext())
                .setItems(texts, (dialog, which) -> {
                    BoomButtonBuilder chosen = builders.get(which);
                    if (chosen.unable) return;
                    // The listener gets null for the button, unlike BoomMenu, which passes the
                    // clicked BoomButton.
                    if (listener != null) listener.onClicked(which, null);
                    if (chosen.listener != null) chosen.listener.onBoomButtonClick(which);
                })
                .setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onBoomWillHide();
                        listener.onBoomDidHide();
                    }
                })
                .show();
        if (listener != null) listener.onBoomDidShow();
    }

    /** Closes the shown entries. */
    public void reboom() {
        if (menu != null) menu.dismiss();
    }
}
