/*
 * The constructor writes three views into TestActivity's fields and routes three button clicks to
 * clickSave, test and login. The buttons are kept only so that unbind can detach their listeners.
 * After unbind the activity's three fields are null, and a second call throws.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;

/**
 * Binds TestActivity's account, password and URL fields and its save, open and login buttons.
 */
public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  private View viewTestSave;

  private View viewTest;

  private View viewTestLogin;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    // Searches the whole window, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another type, stops binding with the quoted field name in the
    // error.
    target.mEdtAccount = Utils.findRequiredViewAsType(source, R.id.edt_account, "field 'mEdtAccount'", EditText.class);
    target.mEdtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'mEdtPassword'", EditText.class);
    target.mUrl = Utils.findRequiredViewAsType(source, R.id.edt_url, "field 'mUrl'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_test_save, "method 'clickSave'");
    viewTestSave = view;
    // Debounced: a second tap before the posted re-enable runs is ignored, so a double tap saves
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test, "method 'test'");
    viewTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.test();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test_login, "method 'login'");
    viewTestLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtAccount = null;
    target.mEdtPassword = null;
    target.mUrl = null;

    // Listeners are removed so that the buttons no longer hold the activity after unbind.
    viewTestSave.setOnClickListener(null);
    viewTestSave = null;
    viewTest.setOnClickListener(null);
    viewTest = null;
    viewTestLogin.setOnClickListener(null);
    viewTestLogin = null;
  }
}
