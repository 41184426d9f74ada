// Stand-in (see BoomMenuButton): the ham button's builder: b(int) image, a(String) text,
// b(String) sub text, c(int) / d(int) colours, e(int) unused, a(listener) click listener.
package com.nightonke.boommenu.b.g;

import com.nightonke.boommenu.b.b_2;
import com.nightonke.boommenu.b.i;

public class a_2 extends b_2 {
    public a_2 b(int imageRes) { return this; }

    public a_2 a(String normalText) { text = normalText; return this; }

    public a_2 b(String subText) { return this; }

    public a_2 c(int colorRes) { return this; }

    public a_2 d(int colorRes) { return this; }

    public a_2 e(int value) { return this; }

    public a_2 a(i listener) { this.listener = listener; return this; }
}
