/*
 * Inflates the search_people_search_dialog layout into itself as soon as it is built, and adds no
 * behaviour of its own beyond that.
 */
package com.tortanor.app.module.search.model;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.tortanor.app.R;

public class SearchPeopleDialogView extends LinearLayout {

    Context context;
    private View dialogView;

    public SearchPeopleDialogView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // With this view as the root, inflate attaches the layout's views as children and returns
        // this view itself.
        dialogView = inflate(getContext(), R.layout.search_people_search_dialog, this);



    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
