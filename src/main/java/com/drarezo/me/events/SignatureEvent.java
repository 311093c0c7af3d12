package com.drarezo.me.events;

/**
 * Posted on EventBus when the current user's signature was saved, with the new text.
 */
public class SignatureEvent {

    private final String signature;

    public SignatureEvent(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
