/*
 * Model of a claw machine room, with identity, price, cover, live-stream ids and status fields.
 * The status constants drive the two query methods, and the display-text constants are what
 * MainRoomRecHelper compares StatusText against when styling a room's state badge. cloneState
 * copies only the three state fields from another instance, so a list entry can take a status push
 * without losing its other data.
 */
package com.mivario.android.model;

import java.util.Date;

public class Room {
    public static final String STATE_CRAWLING = "crawling";
    public static final String STATE_PLAYING = "playing";
    public static final String STATE_IDLE = "idle";
    public static final String STATE_RESET = "reset";
    public static final String STATE_STANDBY = "standby";
    public static final String STATE_AWARDING_SUCCESS = "awarding_success";
    public static final String STATE_AWARDING_FAILED = "awarding_failed";

    public static final String M_STATE_NORMAL = "normal";


    public static final String STATE_TEXT_IDLE = "空闲中";
    public static final String STATE_TEXT_PLAYING = "游戏中";
    public static final String STATE_TEXT_MAINTAIN = "维护中";

    public long Id;
    public String Name;
    public String Cover;
    public String MachineState;
    public String Status;
    public String StatusText;
    public int Price;
    public int ClawedTimes;
    public int Sort;
    public LiveStreamSettings LiveSettings;
    public Date UpdatedAt;
    public Product Goodie;

    /**
     * Only an exact STATE_IDLE status counts as playable, and a null Status gives false because
     * the constant is the receiver.
     */
    public boolean canPlay() {
        return STATE_IDLE.equals(Status);
    }
    /**
     * True for every status except reset and idle, including null or unknown values.
     */
    public boolean isUserPlaying() {
        return !(STATE_RESET.equals(Status) || STATE_IDLE.equals(Status));
    }

    /**
     * Identity, price, cover and product are left untouched, and a null source is a no-op.
     */
    public void cloneState(Room src) {
        if (src == null) {
            return;
        }
        this.Status = src.Status;
        this.StatusText = src.StatusText;
        this.MachineState = src.MachineState;
    }

    public static class LiveStreamSettings {
        public int RoomId;
        public String MasterUserId;
        public String Slave01UserId;
    }
}
