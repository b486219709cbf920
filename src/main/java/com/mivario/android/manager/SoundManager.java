/*
 * Plays sound through three channels, each checked against SettingManager: a looping MediaPlayer
 * for background music, a SoundPool of short effects, and the Vibrator. loadGlobal loads all
 * effects into a new pool and releaseGlobal frees it; while the pool is null, every effect call
 * does nothing. Looping effects keep their stream ids per resource, so a repeated start is ignored
 * and a stop can find the stream.
 */
package com.mivario.android.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.mivario.android.MivaRioApplication;
import com.mivario.android.R;

/**
 * Background music (while music is on), game sound effects (while sound is on) and vibration
 * (while vibrate is on). The effects play only between loadGlobal and releaseGlobal.
 */
public class SoundManager {
    private static final int[] EFFECTS = {R.raw.claw_move, R.raw.claw_press, R.raw.cost_money,
            R.raw.result_fail, R.raw.result_success, R.raw.room_click, R.raw.start_321,
            R.raw.timeout, R.raw.waiting_result};
    private static SoundManager sInstance;

    private final Context mContext;
    private SoundPool mSoundPool;
    // raw resource -> loaded sound, and raw resource -> stream of a looping effect
    private final SparseIntArray mSoundIds = new SparseIntArray();
    private final SparseIntArray mLoopStreams = new SparseIntArray();
    private MediaPlayer mBgm;

    public static SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    private SoundManager() {
        mContext = MivaRioApplication.getAppContext();
    }

    public void loadGlobal() {
        // Only the first call after a release builds a pool; up to 4 effects play at once.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            for (int res : EFFECTS) {
                mSoundIds.put(res, mSoundPool.load(mContext, res, 1));
            }
        }
    }

    public void releaseGlobal() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
            // Stream ids belong to the released pool, so they are dropped and later loops start
            // fresh.
            mSoundIds.clear();
            mLoopStreams.clear();
        }
    }

    public void playBGM() {
        // Only one player exists at a time; with music off nothing is created, so a later call
        // made after music is turned on starts it.
        if (mBgm == null && SettingManager.getInstance().ismEnableMusic()) {
            // create gives null when the file cannot be played.
            mBgm = MediaPlayer.create(mContext, R.raw.bgm);
            if (mBgm != null) {
                mBgm.setLooping(true);
                mBgm.start();
            }
        }
    }

    public void stopBGM() {
        if (mBgm != null) {
            mBgm.stop();
            mBgm.release();
            mBgm = null;
        }
    }

    /**
     * Loops while a direction button is held.
     */
    public void playClawMove(boolean press) {
        loop(R.raw.claw_move, press);
    }

    public void playClawPress() {
        play(R.raw.claw_press);
        vibrate(100);
    }

    public void playPlayCostMoney() {
        play(R.raw.cost_money);
    }

    public void playResultFail() {
        play(R.raw.result_fail);
        vibrate(300);
    }

    public void playResultSuccess() {
        play(R.raw.result_success);
        vibrate(600);
    }

    public void playRoomClick() {
        play(R.raw.room_click);
    }

    public void playStart321() {
        play(R.raw.start_321);
    }

    /**
     * Starts the countdown tick once, however often it is asked; false stops it.
     */
    public void playTimeout(boolean play) {
        loop(R.raw.timeout, play);
    }

    public void playWaitingResult(boolean play) {
        loop(R.raw.waiting_result, play);
    }

    private void play(int res) {
        if (mSoundPool != null && SettingManager.getInstance().ismEnableSound()) {
            // Full volume on both channels, priority 1, no repeat, normal rate.
            mSoundPool.play(mSoundIds.get(res), 1, 1, 1, 0, 1);
        }
    }

    private void loop(int res, boolean on) {
        if (mSoundPool == null) {
            return;
        }
        // 0 means no loop is playing, since SparseIntArray returns 0 for a missing key. E.g.
        // playTimeout(true) twice: the first call stores the stream, the second sees it non-zero
        // and skips, and playTimeout(false) stops it and removes the entry.
        int stream = mLoopStreams.get(res);
        if (on && stream == 0 && SettingManager.getInstance().ismEnableSound()) {
            // A loop count of -1 repeats until the stream is stopped.
            mLoopStreams.put(res, mSoundPool.play(mSoundIds.get(res), 1, 1, 1, -1, 1));
        } else if (!on && stream != 0) {
            mSoundPool.stop(stream);
            mLoopStreams.delete(res);
        }
    }

    private void vibrate(long millis) {
        // Durations in use: 100 ms for a press, 300 ms for a loss, 600 ms for a win.
        if (SettingManager.getInstance().ismEnableVibrate()) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
        }
    }
}
