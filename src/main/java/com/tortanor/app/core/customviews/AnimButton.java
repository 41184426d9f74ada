/*
 * An image button that swaps between two drawables with an animated crossfade. The constructors
 * read the start image, end image and duration from styled attributes, load both drawables and
 * show the start one. The view is marked ready only when both resource ids resolve. setState then
 * runs crossfade in one direction or the other whenever the requested state differs from the
 * stored one, and each animation frame replaces the image with a fresh two-layer drawable.
 */
package com.tortanor.app.core.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.tortanor.app.R;

public class AnimButton extends AppCompatImageView {
    private Interpolator interpolator = new DecelerateInterpolator();
    private float maxScale = 1.0f;
    private float maxAlpha = 255.0f;
    /**
     * Starts at 1, so the first call that animates is setState(2).
     */
    private int state = 1;

    private int duration = 300;

    /**
     * Set only by loadDrawables; while false, setState does nothing, neither animating nor storing
     * the state.
     */
    private boolean ready = false;
    private int startResId;
    private int endResId;
    private Drawable startDrawable;
    private Drawable endDrawable;

    public AnimButton(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private Drawable scaleDrawable(Drawable d, float s, int alpha) {
        ScaleDrawable sd = new ScaleDrawable(d, 0, s, s);
        // A ScaleDrawable at level 0 draws nothing, so a nonzero level is set before use.
        sd.setLevel(1);
        sd.setAlpha(alpha);
        return sd;
    }

    private void loadDrawables() {
        // getResourceId falls back to -1 when an attribute is absent, so both images must be given
        // for the button to become ready.
        if (startResId > 0 && endResId > 0) {
            ready = true;
            Resources resources = getResources();
            startDrawable = resources.getDrawable(startResId);
            endDrawable = resources.getDrawable(endResId);
            setImageDrawable(startDrawable);
        }
    }

    private void readAttributes(Context cxt, AttributeSet attrs) {
        TypedArray arr =
                cxt.obtainStyledAttributes(attrs, R.styleable.AnimButton, 0, 0);
        if (arr != null) {
            // Attribute indices: 0 = start image, 1 = end image, 2 = duration
            startResId = arr.getResourceId(0, -1);
            endResId = arr.getResourceId(1, -1);
            duration = arr.getInteger(2, duration);
            arr.recycle();
        }
        loadDrawables();
    }

    private void crossfade(final Drawable from, final Drawable to) {
        // The animated value runs from 0 to maxScale (1.0), and each frame derives both layers
        // from it.
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, maxScale);
        anim.setDuration(duration);
        anim.setInterpolator(interpolator);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                float inverse = maxScale - val;
                // Example at val 0.25: from gets scale 0.75 and alpha 63, and to gets scale 0.25
                // and alpha 191 (0.75 times 255, truncated).
                Drawable end = scaleDrawable(
                        from, inverse, (int) (val * maxAlpha)
                );
                Drawable start = scaleDrawable(
                        to, val, (int) (inverse * maxAlpha)
                );
                // LayerDrawable paints in array order, so the to drawable is drawn over the from
                // drawable.
                Drawable d = new LayerDrawable(new Drawable[] {end, start});
                setImageDrawable(d);
            }
        });
        anim.start();
    }

    public void setState(int s) {
        // Values other than 1 and 2 start no animation but are still stored as the new state.
        if (ready && this.state != s) {
            switch (s) {
                case 1:
                    crossfade(startDrawable, endDrawable);
                    break;
                case 2:
                    crossfade(endDrawable, startDrawable);
                    break;
            }
            this.state = s;
        }
    }

    public int getState() {
        return this.state;
    }
}
