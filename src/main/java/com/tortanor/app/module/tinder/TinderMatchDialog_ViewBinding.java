/*
 * Finds the match dialog's six views by id in the inflated layout and assigns them to the
 * TinderMatchDialog's fields. unbind() sets those fields and its own target to null, so calling it
 * a second time throws IllegalStateException.
 */
package com.tortanor.app.module.tinder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tortanor.app.R;
import com.mikhaellopez.circularimageview.CircularImageView;

public class TinderMatchDialog_ViewBinding implements Unbinder {
  private TinderMatchDialog target;

  public TinderMatchDialog_ViewBinding(TinderMatchDialog target, View source) {
    this.target = target;

    // Each lookup throws an error naming the field if the id is missing or the view has another
    // type, so the dialog layout must contain all six.
    target.mivClose = Utils.findRequiredViewAsType(source, R.id.dialog_tinder_match_iv_close, "field 'mivClose'", ImageView.class);
    target.mllTitle = Utils.findRequiredViewAsType(source, R.id.dialog_tinder_match_ll_title, "field 'mllTitle'", LinearLayout.class);
    target.mtvSubtitle = Utils.findRequiredViewAsType(source, R.id.dialog_tinder_match_lbl_subtitle, "field 'mtvSubtitle'", TextView.class);
    target.mivMe = Utils.findRequiredViewAsType(source, R.id.dialog_tinder_match_iv_me, "field 'mivMe'", CircularImageView.class);
    target.mivMatch = Utils.findRequiredViewAsType(source, R.id.dialog_tinder_match_iv_match, "field 'mivMatch'", CircularImageView.class);
    target.mbtnStartChatting = Utils.findRequiredViewAsType(source, R.id.dialog_tinder_match_btn_chat, "field 'mbtnStartChatting'", Button.class);
  }

  @Override
  public void unbind() {
    TinderMatchDialog target = this.target;
    // Reached only on a repeated unbind(), after the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mivClose = null;
    target.mllTitle = null;
    target.mtvSubtitle = null;
    target.mivMe = null;
    target.mivMatch = null;
    target.mbtnStartChatting = null;
  }
}
