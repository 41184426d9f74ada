// Stand-in (see BoomMenuButton): an entry's click listener.
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}
