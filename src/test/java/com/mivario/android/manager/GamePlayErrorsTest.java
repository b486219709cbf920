package com.mivario.android.manager;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;
import com.mivario.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J7's error paths: a game socket the server drops mid-game, and a start the server refuses. */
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
        assertEquals("游戏出错了", ((TextView) host.find("title_text")).getText().toString());
        host.act("cancel_button");
        assertTrue(host.find("rl_info_pack").isShown());

        JsonObject me = sServer.data().getAsJsonArray("Users").get(1).getAsJsonObject();
        me.addProperty("Coins", 5);
        host.until(10000, () -> host.find("iv_play").isEnabled());
        host.act("iv_play");
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertTrue(host.find("rl_info_pack").isShown());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
