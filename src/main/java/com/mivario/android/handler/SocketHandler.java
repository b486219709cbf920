/*
 * Keeps a line-delimited JSON link to a server over TCP and hands its events to a listener on one
 * looper. The constructor queues connect on the single writer thread. connect opens the socket,
 * posts onSocketConnected, writes the auth line and starts a reader thread, and every later send
 * is queued on that same thread behind it. Two flags are shared across threads: mClosed stops
 * further writes and lets onSocketClosed be posted at most once, while mShutdown silences every
 * callback still waiting on the looper. A read end, a read or write error and a connect error all
 * end in close.
 */
package com.mivario.android.handler;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivario.android.utils.GsonHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A TCP connection to "host:port" carrying one JSON object per line each way. It connects in the
 * background, sends the auth message first and calls the listener on the given looper.
 */
public class SocketHandler {

    public interface SocketListener {
        void onSocketMessage(JsonObject jo);

        void onSocketConnected();

        void onSocketClosed();

        void onSocketError(String error);
    }

    private final Handler mHandler;
    private final SocketListener mListener;
    /**
     * Connects, then writes, one task after another, so nothing is written before the auth message.
     */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
    /**
     * Set before connecting so that a shutdown during the connect can close it and abort the
     * blocking call.
     */
    private volatile Socket mSocket;
    private volatile boolean mClosed;
    private volatile boolean mShutdown;

    public SocketHandler(Looper looper, SocketListener listener, final String tcpConnection,
                         final int timeoutMs, final JsonObject authMessage) {
        mHandler = new Handler(looper);
        mListener = listener;
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                connect(tcpConnection, timeoutMs, authMessage);
            }
        });
    }

    private void connect(String tcpConnection, int timeoutMs, JsonObject authMessage) {
        try {
            // The port is what follows the last colon, so "host:9000" splits into "host" and 9000;
            // a string with no colon gives -1, substring throws, and the error is reported through
            // fail.
            int i = tcpConnection.lastIndexOf(':');
            Socket socket = new Socket();
            mSocket = socket;
            socket.connect(new InetSocketAddress(tcpConnection.substring(0, i),
                    Integer.parseInt(tcpConnection.substring(i + 1))), timeoutMs);
            // A shutdown that came while connect was blocking must not be followed by any traffic
            // or a reader thread.
            if (mShutdown) {
                socket.close();
                return;
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            deliver(new Runnable() {
                @Override
                public void run() {
                    mListener.onSocketConnected();
                }
            });
            // Written on the writer thread before any queued send task can run, since they share
            // that single thread.
            write(authMessage.toString());
            new Thread("socket-read") {
                @Override
                public void run() {
                    read(reader);
                }
            }.start();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void read(BufferedReader reader) {
        try {
            String line;
            // readLine returns null when the peer ends the stream, which leads to an orderly
            // close; a parse error jumps to fail. Blank lines and lines that are not a JSON object
            // are skipped.
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                final JsonElement je = new JsonParser().parse(line);
                if (je.isJsonObject()) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSocketMessage(je.getAsJsonObject());
                        }
                    });
                }
            }
            close();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void write(String line) throws IOException {
        OutputStream out = mSocket.getOutputStream();
        out.write((line + "\n").getBytes("UTF-8"));
        out.flush();
    }

    /**
     * Sends {"Type": type, key1: value1, ...}.
     */
    public void sendEvent(String type, Object... keyValuePairs) {
        JsonObject jo = new JsonObject();
        jo.addProperty("Type", type);
        for (Map.Entry<String, JsonElement> e : GsonHelper.argsToJsonObject(keyValuePairs).entrySet()) {
            jo.add(e.getKey(), e.getValue());
        }
        send(jo);
    }

    /**
     * Sends the object as one JSON line once connected; dropped after a close.
     */
    public void send(Object message) {
        final String line = GsonHelper.getGson().toJson(message);
        try {
            mWriter.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Tasks queued before a close still run after the executor is shut down,
                        // so this check drops them.
                        if (!mClosed) {
                            write(line);
                        }
                    } catch (Exception e) {
                        fail(e);
                    }
                }
            });
        } catch (RejectedExecutionException ignored) {
            // already closed
        }
    }

    /**
     * Closes the connection; no listener call follows.
     */
    public void shutdown() {
        mShutdown = true;
        mClosed = true;
        closeSocket();
    }

    /**
     * Posts the error text, then closes; if already closed, only the error is posted.
     */
    private void fail(final Exception e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                mListener.onSocketError(String.valueOf(e));
            }
        });
        close();
    }

    /**
     * Synchronized and guarded by mClosed so that the reader and writer threads failing together
     * post onSocketClosed once.
     */
    private synchronized void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        deliver(new Runnable() {
            @Override
            public void run() {
                mListener.onSocketClosed();
            }
        });
        closeSocket();
    }

    private void closeSocket() {
        // Later send calls are rejected by the executor, and send ignores the rejection.
        mWriter.shutdown();
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Runs r on the listener's looper unless the handler was shut down meanwhile.
     */
    private void deliver(final Runnable r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is posted, so callbacks queued before a
                // shutdown are dropped too.
                if (!mShutdown) {
                    r.run();
                }
            }
        });
    }
}
