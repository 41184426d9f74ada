/*
 * A layout that inflates five circular avatar views plus a floating button into itself. The
 * avatars are gathered in layout order into a list that getUsers hands out, and callers fill and
 * show them by index. The button opens whatever URI the play_more_apps string holds with an
 * ACTION_VIEW intent.
 */
package com.tortanor.app.core.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.github.clans.fab.FloatingActionButton;
import com.tortanor.app.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class FeaturedUsersView extends LinearLayout {
    private ArrayList<CircularImageView> userViews = new ArrayList<CircularImageView>();

    public FeaturedUsersView(Context context) {
        super(context);

        inflateUsers();
    }

    public FeaturedUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateUsers();
    }

    public FeaturedUsersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateUsers();
    }

    private void inflateUsers() {
        LayoutInflater mInf = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mInfView = mInf.inflate(R.layout.featured_users_view, this);

        // List order fixes the index callers use: civFU1 is index 0 and civFU5 is index 4.
        userViews.add((CircularImageView) mInfView.findViewById(R.id.civFU1));
        userViews.add((CircularImageView) mInfView.findViewById(R.id.civFU2));
        userViews.add((CircularImageView) mInfView.findViewById(R.id.civFU3));
        userViews.add((CircularImageView) mInfView.findViewById(R.id.civFU4));
        userViews.add((CircularImageView) mInfView.findViewById(R.id.civFU5));

        FloatingActionButton fabButton = (FloatingActionButton) mInfView.findViewById(R.id.fabButton);
        fabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no activity can handle the parsed URI, startActivity throws
                // ActivityNotFoundException, which is not caught here.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.play_more_apps))));
            }
        });

        for(int i=0; i < userViews.size(); i++) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Returns the list field itself, so changes made by callers affect this view's list.
     */
    public ArrayList<CircularImageView> getUsers() {
        return userViews;
    }
}
