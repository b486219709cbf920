package com.mivario.android.model;

import java.util.List;

/**
 * Data of the room info call: the room, its goodie and the recent winners.
 */
public class RoomInfo {
    public Room Room;
    public Product Goodie;
    public List<SessionHistory> RecentRecords;
}
