/*
 * Connects MainRoomActivity to its layout. The constructor looks up the refresh layout, the room
 * list and the message icon by id and writes them into the activity's fields. It then attaches
 * click listeners to four views that call the activity's methods. The clickable views are kept
 * here only so that unbind can detach their listeners. unbind must run once, and afterwards the
 * activity's bound fields are null.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;

/**
 * Binds MainRoomActivity's refresh layout, room list and message icon, and its four top-bar clicks.
 */
public class MainRoomActivity_ViewBinding implements Unbinder {
  private MainRoomActivity target;

  private View viewMessage;

  private View viewAvator;

  private View viewMyself;

  private View viewSettings;

  @UiThread
  public MainRoomActivity_ViewBinding(MainRoomActivity target) {
    // The one-argument form searches the whole window, so it must run after the activity's content
    // view is set; otherwise the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainRoomActivity_ViewBinding(final MainRoomActivity target, View source) {
    this.target = target;

    View view;
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerRoom = Utils.findRequiredViewAsType(source, R.id.recycler_rooms, "field 'mRecyclerRoom'", RecyclerView.class);
    // The message icon is looked up once and serves as both the bound field and the click source;
    // the quoted text names both in the error if the id is absent.
    view = Utils.findRequiredView(source, R.id.iv_message, "field 'mIvMessage' and method 'clickMessage'");
    target.mIvMessage = Utils.castView(view, R.id.iv_message, "field 'mIvMessage'", ImageView.class);
    viewMessage = view;
    // DebouncingOnClickListener ignores clicks until its posted re-enable runs, so a fast double
    // tap calls clickMessage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_avator, "method 'test'");
    viewAvator = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.test();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_myself, "method 'clickProfile'");
    viewMyself = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_settings, "method 'clickSetting'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSetting();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainRoomActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerRoom = null;
    target.mIvMessage = null;

    viewMessage.setOnClickListener(null);
    viewMessage = null;
    viewAvator.setOnClickListener(null);
    viewAvator = null;
    viewMyself.setOnClickListener(null);
    viewMyself = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
  }
}
