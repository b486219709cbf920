// The stand-in server's web-socket live stream (/live), a plain stand-in for the game's video
// bridge: placeholder JPEG frames of the claw for two cameras.
package com.mivario.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.*;
import okio.ByteString;

/**
 * /live: the client sends {"Type":"Auth","Token":Bridge.Token,"Camera":1|2} first, later
 * {"Type":"Camera","Camera":1|2}; the server answers with binary JPEG frames, 4 a second.
 * A bad token closes with code 4001.
 */
class StubLive extends WebSocketListener {
    private final StubServer mServer;
    private volatile int mCamera = 1;
    private ScheduledFuture<?> mFrames;

    StubLive(StubServer server) {
        mServer = server;
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        if (m.has("Camera")) mCamera = m.get("Camera").getAsInt() == 2 ? 2 : 1;
        if ("Auth".equals(StubServer.str(m, "Type")) && mFrames == null) {
            StubSockets.Game g = mServer.mSockets.liveGame(StubServer.str(m, "Token"));
            if (g == null) {
                ws.close(4001, "auth failed");
                return;
            }
            mFrames = mServer.mSockets.mTimer.scheduleAtFixedRate(() -> {
                try {
                    ws.send(ByteString.of(frame(g)));
                } catch (IOException ignored) {
                }
            }, 0, 250, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onClosing(WebSocket ws, int code, String reason) {
        stop();
        ws.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket ws, Throwable t, Response response) {
        stop();
    }

    private void stop() {
        if (mFrames != null) mFrames.cancel(false);
    }

    /** Camera 1 looks from the front (x right, y up the screen); camera 2 from the side, turned 90 degrees. */
    private byte[] frame(StubSockets.Game g) throws IOException {
        double[] prize = mServer.prize(g.room);
        boolean front = mCamera == 1;
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(front ? new Color(0xBFE3FF) : new Color(0xFFE0B8));
        gr.fillRect(0, 0, 320, 240);
        gr.setColor(front ? new Color(0x3070C0) : new Color(0xC07030));
        gr.setStroke(new BasicStroke(4));
        gr.drawRect(10, 10, 300, 220);
        int[] p = toScreen(prize[0], prize[1], front);
        gr.setColor(new Color(0xE04060));
        gr.fillOval(p[0] - 14, p[1] - 14, 28, 28);
        int[] c = toScreen(g.x, g.y, front);
        gr.setColor("clawing".equals(g.state) ? Color.RED : Color.DARK_GRAY);
        gr.drawLine(c[0] - 12, c[1], c[0] + 12, c[1]);
        gr.drawLine(c[0], c[1] - 12, c[0], c[1] + 12);
        gr.drawOval(c[0] - 8, c[1] - 8, 16, 16);
        gr.dispose();
        return StubServer.encode(img, "jpg");
    }

    private static int[] toScreen(double x, double y, boolean front) {
        double sx = front ? x : y, sy = front ? y : 100 - x;
        return new int[]{(int) (20 + sx * 2.8), (int) (20 + sy * 2.0)};
    }
}
