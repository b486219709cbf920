/*
 * Runs SocketHandler against a local ServerSocket to check the newline-separated JSON protocol at
 * the byte level and a connect that times out. Listener callbacks append event names, or a
 * message's JSON, to mEvents. await sleeps and idles the main looper, which open hands to the
 * handler, until an event appears. Each test can therefore compare the full event order at the
 * end.
 */
package com.mivario.android.handler;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.mivario.android.utils.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Socket faults the app tests do not reach: lines split or joined by TCP, and a connect that times out. */
@RunWith(RobolectricTestRunner.class)
public class SocketHandlerTest {
    /**
     * Events in the order the listener saw them: connected, closed, error, or a received message's
     * JSON.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Test
    public void authGoesFirstAndLinesArriveWholeHoweverTcpCutsThemThenTheCloseIsReported() throws Exception {
        // Port 0 lets the system pick a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            SocketHandler socket = open(server.getLocalPort(), 1000);
            // Sent before the server even accepts; on the wire it still follows the auth message.
            socket.sendEvent("JoinRoom", "RoomId", 3);
            Socket peer = server.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
            // One JSON object per line, the auth object given to open first.
            assertEquals("{\"Type\":\"Auth\"}", in.readLine());
            assertEquals("{\"Type\":\"JoinRoom\",\"RoomId\":3}", in.readLine());

            // two messages in one write, the second cut inside a character
            byte[] bytes = "{\"Type\":\"A\"}\n{\"Text\":\"抓中\"}\n".getBytes(StandardCharsets.UTF_8);
            OutputStream out = peer.getOutputStream();
            // 13 bytes hold the first line and 9 open the second, so byte 24 ends after two of the
            // three UTF-8 bytes of 抓.
            out.write(bytes, 0, 24);
            out.flush();
            // The pause lets the first chunk arrive as a read of its own.
            Thread.sleep(200);
            out.write(bytes, 24, bytes.length - 24);
            peer.close();
            await("closed", 3000);
            // Both lines arrive whole and in order between connected and closed; sends produce no
            // events.
            assertEquals(Arrays.asList("connected", "{\"Type\":\"A\"}", "{\"Text\":\"抓中\"}", "closed"), mEvents);
        }
    }

    @Test
    public void aConnectThatTimesOutEndsInClosed() throws Exception {
        // a listener whose queue is full drops further connects unanswered
        try (ServerSocket server = new ServerSocket(0, 1)) {
            // Kept open to the end so the listener's queue stays full.
            List<Socket> queued = new ArrayList<>();
            boolean full = false;
            // With a backlog of 1, up to eight connects of 300 ms are tried until one times out
            // unanswered.
            for (int i = 0; i < 8 && !full; i++) {
                queued.add(new Socket());
                try {
                    queued.get(i).connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()), 300);
                } catch (SocketTimeoutException dropped) {
                    full = true;
                }
            }
            // If every connect was answered, the handler's connect would succeed and the case
            // would not be reached.
            assertTrue(full);
            long start = System.currentTimeMillis();
            open(server.getLocalPort(), 500);
            await("closed", 3000);
            // The end came within 2 s, in line with the handler's 500 ms connect limit.
            assertTrue(System.currentTimeMillis() - start < 2000);
            // A failed connect reports error, then closed, and never connected.
            assertEquals(Arrays.asList("error", "closed"), mEvents);
            for (Socket s : queued) s.close();
        }
    }

    /**
     * The last argument is the Type Auth object the first test expects first on the wire.
     */
    private SocketHandler open(int port, int timeoutMs) {
        return new SocketHandler(Looper.getMainLooper(), new SocketHandler.SocketListener() {
            @Override
            public void onSocketMessage(JsonObject jo) {
                mEvents.add(jo.toString());
            }

            @Override
            public void onSocketConnected() {
                mEvents.add("connected");
            }

            @Override
            public void onSocketClosed() {
                mEvents.add("closed");
            }

            @Override
            public void onSocketError(String error) {
                mEvents.add("error");
            }
        }, "127.0.0.1:" + port, timeoutMs, GsonHelper.argsToJsonObject("Type", "Auth"));
    }

    private void await(String event, long ms) throws InterruptedException {
        // Checks every 20 ms, up to ms; on timeout it returns quietly and leaves the next
        // assertion to fail.
        for (long t = 0; t < ms && !mEvents.contains(event); t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
