// Stand-in (see BoomMenuButton): the menu's listener.
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

public interface OnBoomListener {
    /**
     * This stub's button never calls it.
     */
    void onBackgroundClick();
    void onClicked(int index, BoomButton boomButton);
    void onBoomWillHide();
    void onBoomDidHide();
    void onBoomWillShow();
    void onBoomDidShow();
}
