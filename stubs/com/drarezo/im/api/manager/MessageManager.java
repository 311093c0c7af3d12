/*
 * Stand-in for the IM SDK's message manager: queries the notices of a session on the in-memory
 * server.
 */
package com.drarezo.im.api.manager;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.server.ImServer;

import java.util.List;

public class MessageManager {

    /** The notices of the session, newest first. */
    public List<IMMessage> queryNotices(String sid) {
        return ImServer.get().notices(sid);
    }
}
