// The stand-in server: a plain stand-in for the game's API, socket, live-stream, image, upload
// and update servers, run on this machine from stub-data.json (start command and tests).
package com.mivario.stub;

import com.google.gson.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okio.Buffer;

/** Stand-in server: HTTP API, images, uploads, update check and /live on one port, plus two TCP sockets. */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());

    final JsonObject mData;
    final StubSockets mSockets = new StubSockets(this);
    private final MockWebServer mHttp = new MockWebServer();
    private final Map<String, Long> mTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> mDelays = new ConcurrentHashMap<>();
    private volatile String mBridgeScheme = "ws";
    private final File mUploadDir;
    private JsonObject mNextAction;
    private long mNextRecordId = 10000;

    /** Reads the data file; start() takes free ports. */
    public StubServer() throws IOException {
        mData = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stub-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mUploadDir = Files.createTempDirectory("stub-uploads").toFile();
        mUploadDir.deleteOnExit();
        System.setProperty("java.awt.headless", "true");
        QUIET.setLevel(Level.WARNING);
    }

    public StubServer start() throws IOException {
        mHttp.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    Long delay = mDelays.get(request.getMethod() + " " + request.getRequestUrl().encodedPath());
                    return delay == null ? answer(request) : answer(request).setHeadersDelay(delay, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                    return envelope(500, null, "服务器错误");
                }
            }
        });
        mHttp.start();
        mSockets.start();
        return this;
    }

    /** e.g. http://127.0.0.1:8123 (also the Qiniu upload host and the update server). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mHttp.getPort();
    }

    /** All data (users, rooms, records, config) as live Gson objects; tests may change them. */
    public JsonObject data() {
        return mData;
    }

    /** Makes a token handed out by a login invalid: the next call that needs a login answers 401. */
    public void invalidateToken(String token) {
        mTokens.remove(token);
    }

    /** Attaches an action to the next API answer; buttons are triples of ButtonType, ButtonTitle, ButtonActionUrl. */
    public synchronized void queueAction(String actionType, String title, String description, String... buttons) {
        JsonArray items = new JsonArray();
        for (int i = 0; i + 2 < buttons.length; i += 3) {
            items.add(obj("ButtonType", buttons[i], "ButtonTitle", buttons[i + 1], "ButtonActionUrl", buttons[i + 2]));
        }
        mNextAction = obj("ActionType", actionType, "ButtonItems", items,
                "ActionBody", obj("Title", title, "BodyType", "text/plain", "Description", description));
    }

    /** Holds back each answer to one API ("POST /path") by ms. */
    public void delay(String api, long ms) {
        mDelays.put(api, ms);
    }

    /** The scheme of the live bridge's start URL in start answers: ws, or wss that this server can't speak. */
    public void setBridgeScheme(String scheme) {
        mBridgeScheme = scheme;
    }

    /** The file stored by an upload with this key, or null. */
    public File uploadedFile(String key) {
        File f = new File(mUploadDir, key.replace('/', '_'));
        return f.exists() ? f : null;
    }

    public void shutdown() throws IOException {
        mSockets.shutdown();
        mHttp.shutdown();
    }

    private MockResponse answer(RecordedRequest req) throws Exception {
        HttpUrl url = req.getRequestUrl();
        String path = url.encodedPath();
        String type = req.getHeader("Content-Type");
        if (path.startsWith("/images/")) return image(path.substring(8));
        if (path.startsWith("/apps/latest/")) return json(200, version());
        if (path.equals("/live")) return new MockResponse().withWebSocketUpgrade(new StubLive(this));
        if ("POST".equals(req.getMethod()) && type != null && type.startsWith("multipart/form-data")) {
            return upload(req.getBody().readByteArray(), type.substring(type.indexOf("boundary=") + 9));
        }
        JsonObject in = new JsonObject();
        for (String name : url.queryParameterNames()) in.addProperty(name, url.queryParameter(name));
        String body = req.getBody().readUtf8();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) in.add(e.getKey(), e.getValue());
        }
        String auth = req.getHeader("Authorization");
        Long uid = auth == null ? null : mTokens.get(auth.replaceFirst("^Bearer ", ""));
        synchronized (this) {
            return api(req.getMethod() + " " + path, in, uid == null ? null : user(uid));
        }
    }

    private MockResponse api(String api, JsonObject in, JsonObject me) {
        switch (api) {
            case "GET /c11d5aab": // META
                return ok(obj("ServerTime", now()));
            case "GET /758d0150": // CONFIG
                JsonObject config = mData.getAsJsonObject("Config").deepCopy();
                config.addProperty("QiniuBaseUrlstring", abs(str(config, "QiniuBaseUrlstring")));
                return ok(obj("Config", config));
            case "POST /01338ad8": // LOGIN_WITH_EMAIL
                JsonObject u = find("Users", "Email", str(in, "email"));
                if (u == null) return envelope(400, null, "账号不存在");
                return str(u, "Password").equals(str(in, "password")) ? login(u) : envelope(400, null, "密码错误");
            case "POST /0257bb8d": // LOGIN_WITH_WX
                return str(in, "code").isEmpty() ? envelope(400, null, "微信授权失败") : login(find("Users", "WeChat", "true"));
        }
        if (me == null) return envelope(401, null, "请先登录");
        long myId = me.get("Id").getAsLong();
        JsonObject room = find("Rooms", "Id", str(in, "room_id"));
        switch (api) {
            case "GET /a1254101": // PROFILE_ME
                return ok(obj("Account", publicUser(me)));
            case "GET /0cd31b59": // PROFILE_BY_ID
                JsonObject other = find("Users", "Id", str(in, "id"));
                return other == null ? envelope(404, null, "用户不存在") : ok(obj("Account", publicUser(other)));
            case "GET /bc2650cd": // WALLET
                return ok(obj("Wallet", wallet(me)));
            case "GET /e7d4ccf0": // NOTIFICATION_GET_UNREAD
                int unread = me.get("Unread").getAsInt();
                return ok(obj("UnreadCount", unread, "UnreadId", unread > 0 ? myId * 100 + unread : -1));
            case "POST /3e988716": // START
                return ok(obj("Platform", obj("Live", obj("Appid", "1400000000", "Identifier", str(me, "LiveAccount"),
                        "Signature", "sig-" + myId), "TcpConnection", "127.0.0.1:" + mSockets.platformPort(),
                        "Token", mSockets.platformToken(myId))));
            case "GET /0b1d5ef7": // ROOM_LIST
                JsonArray rooms = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("Rooms")) rooms.add(publicRoom(e.getAsJsonObject()));
                return ok(obj("Rooms", rooms));
            case "GET /88ab7d6b": // ROOM_INFO
                if (room == null) return envelope(404, null, "房间不存在");
                return ok(obj("Room", publicRoom(room), "Goodie", room.get("Goodie"), "RecentRecords", sessions(room.get("Id").getAsLong(), -1, true)));
            case "GET /04420b66": // ROOM_CURRENT_SESSION
                if (room == null) return envelope(404, null, "房间不存在");
                return ok(obj("Record", obj("Status", str(room, "Status"), "MembersCount", mSockets.membersCount(room.get("Id").getAsLong()))));
            case "POST /348cc0dc": // GAME_ROOM_PLAY
                return play(me, room);
            case "POST /d13090a9": // SESSION_ME
                return ok(obj("Sessions", sessions(-1, myId, false)));
            case "POST /e85284de": // SESSION_BY_ID
                return in.has("id") ? ok(obj("Sessions", sessions(-1, in.get("id").getAsLong(), false))) : envelope(400, null, "参数错误");
            case "POST /0e8173d2": // UNIVERSAL / SHARE_GAME_SUCCESS
                JsonObject rec = find("Records", "Id", str(in, "record_id"));
                boolean mine = rec != null && rec.get("PlayerId").getAsLong() == myId;
                return "share_record".equals(str(in, "action")) && mine ? ok(obj("Shared", true)) : envelope(400, null, "参数错误");
            case "GET /bed629bd": // RECHARGE_SETTINGS
                return ok(mData.getAsJsonObject("RechargeSettings"));
            case "POST /eaab5632": // RECHARGE_WX
            case "POST /1848149c": // RECHARGE_ALIPAY
                for (JsonElement e : mData.getAsJsonObject("RechargeSettings").getAsJsonArray("Weixin")) {
                    if (e.getAsJsonObject().get("Amount").getAsInt() == in.get("amount").getAsInt()) {
                        String order = "R" + (mNextRecordId++);
                        return ok(obj("OrderId", order, "PayInfo", "channel=" + (api.endsWith("eaab5632") ? "weixin" : "alipay")
                                + "&order=" + order + "&amount=" + in.get("amount")));
                    }
                }
                return envelope(400, null, "充值金额错误");
            case "GET /e6ba83df": // MY_INVITE_CODE
                return ok(obj("Invitation", obj("Code", str(me, "InviteCode"))));
            case "POST /0814c6c6": // QUERY_BY_INVITE_CODE
                JsonObject owner = find("Users", "InviteCode", str(in, "code"));
                return owner == null ? envelope(404, null, "邀请码不存在") : ok(obj("Account", publicUser(owner)));
            case "POST /3584e55f": // APPLY_INVITE_CODE
                JsonObject inviter = find("Users", "InviteCode", str(in, "code"));
                if (inviter == null) return envelope(404, null, "邀请码不存在");
                if (me.get("Invited").getAsBoolean() || inviter == me) return envelope(400, null, "已经填写过邀请码");
                int bonus = mData.get("InviteBonus").getAsInt();
                me.addProperty("Invited", true);
                me.addProperty("Coins", me.get("Coins").getAsInt() + bonus);
                inviter.addProperty("Coins", inviter.get("Coins").getAsInt() + bonus);
                return ok(obj("Wallet", wallet(me)));
            case "POST /bfe2234b": // PUSH_UPLOAD_TOKEN
                if (str(in, "device_token").isEmpty()) return envelope(400, null, "参数错误");
                me.addProperty("DeviceToken", str(in, "device_token"));
                return ok(new JsonObject());
        }
        return envelope(404, null, "接口不存在");
    }

    private MockResponse login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user.get("Id").getAsLong());
        return ok(obj("Token", token, "Account", publicUser(user), "Wallet", wallet(user)));
    }

    private MockResponse play(JsonObject me, JsonObject room) {
        if (room == null) return envelope(404, null, "房间不存在");
        if (!"normal".equals(str(room, "MachineState"))) return envelope(400, null, "机器维护中");
        long roomId = room.get("Id").getAsLong(), myId = me.get("Id").getAsLong();
        if (mSockets.busy(roomId, myId)) return envelope(400, null, "有人正在游戏中");
        int price = room.get("Price").getAsInt(), coins = me.get("Coins").getAsInt();
        if (coins < price) return envelope(400, null, "金币不足");
        me.addProperty("Coins", coins - price);
        StubSockets.Game g = mSockets.newGame(roomId, myId, mNextRecordId++);
        return ok(obj("Game", obj("Bridge", obj("StartUrl", getBaseUrl().replace("http", mBridgeScheme) + "/live", "Token", g.liveToken),
                "Record", obj("Id", g.record), "TcpConnection", "127.0.0.1:" + mSockets.gamePort(), "Token", g.token)));
    }

    /** Sets a room's state, stamps UpdatedAt and tells every platform socket (Player may be null). */
    public synchronized void setRoomStatus(long roomId, String status, JsonObject player) {
        JsonObject room = room(roomId);
        room.addProperty("Status", status);
        room.addProperty("UpdatedAt", now());
        mSockets.broadcast(obj("Type", "RoomStatusUpdated", "Room", publicRoom(room), "Player", player == null ? null : publicUser(player)));
    }

    /** Stores the result of a finished game; a win also counts for the room and is announced. */
    synchronized void gameResult(long roomId, long userId, long recordId, boolean won) {
        JsonObject room = room(roomId), user = user(userId);
        mData.getAsJsonArray("Records").add(obj("Id", recordId, "RoomId", roomId, "PlayerId", userId,
                "Status", won ? "clawed" : "failed", "CreatedAt", now()));
        if (won) {
            room.addProperty("ClawedTimes", room.get("ClawedTimes").getAsInt() + 1);
            mSockets.broadcast(obj("Type", "RoomBroadcastText", "Room", publicRoom(room), "User", publicUser(user), "Icon", str(user, "AvatarUrl"),
                    "Text", "恭喜 " + str(user, "Username") + " 在" + str(room, "Name") + "抓中了" + str(room.getAsJsonObject("Goodie"), "Name") + "！"));
        }
    }

    JsonObject user(long id) {
        return find("Users", "Id", "" + id);
    }

    JsonObject room(long id) {
        return find("Rooms", "Id", "" + id);
    }

    /** Where the prize lies in the machine, (x, y) in 0..100. */
    double[] prize(long roomId) {
        return GSON.fromJson(room(roomId).get("Prize"), double[].class);
    }

    /** The first entry of a data list whose key has this value (compared as text), or null. */
    private synchronized JsonObject find(String list, String key, String value) {
        for (JsonElement e : mData.getAsJsonArray(list)) {
            if (!value.isEmpty() && str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject publicUser(JsonObject u) {
        return obj("Id", u.get("Id"), "Username", u.get("Username"), "Gender", u.get("Gender"), "AvatarUrl", u.get("AvatarUrl"),
                "LiveAccount", u.get("LiveAccount"), "AdminUser", u.get("AdminUser"));
    }

    JsonObject publicRoom(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.remove("Prize");
        String status = str(r, "Status");
        o.addProperty("StatusText", !"normal".equals(str(r, "MachineState")) ? "维护中" : "idle".equals(status) ? "空闲中" : "游戏中");
        return o;
    }

    private JsonObject wallet(JsonObject u) {
        return obj("Coins", u.get("Coins"));
    }

    /** Records (kept oldest first) of one room (won only, if wonOnly) or one player, newest first, with Player and Goodie. */
    private JsonArray sessions(long roomId, long playerId, boolean wonOnly) {
        JsonArray out = new JsonArray();
        JsonArray all = mData.getAsJsonArray("Records");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject r = all.get(i).getAsJsonObject();
            boolean won = "clawed".equals(str(r, "Status"));
            if ((roomId >= 0 && r.get("RoomId").getAsLong() != roomId) || (playerId >= 0 && r.get("PlayerId").getAsLong() != playerId)
                    || (wonOnly && !won)) continue;
            out.add(obj("Id", r.get("Id"), "Player", publicUser(user(r.get("PlayerId").getAsLong())), "Goodie", room(r.get("RoomId").getAsLong()).get("Goodie"),
                    "CreatedAt", r.get("CreatedAt"), "Status", r.get("Status"), "StatusText", won ? "抓中" : "未抓中"));
        }
        return out;
    }

    private JsonObject version() {
        JsonObject v = mData.getAsJsonObject("Version").deepCopy();
        v.addProperty("update_url", abs(str(v, "update_url")));
        v.addProperty("install_url", abs(str(v, "install_url")));
        return v;
    }

    private MockResponse image(String name) throws IOException {
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (h & 0x7f7f7f)));
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.WHITE);
        g.fillOval(30 + (h >>> 8 & 15), 30 + (h >>> 12 & 15), 90, 90);
        g.dispose();
        boolean jpg = name.endsWith(".jpg") || name.endsWith(".jpeg");
        return new MockResponse().setHeader("Content-Type", jpg ? "image/jpeg" : "image/png").setBody(new Buffer().write(encode(img, jpg ? "jpg" : "png")));
    }

    static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** Qiniu form upload: multipart fields token, key (optional), crc32 and the file part "file". */
    private MockResponse upload(byte[] body, String boundary) throws Exception {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String token = null, key = null;
        byte[] file = null;
        // The crc32 field is never read or compared. Qiniu checks a crc32 that comes with a form
        // upload and rejects a file whose checksum does not match.
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = head.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (name.equals("token")) token = value;
            if (name.equals("key")) key = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (name.equals("file")) file = value.getBytes(StandardCharsets.ISO_8859_1);
        }
        // Any non-empty token is accepted here. Qiniu itself checks the upload token's signature
        // and scope and refuses a token that fails.
        if (token == null || token.isEmpty()) return json(401, obj("error", "token not specified"));
        if (file == null) return json(400, obj("error", "file not specified"));
        StringBuilder hash = new StringBuilder();
        // The hash here is the lowercase hex SHA-1 of the whole file. Qiniu instead returns its
        // own URL-safe Base64 etag as the hash and uses that as the default key.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) hash.append(String.format("%02x", b));
        if (key == null) key = hash.toString();
        File stored = new File(mUploadDir, key.replace('/', '_'));
        Files.write(stored.toPath(), file);
        stored.deleteOnExit();
        return json(200, obj("key", key, "hash", hash.toString()));
    }

    private synchronized MockResponse envelope(int status, JsonObject data, String error) {
        JsonObject o = obj("code", status == 200 ? 0 : status, "data", data, "error", error, "action", mNextAction);
        mNextAction = null;
        return json(status, o);
    }

    private MockResponse ok(JsonObject data) {
        return envelope(200, data, null);
    }

    private MockResponse json(int status, JsonObject o) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("X-Reqid", UUID.randomUUID().toString()).setBody(GSON.toJson(o));
    }

    private String abs(String path) {
        return path.startsWith("/") ? getBaseUrl() + path : path;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }
}
