// Stand-in for the Crystal range seek bar library (not served by any registry): listener for
// the range bar's values once the thumb is let go.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
