// Stand-in (see BoomMenuButton): the ham button, whose builder keeps the text and the click
// listener; its image, sub text, colours and e(int) are not shown.
package com.nightonke.boommenu.BoomButtons;

public class HamButton {
    public static class Builder extends BoomButtonBuilder {
        public Builder normalImageRes(int imageRes) { return this; }
        public Builder normalText(String normalText) { text = normalText; return this; }
        public Builder subNormalText(String subText) { return this; }
        public Builder normalColorRes(int colorRes) { return this; }
        public Builder highlightedColorRes(int colorRes) { return this; }
        public Builder e(int value) { return this; }
        public Builder listener(OnBMClickListener listener) { this.listener = listener; return this; }
    }
}
