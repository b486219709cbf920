/*
 * Looks up every view RoomActivity needs inside a given root, stores them in the activity's fields
 * and wires clicks and touches on the interactive ones to the activity's handler methods. The
 * constructor does all lookups and listener setup in one pass, so the activity's fields are usable
 * as soon as it returns. Each view that gets a listener is also kept in this object's own fields,
 * which unbind later walks to detach that listener and clear the reference. unbind may run only
 * once per instance; a second call throws.
 */
package com.mivario.android.activity;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.mivario.android.R;
import com.mivario.android.views.BottomDanmakuView;
import com.mivario.android.views.WSWebLiveView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.ilivesdk.view.AVRootView;

import master.flame.danmaku.ui.widget.DanmakuView;

public class RoomActivity_ViewBinding implements Unbinder {
  /**
   * The activity being populated; unbind sets it to null and uses that null as the already-unbound
   * marker.
   */
  private RoomActivity target;

  /**
   * This and the following View fields keep the views that received listeners, including ones the
   * activity holds no field for, such as the back or camera-switch buttons, so unbind can reach
   * them.
   */
  private View viewOpTimeContainer;

  private View viewAvRoot;

  private View viewWsRoot;

  private View viewPlay;

  private View viewHelpLeft;

  private View viewHelpRight;

  private View viewLoadFailIcon;

  private View viewLoadFailText;

  private View viewMorePic;

  private View viewBack;

  private View viewTryDanmu;

  private View viewSwitchCam;

  private View viewOpLeft;

  private View viewOpRight;

  private View viewOpForward;

  private View viewOpBackward;

