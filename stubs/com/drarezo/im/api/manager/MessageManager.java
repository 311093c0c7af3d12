/*
 * Stand-in for the IM SDK's message manager: queries the notices of a session and sends and reads
 * the messages of a chat on the in-memory server.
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

    /** Sends the image file to the user's chat; the sent message, or an error when it cannot. */
    public IMMessage sendImage(String uid, String appkey, String path) {
        return ImServer.get().sendImage(uid, appkey, path);
    }

    /** The messages of the chat with the user, oldest first. */
    public List<IMMessage> queryMessages(String uid) {
        return ImServer.get().chat(uid);
    }
}
