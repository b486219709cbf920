/*
 * Checks SoundManager against Robolectric's media shadows. Background music starts at login as the
 * first MediaPlayer, effects are recorded by the SoundPool shadow and vibration by the Vibrator
 * shadow. Turning off the three switches in settings must end the player and silence the effects
 * that follow. The music must also not come back when the app returns from the background.
 */
package com.mivario.android.manager;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.mivario.android.R;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background music, effects and vibration play while their switches are on and stay silent when off. */
public class SoundManagerTest extends AppTest {
    @Test
    public void soundsFollowTheSettings() throws Exception {
        // the host plays no audio: every source "plays" as a one-second clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The create listener is set before launch, so it records every MediaPlayer the app makes,
        // and players.size() counts how often music was started.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Application app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        AppHost host = new AppHost().launch().act("btn_login_wx");
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // The pool is taken from SoundManager's private field, because the shadow must belong to
        // the very pool the manager plays on.
        ShadowSoundPool pool = shadowOf(soundPool());
        SoundManager.getInstance().playResultSuccess();
        assertTrue(pool.wasResourcePlayed(R.raw.result_success));
        // The success effect also vibrates for 600 ms; the later check expects the same value,
        // with no other duration set after the switch is off.
        assertEquals(600, shadowOf(vibrator).getMilliseconds());

        host.act("iv_settings").act("iv_switch_music").act("iv_switch_sound").act("iv_switch_vibrate");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // Clearing the record means the next two checks see only effects played after the switches
        // went off.
        pool.clearPlayed();
        SoundManager.getInstance().playClawPress();
        SoundManager.getInstance().playTimeout(true);
        assertFalse(pool.wasResourcePlayed(R.raw.claw_press));
        assertFalse(pool.wasResourcePlayed(R.raw.timeout));
        assertEquals(600, shadowOf(vibrator).getMilliseconds());

        // back from the background the music stays off
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        host.act("back");
        assertEquals(1, players.size());
    }

    /**
     * Reflection on SoundManager's own declared field returns whatever pool the singleton holds at
     * that moment.
     */
    private static SoundPool soundPool() throws Exception {
        Field f = SoundManager.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(SoundManager.getInstance());
    }
}
