// Stand-in for the Crystal range seek bar library (not served by any registry): the one-thumb bar,
// a platform SeekBar from 0 to android:max (100 unless the layout says otherwise).
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;

public class CrystalSeekbar extends SeekBar {
    private OnSeekbarChangeListener changeListener;
    private OnSeekbarFinalValueListener finalValueListener;
    private int startValue;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (changeListener != null) changeListener.valueChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (finalValueListener != null) finalValueListener.finalValue(getProgress());
            }
        });
    }

    /** The listener hears the current value at once, then every change. */
    public void setOnSeekbarChangeListener(OnSeekbarChangeListener listener) {
        changeListener = listener;
        listener.valueChanged(getProgress());
    }

    public void setOnSeekbarFinalValueListener(OnSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return getProgress();
    }

    public float getMinStartValue() {
        return getProgress();
    }

    /** The value apply() moves the thumb to. */
    public CrystalSeekbar setMinStartValue(float value) {
        startValue = (int) value;
        return this;
    }

    /** Moves the thumb to the start value, telling the listener. */
    public void apply() {
        setProgress(startValue);
    }
}
