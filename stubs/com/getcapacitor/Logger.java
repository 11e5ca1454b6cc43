// Stand-in for Capacitor's runtime (the host program, not rebuilt here): its log, written through android.util.Log.
package com.getcapacitor;

import android.util.Log;

public class Logger {

    private static final String TAG = "Capacitor";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable ex) {
        Log.e(TAG, message, ex);
    }
}
