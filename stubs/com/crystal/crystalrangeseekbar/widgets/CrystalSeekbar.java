// Stand-in for the Crystal range seek bar library (not served by any registry): the one-thumb bar,
// a platform SeekBar from 0 to android:max (100 unless the layout says otherwise).
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.a.c_2;
import com.crystal.crystalrangeseekbar.a.d_2;

public class CrystalSeekbar extends SeekBar {
    private c_2 changeListener;
    private d_2 finalValueListener;
    private int startValue;

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (changeListener != null) changeListener.a(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (finalValueListener != null) finalValueListener.a(getProgress());
            }
        });
    }

    /** The listener hears the current value at once, then every change. */
    public void setOnSeekbarChangeListener(c_2 listener) {
        changeListener = listener;
        listener.a(getProgress());
    }

    public void setOnSeekbarFinalValueListener(d_2 listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return getProgress();
    }

    public float getMinStartValue() {
        return getProgress();
    }

    /** setMinStartValue: the value b() moves the thumb to. */
    public CrystalSeekbar a(float value) {
        startValue = (int) value;
        return this;
    }

    /** apply: moves the thumb to the start value, telling the listener. */
    public void b() {
        setProgress(startValue);
    }
}
