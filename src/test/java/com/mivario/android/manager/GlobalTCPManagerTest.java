/*
 * Checks the platform socket end to end through the app and the test server. Keep-alive replies
 * are counted from the app's log file, and the room's online count must follow other players'
 * sockets as they join and leave. Those players are raw sockets that log in over HTTP, fetch the
 * platform address and send Auth and JoinRoom lines. Reconnection is detected indirectly: a room
 * status pushed by the server only reaches the room list once the socket is back.
 */
package com.mivario.android.manager;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivario.android.host.AppHost;
import com.mivario.android.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The platform socket keeps alive, brings other users' joins and leaves to the room, and reconnects after a drop with backoff. */
public class GlobalTCPManagerTest extends AppTest {
    /**
     * A single client serves every post, so its connection pool is reused across calls.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    @Test
    public void keepsAliveCountsRoomUsersAndReconnectsAfterTheBackoff() throws Exception {
        AppHost host = new AppHost().launch().act("btn_login_wx");
        // Two pongs prove at least two keep-alive round trips on the connection opened by logging
        // in.
        host.until(10000, () -> pongs() >= 2);

        Socket other = otherPlayerInRoom1();
        host.act("mivario://room?id=1");
        // The baseline is read after entering the room, with the first other player already
        // joined, so only the second player's join and leave move the count.
        int before = online(host);
        Socket another = otherPlayerInRoom1();
        host.until(5000, () -> online(host) == before + 1);
        another.close();
        host.until(5000, () -> online(host) == before);
        other.close();
        host.act("back");

        // The clock starts just before the server closes its connections, so the measured wait
        // covers the whole backoff.
        long dropped = System.currentTimeMillis();
        for (Object conn : (List<?>) field(field(sServer, "mSockets"), "mPlatformConns")) ((Socket) field(conn, "socket")).close();
        host.pass(1000);
        // This push is sent while the socket is down, so room 2 must still show its old state; the
        // loop below repeats the push, because a single push could come before the reconnect.
        sServer.setRoomStatus(2, "playing", null);
        host.pass(500);
        assertEquals("空闲中", roomTwoState(host));
        host.until(3000, () -> {
            sServer.setRoomStatus(2, "playing", null);
            host.pass(500);
            return "游戏中".equals(roomTwoState(host));
        });
        long waited = System.currentTimeMillis() - dropped;
        // The window allows for a first backoff of about ten seconds plus the polling and the 500
        // ms passes inside the loop.
        assertTrue(waited + " ms", waited > 9500 && waited < 14000);

        // each further close waits twice as long, up to a minute
        GlobalTCPManager manager = GlobalTCPManager.getInstance();
        // After the first reconnect, four more forced closes wait 20, 40, then 60 seconds twice,
        // so the one-minute cap is checked on the fourth.
        for (int wait : new int[]{20000, 40000, 60000, 60000}) {
            manager.closeTcpConnection(true);
            // mWaitUntil is an absolute wall-clock time; the 200 ms tolerance absorbs the time the
            // close call itself takes.
            assertEquals(System.currentTimeMillis() + wait, manager.mWaitUntil, 200);
        }
    }

    /**
     * Counts the app's log lines that end with the manager's pong entry; a log file that does not
     * exist yet counts as zero, so until keeps polling instead of failing.
     */
    private static long pongs() {
        try {
            File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/app.log");
            return Files.readAllLines(log.toPath()).stream().filter(l -> l.endsWith("GlobalTCPManager: pong")).count();
        } catch (Exception noLogYet) {
            return 0;
        }
    }

    /**
     * Every non-digit is stripped, so text around the count is ignored; a label with no digits
     * would throw NumberFormatException.
     */
    private static int online(AppHost host) {
        return Integer.parseInt(host.text("tv_online_number").replaceAll("\\D", ""));
    }

    private static String roomTwoState(AppHost host) {
        return host.text("iv_state#1");
    }

    /** Another player's platform socket (the email account), authenticated and joined to room 1. */
    private static Socket otherPlayerInRoom1() throws Exception {
        // Logs in through the email endpoint with the test account; the answer's Token authorizes
        // the next call.
        String token = post("/01338ad8", "{\"email\":\"tester@mail.example\",\"password\":\"YOUR_PASSWORD\"}", "").get("Token").getAsString();
        JsonObject platform = post("/3e988716", "{}", token).getAsJsonObject("Platform");
        // TcpConnection comes as host and port joined by a colon.
        String[] address = platform.get("TcpConnection").getAsString().split(":");
        Socket socket = new Socket(address[0], Integer.parseInt(address[1]));
        // Auth is written first and JoinRoom after it, each ending in a newline, in a single
        // write.
        socket.getOutputStream().write(("{\"Type\":\"Auth\",\"Token\":\"" + platform.get("Token").getAsString()
                + "\"}\n{\"Type\":\"JoinRoom\",\"RoomId\":1}\n").getBytes(StandardCharsets.UTF_8));
        return socket;
    }

    /**
     * Returns the answer's data object; the token goes into the Authorization header as given,
     * empty for the login call.
     */
    private static JsonObject post(String path, String json, String token) throws Exception {
        Request request = new Request.Builder().url(sServer.getBaseUrl() + path).header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response and its body once data has been read.
        try (Response response = HTTP.newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** The stand-in server keeps its sockets to itself: the test reaches them to drop them. */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
