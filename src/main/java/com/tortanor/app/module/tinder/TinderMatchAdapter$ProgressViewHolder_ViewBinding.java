/*
 * Puts the footer row's progress bar and text view into a ProgressViewHolder by id, and unbind()
 * sets both fields back to null. A second unbind() throws IllegalStateException.
 */
package com.tortanor.app.module.tinder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanor.app.R;

public class TinderMatchAdapter$ProgressViewHolder_ViewBinding implements Unbinder {
  private TinderMatchAdapter.ProgressViewHolder target;

  public TinderMatchAdapter$ProgressViewHolder_ViewBinding(TinderMatchAdapter.ProgressViewHolder target,
      View source) {
    this.target = target;

    // Both ids must be present in the footer layout with the expected view types, or the lookup
    // throws and names the field.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.footer_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.footer_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    TinderMatchAdapter.ProgressViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.text = null;
  }
}
