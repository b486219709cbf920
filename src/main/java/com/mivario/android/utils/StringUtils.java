package com.mivario.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, clipboard text and empty checks.
 */
public class StringUtils {
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Month, day and time of day, e.g. "05-01 12:30".
     */
    public static String formatTime(long millis) {
        return formatDate(millis, "MM-dd HH:mm");
    }

    /**
     * The text of the clipboard's first item, or null when it holds nothing.
     */
    public static String getClipBoard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }
}
