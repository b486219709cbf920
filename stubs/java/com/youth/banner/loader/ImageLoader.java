// Stand-in for the 1.x Banner library's ImageLoader (com.youth.banner); only 2.x, with another API, is served.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Creates a banner page's image view and shows an image in it. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
