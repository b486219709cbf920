package com.mivario.android.model;

/**
 * One slide of the room list's carousel: its image and the URL a tap opens.
 */
public class Banner {
    public String ImagePath;
    public String ClickUrl;
}
