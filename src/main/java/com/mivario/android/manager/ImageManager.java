/*
 * Loads image URLs into Fresco SimpleDraweeView views, completing relative paths with the base URL
 * from APIManager. When the URL has no query yet, it appends an imageView2 query sized to the
 * view. Views scaled with CENTER_CROP or CENTER_INSIDE get mode 1; all others get mode 2.
 */
package com.mivario.android.manager;

import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageManager {
    private static final String TAG = "ImageManager";
    static ImageManager sInstance;

    public static ImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    private ImageManager() {

    }

    public void renderUrl(SimpleDraweeView view, String url) {
        // Any scale type besides CENTER_CROP and CENTER_INSIDE keeps NO_CROP.
        Mode vMode = Mode.NO_CROP;
        ImageView.ScaleType type = view.getScaleType();
        switch (type) {
            case CENTER_CROP:
            case CENTER_INSIDE:
                vMode = Mode.CROP;
                break;
        }
        view.setImageURI(formatUrl(view, vMode, url));
    }

    public enum Mode {
        CROP,
        NO_CROP
    }

    /**
     * Returns null for a null or empty URL.
     */
    public String formatUrl(SimpleDraweeView view, Mode vMode, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String base = APIManager.getInstance().getQiniuBaseUrlString();

        if (!url.matches("^https?://.*")) {
            if (url.startsWith("/")) {
                url = base + url.substring(1);
            } else {
                url = base + url;
            }
        }

        // A URL that already has a query is returned unchanged, so its parameters are kept.
        if (url.contains("?")) {
            return url;
        }

        // Before layout the size is 0, so the layout params are used; MATCH_PARENT and
        // WRAP_CONTENT are negative and so count as unknown.
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        if (viewWidth <= 0) {
            viewWidth = view.getLayoutParams().width;
        }

        if (viewHeight <= 0) {
            viewHeight = view.getLayoutParams().height;
        }

        // With neither side known, no resize query is added.
        if (viewWidth <= 0 && viewHeight <= 0) {
            return url;
        }
        // For example, a 200 by 100 view in CROP mode gives url + "?imageView2/1/w/200/h/100".
        if (viewWidth > 0 && viewHeight > 0) {
            if (vMode == Mode.CROP) {
                url = url.replaceAll("\\?.*$", "")
                        + "?imageView2/1"
                        + "/w/" + viewWidth
                        + "/h/" + viewHeight;

            } else {
                url = url.replaceAll("\\?.*$", "")
                        + "?imageView2/2"
                        + "/w/" + viewWidth
                        + "/h/" + viewHeight;
            }

        } else if (viewWidth <= 0) {

            // Only the height is known, so only /h/ is added.
            if (vMode == Mode.CROP) {
                url = url.replaceAll("\\?.*$", "")
                        + "?imageView2/1"
                        + "/h/" + viewHeight;

            } else {
                url = url.replaceAll("\\?.*$", "")
                        + "?imageView2/2"
                        + "/h/" + viewHeight;
            }

        } else {

            // Only the width is known, so only /w/ is added.
            if (vMode == Mode.CROP) {
                url = url.replaceAll("\\?.*$", "")
                        + "?imageView2/1"
                        + "/w/" + viewWidth;
            } else {
                url = url.replaceAll("\\?.*$", "")
                        + "?imageView2/2"
                        + "/w/" + viewWidth;
            }
        }

        return url;
    }
}