  @UiThread
  public RoomActivity_ViewBinding(RoomActivity target) {
    // Uses the window's decor view as the search root, so every id must be somewhere in the
    // activity's whole window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The touch listeners below forward raw MotionEvents without calling performClick, which is what
   * this lint suppression covers.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public RoomActivity_ViewBinding(final RoomActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and its typed variants throw an IllegalStateException naming the quoted
    // field or method if the id is missing, so a layout lacking any of these ids fails at binding
    // time rather than later with a null.
    target.mTvRemainingTime = Utils.findRequiredViewAsType(source, R.id.tv_op_claw, "field 'mTvRemainingTime'", TextView.class);
    // The same View goes both to the activity field and to viewOpTimeContainer: the activity uses
    // the first, unbind uses the second.
    view = Utils.findRequiredView(source, R.id.v_op_time_container, "field 'mVRemainingTimeContainer' and method 'onClickClaw'");
    target.mVRemainingTimeContainer = view;
    viewOpTimeContainer = view;
    // DebouncingOnClickListener swallows rapid repeat clicks, so a quick double tap runs
    // onClickClaw once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClaw();
      }
    });
    target.mVRemainingTime = Utils.findRequiredView(source, R.id.v_op_time, "field 'mVRemainingTime'");
    target.mRlDanmuPack = Utils.findRequiredView(source, R.id.rl_danmu_mask, "field 'mRlDanmuPack'");
    view = Utils.findRequiredView(source, R.id.av_root, "field 'mAvRootView' and method 'clickAvRoot'");
    // castView checks the already found view against AVRootView and turns a wrong type into an
    // error quoting the field name instead of a bare ClassCastException.
    target.mAvRootView = Utils.castView(view, R.id.av_root, "field 'mAvRootView'", AVRootView.class);
    viewAvRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAvRoot();
      }
    });
    // ws_root gets the same clickAvRoot handler as av_root, so a tap on either video surface runs
    // identical activity logic.
    view = Utils.findRequiredView(source, R.id.ws_root, "field 'mWsRootView' and method 'clickAvRoot'");
    target.mWsRootView = Utils.castView(view, R.id.ws_root, "field 'mWsRootView'", WSWebLiveView.class);
    viewWsRoot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAvRoot();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvPlay' and method 'clickPlay'");
    target.mIvPlay = view;
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPlay();
      }
    });
    target.mRlOpPanel = Utils.findRequiredView(source, R.id.rl_op_pack, "field 'mRlOpPanel'");
    target.mRlInfoPanel = Utils.findRequiredView(source, R.id.rl_info_pack, "field 'mRlInfoPanel'");
    target.mRlDirectionPanel = Utils.findRequiredView(source, R.id.rl_op_direction_pack, "field 'mRlDirectionPanel'");
    target.mDanmakuView = Utils.findRequiredViewAsType(source, R.id.danmu_view, "field 'mDanmakuView'", DanmakuView.class);
    target.mBottomDanmuView = Utils.findRequiredViewAsType(source, R.id.bottom_danmu_view, "field 'mBottomDanmuView'", BottomDanmakuView.class);
    // Both help icons share clickHelp, which takes no view argument, so the activity cannot tell
    // which side was tapped.
    view = Utils.findRequiredView(source, R.id.iv_help_left, "field 'mIvHelpLeft' and method 'clickHelp'");
    target.mIvHelpLeft = view;
    viewHelpLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_help_right, "field 'mIvHelpRight' and method 'clickHelp'");
    target.mIvHelpRight = view;
    viewHelpRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHelp();
      }
    });
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", TextView.class);
    target.mGameResultLayout = Utils.findRequiredView(source, R.id.layout_game_result, "field 'mGameResultLayout'");
    target.mRlAvatarPack = Utils.findRequiredView(source, R.id.rl_avatar_mask, "field 'mRlAvatarPack'");
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", SimpleDraweeView.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nick_name, "field 'mTvNickname'", TextView.class);
    target.mIvLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'mIvLoading'", ImageView.class);
    // The failure icon and the failure text both call clickLoadRetry, so tapping either one
    // retries loading.
    view = Utils.findRequiredView(source, R.id.iv_load_fail, "field 'mIvLoadfail' and method 'clickLoadRetry'");
    target.mIvLoadfail = view;
    viewLoadFailIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoadRetry();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_load_fail, "field 'mTvLoadFail' and method 'clickLoadRetry'");
    target.mTvLoadFail = view;
    viewLoadFailText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoadRetry();
      }
    });
    target.mIvBanner = Utils.findRequiredViewAsType(source, R.id.iv_room_banner, "field 'mIvBanner'", SimpleDraweeView.class);
    target.mRecyclerPalace = Utils.findRequiredViewAsType(source, R.id.recycler_palace, "field 'mRecyclerPalace'", XRecyclerView.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_big_cover, "field 'mIvCover'", SimpleDraweeView.class);
    target.mTvProductName = Utils.findRequiredViewAsType(source, R.id.tv_gift_name, "field 'mTvProductName'", TextView.class);
    target.mTvProductInfo = Utils.findRequiredViewAsType(source, R.id.tv_gift_info, "field 'mTvProductInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_more_pic, "field 'mTvMorePic' and method 'clickMorePhoto'");
    target.mTvMorePic = Utils.castView(view, R.id.tv_more_pic, "field 'mTvMorePic'", TextView.class);
    viewMorePic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMorePhoto();
      }
    });
    target.mTvCurNum = Utils.findRequiredViewAsType(source, R.id.tv_online_number, "field 'mTvCurNum'", TextView.class);
    target.mTvWifiStatus = Utils.findRequiredViewAsType(source, R.id.tv_wifi_status, "field 'mTvWifiStatus'", TextView.class);
    // Back, danmu input and camera switch have no activity field; only the listener is bound, and
    // this object's own field is the sole reference kept for unbinding.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_try_danmu, "method 'clickDanmuStartInput'");
    viewTryDanmu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDanmuStartInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_switch_cam, "method 'clickSwitchCamera'");
    viewSwitchCam = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSwitchCamera();
      }
    });
    // The four direction buttons use touch rather than click listeners so the activity sees press,
    // move and release events; all four call onTouchOp, which must tell them apart by its View
    // argument.
    view = Utils.findRequiredView(source, R.id.iv_op_left, "method 'onTouchOp'");
    viewOpLeft = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The boolean from onTouchOp goes back to the platform: true consumes the event, while
        // false on ACTION_DOWN stops the rest of that gesture from reaching this listener.
        return target.onTouchOp(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_op_right, "method 'onTouchOp'");
    viewOpRight = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchOp(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_op_forward, "method 'onTouchOp'");
    viewOpForward = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchOp(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_op_backword, "method 'onTouchOp'");
    viewOpBackward = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchOp(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomActivity target = this.target;
    // Reading target into a local and then nulling the field makes any second unbind hit this
    // check and throw instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the old layout's views; activity code
    // that reads them after this sees null.
    target.mTvRemainingTime = null;
    target.mVRemainingTimeContainer = null;
    target.mVRemainingTime = null;
    target.mRlDanmuPack = null;
    target.mAvRootView = null;
    target.mWsRootView = null;
    target.mIvPlay = null;
    target.mRlOpPanel = null;
    target.mRlInfoPanel = null;
    target.mRlDirectionPanel = null;
    target.mDanmakuView = null;
    target.mBottomDanmuView = null;
    target.mIvHelpLeft = null;
    target.mIvHelpRight = null;
    target.mTvPrice = null;
    target.mGameResultLayout = null;
    target.mRlAvatarPack = null;
    target.mIvAvatar = null;
    target.mTvNickname = null;
    target.mIvLoading = null;
    target.mIvLoadfail = null;
    target.mTvLoadFail = null;
    target.mIvBanner = null;
    target.mRecyclerPalace = null;
    target.mIvCover = null;
    target.mTvProductName = null;
    target.mTvProductInfo = null;
    target.mTvMorePic = null;
    target.mTvCurNum = null;
    target.mTvWifiStatus = null;

    // Every anonymous listener captures target, so removing them keeps a view that outlives this
    // binding from holding the activity reachable. Click views get setOnClickListener(null) and
    // the four direction buttons get setOnTouchListener(null), matching how each was bound.
    viewOpTimeContainer.setOnClickListener(null);
    viewOpTimeContainer = null;
    viewAvRoot.setOnClickListener(null);
    viewAvRoot = null;
    viewWsRoot.setOnClickListener(null);
    viewWsRoot = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewHelpLeft.setOnClickListener(null);
    viewHelpLeft = null;
    viewHelpRight.setOnClickListener(null);
    viewHelpRight = null;
    viewLoadFailIcon.setOnClickListener(null);
    viewLoadFailIcon = null;
    viewLoadFailText.setOnClickListener(null);
    viewLoadFailText = null;
    viewMorePic.setOnClickListener(null);
    viewMorePic = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewTryDanmu.setOnClickListener(null);
    viewTryDanmu = null;
    viewSwitchCam.setOnClickListener(null);
    viewSwitchCam = null;
    viewOpLeft.setOnTouchListener(null);
    viewOpLeft = null;
    viewOpRight.setOnTouchListener(null);
    viewOpRight = null;
    viewOpForward.setOnTouchListener(null);
    viewOpForward = null;
    viewOpBackward.setOnTouchListener(null);
    viewOpBackward = null;
  }
}
