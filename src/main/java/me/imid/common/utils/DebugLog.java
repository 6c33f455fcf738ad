/*
 * Sends debug and error messages to the system log under one tag, formatting them first when
 * arguments are given.
 */
package me.imid.common.utils;

import android.util.Log;

/**
 * Log wrapper. Messages with arguments are formatted with String.format.
 */
public class DebugLog {
    private static final String TAG = "Fuubo";

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    /**
     * With no arguments the text is logged as is, so a lone "%" in a plain message cannot make
     * String.format throw.
     */
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
