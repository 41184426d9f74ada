/*
 * Builds a two-tab header over a ViewPager, both taken from an inflated layout: a plain "Chats"
 * tab and a custom "Mesajes" tab that shows a message counter. Selecting or reselecting a tab
 * refreshes the pager's adapter if one is set, then jumps the pager to the page at the tab's
 * index, so tab order must match page order. The counter is read once at construction and this
 * view never refreshes it. No page change listener is added here, so swipes do not move the tab
 * selection unless a caller adds one.
 */
package com.tortanor.app.module.communication.model;

import android.content.Context;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortanor.app.R;
import com.tortanor.app.app.App;

public class CommunicationTabsView extends LinearLayout implements TabLayout.OnTabSelectedListener {

    LinearLayout rootLayout;
    private TabLayout tabLayout;
    private TabLayout.Tab tabMessages;
    private ViewPager viewPager;

    public CommunicationTabsView(Context context) {
        super(context);
        initView();
    }

    public CommunicationTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunicationTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        rootLayout = (LinearLayout) inflate(getContext(), R.layout.communication_tabs_view, this);

        tabLayout = (TabLayout) rootLayout.findViewById(R.id.tabLayout);

        // Inflated without a parent, then attached as the tab's custom view; the local tabLayout
        // below is this custom view's root and shadows the field, which is why this.tabLayout is
        // used afterwards.
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.communication_tab_customview, null);
        tabMessages = tabLayout.newTab();
        tabMessages.setCustomView(customView);

        LinearLayout tabLayout = (LinearLayout) tabMessages.getCustomView();

        TextView tvTitle = (TextView) tabLayout.findViewById(R.id.tvTitle);
        TextView tvCounter = (TextView) tabLayout.findViewById(R.id.tvCounter);

        tvTitle.setText("Mesajes");
        tvCounter.setText(String.valueOf(App.getInstance().getMessagesCount()));

        // Chats is added first, so it is index 0 and Mesajes is index 1; these indices go straight
        // to setCurrentItem.
        this.tabLayout.addTab(this.tabLayout.newTab().setText("Chats"));
        this.tabLayout.addTab(tabMessages);
        this.tabLayout.setOnTabSelectedListener(this);

        viewPager = (ViewPager) rootLayout.findViewById(R.id.pager);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The pager may still lack an adapter when a tab is selected, so the null check skips the
        // refresh; passing false to setCurrentItem jumps without animation.
        if (viewPager.getAdapter() != null)
            viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(tab.getPosition(), false);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (viewPager.getAdapter() != null)
            viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(tab.getPosition(), false);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public TabLayout.Tab getTabMessages() {
        return tabMessages;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Replacing the tab layout or pager does not move the listener or the tabs, which stay on the
     * TabLayout inflated in initView.
     */
    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void setTabMessages(TabLayout.Tab tabMessages) {
        this.tabMessages = tabMessages;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


}
