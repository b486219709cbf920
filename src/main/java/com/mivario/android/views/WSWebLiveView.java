/*
 * Plays a camera stream over a web socket, decoding each binary message into a Bitmap shown in a
 * full-size, center-cropped ImageView. start replaces any earlier socket and queues an auth
 * message with the token and the current camera. Frames and disconnects are posted to the main
 * thread, and each posted event checks that its socket is still mSocket. Callbacks from a socket
 * that close or a newer start replaced are therefore dropped. The listener hears once about the
 * first frame and once about a disconnect, including whether any frame arrived.
 */
package com.mivario.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivario.android.manager.APIManager;
import com.mivario.android.manager.LogManager;
import com.mivario.android.utils.GsonHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Web-socket live view: sends {"Type":"Auth","Token","Camera"} and {"Type":"Camera","Camera"},
 * and shows each binary message (one JPEG frame of the current camera).
 */
public class WSWebLiveView extends FrameLayout {
    private static final String TAG = "WSWebLiveView";

    public interface Listener {
        void onWSLiveFirstFrame();

        void onWSLiveDisconnected(boolean liveConnected);
    }

    public interface Callback<T> {
        void call(T t);
    }

    private final ImageView mImageView;
    /**
     * Socket callbacks come on OkHttp threads; frame display and disconnect handling are moved to
     * the main thread through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The live socket, null when closed. Posted events compare against it by identity to ignore
     * stale sockets.
     */
    private WebSocket mSocket;
    private Listener mListener;
    private Callback<Boolean> mFirstFrameCallback;
    /**
     * Reset by each start. It is reported to onWSLiveDisconnected as whether the stream ever
     * showed a frame.
     */
    private boolean mFirstFrameReceived;
    /**
     * Camera 1 until setCurrentCamera changes it. start sends the current value in Auth, so a
     * choice made while closed applies on the next start.
     */
    private int mCurrentCamera = 1;

    public WSWebLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnFirstFrameReceivedCallback(Callback<Boolean> callback) {
        mFirstFrameCallback = callback;
    }

    /**
     * Closes any earlier stream, then connects to wsUrl and authenticates with token.
     */
    public void start(Listener listener, String wsUrl, String token) {
        // close also clears the old listener and nulls mSocket, so events still posted by the old
        // socket fail the identity check.
        close();
        mListener = listener;
        mFirstFrameReceived = false;
        String auth = GsonHelper.argsToJsonObject("Type", "Auth", "Token", token, "Camera", mCurrentCamera).toString();
        // Each start builds a new client, with the connect timeout read in milliseconds from the
        // app config.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(APIManager.getInstance().getAppConfig().WsLiveConnectionTimeout, TimeUnit.MILLISECONDS)
                .build();
        LogManager.d(TAG, "connect " + wsUrl);
        mSocket = client.newWebSocket(new Request.Builder().url(wsUrl).build(), new WebSocketListener() {
            @Override
            public void onMessage(final WebSocket webSocket, ByteString bytes) {
                // Decoding runs on the socket thread. decodeByteArray returns null for bytes that
                // are not an image, and such frames are dropped on the main thread.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread, after any close or restart that
                        // happened in the meantime.
                        if (webSocket == mSocket && bitmap != null) {
                            onFrame(bitmap);
                        }
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with the normal-closure code 1000 before reporting
                // the disconnect.
                webSocket.close(1000, null);
                disconnected(webSocket, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // The throwable's text becomes the logged reason.
                disconnected(webSocket, String.valueOf(t));
            }
        });
        // okhttp queues messages sent before the handshake ends, so Auth always goes first
        mSocket.send(auth);
    }

    private void onFrame(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        // Only the first decoded frame after each start notifies the listener and the callback;
        // the callback always receives true.
        if (!mFirstFrameReceived) {
            mFirstFrameReceived = true;
            if (mListener != null) {
                mListener.onWSLiveFirstFrame();
            }
            if (mFirstFrameCallback != null) {
                mFirstFrameCallback.call(true);
            }
        }
    }

    private void disconnected(final WebSocket webSocket, final String reason) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webSocket == mSocket) {
                    LogManager.d(TAG, "disconnected " + reason);
                    // The listener and the frame flag are read before close, because close clears
                    // mListener.
                    Listener listener = mListener;
                    boolean connected = mFirstFrameReceived;
                    close();
                    if (listener != null) {
                        // This runs after close, so mSocket is already null and the listener can
                        // call start again from here.
                        listener.onWSLiveDisconnected(connected);
                    }
                }
            }
        });
    }

    public int getCurrentCamera() {
        return mCurrentCamera;
    }

    public void setCurrentCamera(int camera) {
        mCurrentCamera = camera;
        // With an open socket the camera switch is sent at once. The field is updated either way.
        if (mSocket != null) {
            mSocket.send(GsonHelper.argsToJsonObject("Type", "Camera", "Camera", camera).toString());
        }
    }

    /**
     * Stops the stream without telling the listener.
     */
    public void close() {
        if (mSocket != null) {
            // 1000 is the normal-closure code. Nulling the field makes the old socket's later
            // callbacks fail the identity check.
            mSocket.close(1000, null);
            mSocket = null;
        }
        mListener = null;
    }
}
