package com.mivario.android.model;

/**
 * Data of the room list call.
 */
public class RoomList {
    public Room[] Rooms;
}
