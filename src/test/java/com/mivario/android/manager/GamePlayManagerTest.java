package com.mivario.android.manager;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** A whole game on the web-socket stream, steered on the side camera, won, played once more and left. */
public class GamePlayManagerTest extends AppTest {
    @Test
    public void sideCameraOpsSteerTheClawToAWinThenOnceMoreAndBackAsks() throws Exception {
        AppHost host = new AppHost().launch().act("btn_login_wx").act("mivario://room?id=1");
        host.until(10000, () -> host.find("iv_play").isEnabled());
        host.act("iv_play");
        host.until(10000, () -> host.shows("rl_op_pack"));
        assertTrue(GamePlayManager.getInstance().isWSLiveConnected());
        long firstRecord = GamePlayManager.getInstance().getGameRecord();

        // The side view is turned 90 degrees: forward moves the claw right, right moves it down,
        // from (15, 15) to the prize at (50, 50) at 25 a second.
        host.act("iv_switch_cam");
        press(host, "iv_op_forward", 1400);
        press(host, "iv_op_right", 1400);
        host.pass(300);
        assertTrue(Integer.parseInt(host.text("tv_op_claw")) < 29);
        host.act("v_op_time_container");
        host.until(10000, () -> host.shows("layout_game_result"));
        assertEquals("恭喜你，抓中了！", host.text("tv_game_result_title"));
        // no storage permission, so no recording and nothing to share
        assertFalse(host.shows("btn_game_result_share_video"));

        host.act("btn_game_result_once_more");
        host.until(10000, () -> host.shows("rl_op_pack") && GamePlayManager.getInstance().isPlaying());
        assertNotEquals(firstRecord, GamePlayManager.getInstance().getGameRecord());
        host.act("back");
        assertEquals("当前正在游戏中,是否强制离开房间?", host.text("content_text"));
        host.act("confirm_button");
        assertTrue(host.current() instanceof com.mivario.android.activity.MainRoomActivity);
        assertFalse(GamePlayManager.getInstance().isPlaying());
        // the win went round the platform socket to the room list's announcement
        assertEquals("恭喜 微信玩家 在粉色兔子机抓中了粉色兔子！", host.text("tv_text"));
    }

    private static void press(AppHost host, String id, long ms) throws InterruptedException {
        View v = host.find(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
