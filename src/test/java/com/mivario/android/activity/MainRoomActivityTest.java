package com.mivario.android.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivario.android.R;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;
import com.mivario.android.manager.GlobalTCPManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room list and push: what the list shows, pull to refresh, live updates, device token and unread dot. */
@Config(qualifiers = "w360dp-h1600dp")
public class MainRoomActivityTest extends AppTest {
    /** The shown views with this id name under root, in order: their texts ("" for other views). */
    public static List<String> shown(View root, String name) {
        return shown(root, root.getResources().getIdentifier(name, "id", "com.mivario.android"));
    }

    private static List<String> shown(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root.getId() == id) {
            out.add(root instanceof TextView ? ((TextView) root).getText().toString() : "");
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(shown(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** The drawable resource an image view shows. */
    public static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static JsonObject user(int index) {
        return sServer.data().getAsJsonArray("Users").get(index).getAsJsonObject();
    }

    @Test
    public void roomListFollowsServerPullLiveEventsAndPushes() throws Exception {
        AppHost host = new AppHost().launch().act("btn_login_wx");
        View root = host.current().getWindow().getDecorView();
        assertTrue(host.current() instanceof MainRoomActivity);
        // the device token reached the server for the logged-in account
        host.until(5000, () -> user(1).has("DeviceToken"));
        assertTrue(user(1).has("DeviceToken"));

        // announcement only: no room changed within a day, so no new-arrival header
        assertEquals(Arrays.asList("欢迎来到抓娃娃！每天都有新娃娃上架。"), shown(root, "tv_text"));
        assertEquals(Arrays.asList("空闲中", "空闲中", "空闲中", "维护中"), shown(root, "iv_state"));
        assertEquals(1, shown(root, "iv_maintain").size());
        assertEquals(2, ((ViewGroup) ((ViewGroup) host.find("banner")).getChildAt(0)).getChildCount());
        assertEquals(R.drawable.btn_message, image(host.find("iv_message")));

        // a live state change relabels the room; its new UpdatedAt makes it a new arrival on pull
        sServer.setRoomStatus(1, "playing", null);
        host.until(5000, () -> shown(root, "iv_state").get(0).equals("游戏中"));
        assertEquals("游戏中", shown(root, "iv_state").get(0));
        pull(host);
        host.until(5000, () -> shown(root, "tv_text").size() == 2);
        assertEquals(Arrays.asList("欢迎来到抓娃娃！每天都有新娃娃上架。", "新品上架"), shown(root, "tv_text"));
        assertEquals(Arrays.asList("粉色兔子机", "粉色兔子机", "小熊机", "皮卡机", "维修中的机器"), shown(root, "tv_name"));

        JsonObject text = new JsonObject();
        text.addProperty("Type", "RoomBroadcastText");
        text.addProperty("Text", "恭喜 小红 抓中了！");
        GlobalTCPManager.getInstance().onSocketMessage(text);
        host.pass(200);
        assertEquals("恭喜 小红 抓中了！", shown(root, "tv_text").get(0));

        // a push clears the cached unread count and the dot follows the server
        user(1).addProperty("Unread", 3);
        host.pass(500);
        assertEquals(R.drawable.btn_message, image(host.find("iv_message")));
        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage("com.mivario.android");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        host.until(5000, () -> image(host.find("iv_message")) == R.drawable.btn_message_dot);
        assertEquals(R.drawable.btn_message_dot, image(host.find("iv_message")));
    }

    /** A pull on the list, as SwipeRefreshLayout reports it once its spinner animation ends (no drawing here to end it). */
    private static void pull(AppHost host) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(host.find("swipeRefreshLayout"))).onRefresh();
    }
}
