/*
 * Finds the fragment's SwipeRefreshLayout and RecyclerView by id in its inflated layout and
 * assigns them to the fragment's fields. unbind() sets both fields back to null and works only
 * once; a second call throws IllegalStateException.
 */
package com.tortanor.app.module.tinder;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanor.app.R;

public class TinderMatchFragment_ViewBinding implements Unbinder {
  private TinderMatchFragment target;

  public TinderMatchFragment_ViewBinding(TinderMatchFragment target, View source) {
    this.target = target;

    // If either id is missing or the view type differs, the lookup throws an error that names the
    // field.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_match_root, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_tinder_match_rv_data, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TinderMatchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
