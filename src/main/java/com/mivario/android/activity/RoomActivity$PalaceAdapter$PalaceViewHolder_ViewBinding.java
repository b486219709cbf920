/*
 * Fills the nickname, avatar and catch-time fields of RoomActivity's recent-winner cell holder
 * from the cell's view, and clears them again in unbind; a second unbind throws.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds the fields of RoomActivity's recent-winner cell. ButterKnife finds it by the holder's
 * binary name plus _ViewBinding.
 */
public class RoomActivity$PalaceAdapter$PalaceViewHolder_ViewBinding implements Unbinder {
  private RoomActivity.PalaceAdapter.PalaceViewHolder target;

  @UiThread
  public RoomActivity$PalaceAdapter$PalaceViewHolder_ViewBinding(RoomActivity.PalaceAdapter.PalaceViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the cell layout lacks the id or the view has
    // another type.
    target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'tvNickname'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", SimpleDraweeView.class);
    target.tvCatchTime = Utils.findRequiredViewAsType(source, R.id.tv_catch_time, "field 'tvCatchTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomActivity.PalaceAdapter.PalaceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the check above catches a repeated call.
    this.target = null;

    target.tvNickname = null;
    target.ivAvatar = null;
    target.tvCatchTime = null;
  }
}
