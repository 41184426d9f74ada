// Stand-in for the PlaceHolderView library (not served by any registry): a stack of cards. Each
// card object names its layout, views and callbacks with the annotations in annotations/; the
// first cards added lie on top. The top card is dragged sideways, or swiped by doSwipe(accept);
// past a third of the width it leaves to the right (swipe in) or left (swipe out) and its
// annotated method is called.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SwipePlaceHolderView extends FrameLayout {
    private final List<Object> cards = new ArrayList<>();
    private final Map<Object, View> views = new IdentityHashMap<>();
    private int displayCount = 20;
    private SwipeDecor decor = new SwipeDecor();
    private View message;
    private float downX;

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Builder getBuilder() {
        return new Builder();
    }

    public class Builder {
        public Builder setDisplayViewCount(int count) {
            displayCount = count;
            return this;
        }

        public Builder setSwipeDecor(SwipeDecor swipeDecor) {
            decor = swipeDecor;
            return this;
        }
    }

    /** The card goes to the bottom of the stack. */
    public SwipePlaceHolderView addView(Object card) {
        cards.add(card);
        show();
        return this;
    }

    /** The top card leaves, swiped in when accepted, else out. */
    public void doSwipe(boolean accept) {
        if (!cards.isEmpty()) swipe(accept);
    }

    private void show() {
        for (int level = 0; level < cards.size() && level < displayCount; level++) {
            Object card = cards.get(level);
            View view = views.get(card);
            if (view == null) {
                view = resolve(card);
                views.put(card, view);
                addView(view, 0);
            }
            view.setTranslationY(level * decor.paddingTop);
            view.setScaleX(1 - level * decor.relativeScale);
            view.setScaleY(1 - level * decor.relativeScale);
        }
    }

    private View resolve(final Object card) {
        int layout = card.getClass().getAnnotation(Layout.class).value();
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        try {
            for (Field field : card.getClass().getDeclaredFields()) {
                com.mindorks.placeholderview.annotations.View bound = field.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
                if (bound != null) {
                    field.setAccessible(true);
                    field.set(card, view.findViewById(bound.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        call(card, Resolve.class);
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View card, MotionEvent event) {
                return drag(card, event);
            }
        });
        return view;
    }

    private boolean drag(View view, MotionEvent event) {
        float dx = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(dx);
                view.setRotation(dx / 20);
                // Only the message layouts react while dragging; the library also calls the card's
                // @SwipeInState or @SwipeOutState methods.
                showMessage(dx);
                return true;
            case MotionEvent.ACTION_UP:
                showMessage(0);
                if (Math.abs(dx) > getWidth() / 3f) {
                    swipe(dx > 0);
                } else {
                    // Snaps back at once with no cancel callback, where the library animates the
                    // card back and calls its @SwipeCancelState method.
                    view.setTranslationX(0);
                    view.setRotation(0);
                }
                return true;
            default:
                return false;
        }
    }

    /** The swipe-in message over a card dragged right, the swipe-out one dragged left. */
    private void showMessage(float dx) {
        if (message != null) removeView(message);
        message = null;
        int layout = dx > 0 ? decor.swipeInLayout : dx < 0 ? decor.swipeOutLayout : 0;
        if (layout != 0) {
            message = LayoutInflater.from(getContext()).inflate(layout, this, false);
            addView(message);
        }
    }

    private void swipe(boolean in) {
        // The card is removed at once with no fly-off animation, unlike the library, which
        // animates it off the screen.
        Object card = cards.remove(0);
        removeView(views.remove(card));
        call(card, in ? SwipeIn.class : SwipeOut.class);
        show();
    }

    private static void call(Object card, Class<? extends Annotation> annotation) {
        for (Method method : card.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                try {
                    method.setAccessible(true);
                    method.invoke(card);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
