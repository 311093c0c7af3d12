/*
 * Stand-in for the IM SDK's session unread query, answered by the in-memory server.
 */
package im.sdk.core.api.managers;

import com.drarezo.im.server.ImServer;

public class SessionUnreadQuery {
    private static final SessionUnreadQuery INSTANCE = new SessionUnreadQuery();

    public static SessionUnreadQuery get() {
        return INSTANCE;
    }

    /** The unread count of the session. */
    public int query(String sid) {
        return ImServer.get().unread(sid);
    }

    /** The unread count of all the other sessions. */
    public int queryOthers(String sid) {
        return ImServer.get().unreadExcept(sid);
    }
}
