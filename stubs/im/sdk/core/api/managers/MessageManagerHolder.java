/*
 * Stand-in for the IM SDK's holder of the message manager.
 */
package im.sdk.core.api.managers;

import com.drarezo.im.api.manager.MessageManager;

public class MessageManagerHolder {
    private static final MessageManager MANAGER = new MessageManager();

    public static MessageManager get() {
        return MANAGER;
    }
}
