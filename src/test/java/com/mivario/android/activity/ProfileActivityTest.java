/*
 * Drives the app from a login through a profile deep link and checks the user's name and the goods
 * they won. It then taps a won row to reach that record's web page. Finally it opens an id with no
 * user and expects a toast and a blank name.
 */
package com.mivario.android.activity;

import android.view.View;

import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.mivario.android.activity.MainRoomActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** mivario://profile?id=N shows that user and the goods they won; a tap opens the session page. */
public class ProfileActivityTest extends AppTest {
    @Test
    public void profileShowsTheUsersWinsAndOpensASession() {
        AppHost host = new AppHost().launch().act("btn_login_wx").act("mivario://profile?id=1001");
        assertTrue(host.current() instanceof ProfileActivity);
        View root = host.current().getWindow().getDecorView();
        assertEquals("测试员", host.text("tv_username"));
        // record 502 was won, 503 lost
        assertEquals(Collections.singletonList("棕色小熊"), shown(root, "tv_name"));
        // The profile rows show no price view, so the list of shown tv_price texts is empty.
        assertEquals(Collections.emptyList(), shown(root, "tv_price"));

        // tv_name#0 is the first shown name; AppHost's tap climbs to its clickable ancestor or the
        // list row's item click.
        host.act("tv_name#0");
        assertTrue(host.current() instanceof WebViewActivity);
        // The page URL ends in 502, the won record's id, so the tapped row maps to its own record.
        assertTrue(host.current().getIntent().getStringExtra(WebViewActivity.KEY_URL).endsWith("/record/detail/index.html#id=502"));

        // back returns to the profile, and 9999 is an id with no user in the server data.
        host.act("back").act("mivario://profile?id=9999");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // The name view still shows, but it is empty.
        assertEquals(Arrays.asList(""), shown(host.current().getWindow().getDecorView(), "tv_username"));
    }
}
