package com.mivario.android.activity;

import android.widget.TextView;

import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The test screen logs in by email, logs the room APIs' answers, and saves and opens a URL. */
public class TestActivityTest extends AppTest {
    @Test
    public void loginLogsTheRoomsThenTheSavedUrlOpensAndShowsNextTime() {
        AppHost host = new AppHost().launch().act("mivario://test").act("btn_test_login");
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivity")) logs.add(item.msg);
        assertTrue(logs.toString(), logs.contains("Room Count: 4"));
        assertTrue(logs.toString(), logs.contains("Room 1 Status:idle"));
        assertTrue(logs.toString(), logs.contains("Room 1 Goodie:粉色兔子"));

        // act() takes any text with "://" for a URL to open, so the field is typed into here.
        ((TextView) host.find("edt_url")).setText("mivario://settings");
        host.act("btn_test_save").act("btn_test");
        assertTrue(host.current() instanceof SettingActivity);
        host.act("mivario://test");
        assertEquals("mivario://settings", host.text("edt_url"));
    }
}
