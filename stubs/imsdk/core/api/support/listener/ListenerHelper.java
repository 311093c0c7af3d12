/*
 * Stand-in for the IM SDK's listener helper: unregisters a listener from the in-memory server.
 */
package imsdk.core.api.support.listener;

import com.drarezo.im.server.ImServer;

public class ListenerHelper {

    public static void unregister(Object listener) {
        ImServer.get().removeListener(listener);
    }
}
