/*
 * Stand-in for the IM SDK client face: the current user, the login status and listener
 * registration, all answered by the in-memory ImServer.
 */
package com.drarezo.im.api;

import android.arch.lifecycle.Lifecycle;

import com.drarezo.im.api.listener.IMListener;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.server.ImServer;

public class MIMClient {

    public static String getUsername() {
        return ImServer.get().currentUser();
    }

    public static StatusCode getStatus() {
        return ImServer.get().status();
    }

    /** Registers the listener until the lifecycle is destroyed. */
    public static void registerListener(Lifecycle lifecycle, IMListener listener) {
        listener(listener).lifecycle(lifecycle).register();
    }

    public static Registration listener(IMListener listener) {
        return new Registration(listener);
    }

    public static class Registration {
        private final IMListener listener;
        private Lifecycle lifecycle;

        Registration(IMListener listener) {
            this.listener = listener;
        }

        public Registration lifecycle(Lifecycle lifecycle) {
            this.lifecycle = lifecycle;
            return this;
        }

        /** The listener's remove() runs on ON_DESTROY of the lifecycle and unregisters it. */
        public void register() {
            ImServer.get().addListener(listener);
            if (lifecycle != null) {
                lifecycle.addObserver(listener);
            }
        }
    }
}
