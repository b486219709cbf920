package com.mivario.android.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;
import com.tencent.ilivesdk.view.AVRootView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A room shows its goods, price and winners, joins the live video, switches camera, opens pictures and help, and leaves. */
public class RoomActivityTest extends AppTest {
    @Test
    public void roomShowsGoodsAndLiveSwitchesCameraOpensPicturesAndHelpThenLeaves() {
        AppHost host = new AppHost().launch().act("btn_login_wx").act("mivario://room?id=1");
        host.until(10000, () -> host.find("iv_play").isEnabled());
        assertEquals("粉色兔子", host.text("tv_gift_name"));
        assertEquals("柔软的毛绒兔子，高 25 厘米", host.text("tv_gift_info"));
        assertEquals("10币/次", host.text("tv_price"));
        RecyclerView winners = (RecyclerView) host.find("recycler_palace");
        assertEquals(1, winners.getAdapter().getItemCount());
        assertEquals("小红", ((TextView) winners.getChildAt(0).findViewById(com.mivario.android.R.id.tv_nick_name)).getText());

        // the switch brings the side camera to the live view's main slot
        host.act("iv_switch_cam");
        assertEquals(0, ((AVRootView) host.find("av_root")).findUserViewIndex("cam_101_side", 1));

        // the gallery itself is the library's: only its start is the room's
        host.find("tv_more_pic").performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.yanzhenjie.album.ui.GalleryActivity", gallery.getComponent().getClassName());
        host.pass(100).act("iv_help_left");
        assertTrue(host.current().getIntent().getStringExtra("url").endsWith("/site/faq.html"));
        host.act("back");
        assertTrue(host.current() instanceof RoomActivity);
        host.act("back");
        assertTrue(host.current() instanceof MainRoomActivity);
    }
}
