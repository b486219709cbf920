// Stand-in for sdk3rd's ShareSDK (ezy.sdk3rd.social): WeChat share, which no registry serves.
package ezy.sdk3rd.social;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ezy.sdk3rd.social.sdk.OnSucceed;
import ezy.sdk3rd.social.share.media.MoWeb;

/** Plain stand-in of the share service: logs the share and answers success. */
public class ShareSDK {
    private final MoWeb mMedia;
    private String mTitle;
    private String mDescription;

    private ShareSDK(MoWeb media) {
        mMedia = media;
    }

    public static ShareSDK make(Activity activity, MoWeb media) {
        return new ShareSDK(media);
    }

    public ShareSDK withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareSDK withDescription(String description) {
        mDescription = description;
        return this;
    }

    /**
     * No platform app is opened here, unlike the real service, so the callback always gets success
     * with the platform name.
     */
    public void share(final String platform, final OnSucceed<String> callback) {
        Log.i("ShareSDK", platform + ": " + mTitle + " / " + mDescription + " / " + mMedia.url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSucceed(platform);
            }
        });
    }
}
