/*
 * Builds the communication screen: a view pager inside CommunicationTabsView with two tabs, the
 * chat room list and then the dialogs list. The pager adapter uses the child fragment manager, so
 * the tab fragments belong to this fragment. A TabLayoutOnPageChangeListener moves the tab strip's
 * selection when the user swipes between pages.
 */
package com.tortanor.app.module.communication;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortanor.app.DialogsFragment;
import com.tortanor.app.R;
import com.tortanor.app.base.BaseFragment;
import com.tortanor.app.module.communication.adapter.ChatPagerAdapter;
import com.tortanor.app.module.communication.model.CommunicationTabsView;

import java.util.ArrayList;

/**
 * The communication section (drawer item 5): the chat rooms tab and the conversations tab with
 * its unread counter.
 */
public class CommunicationFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communication, container, false);
        CommunicationTabsView tabsView = (CommunicationTabsView) view.findViewById(R.id.communicationTabsView);
        // The order of the adds sets the page order: page 0 is the chat rooms and page 1 is the
        // dialogs.
        ArrayList<BaseFragment> tabs = new ArrayList<>();
        tabs.add(new ChatRoomListFragment());
        tabs.add(new DialogsFragment());
        tabsView.getViewPager().setAdapter(new ChatPagerAdapter(getChildFragmentManager(), tabs));
        tabsView.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsView.getTabLayout()));
        return view;
    }
}
