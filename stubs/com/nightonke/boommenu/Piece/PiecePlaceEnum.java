// Stand-in (see BoomMenuButton): how many entries the menu lays out.
package com.nightonke.boommenu.Piece;

public enum PiecePlaceEnum {
    HAM_2(2);

    private final int pieces;

    PiecePlaceEnum(int pieces) {
        this.pieces = pieces;
    }

    public int pieceNumber() {
        return pieces;
    }
}
