package com.mivario.android.utils;

import com.mivario.android.model.Room;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Room.UpdatedAt (the room list's new-arrival rule) keeps the offset the server sends. */
public class GsonHelperTest {
    @Test
    public void updatedAtIsReadWithItsOffset() {
        long t = 1714537800000L; // 2024-05-01T04:30:00Z
        assertEquals(t, room("2024-05-01T12:30:00+08:00").UpdatedAt.getTime());
        assertEquals(t, room("2024-05-01T04:30:00Z").UpdatedAt.getTime());
    }

    private static Room room(String date) {
        return GsonHelper.getGson().fromJson("{\"UpdatedAt\":\"" + date + "\"}", Room.class);
    }
}
