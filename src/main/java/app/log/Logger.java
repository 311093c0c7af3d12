package app.log;

import android.util.Log;

/**
 * Logger facade: {@code Logger.tag(tag)} gives a logger for that tag, then {@code d} logs at debug level,
 * {@code e} at error level and {@code i} at info level, all through android.util.Log.
 */
public final class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public void d(Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public void d(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void e(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public void i(String message) {
        Log.i(tag, message);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
