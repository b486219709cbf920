/*
 * Records the screen to an MP4 file on a dedicated thread. run configures an H.264 encoder with a
 * surface input, lets the MediaProjection draw a virtual display into that surface, and drains
 * encoded frames into a muxer until mQuit is set. quit is called from another thread: it sets the
 * flag, joins the recorder thread and only then stops and releases the encoder, display,
 * projection and muxer, so the join makes the fields written in run visible to it. The muxer
 * starts only once the encoder reports its output format.
 */
package com.mivario.android.live;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.mivario.android.manager.LogManager;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the screen into an mp4: VirtualDisplay -> MediaCodec input surface -> MediaMuxer, on its own thread.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder extends Thread {
    private static final String TAG = "ScreenRecorder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    /**
     * At 30 frames per second this asks for a key frame about every 300 frames.
     */
    private static final int I_FRAME_INTERVAL = 10; // 秒
    /**
     * In microseconds, so each wait for output lasts at most 10 ms and the loop notices mQuit
     * within about that long.
     */
    private static final int TIMEOUT_US = 10000;

    private final int mWidth;
    private final int mHeight;
    private final int mBitRate;
    private final int mDpi;
    private final MediaProjection mMediaProjection;
    private final String mDstPath;

    private volatile boolean mQuit = false;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private VirtualDisplay mVirtualDisplay;
    private boolean mMuxerStarted = false;

    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mediaProjection, String dstPath) {
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mediaProjection;
        mDstPath = dstPath;
    }

    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Stops the recording, waits for the recording thread and finishes the file. Throws
     * IllegalStateException when the file cannot be finished (e.g. no frame was recorded).
     */
    public void quit() {
        mQuit = true;
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }
            mMediaProjection.stop();
            // A muxer that never got its track and start is not stopped; release still runs in the
            // finally block.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
        } finally {
            if (mMuxer != null) {
                mMuxer.release();
            }
        }
        LogManager.i(TAG, "record finished " + mDstPath);
    }

    @Override
    public void run() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            // A surface input needs COLOR_FormatSurface and must be created between configure and
            // start, which is why createInputSurface is called before mEncoder.start.
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display", mWidth, mHeight, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mEncoder.createInputSurface(), null, null);
            mEncoder.start();
            mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            LogManager.i(TAG, "record start " + mDstPath);
            recordVirtualDisplay();
        } catch (IOException | IllegalStateException e) {
            LogManager.e(TAG, "record error " + e.getMessage());
        }
    }

    private void recordVirtualDisplay() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int trackIndex = -1;
        while (!mQuit) {
            int index = mEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A track can be added only once the encoder reports its final format, and the
                // muxer must start before any sample is written; until then output buffers are
                // only released.
                trackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                // 编解码配置数据已在 output format 里，不写入文件
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && mMuxerStarted) {
                    ByteBuffer data = mEncoder.getOutputBuffer(index);
                    // Limits the buffer to the bytes the encoder filled, e.g. offset 0 and size
                    // 4096 give positions 0 to 4096.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    mMuxer.writeSampleData(trackIndex, data, info);
                }
                mEncoder.releaseOutputBuffer(index, false);
            }
        }
    }
}
