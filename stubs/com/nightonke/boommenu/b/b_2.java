// Stand-in (see BoomMenuButton): an entry's builder: its text, listener and whether it is
// unable (a(true)).
package com.nightonke.boommenu.b;

public class b_2 {
    public String text = "";
    public boolean unable;
    public i listener;

    /** unable */
    public b_2 a(boolean unable) {
        this.unable = unable;
        return this;
    }
}
