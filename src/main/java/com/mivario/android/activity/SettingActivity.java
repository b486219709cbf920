/*
 * Shows three on/off switches for music, sound effects and vibration, plus back and logout
 * actions. Each switch reads its current value from SettingManager, saves the inverted value and
 * swaps the switch image to match, so the icons follow the stored setting rather than view state.
 */
package com.mivario.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivario.android.R;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.manager.SettingManager;
import com.mivario.android.manager.SoundManager;
import com.mivario.android.manager.URLManager;

public class SettingActivity extends BaseActivity {
  private static final String TAG = "SettingActivity";

  @BindView(R.id.iv_switch_music)
  ImageView ivSwitchMusic;
  @BindView(R.id.iv_switch_sound)
  ImageView ivSwitchSound;
  @BindView(R.id.iv_switch_vibrate)
  ImageView ivSwitchVibrate;

  /**
   * Starts the screen with a plain explicit intent and no extras, since the activity reads
   * everything it needs from SettingManager.
   */
  public static void start(Context context) {
    Intent intent = new Intent(context, SettingActivity.class);
    context.startActivity(intent);
  }

  @Override
  public void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);

    // Sets each icon from the stored setting on open, so switches reflect values saved earlier.
    setSwitchRes(ivSwitchMusic, SettingManager.getInstance().ismEnableMusic());
    setSwitchRes(ivSwitchSound, SettingManager.getInstance().ismEnableSound());
    setSwitchRes(ivSwitchVibrate, SettingManager.getInstance().ismEnableVibrate());
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_setting;
  }

  @Override
  public boolean useEventBus() {
    return false;
  }

  @OnClick(R.id.iv_back)
  void clickBack() {
    LogManager.d(TAG, "back");
    finish();
  }

  @OnClick(R.id.iv_switch_music)
  void toggleMusic() {
    LogManager.d(TAG, "toggleMusic");
    // Inverts the stored flag rather than the icon: if the setting is false, enable becomes true
    // and is saved and shown as on.
    boolean enable = !SettingManager.getInstance().ismEnableMusic();
    SettingManager.getInstance().setmEnableMusic(enable);
    setSwitchRes(ivSwitchMusic, enable);
    // Only turning music off acts at once by stopping background music; turning it on just saves
    // the flag and starts no playback here.
    if (!enable) {
      SoundManager.getInstance().stopBGM();
    }
  }

  @OnClick(R.id.iv_switch_sound)
  void toggleSound() {
    LogManager.d(TAG, "toggleSound");
    boolean enable = !SettingManager.getInstance().ismEnableSound();
    SettingManager.getInstance().setmEnableSound(enable);
    setSwitchRes(ivSwitchSound, enable);
  }

  @OnClick(R.id.iv_switch_vibrate)
  void toggleVibrate() {
    LogManager.d(TAG, "toggleVibrate");
    boolean enable = !SettingManager.getInstance().ismEnableVibrate();
    SettingManager.getInstance().setmEnableVibrate(enable);
    setSwitchRes(ivSwitchVibrate, enable);
  }

  @OnClick(R.id.iv_switch_logout)
  void logout() {
    LogManager.d(TAG, "logout");
    // Clears the auth state first, then lets URLManager navigate to the root page; this activity
    // is not finished here.
    AuthManager.getInstance().logout();
    URLManager.getInstance().openRootPage(this);
  }

  private void setSwitchRes(ImageView switchV, boolean on) {
    switchV.setImageResource(on ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
  }
}
