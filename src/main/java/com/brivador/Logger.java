/*
 * Log lines tagged with the calling class and method. log prints its arguments after the caller,
 * trace prints the caller alone, and listener passes the billing helper's messages on.
 */
package com.brivador;

import android.util.Log;

public class Logger {
    private static final String TAG = "khans";

    /**
     * Turns on the analytics SDKs' verbose logs when set.
     */
    public static boolean debug = false;

    public static IabHelper.LogListener listener = new IabHelper.LogListener() {
        @Override
        public void log(String message) {
            Log.d(TAG, "IabHelper " + message);
        }
    };

    public static void log(Object... args) {
        StringBuilder sb = new StringBuilder(caller());
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        Log.d(TAG, sb.toString());
    }

    public static void trace() {
        Log.d(TAG, caller());
    }

    // getStackTrace, caller, log or trace, then the method that called them.
    private static String caller() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[3];
        String cls = e.getClassName();
        return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName();
    }
}
