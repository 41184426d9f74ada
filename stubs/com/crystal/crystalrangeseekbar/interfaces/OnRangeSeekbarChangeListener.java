// Stand-in for the Crystal range seek bar library (not served by any registry): listener for
// the range bar's values while they move.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
