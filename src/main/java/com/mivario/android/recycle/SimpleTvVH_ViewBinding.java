/*
 * Connects SimpleTvVH's ivBg and tvText fields to the R.id.iv_bg and R.id.tv_text views when
 * constructed, and nulls both on unbind.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

/**
 * Binds SimpleTvVH's background image and text.
 */
public class SimpleTvVH_ViewBinding implements Unbinder {
  private SimpleTvVH target;

  @UiThread
  public SimpleTvVH_ViewBinding(SimpleTvVH target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view has another type.
    target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tv_text, "field 'tvText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleTvVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.ivBg = null;
    target.tvText = null;
  }
}
