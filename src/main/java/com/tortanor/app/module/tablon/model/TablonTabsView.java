/*
 * A tab bar over a pager, where picking a category tab switches the pager to that page and loads
 * its posts. initView inflates the layout and attaches one listener to its TabLayout. That
 * listener reads the categories and tab fragments from the TablonFragment given to
 * setTablonFragment; before that, those calls throw and are caught. A tab's position is the shared
 * index into the pager, the categories list and the tab fragments list, so all three must keep the
 * same order.
 */
package com.tortanor.app.module.tablon.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortanor.app.R;
import com.tortanor.app.module.tablon.TablonFragment;

public class TablonTabsView extends LinearLayout {

    LinearLayout root;
    private TablonFragment fragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TabLayout.OnTabSelectedListener tabListener;

    public TablonTabsView(Context context) {
        super(context);
        initView();
    }

    public TablonTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TablonTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        root = (LinearLayout) inflate(getContext(), R.layout.tablon_tabs_view, this);
        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);

        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Each tab needs a custom view that contains a view with id title. Without
                    // one, the lookup throws and the catch skips the rest of this handler,
                    // including the post load.
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.title);

                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setTextColor(Color.BLUE);


                    if(viewPager.getAdapter() !=null ){
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                    // false switches the page without the scroll animation.
                    viewPager.setCurrentItem(tab.getPosition(), false);


                    // The position indexes both lists. For example, tab 2 passes the id of
                    // categories.get(2) to tabFragments.get(2), starting from the first page with
                    // item id 0.
                    TablonCategory category = fragment.getCategories().get(tab.getPosition());
                    int categoryId = category.getId();
                    fragment.setSelectedTab(fragment.getTabFragments().get(tab.getPosition()));
                    // Item id 0 makes the fragment replace its list instead of appending to it.
                    fragment.getSelectedTab().loadPosts(categoryId, 0);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.title);
                    tv.setTypeface(null, Typeface.NORMAL);
                    // Returns the title of a tab that is no longer selected to normal weight and
                    // white.
                    tv.setTextColor(Color.WHITE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Choosing the tab that is already selected repeats the same steps, so it reloads
                // that category from its first page.
                try {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.title);
                    tv.setTypeface(null, Typeface.BOLD);
                    tv.setTextColor(Color.BLUE);



                    if(viewPager.getAdapter() !=null ){
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                    viewPager.setCurrentItem(tab.getPosition(), false);


                    TablonCategory category = fragment.getCategories().get(tab.getPosition());
                    int categoryId = category.getId();
                    fragment.setSelectedTab(fragment.getTabFragments().get(tab.getPosition()));
                    fragment.getSelectedTab().loadPosts(categoryId, 0);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // The listener is attached to the TabLayout found in the inflated view. setTabLayout later
        // replaces only the field and does not move the listener.
        tabLayout.setOnTabSelectedListener(tabListener);

        // Assigned after the listener is created, which works because the listener reads viewPager
        // only when a tab event fires. setViewPager can replace it later.
        viewPager = (ViewPager) root.findViewById(R.id.pager);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setTablonFragment(TablonFragment fragment) {
        this.fragment = fragment;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public TablonFragment getTablonFragment() {
        return fragment;
    }

    public TabLayout.OnTabSelectedListener getOnTabSelectedListener() {
        return tabListener;
    }
}
