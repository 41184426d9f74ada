// Stand-in for the PlaceHolderView library (not served by any registry): how the swipe stack
// looks (SwipeDecor): the gap between stacked cards, their shrink per level and the layouts shown
// over a card dragged in or out.
package com.mindorks.placeholderview;

public class b_2 {
    int paddingTop;
    float relativeScale;
    int swipeInLayout, swipeOutLayout;

    /** setPaddingTop */
    public b_2 a(int padding) {
        paddingTop = padding;
        return this;
    }

    /** setRelativeScale */
    public b_2 a(float scale) {
        relativeScale = scale;
        return this;
    }

    /** setSwipeInMsgLayoutId */
    public b_2 b(int layout) {
        swipeInLayout = layout;
        return this;
    }

    /** setSwipeOutMsgLayoutId */
    public b_2 c(int layout) {
        swipeOutLayout = layout;
        return this;
    }
}
