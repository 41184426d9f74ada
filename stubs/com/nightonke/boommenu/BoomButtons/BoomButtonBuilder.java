// Stand-in (see BoomMenuButton): an entry's builder: its text, listener and whether it is
// unable.
package com.nightonke.boommenu.BoomButtons;

public class BoomButtonBuilder {
    public String text = "";
    public boolean unable;
    public OnBMClickListener listener;

    public BoomButtonBuilder unable(boolean unable) {
        this.unable = unable;
        return this;
    }
}
