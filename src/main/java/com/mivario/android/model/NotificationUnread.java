/*
 * Data holder for a notification unread count and id, defaulting to zero and -1.
 */
package com.mivario.android.model;

public class NotificationUnread {
    public int UnreadCount = 0;
    public long UnreadId = -1;
}
