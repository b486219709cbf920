/*
 * Shows a stack of short message labels at the bottom start of the layout. Each addDanmaku adds a
 * rounded single-line white TextView and slides it in from the decor view's right edge over 500
 * ms. The label then stays for 3 s, fades over 500 ms and is removed. init must receive the decor
 * view before the first addDanmaku, because the starting offset reads its width.
 */
package com.mivario.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivario.android.R;
import com.mivario.android.utils.DisplayUtils;

/**
 * 底部弹幕：房间消息从屏幕右边滑入，停留几秒后淡出移除。
 */
public class BottomDanmakuView extends LinearLayout {
    private static final long SLIDE_IN_MS = 500;
    private static final long SHOW_MS = 3000;
    private static final long FADE_OUT_MS = 500;

    /**
     * Only its width is read, as the slide-in starting offset.
     */
    private View mDecorView;

    public BottomDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.START);
    }

    /**
     * decor 为窗口的根 view，弹幕从它的右边缘滑入。
     */
    public void init(View decor) {
        mDecorView = decor;
    }

    public void addDanmaku(String text) {
        final TextView item = new TextView(getContext());
        // 6 dp in pixels. Horizontal padding is twice this value, and the same value is the gap
        // between items.
        int padding = DisplayUtils.dip2px(getContext(), 6);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setBackgroundResource(R.drawable.bg_bottom_danmaku);
        item.setTextColor(Color.WHITE);
        item.setTextSize(13);
        item.setSingleLine();
        item.setText(text);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        addView(item, params);

        // Starting one decor width to the right places the item off screen. A width of 0 before
        // layout makes the item appear without sliding.
        item.setTranslationX(mDecorView.getWidth());
        item.animate().translationX(0).setDuration(SLIDE_IN_MS);
        // The delay counts from now, so the fade starts after the 500 ms slide plus 3 s of full
        // view. Each item has its own timer.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                item.animate().alpha(0).setDuration(FADE_OUT_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the view in the end action means the stack closes up only once
                        // the item is fully transparent.
                        removeView(item);
                    }
                });
            }
        }, SLIDE_IN_MS + SHOW_MS);
    }
}
