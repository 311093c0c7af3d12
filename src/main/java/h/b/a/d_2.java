package h.b.a;

import android.util.Log;

/**
 * Logger facade: {@code d_2.b(tag)} gives a logger for that tag, then {@code a} logs at debug level,
 * {@code c} at error level and {@code d} at info level, all through android.util.Log.
 */
public final class d_2 {

    private final String tag;

    private d_2(String tag) {
        this.tag = tag;
    }

    public static d_2 b(String tag) {
        return new d_2(tag);
    }

    public void a(Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public void a(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void c(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public void d(String message) {
        Log.i(tag, message);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
