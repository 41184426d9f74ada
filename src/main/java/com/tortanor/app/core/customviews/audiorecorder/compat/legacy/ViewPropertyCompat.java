/*
 * Keeps transform values for a view in a zero-length, fill-after Animation that stays attached to
 * it. Each draw calls applyTransformation, which copies alpha and builds the matrix from rotation,
 * scale about the pivot, and translation. getOrCreate keeps one instance per view in a weak map
 * and attaches it again if the view lost its animation. setAlpha invalidates the view so the next
 * draw uses the new value.
 */
package com.tortanor.app.core.customviews.audiorecorder.compat.legacy;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Emulates view properties on API levels below 11 through a persistent Animation attached to the view.
 */
public class ViewPropertyCompat extends Animation
{
    /**
     * True below API 11. Public and not final, so callers can change which path the compat helpers
     * take.
     */
    public static boolean useLegacyAnimation = Build.VERSION.SDK_INT < 11;
    /**
     * Weak keys let an entry vanish once its view is garbage collected.
     */
    private static final WeakHashMap<View, ViewPropertyCompat> animatorsByView = new WeakHashMap<View, ViewPropertyCompat>();

    private final Camera camera = new Camera();
    private float alpha = 1.0F;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float translationX;
    private float translationY;
    private float pivotX;
    private float pivotY;
    private boolean pivotSet;
    private float rotationX;
    private float rotationY;
    private float rotationZ;

    private final RectF tempRectF = new RectF();
    private final RectF tempRectG = new RectF();
    private final Matrix tempMatrix = new Matrix();
    /**
     * A weak reference keeps the map value from pinning its own key, which would stop the
     * WeakHashMap entry from ever being cleared.
     */
    private final WeakReference<View> viewRef;

    private ViewPropertyCompat(View view)
    {
        // Zero duration with fill-after keeps the transformation in force after the animation
        // ends.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public static ViewPropertyCompat getOrCreate(View view)
    {
        ViewPropertyCompat result = animatorsByView.get(view);
        final Animation existingAnimation = view.getAnimation();
        // A new instance is made when none is recorded or another animation has replaced it; if
        // the view has none, the old one is attached again.
        if (result == null || (result != existingAnimation && existingAnimation != null))
        {
            result = new ViewPropertyCompat(view);
            animatorsByView.put(view, result);
        }
        else if (existingAnimation == null)
        {
            view.setAnimation(result);
        }
        return result;
    }

    private void applyMatrix(Matrix matrix, View view)
    {
        final float viewWidth = view.getWidth();
        final float viewHeight = view.getHeight();
        // With no explicit pivot, the view's centre is used.
        final float pivotX = pivotSet ? this.pivotX : viewWidth / 2f;
        final float pivotY = pivotSet ? this.pivotY : viewHeight / 2f;
        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;
        if (rotationX != 0f || rotationY != 0f || rotationZ != 0f)
        {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the pivot to the origin before the camera rotation and back after it makes
            // the view rotate about the pivot.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        final float scaleX = this.scaleX;
        final float scaleY = this.scaleY;
        if (scaleX != 1f || scaleY != 1f)
        {
            matrix.postScale(scaleX, scaleY);
            // This keeps the pivot fixed while scaling: width 100, pivotX 50, scaleX 2 gives -(0.5
            // * 100) = -50, so the centre stays in place.
            matrix.postTranslate(-(pivotX / viewWidth) * ((scaleX * viewWidth) - viewWidth), -(pivotY / viewHeight) * ((scaleY * viewHeight) - viewHeight));
        }
        matrix.postTranslate(translationX, translationY);
    }

    public float getX()
    {
        final View view = viewRef.get();
        // Left edge plus translation, or 0 once the view has been collected.
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public void setAlpha(float value)
    {
        // An unchanged value skips the redraw.
        if (alpha != value)
        {
            alpha = value;
            final View view = viewRef.get();
            if (view != null)
            {
                view.invalidate();
            }
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        final View view = viewRef.get();
        if (view != null)
        {
            // interpolatedTime is ignored, because the stored values apply in full on every frame.
            transformation.setAlpha(alpha);
            applyMatrix(transformation.getMatrix(), view);
        }
    }
}
