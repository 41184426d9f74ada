/*
 * Routes clicks on the card's root view to TinderCard.onClick through a debouncing listener that
 * drops rapid repeat taps; unbind removes the listener and clears both references.
 */
package com.tortanor.app.module.tinder;

import android.view.View;

import butterknife.Unbinder;

public class TinderCard_ViewBinding implements Unbinder {
    private TinderCard target;

    private View sourceView;

    public TinderCard_ViewBinding(final TinderCard target, View source) {
        this.target = target;

        View view;
        view = source;
        sourceView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        // After this the fields are null, so a second unbind call would throw a
        // NullPointerException.
        sourceView.setOnClickListener(null);
        sourceView = null;
        target = null;
    }
}
