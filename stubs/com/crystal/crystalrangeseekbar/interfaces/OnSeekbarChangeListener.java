// Stand-in for the Crystal range seek bar library (not served by any registry): listener for
// the bar's value while it moves.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
