// Stand-in for the 1.x Banner library's Banner view (com.youth.banner); only 2.x, with another API, is served.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Carousel: one image page at a time, flipping on a timer, with a dot indicator; a tap reports the page. */
public class Banner extends FrameLayout {
    private final FrameLayout mPages;
    private final TextView mIndicator;
    private List<?> mImages = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private int mDelayTime = 2000;
    private int mCurrent;

    /**
     * Pages flip by switching visibility, with no animation and no swipe, unlike the 1.x library,
     * whose Banner pages through a ViewPager that the user can also swipe.
     */
    private final Runnable mFlip = new Runnable() {
        @Override
        public void run() {
            showPage((mCurrent + 1) % mPages.getChildCount());
            postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPages = new FrameLayout(context);
        addView(mPages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new TextView(context);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setIndicatorGravity(6);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mPages.getChildCount() > 0) {
                    mListener.OnBannerClick(mCurrent);
                }
            }
        });
    }

    /** 5 = left, 6 = centre, 7 = right, at the bottom. */
    public void setIndicatorGravity(int type) {
        int h = type == 5 ? Gravity.LEFT : type == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        mIndicator.setGravity(Gravity.BOTTOM | h);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public void setImages(List<?> images) {
        mImages = images;
    }

    /** Builds the pages from the images and starts flipping when there is more than one. */
    public void start() {
        removeCallbacks(mFlip);
        mPages.removeAllViews();
        for (Object path : mImages) {
            ImageView iv = mImageLoader.createImageView(getContext());
            mImageLoader.displayImage(getContext(), path, iv);
            mPages.addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showPage(0);
        if (mPages.getChildCount() > 1) {
            postDelayed(mFlip, mDelayTime);
        }
    }

    private void showPage(int index) {
        mCurrent = index;
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < mPages.getChildCount(); i++) {
            mPages.getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
            // The indicator here is a line of text dots, where the library draws a row of image
            // views.
            dots.append(i == index ? "●" : "○");
        }
        mIndicator.setText(mPages.getChildCount() > 1 ? dots.toString() : "");
    }
}
