package com.mivario.android.model;

/**
 * Data of the start call: the platform socket's address and token, and the live credentials.
 */
public class StartResult {
    public App Platform;

    public static class App {
        public LiveStream Live;
        public String TcpConnection;
        public String Token;

        public static class LiveStream {
            public String Appid;
            public String Identifier;
            public String Signature;
        }
    }
}
