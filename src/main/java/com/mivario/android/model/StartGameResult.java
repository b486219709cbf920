package com.mivario.android.model;

/**
 * Data of the play call: the live stream bridge, the game record and the game socket.
 */
public class StartGameResult {
    public Game Game;

    public static class Game {
        public Bridge Bridge;
        public Record Record;
        public String TcpConnection;
        public String Token;
    }

    public static class Bridge {
        public String StartUrl;
        public String Token;
    }

    public static class Record {
        public long Id;
    }
}
