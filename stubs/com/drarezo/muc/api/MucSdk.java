/*
 * Stand-in for the MUC SDK face: the current user and the signature update, answered by the
 * in-memory ImServer.
 */
package com.drarezo.muc.api;

import com.drarezo.im.server.ImServer;

import io.reactivex.Observable;

public class MucSdk {
    private static final MucSdk INSTANCE = new MucSdk();

    public static MucSdk getInstance() {
        return INSTANCE;
    }

    /** The current user, the same one MIMClient.getUsername gives. */
    public static String uid() {
        return ImServer.get().currentUser();
    }

    /** Emits the stored signature, or the server's refusal as an error. */
    public Observable<String> updateSignature(String signature) {
        return Observable.fromCallable(() -> ImServer.get().updateSignature(signature));
    }
}
