package com.mivario.android.manager;


import com.google.gson.JsonObject;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's error paths: a game socket the server drops mid-game, a start the server refuses or answers late, a secure bridge. */
public class GamePlayErrorsTest extends AppTest {
    @Test
    public void aDroppedGameSocketShowsTheErrorDialogAndARefusedStartItsReason() throws Exception {
        AppHost host = new AppHost().launch().act("btn_login_wx").act("mivario://room?id=1");
        host.until(10000, () -> host.find("iv_play").isEnabled());
        host.act("iv_play");
        host.until(10000, () -> GamePlayManager.getInstance().isPlaying());
        for (Object game : ((Map<?, ?>) field(field(sServer, "mSockets"), "mGames")).values()) {
            ((Socket) field(field(game, "conn"), "socket")).close();
        }
        host.until(10000, () -> !GamePlayManager.getInstance().isPlaying());
        assertEquals("游戏出错了", host.text("title_text"));
        host.act("cancel_button");
        assertTrue(host.find("rl_info_pack").isShown());

        JsonObject me = sServer.data().getAsJsonArray("Users").get(1).getAsJsonObject();
        me.addProperty("Coins", 5);
        host.until(10000, () -> host.find("iv_play").isEnabled());
        host.act("iv_play");
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(host.find("rl_info_pack").isShown());

        // a start answered after the timeout shows the error dialog, and its late answer starts nothing
        me.addProperty("Coins", 100);
        sServer.delay("POST /348cc0dc", 6500);
        host.act("iv_play");
        host.until(6000, () -> host.shows("title_text"));
        assertEquals("游戏出错了", host.text("title_text"));
        host.act("cancel_button").pass(4000);
        assertFalse(GamePlayManager.getInstance().isPlaying());
        assertFalse(host.shows("rl_op_pack"));

        // a secure bridge is not opened in the clear: this server speaks no TLS, so the start times out
        sServer.delay("POST /348cc0dc", 0);
        sServer.setBridgeScheme("wss");
        host.until(10000, () -> host.find("iv_play").isEnabled());
        host.act("iv_play");
        host.until(7000, () -> host.shows("title_text"));
        assertFalse(GamePlayManager.getInstance().isWSLiveConnected());
        assertFalse(GamePlayManager.getInstance().isPlaying());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
