// Stand-in for the PlaceHolderView library (not served by any registry): how the swipe stack
// looks: the gap between stacked cards, their shrink per level and the layouts shown
// over a card dragged in or out.
package com.mindorks.placeholderview;

public class SwipeDecor {
    int paddingTop;
    float relativeScale;
    int swipeInLayout, swipeOutLayout;

    public SwipeDecor setPaddingTop(int padding) {
        paddingTop = padding;
        return this;
    }

    public SwipeDecor setRelativeScale(float scale) {
        relativeScale = scale;
        return this;
    }

    public SwipeDecor setSwipeInMsgLayoutId(int layout) {
        swipeInLayout = layout;
        return this;
    }

    public SwipeDecor setSwipeOutMsgLayoutId(int layout) {
        swipeOutLayout = layout;
        return this;
    }
}
