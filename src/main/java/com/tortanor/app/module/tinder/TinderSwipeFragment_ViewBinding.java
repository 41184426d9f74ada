/*
 * Butter Knife binding for TinderSwipeFragment. The constructor looks up five views by id in the
 * inflated layout and assigns them to the fragment's fields, and unbind sets those fields back to
 * null.
 */
package com.tortanor.app.module.tinder;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanor.app.R;
import com.mindorks.placeholderview.SwipePlaceHolderView;

public class TinderSwipeFragment_ViewBinding implements Unbinder {
  private TinderSwipeFragment target;

  public TinderSwipeFragment_ViewBinding(TinderSwipeFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, and
    // the message names the field.
    target.mSwipePlaceHolderView = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_swipe_view, "field 'mSwipePlaceHolderView'", SwipePlaceHolderView.class);
    target.mivAccept = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_btn_accept, "field 'mivAccept'", AppCompatImageView.class);
    target.mivReject = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_btn_reject, "field 'mivReject'", AppCompatImageView.class);
    target.mflNoData = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_no_data, "field 'mflNoData'", FrameLayout.class);
    target.mflData = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_data, "field 'mflData'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TinderSwipeFragment target = this.target;
    // Clearing target before the fields makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipePlaceHolderView = null;
    target.mivAccept = null;
    target.mivReject = null;
    target.mflNoData = null;
    target.mflData = null;
  }
}
