// Stand-in for the 1.x Banner library's OnBannerListener (com.youth.banner); only 2.x, with another API, is served.
package com.youth.banner.listener;

/** Tap on a banner page. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
