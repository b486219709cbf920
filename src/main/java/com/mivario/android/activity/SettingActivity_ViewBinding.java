/*
 * Binds SettingActivity's three switch images and five click targets inside a given root and
 * routes each click to the matching activity method. The three switches are stored in activity
 * fields and wired to their toggle methods, while back and logout are only wired; each clicked
 * view is also kept here so unbind can detach its listener. unbind clears the activity fields and
 * listeners and throws if called twice.
 */
package com.mivario.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View viewSwitchMusic;

  private View viewSwitchSound;

  private View viewSwitchVibrate;

  private View viewBack;

  private View viewLogout;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // The one-argument form searches the window's decor view, so the ids may sit anywhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // A missing id, or in castView a view that is not an ImageView, throws an
    // IllegalStateException quoting the field and method, so a mismatched layout fails at bind
    // time.
    view = Utils.findRequiredView(source, R.id.iv_switch_music, "field 'ivSwitchMusic' and method 'toggleMusic'");
    target.ivSwitchMusic = Utils.castView(view, R.id.iv_switch_music, "field 'ivSwitchMusic'", ImageView.class);
    viewSwitchMusic = view;
    // Debouncing suppresses rapid repeat taps, so a quick double tap toggles a setting once
    // instead of flipping it back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleMusic();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_switch_sound, "field 'ivSwitchSound' and method 'toggleSound'");
    target.ivSwitchSound = Utils.castView(view, R.id.iv_switch_sound, "field 'ivSwitchSound'", ImageView.class);
    viewSwitchSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleSound();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_switch_vibrate, "field 'ivSwitchVibrate' and method 'toggleVibrate'");
    target.ivSwitchVibrate = Utils.castView(view, R.id.iv_switch_vibrate, "field 'ivSwitchVibrate'", ImageView.class);
    viewSwitchVibrate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleVibrate();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_switch_logout, "method 'logout'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Nulling target right after this check marks the binding as released, so any later unbind
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSwitchMusic = null;
    target.ivSwitchSound = null;
    target.ivSwitchVibrate = null;

    // Each anonymous listener captures target; removing them keeps the views from holding the
    // activity after unbind.
    viewSwitchMusic.setOnClickListener(null);
    viewSwitchMusic = null;
    viewSwitchSound.setOnClickListener(null);
    viewSwitchSound = null;
    viewSwitchVibrate.setOnClickListener(null);
    viewSwitchVibrate = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
  }
}
