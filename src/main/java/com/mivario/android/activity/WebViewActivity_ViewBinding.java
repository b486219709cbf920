/*
 * Writes the web view, title and refresh layout into WebViewActivity's fields and routes taps on
 * the back area to clickBack. unbind nulls those fields, detaches the listener and throws if
 * called twice.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;

/**
 * Binds WebViewActivity's web view, title, refresh layout and back button.
 */
public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View viewGoback;

  @UiThread
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    // Uses the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTextView'", TextView.class);
    // The back area is bound only as a click source, with no field in the activity.
    view = Utils.findRequiredView(source, R.id.rl_goback, "method 'clickBack'");
    viewGoback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    // Looked up after the click wiring; the order does not matter, since every lookup reads the
    // same source view.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mTextView = null;
    target.mSwipeRefreshLayout = null;

    viewGoback.setOnClickListener(null);
    viewGoback = null;
  }
}
