package com.mivario.android.utils;

import android.os.Environment;

import java.io.File;

/**
 * Folders on shared storage.
 */
public class StorageUtils {
    /**
     * The public movies folder of the app, where game recordings go; created when missing.
     */
    public static File getVideoDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "mivario");
        dir.mkdirs();
        return dir;
    }
}
