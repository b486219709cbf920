/*
 * Connects BannerVH's banner field to the R.id.banner view when constructed, and clears it again
 * on unbind.
 */
package com.mivario.android.recycle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;
import com.youth.banner.Banner;

/**
 * Binds BannerVH's carousel view.
 */
public class BannerVH_ViewBinding implements Unbinder {
  private BannerVH target;

  @UiThread
  public BannerVH_ViewBinding(BannerVH target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a Banner.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BannerVH target = this.target;
    // A second unbind fails here because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
  }
}
