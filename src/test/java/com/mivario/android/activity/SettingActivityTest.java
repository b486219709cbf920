/*
 * Logs in, opens settings and turns the music, sound and vibrate switches off, checking the icon
 * each shows before and after. It then drops the settings singleton so a fresh launch has to build
 * it again, and expects all three still off. Sound is turned back on and read from the manager.
 * Logout then ends on the login screen with no one logged in.
 */
package com.mivario.android.activity;

import com.mivario.android.R;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;
import com.mivario.android.manager.AuthManager;
import com.mivario.android.manager.SettingManager;

import org.junit.Test;

import java.lang.reflect.Field;

import static com.mivario.android.activity.MainRoomActivityTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The switches change their icons and persist across a restart; logout returns to login. */
public class SettingActivityTest extends AppTest {
    /**
     * Toggled in this order; each starts on.
     */
    private static final String[] SWITCHES = {"iv_switch_music", "iv_switch_sound", "iv_switch_vibrate"};
    @Test
    public void switchesPersistAcrossARestartAndLogoutReturnsToLogin() throws Exception {
        AppHost host = new AppHost().launch().act("btn_login_wx").act("iv_settings");
        assertTrue(host.current() instanceof SettingActivity);
        for (String s : SWITCHES) {
            assertEquals(R.drawable.btn_switch_on, image(host.find(s)));
            host.act(s);
            assertEquals(R.drawable.btn_switch_off, image(host.find(s)));
        }

        // a new process reads the stored switches
        Field instance = SettingManager.class.getDeclaredField("sInstance");
        // Setting the private static sInstance to null drops the in-memory SettingManager, so the
        // launch below cannot reuse the earlier object.
        instance.setAccessible(true);
        instance.set(null, null);
        // No login tap here: the account is still stored, so the launch reaches a screen with
        // iv_settings directly.
        AppHost restarted = new AppHost().launch().act("iv_settings");
        for (String s : SWITCHES) assertEquals(R.drawable.btn_switch_off, image(restarted.find(s)));
        restarted.act("iv_switch_sound");
        assertEquals(R.drawable.btn_switch_on, image(restarted.find("iv_switch_sound")));
        // The icon and the manager's sound flag agree after the toggle.
        assertTrue(SettingManager.getInstance().ismEnableSound());

        restarted.act("iv_switch_logout");
        assertTrue(restarted.current() instanceof LoginActivity);
        assertFalse(AuthManager.getInstance().isLoggedIn());
    }
}
