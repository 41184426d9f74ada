// Stand-in (see BoomMenuButton): how many entries the menu lays out (PiecePlaceEnum); a() is
// the count.
package com.nightonke.boommenu.c;

public enum d_2 {
    HAM_2(2);

    private final int pieces;

    d_2(int pieces) {
        this.pieces = pieces;
    }

    public int a() {
        return pieces;
    }
}
