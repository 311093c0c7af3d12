/*
 * Helpers for the group screen tests: start builds an intent from key/value pairs, launches the
 * activity and runs idle once, and await repeats idle until a condition holds or 5 s pass.
 */
package com.drarezo.session;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starting a group screen on a fresh IM server, and waiting for its background work. */
public class GroupScreens {

    /**
     * Extras come in pairs, a String key and then its value; Integer and Boolean values go in
     * unboxed as int and boolean, anything else is cast to String, and an odd count runs past the
     * end of the array.
     */
    public static <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the app pool's work and the events it raised are done. */
    public static void idle() {
        // Each call sleeps 5 times for 30 ms, about 150 ms in all, running the main looper after
        // each sleep; an interrupt becomes an AssertionError so that callers need not declare it.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The condition is checked before any idling, so one that already holds returns at once; the
     * deadline is checked only after a miss, and each miss costs one idle of about 150 ms.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 5 s");
            }
            idle();
        }
    }
}
