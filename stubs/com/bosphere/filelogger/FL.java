/*
 * Replacement for the file logger library com.bosphere.filelogger (not served by any registry
 * reachable here): the calls the project makes, written through android.util.Log. Messages with
 * arguments are formatted with String.format.
 */
package com.bosphere.filelogger;

import android.util.Log;

public final class FL {
    private static final String TAG = "FL";

    private FL() {
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) return "null";
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void v(String tag, String fmt, Object... args) {
        Log.v(tag, format(fmt, args));
    }

    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(Throwable t) {
        e(TAG, t);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
