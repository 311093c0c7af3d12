/*
 * Stand-in for the IM SDK's base listener: every listener is a lifecycle observer that
 * unregisters itself from the server when its lifecycle is destroyed.
 */
package com.drarezo.im.api.listener;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import imsdk.core.api.support.listener.ListenerHelper;

public interface IMListener extends LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    default void remove() {
        ListenerHelper.unregister(this);
    }
}
