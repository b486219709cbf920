/*
 * Binds RoomGridVH's fields by looking up each view id in the source view, casting it to the
 * field's type. Each lookup requires the id to be present in the layout. unbind sets every field
 * back to null and clears its own target, so a second unbind throws. ivPriceIcon is looked up as a
 * plain View, with no cast.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoomGridVH_ViewBinding implements Unbinder {
  private RoomGridVH target;

  @UiThread
  public RoomGridVH_ViewBinding(RoomGridVH target, View source) {
    this.target = target;

    target.ivConver = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivConver'", SimpleDraweeView.class);
    target.ivState = Utils.findRequiredViewAsType(source, R.id.iv_state, "field 'ivState'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivMaintain = Utils.findRequiredViewAsType(source, R.id.iv_maintain, "field 'ivMaintain'", SimpleDraweeView.class);
    target.ivPriceIcon = Utils.findRequiredView(source, R.id.iv_price_icon, "field 'ivPriceIcon'");
    target.tvCatchTime = Utils.findRequiredViewAsType(source, R.id.tv_catch_time, "field 'tvCatchTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomGridVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivConver = null;
    target.ivState = null;
    target.tvPrice = null;
    target.tvName = null;
    target.ivMaintain = null;
    target.ivPriceIcon = null;
    target.tvCatchTime = null;
  }
}
