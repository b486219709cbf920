// The stand-in server's platform and game TCP sockets (newline-delimited JSON), a plain stand-in
// for the game's socket servers.
package com.mivario.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import static com.mivario.stub.StubServer.obj;

/** Platform socket (auth, alive, rooms joined, broadcasts) and game socket (claw moves, clock, result). */
class StubSockets {
    static final int GAME_MS = 30000, TICK_MS = 100;
    static final double SPEED = 25, CATCH_RADIUS = 10;

    private final StubServer mServer;
    private final List<Conn> mPlatformConns = new CopyOnWriteArrayList<>();
    private final Map<String, Long> mPlatformTokens = new ConcurrentHashMap<>();
    private final Map<String, Game> mGames = new ConcurrentHashMap<>();
    final ScheduledExecutorService mTimer = Executors.newScheduledThreadPool(2, r -> daemon(r, "stub-timer"));
    private ServerSocket mPlatform, mGame;

    StubSockets(StubServer server) {
        mServer = server;
    }

    /** One connection; writes are whole lines. */
    static class Conn {
        final Socket socket;
        long user = -1, room = -1;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JsonObject o) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((StubServer.GSON.toJson(o) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /** One game: the claw at (x, y) in 0..100 (Right: x+, Up: y-), moved while a direction is held. */
    class Game {
        final String token = UUID.randomUUID().toString(), liveToken = UUID.randomUUID().toString();
        final long room, user, record, created = System.currentTimeMillis();
        double x = 15, y = 15;
        int dx, dy, seq = -1, elapsed;
        String state = "ready"; // ready, playing, clawing, done
        Conn conn;
        ScheduledFuture<?> tick;

        Game(long room, long user, long record) {
            this.room = room;
            this.user = user;
            this.record = record;
        }

        boolean active() {
            return "playing".equals(state) || "clawing".equals(state)
                    || ("ready".equals(state) && System.currentTimeMillis() - created < 15000);
        }
    }

    void start() throws IOException {
        mPlatform = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        mGame = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        accept(mPlatform, true);
        accept(mGame, false);
    }

    int platformPort() {
        return mPlatform.getLocalPort();
    }

    int gamePort() {
        return mGame.getLocalPort();
    }

    void shutdown() throws IOException {
        mTimer.shutdownNow();
        mPlatform.close();
        mGame.close();
        for (Conn c : mPlatformConns) c.socket.close();
    }

    String platformToken(long userId) {
        String t = UUID.randomUUID().toString();
        mPlatformTokens.put(t, userId);
        return t;
    }

    int membersCount(long roomId) {
        int n = 0;
        for (Conn c : mPlatformConns) if (c.room == roomId) n++;
        return n;
    }

    void broadcast(JsonObject o) {
        for (Conn c : mPlatformConns) if (c.user >= 0) c.send(o);
    }

    Game liveGame(String liveToken) {
        for (Game g : mGames.values()) if (g.liveToken.equals(liveToken)) return g;
        return null;
    }

    /** Another player's game is running or about to start (the same player may start again). */
    boolean busy(long roomId, long userId) {
        for (Game g : mGames.values()) if (g.room == roomId && g.active() && g.user != userId) return true;
        return false;
    }

    Game newGame(long roomId, long userId, long record) {
        for (Game g : mGames.values()) if (g.room == roomId && g.active()) end(g);
        Game g = new Game(roomId, userId, record);
        mGames.put(g.token, g);
        return g;
    }

    private void accept(ServerSocket server, boolean platform) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Conn c = new Conn(server.accept());
                    daemon(() -> read(c, platform), "stub-conn").start();
                } catch (IOException ignored) {
                }
            }
        }, "stub-accept").start();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void read(Conn c, boolean platform) {
        Game game = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                String type = StubServer.str(m, "Type");
                synchronized (mServer) {
                    if ("Auth".equals(type)) {
                        Long user = platform ? mPlatformTokens.get(StubServer.str(m, "Token")) : null;
                        game = platform ? null : mGames.get(StubServer.str(m, "Token"));
                        if (platform ? user == null : game == null || game.room != m.get("RoomId").getAsLong()) {
                            c.send(obj("Type", "AuthFailed"));
                            break;
                        }
                        if (platform) {
                            c.user = user;
                            mPlatformConns.add(c);
                        } else {
                            game.conn = c;
                        }
                        c.send(obj("Type", "AuthSucceed"));
                    } else if (platform && c.user >= 0) {
                        platformMessage(c, type, m);
                    } else if (game != null) {
                        gameMessage(game, type, m);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        synchronized (mServer) {
            if (mPlatformConns.remove(c)) leave(c);
            if (game != null && game.conn == c && "playing".equals(game.state)) go(game);
        }
        try {
            c.socket.close();
        } catch (IOException ignored) {
        }
    }

    private void platformMessage(Conn c, String type, JsonObject m) {
        if ("CheckAlive".equals(type)) {
            c.send(obj("Type", "Pong"));
        } else if ("JoinRoom".equals(type)) {
            leave(c);
            c.room = m.get("RoomId").getAsLong();
            JsonObject user = mServer.user(c.user);
            JsonObject add = obj("Type", "RoomAddUser", "RoomId", c.room,
                    "Member", obj("nickname", user.get("Username"), "id", user.get("Id"), "avatar", user.get("AvatarUrl")));
            for (Conn o : mPlatformConns) if (o != c) o.send(add);
        } else if ("LeaveRoom".equals(type)) {
            leave(c);
        }
    }

    private void leave(Conn c) {
        if (c.room < 0) return;
        JsonObject remove = obj("Type", "RoomRemoveUser", "RoomId", c.room);
        c.room = -1;
        for (Conn o : mPlatformConns) if (o != c) o.send(remove);
    }

    private void gameMessage(Game g, String type, JsonObject m) {
        if ("GamePlay".equals(type) && "ready".equals(g.state)) {
            g.state = "playing";
            g.conn.send(obj("Type", "GamePlaySucceed"));
            mServer.setRoomStatus(g.room, "playing", mServer.user(g.user));
            g.tick = mTimer.scheduleAtFixedRate(() -> tick(g), TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
            return;
        }
        String action = StubServer.str(m, "Action");
        if (action.isEmpty() || m.get("Seq").getAsInt() <= g.seq) return;
        g.seq = m.get("Seq").getAsInt();
        if ("GameEnd".equals(action)) {
            g.conn.send(obj("Type", "GameEndSucceed"));
            if (!"done".equals(g.state)) end(g);
        } else if ("Go".equals(action)) {
            if ("playing".equals(g.state)) go(g);
        } else if ("playing".equals(g.state)) {
            int d = action.endsWith("Start") ? 1 : 0;
            if (action.startsWith("Left")) g.dx = -d;
            if (action.startsWith("Right")) g.dx = d;
            if (action.startsWith("Up")) g.dy = -d;
            if (action.startsWith("Down")) g.dy = d;
        }
    }

    private void tick(Game g) {
        synchronized (mServer) {
            if (!"playing".equals(g.state)) return;
            double step = SPEED * TICK_MS / 1000.0;
            g.x = Math.max(0, Math.min(100, g.x + g.dx * step));
            g.y = Math.max(0, Math.min(100, g.y + g.dy * step));
            g.elapsed += TICK_MS;
            if (g.elapsed % 1000 == 0) {
                g.conn.send(obj("Type", "GameStatus", "Clock", obj("Elapsed", g.elapsed, "Remains", GAME_MS - g.elapsed)));
            }
            if (g.elapsed >= GAME_MS) go(g);
        }
    }

    /** The claw goes down where it is; the verdict follows after 1.5 s, the room is idle 1 s later. */
    private void go(Game g) {
        g.state = "clawing";
        g.dx = g.dy = 0;
        if (g.tick != null) g.tick.cancel(false);
        if (g.conn != null) g.conn.send(obj("Type", "GameStatus", "Status", "Clawing"));
        JsonObject player = mServer.user(g.user);
        mServer.setRoomStatus(g.room, "crawling", player);
        double[] prize = mServer.prize(g.room);
        boolean won = Math.hypot(g.x - prize[0], g.y - prize[1]) <= CATCH_RADIUS;
        mTimer.schedule(() -> {
            synchronized (mServer) {
                if (!"clawing".equals(g.state)) return;
                g.state = "done";
                if (g.conn != null) g.conn.send(obj("Type", "GameStatus", "Status", won ? "ClawSucceed" : "ClawFailed"));
                mServer.gameResult(g.room, g.user, g.record, won);
                mServer.setRoomStatus(g.room, won ? "awarding_success" : "awarding_failed", player);
            }
            mTimer.schedule(() -> {
                if (!busy(g.room, -1)) mServer.setRoomStatus(g.room, "idle", player);
            }, 1000, TimeUnit.MILLISECONDS);
        }, 1500, TimeUnit.MILLISECONDS);
    }

    /** Ends a game without a verdict (the player left); the room turns idle. */
    private void end(Game g) {
        boolean started = !"ready".equals(g.state);
        g.state = "done";
        if (g.tick != null) g.tick.cancel(false);
        if (started) mServer.setRoomStatus(g.room, "idle", mServer.user(g.user));
    }
}
