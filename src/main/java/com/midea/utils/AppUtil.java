package com.midea.utils;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's background pools: one for general work, one for chat and notice work.
 */
public class AppUtil {

    private static final Scheduler APP_POOL = Schedulers.from(Executors.newFixedThreadPool(4));
    private static final Scheduler CHAT_POOL = Schedulers.from(Executors.newSingleThreadExecutor());

    public static Scheduler appPool() {
        return APP_POOL;
    }

    public static Scheduler chatPool() {
        return CHAT_POOL;
    }
}
