/*
 * Connects LoginActivity's layout to its fields and click handlers. The constructor finds the
 * WeChat, email and privacy views, assigns the two button fields and sends debounced clicks to
 * loginWithWx, loginWithEmail and clickPrivacy. unbind undoes this and may run only once after
 * construction.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * These view references are kept so that unbind can remove each listener after the target is
   * released.
   */
  private View viewLoginWx;

  private View viewLoginEmail;

  private View viewPrivacy;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Looks views up from the window's decor view, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_login_wx, "field 'mBtnWxLogin' and method 'loginWithWx'");
    target.mBtnWxLogin = view;
    viewLoginWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithWx();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_email, "field 'mBtnEmLogin' and method 'loginWithEmail'");
    target.mBtnEmLogin = view;
    viewLoginEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy, "method 'clickPrivacy'");
    viewPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPrivacy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // The first unbind nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnWxLogin = null;
    target.mBtnEmLogin = null;

    viewLoginWx.setOnClickListener(null);
    viewLoginWx = null;
    viewLoginEmail.setOnClickListener(null);
    viewLoginEmail = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
  }
}
