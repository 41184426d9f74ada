// Stand-in for the Crystal range seek bar library (not served by any registry): a two-thumb bar
// over the whole numbers from the layout's min to max attributes (0 to 100 without them); a drag
// moves the nearer thumb.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private final int min, max;
    private int low, high;
    private boolean movingLow;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads plain "min" and "max" attributes with no namespace, where the library reads its
        // own styled min_value and max_value attributes.
        min = attrs.getAttributeIntValue(null, "min", 0);
        max = attrs.getAttributeIntValue(null, "max", 100);
        low = min;
        high = max;
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    /** The listener hears the current values at once, then every change. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        listener.valueChanged(low, high);
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return low;
    }

    public Number getSelectedMaxValue() {
        return high;
    }

    private float position(int value) {
        return radius + (getWidth() - 2 * radius) * (value - min) / (max - min);
    }

    private int value(float x) {
        int value = min + Math.round((x - radius) * (max - min) / (getWidth() - 2 * radius));
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize((int) (3 * radius), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(position(low), y, position(high), y, paint);
        canvas.drawCircle(position(low), y, radius, paint);
        canvas.drawCircle(position(high), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = value(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press anywhere on the bar picks the nearer thumb and jumps it there, whereas the
            // library moves a thumb only when the touch lands on that thumb.
            movingLow = Math.abs(value - low) < Math.abs(value - high) || (value < low);
        }
        if (movingLow) low = Math.min(value, high);
        else high = Math.max(value, low);
        if (changeListener != null) changeListener.valueChanged(low, high);
        if (event.getAction() == MotionEvent.ACTION_UP && finalValueListener != null) finalValueListener.finalValue(low, high);
        invalidate();
        return true;
    }
}
