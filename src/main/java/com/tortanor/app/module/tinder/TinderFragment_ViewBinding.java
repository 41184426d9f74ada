/*
 * Looks up the fragment's pager and tab layout by id in the inflated view and assigns them to its
 * fields, and unbind sets both fields back to null.
 */
package com.tortanor.app.module.tinder;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanor.app.R;
import com.tortanor.app.view.NonSwipeableViewPager;

public class TinderFragment_ViewBinding implements Unbinder {
  private TinderFragment target;

  public TinderFragment_ViewBinding(TinderFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has another type, and the text names
    // the field in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_viewpager, "field 'mViewPager'", NonSwipeableViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_tab_layout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    TinderFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;
  }
}
