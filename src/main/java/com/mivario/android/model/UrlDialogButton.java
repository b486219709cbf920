package com.mivario.android.model;

/**
 * A button of a dialog-choose URL; type "cancel" sorts last.
 */
public class UrlDialogButton {
    public String type;
    public String title;
    public String url;
}
