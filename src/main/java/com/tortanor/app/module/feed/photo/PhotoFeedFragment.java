/*
 * Shows a two-page photo feed: onCreate builds the community and friends child fragments with the
 * child fragment manager, and onCreateView wraps them in a pager adapter bound to the
 * PhotoFeedTabsView's pager. Pager swipes update the tab strip through a page change listener,
 * while tab taps move the pager through the tabs view's own listener. About 75 ms after the view
 * is built, the adapter is set again and the first page and tab are selected.
 */
package com.tortanor.app.module.feed.photo;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortanor.app.CommunityFeedFragment;
import com.tortanor.app.FriendsFeedFragment;
import com.tortanor.app.R;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.module.feed.photo.adapter.PhotoFeedPagerAdapter;
import com.tortanor.app.module.feed.photo.model.PhotoFeedTabsView;

import java.util.ArrayList;

public class PhotoFeedFragment extends BaseFragment {

    PhotoFeedTabsView feedTabsView;

    private FragmentManager fragmentManager;
    PhotoFeedPagerAdapter pagerAdapter;
    ArrayList<BaseFragment> fragments;

    // Re-attaches the adapter shortly after creation and selects the first tab.
    private void initPagerDelayed() {

        // The handler is created on the thread running onCreateView, which is the main thread, so
        // the runnable runs there after the 75 ms delay.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {

                feedTabsView.getViewPager().setAdapter(pagerAdapter);
                feedTabsView.getViewPager().getAdapter().notifyDataSetChanged();
                feedTabsView.getViewPager().setCurrentItem(0);
                // Selecting tab 0 also fires the tabs view's select or reselect callback, which
                // notifies the adapter and sets page 0 once more.
                feedTabsView.getTabLayout().getTabAt(0).select();

            }
        };
        handler.postDelayed(r, 75L);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.photo_feed_fragment, container, false);

        // fragmentManager and fragments are set in onCreate. If that has not run, the adapter
        // receives nulls.
        pagerAdapter = new PhotoFeedPagerAdapter(fragmentManager, fragments);

        feedTabsView = (PhotoFeedTabsView) rootView.findViewById(R.id.photoFeedTabsView);
        feedTabsView.getViewPager().setAdapter(pagerAdapter);
        feedTabsView.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(feedTabsView.getTabLayout()));


        initPagerDelayed();

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getChildFragmentManager();
        fragments = new ArrayList<BaseFragment>();

        fragments.add(new CommunityFeedFragment());
        fragments.add(new FriendsFeedFragment());
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();


    }


}
