package com.mivario.android.manager;

import android.net.Uri;
import android.util.Log;

import com.instabug.library.Instabug;
import com.mivario.android.MivaRioApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and to this run's log file; game lines also go to the log file of their game
 * record, which a bug report can upload.
 */
public class LogManager {
    private static final String TAG = "LogManager";
    private static final String GAME_TAG = "Game";
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private static File sLogDir;
    private static File sLogFile;
    // the record whose game is being logged, 0 when none
    private static long sGameRecord = 0;

    /**
     * Prepares the log folder under the app's files and starts a fresh log file for this run.
     */
    public static void init() {
        sLogDir = new File(MivaRioApplication.getAppContext().getFilesDir(), "logs");
        sLogDir.mkdirs();
        sLogFile = new File(sLogDir, "app.log");
        sLogFile.delete();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg, 0);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg, 0);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg, 0);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        write("E", tag, msg + "\n" + Log.getStackTraceString(t), 0);
    }

    /**
     * A line of the current game, whose record GamePlayManager knows.
     */
    public static void game(String tag, String msg) {
        game(GamePlayManager.getInstance().getGameRecord(), tag, msg);
    }

    /**
     * A line of the game with the given record; 0 means no record (yet), and the line goes to
     * the run's log only.
     */
    public static synchronized void game(long record, String tag, String msg) {
        Log.i(GAME_TAG, tag + msg);
        if (record > 0) {
            sGameRecord = record;
        }
        write("G", tag, msg, record);
    }

    public static synchronized void gameEnd() {
        sGameRecord = 0;
    }

    public static boolean isGameLoging() {
        return sGameRecord > 0;
    }

    public static File getRecordLogFile(long record) {
        return new File(sLogDir, "game_" + record + ".log");
    }

    /**
     * Attaches this run's log file to bug reports.
     */
    public static void attachLogToInstabug() {
        Instabug.addFileAttachment(Uri.fromFile(sLogFile), sLogFile.getName());
    }

    /**
     * Appends the line to the run's log file and, for a record above 0, to that record's file.
     */
    private static synchronized void write(String level, String tag, String msg, long record) {
        if (sLogDir == null) {
            return;
        }
        String line = TIME_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n";
        append(sLogFile, line);
        if (record > 0) {
            append(getRecordLogFile(record), line);
        }
    }

    private static void append(File file, String line) {
        try {
            FileWriter w = new FileWriter(file, true);
            w.write(line);
            w.close();
        } catch (IOException ex) {
            Log.e(TAG, "write " + file, ex);
        }
    }
}
