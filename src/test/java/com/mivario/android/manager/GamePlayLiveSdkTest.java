/*
 * Plays two games in room 1 with the server config's WsLiveDisabled flag set, so the video comes
 * through LiveManager instead of the web-socket stream. The first game checks that the live-SDK
 * view is shown, that a miss produces the result panel, and that closing it returns to the room
 * info with LiveManager down. The second game checks that the result's session button opens that
 * game's record page.
 */
package com.mivario.android.manager;

import com.mivario.android.host.AppTest;

import com.mivario.android.host.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A game with the web-socket stream switched off in the config: the game runs on the live-SDK path. */
public class GamePlayLiveSdkTest extends AppTest {
    @BeforeClass
    public static void switchTheWebSocketStreamOff() {
        sServer.data().getAsJsonObject("Config").addProperty("WsLiveDisabled", true);
    }

    @Test
    public void gameGoesUpToTheLiveSdkClawsAndClosesBackToTheRoom() {
        AppHost host = new AppHost().launch().act("btn_login_wx").act("mivario://room?id=1");
        host.until(10000, () -> host.find("iv_play").isEnabled());
        host.act("iv_play");
        host.until(10000, () -> host.shows("rl_op_pack") && GamePlayManager.getInstance().isPlaying());
        assertTrue(LiveManager.getInstance().isUp());
        assertFalse(GamePlayManager.getInstance().isWSLiveConnected());
        assertTrue(host.shows("av_root"));
        assertFalse(host.shows("ws_root"));

        // Tapping the timer area ends the game without any steering, which this test expects to be
        // a miss.
        host.act("v_op_time_container");
        host.until(10000, () -> host.shows("layout_game_result"));
        assertEquals("很遗憾，没有抓中", host.text("tv_game_result_title"));
        host.act("btn_game_result_close");
        assertTrue(host.shows("rl_info_pack"));
        assertFalse(host.shows("rl_op_pack"));
        assertFalse(LiveManager.getInstance().isUp());

        host.act("iv_play");
        host.until(10000, () -> GamePlayManager.getInstance().isPlaying());
        host.act("v_op_time_container");
        host.until(10000, () -> host.shows("layout_game_result"));
        host.act("btn_game_result_go_session");
        // getGameRecord must still return the finished game's id after the result panel is left,
        // or the url's suffix will not match.
        assertTrue(host.current().getIntent().getStringExtra("url")
                .endsWith("/record/detail/index.html#id=" + GamePlayManager.getInstance().getGameRecord()));
    }
}
