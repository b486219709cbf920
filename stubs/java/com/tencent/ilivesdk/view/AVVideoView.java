// Stand-in for AVVideoView of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** One video slot of AVRootView: a plain black view placed by its position values. */
public class AVVideoView extends View {
    public interface RecvFirstFrameListener {
        void onFirstFrameRecved(int width, int height, int angle, String identifier);
    }

    String mIdentifier;
    RecvFirstFrameListener mFirstFrameListener;
    /** left, top, width, height in the root view */
    int[] mPos = new int[4];

    public AVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setRecvFirstFrameListener(RecvFirstFrameListener listener) {
        mFirstFrameListener = listener;
    }

    /** Slots are never dragged in the stand-in. */
    public void setDragable(boolean dragable) {
    }

    public int getPosWidth() {
        return mPos[2];
    }

    public void setPosWidth(int width) {
        mPos[2] = width;
    }

    public void setPosHeight(int height) {
        mPos[3] = height;
    }

    public void setPosTop(int top) {
        mPos[1] = top;
    }

    public void setPosLeft(int left) {
        mPos[0] = left;
    }
}
