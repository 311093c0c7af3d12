package com.drarezo.session.events;

/**
 * Posted on EventBus after a session was opened from a notification, with its unread count.
 */
public class SessionHasReadEvent {
    public final int unread;

    public SessionHasReadEvent(int unread) {
        this.unread = unread;
    }
}
