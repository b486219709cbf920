// Stand-in for AVRootView of the live-video SDK (ILiveSDK / TIM), which no registry serves.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain frame holding the video slots. After a join it creates VIEW_COUNT slots (0 fills the frame,
 * the others sit in a column at the right) and reports a blank FRAME_WIDTH x FRAME_HEIGHT first
 * frame on each; a slot shows the user it is first asked for by findUserViewIndex.
 */
public class AVRootView extends FrameLayout {
    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    public interface onSurfaceCreatedListener {
        void onSurfaceCreated();
    }

    private static final int VIEW_COUNT = 4;
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;

    private final List<AVVideoView> mViews = new ArrayList<>();
    private onSubViewCreatedListener mSubCreatedListener;
    private onSurfaceCreatedListener mSurfaceCreateListener;
    private int mSubMarginX;
    private int mSubMarginY;

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The slot layout is fixed in the stand-in, so gravity and orientation are only accepted.
    public void setGravity(int gravity) {
    }

    public void setAutoOrientation(boolean auto) {
    }

    public void setSubMarginX(int margin) {
        mSubMarginX = margin;
    }

    public void setSubMarginY(int margin) {
        mSubMarginY = margin;
    }

    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        mSubCreatedListener = listener;
    }

    public void setSurfaceCreateListener(onSurfaceCreatedListener listener) {
        mSurfaceCreateListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSurfaceCreateListener != null) {
            mSurfaceCreateListener.onSurfaceCreated();
        }
    }

    /** Called by the stand-in SDK once a room is joined. */
    public void onRoomJoined() {
        if (mViews.isEmpty()) {
            int subWidth = getWidth() / 4;
            int subHeight = getHeight() / 4;
            for (int i = 0; i < VIEW_COUNT; i++) {
                AVVideoView v = new AVVideoView(getContext(), null);
                v.mPos = i == 0 ? new int[] {0, 0, getWidth(), getHeight()}
                        : new int[] {getWidth() - subWidth - mSubMarginX,
                                mSubMarginY + (i - 1) * (subHeight + mSubMarginY), subWidth, subHeight};
                mViews.add(v);
                addView(v);
            }
            layoutVideo(false);
            if (mSubCreatedListener != null) {
                mSubCreatedListener.onSubViewCreated();
            }
        }
        for (AVVideoView v : new ArrayList<>(mViews)) {
            if (v.mFirstFrameListener != null) {
                v.mFirstFrameListener.onFirstFrameRecved(FRAME_WIDTH, FRAME_HEIGHT, 0, v.mIdentifier);
            }
        }
    }

    public AVVideoView getViewByIndex(int index) {
        return index >= 0 && index < mViews.size() ? mViews.get(index) : null;
    }

    /** Index of the slot showing the user; a user not yet shown takes the first free slot. */
    public int findUserViewIndex(String identifier, int videoSrcType) {
        if (identifier == null) {
            return -1;
        }
        for (int i = 0; i < mViews.size(); i++) {
            if (identifier.equals(mViews.get(i).mIdentifier)) {
                return i;
            }
        }
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).mIdentifier == null) {
                mViews.get(i).mIdentifier = identifier;
                return i;
            }
        }
        return -1;
    }

    /** Swaps the places of two slots: the slot at index1 takes index2's position and index, and back. */
    public void swapVideoView(int index1, int index2) {
        AVVideoView a = mViews.get(index1);
        AVVideoView b = mViews.get(index2);
        int[] pos = a.mPos;
        a.mPos = b.mPos;
        b.mPos = pos;
        mViews.set(index1, b);
        mViews.set(index2, a);
        layoutVideo(false);
    }

    /** Places every slot at its position values. */
    public void layoutVideo(boolean virtual) {
        for (AVVideoView v : mViews) {
            LayoutParams lp = new LayoutParams(v.mPos[2], v.mPos[3]);
            lp.leftMargin = v.mPos[0];
            lp.topMargin = v.mPos[1];
            v.setLayoutParams(lp);
        }
    }

    // Nothing renders in the stand-in, so there is nothing to pause or resume.
    public void onPause() {
    }

    public void onResume() {
    }

    /** Removes the slots; the next join creates them again. */
    public void onDestory() {
        removeAllViews();
        mViews.clear();
    }
}
