// Stand-in for the Crystal range seek bar library (not served by any registry): listener for
// the bar's value once the thumb is let go.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
