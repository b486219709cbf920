package com.mivario.android.model;

/**
 * Data of the room's current session call.
 */
public class RoomSession {
    public Record Record;

    public static class Record {
        public String Status;
        public int MembersCount;
    }
}
