/*
 * Sends each alpha call either to the ViewPropertyCompat animation or straight to the View,
 * depending on ViewPropertyCompat.useLegacyAnimation.
 */
package com.tortanor.app.core.customviews.audiorecorder.compat;

import android.view.View;

import com.tortanor.app.core.customviews.audiorecorder.compat.legacy.ViewPropertyCompat;

public class ViewAlphaCompat {
    public static float getViewAlpha(View view)
    {
        return ViewPropertyCompat.useLegacyAnimation ? ViewPropertyCompat.getOrCreate(view).getX()  : view.getX();
    }

    public static void setViewAlpha(View view, float value)
    {
        if (ViewPropertyCompat.useLegacyAnimation)
        {
            // The value is stored in the view's animation and shown on the next draw.
            ViewPropertyCompat.getOrCreate(view).setAlpha(value);
        }
        else
        {
            view.setAlpha(value);
        }
    }
}
