package com.mivario.android.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivario.android.manager.APIManager;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

/**
 * Album's image loader on Glide. Image paths of the server are taken relative to the image host.
 */
public class GlideAlbumLoader implements AlbumLoader {
    @Override
    public void loadAlbumFile(ImageView imageView, AlbumFile albumFile, int viewWidth, int viewHeight) {
        Glide.with(imageView.getContext()).load(albumFile.getPath()).into(imageView);
    }

    @Override
    public void loadImage(ImageView imageView, String url, int viewWidth, int viewHeight) {
        if (!url.matches("^\\w+://.*")) {
            url = APIManager.getInstance().getQiniuBaseUrlString() + url.replaceFirst("^/", "");
        }
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
