/*
 * Binds LoginEmailActivity's two inputs to typed EditText fields and sends debounced clicks on the
 * OK view to clickDone. unbind clears the fields and the listener, and throws if it is called a
 * second time.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class LoginEmailActivity_ViewBinding implements Unbinder {
  private LoginEmailActivity target;

  private View viewOk;

  @UiThread
  public LoginEmailActivity_ViewBinding(LoginEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginEmailActivity_ViewBinding(final LoginEmailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also casts the found view to EditText; if the view is missing or has
    // the wrong type, it fails with the quoted field name.
    target.mInputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'mInputEmail'", EditText.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.input_passowrd, "field 'mInputPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_ok, "method 'clickDone'");
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginEmailActivity target = this.target;
    // target is nulled right after this check, so any later unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEmail = null;
    target.mInputPassword = null;

    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
