/*
 * Logs in and reads the balance on the room list, then opens the recharge page from the balance
 * and checks its three offers. A recharge then ends unpaid while the server's coin count has been
 * raised behind the app. The new count must appear on the recharge page and again on the room list
 * after back.
 */
package com.mivario.android.activity;


import com.google.gson.JsonObject;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.mivario.android.activity.MainRoomActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The balance button opens the recharge page; a recharge ends unpaid and the balance is read again. */
public class RechargeActivityTest extends AppTest {
    @Test
    public void rechargeEndsUnpaidAndTheBalanceIsReadAgain() {
        AppHost host = new AppHost().launch().act("btn_login_wx");
        assertEquals("200", balance(host));
        host.act("tv_balance");
        assertTrue(host.current() instanceof RechargeActivity);
        assertEquals("200", balance(host));
        assertEquals(Arrays.asList("60币", "300币 送30币", "980币 送150币"), shown(host.current().getWindow().getDecorView(), "tv_coins"));

        // coins that came in meanwhile show once the payment is over
        JsonObject me = sServer.data().getAsJsonArray("Users").get(1).getAsJsonObject();
        // 230 can only show if the app fetches the balance again, since nothing in the app changed
        // it.
        me.addProperty("Coins", 230);
        // text1#1 uses android's text1 id, which find falls back to, picking the second shown row
        // of the choice that follows the offer.
        host.act("tv_coins#1").act("text1#1");
        // until checks every 100 ms, for up to 5000 ms.
        host.until(5000, () -> "230".equals(balance(host)));
        assertEquals("充值未完成", ShadowToast.getTextOfLatestToast());
        // The unpaid recharge left the server count at 230.
        assertEquals(230, me.get("Coins").getAsInt());
        assertEquals("230", balance(host));
        host.act("back");
        assertEquals("230", balance(host));
    }

    private static String balance(AppHost host) {
        return host.text("tv_balance");
    }
}
