/*
 * Measures a FrameLayout in two passes, wrapped in a fallback. Each visible child is measured
 * first against this view's specs. The largest child plus margins, padding, suggested minimum and
 * foreground minimum gives the view's size, and resolveMeasure fits it to the specs. If more than
 * one child uses MATCH_PARENT and a spec is not EXACTLY, those children are measured again to the
 * final size. getChildMeasuredState packs the children's too-small flags so they reach the result.
 * If any exception is thrown, FrameLayout's own onMeasure runs instead.
 */
package com.tortanor.app.core.customviews.audiorecorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class FrameLayoutFixed extends FrameLayout {
    /**
     * Filled on each onMeasure pass and cleared at its start, so children from earlier passes
     * never carry over.
     */
    private final ArrayList<View> matchParentChildren;

    public FrameLayoutFixed(Context context) {
        super(context);
        matchParentChildren = new ArrayList<View>(1);
    }

    public FrameLayoutFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
        matchParentChildren = new ArrayList<View>(1);
    }

    public FrameLayoutFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        matchParentChildren = new ArrayList<View>(1);
    }

    /**
     * EXACTLY takes the spec size, AT_MOST takes the smaller value, and UNSPECIFIED keeps
     * maxChild. For example, maxChild 300 under AT_MOST 200 gives 200 plus
     * MEASURED_STATE_TOO_SMALL.
     */
    public static int resolveMeasure(int maxChild, int measureSpec, int currentState)
    {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int val = View.MeasureSpec.getSize(measureSpec);
        int result = maxChild;
        switch (mode)
        {
            case View.MeasureSpec.EXACTLY:
                result = val;
                break;
            case View.MeasureSpec.AT_MOST:
                if (val < maxChild)
                {
                    result = val | View.MEASURED_STATE_TOO_SMALL;
                }
                break;
            default:
                break;
        }
        // Only state bits in the top byte of currentState are kept, so the height caller must
        // shift its state up first.
        return result | (currentState & View.MEASURED_STATE_MASK);
    }

    public final int getChildMeasuredState(View child)
    {
        // Width state stays in the top byte and height state is shifted down into the next byte,
        // so one int can carry both.
        return (child.getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) | (child.getMeasuredHeightAndState() >> View.MEASURED_HEIGHT_STATE_SHIFT) & (View.MEASURED_STATE_MASK >> View.MEASURED_HEIGHT_STATE_SHIFT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        try
        {
            int count = getChildCount();
            // A second pass is only useful when a dimension is not EXACTLY, because MATCH_PARENT
            // children then could not know the final size the first time.
            final boolean measureMatchParent = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY || View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY;
            matchParentChildren.clear();
            int maxHeight = 0;
            int maxWidth = 0;
            int childState = 0;
            for (int i = 0; i < count; i++)
            {
                final View child = getChildAt(i);
                if (child.getVisibility() != View.GONE)
                {
                    // Children are measured against this view's full specs; their margins come
                    // from their layout params, not from the used-size arguments.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                    maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                    maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                    // OR-ing collects a too-small flag from any child.
                    childState = getChildMeasuredState(child) | childState;
                    if (measureMatchParent && (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.MATCH_PARENT))
                    {
                        matchParentChildren.add(child);
                    }
                }
            }
            // Account for padding too
            maxWidth += getPaddingLeft() + getPaddingRight();
            maxHeight += getPaddingTop() + getPaddingBottom();

            // Check against our minimum height and width
            maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
            maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

            // Check against our foreground's minimum height and width
            final Drawable drawable = getForeground();
            if (drawable != null)
            {
                maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
                maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
            }

            // Height state is shifted back into the top byte so resolveMeasure's mask keeps it,
            // while the width call's mask drops the packed height bits.
            setMeasuredDimension(resolveMeasure(maxWidth, widthMeasureSpec, childState), resolveMeasure(maxHeight, heightMeasureSpec, childState << View.MEASURED_HEIGHT_STATE_SHIFT));
            count = matchParentChildren.size();
            // One MATCH_PARENT child is not measured again; the pass runs only for two or more.
            if (count > 1)
            {
                for (int i = 0; i < count; i++)
                {
                    final View child = matchParentChildren.get(i);
                    final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    // A MATCH_PARENT width becomes EXACTLY the measured width minus padding and
                    // margins, for example 400 - 10 - 10 - 5 - 5 = 370. Other widths use the usual
                    // child spec.
                    int childWidthMeasureSpec = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY) : getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                            lp.width);
                    int childHeightMeasureSpec = lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin, View.MeasureSpec.EXACTLY) : getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin,
                            lp.height);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception in the custom pass hands measuring to FrameLayout itself.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
