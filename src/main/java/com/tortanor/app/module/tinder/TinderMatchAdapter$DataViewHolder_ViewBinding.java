/*
 * Puts the eight views of one match row into a DataViewHolder's fields and later clears them. The
 * constructor finds each view by id inside the row view it is given and stores it in the holder.
 * unbind() sets the same fields back to null and works only once for each binding.
 */
package com.tortanor.app.module.tinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanor.app.R;
import com.meg7.widget.SvgImageView;

public class TinderMatchAdapter$DataViewHolder_ViewBinding implements Unbinder {
  private TinderMatchAdapter.DataViewHolder target;

  public TinderMatchAdapter$DataViewHolder_ViewBinding(TinderMatchAdapter.DataViewHolder target,
      View source) {
    // The holder is kept so unbind() knows which fields to clear; unbind() then sets it to null,
    // which marks this binding as used up.
    this.target = target;

    // findRequiredViewAsType throws if the row layout lacks this id or the view there has a
    // different type, and its error message names the quoted field.
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.item_tinder_match_tv_full_name, "field 'tvFullName'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.item_tinder_match_tv_distance, "field 'tvDistance'", TextView.class);
    target.tvTimeSinceMatch = Utils.findRequiredViewAsType(source, R.id.item_tinder_match_tv_time, "field 'tvTimeSinceMatch'", TextView.class);
    target.sivProfilePicture = Utils.findRequiredViewAsType(source, R.id.item_tinder_match_iv_profile, "field 'sivProfilePicture'", SvgImageView.class);
    target.ivVerified = Utils.findRequiredViewAsType(source, R.id.item_tinder_match_iv_verified, "field 'ivVerified'", ImageView.class);
    target.ivChat = Utils.findRequiredViewAsType(source, R.id.item_tinder_match_iv_chat, "field 'ivChat'", ImageView.class);
    target.ivAddAsFriend = Utils.findRequiredViewAsType(source, R.id.item_tinder_match_iv_add, "field 'ivAddAsFriend'", ImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.item_tinder_match_iv_delete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    TinderMatchAdapter.DataViewHolder target = this.target;
    // Only a repeated unbind() reaches this throw, because the first call already set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFullName = null;
    target.tvDistance = null;
    target.tvTimeSinceMatch = null;
    target.sivProfilePicture = null;
    target.ivVerified = null;
    target.ivChat = null;
    target.ivAddAsFriend = null;
    target.ivDelete = null;
  }
}
