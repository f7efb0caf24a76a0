/*
 * Two error-level helpers: one logs a message, and the other logs an exception's string form with
 * its stack trace attached.
 */
package com.example.bletohud.bleDevice.log;

import android.util.Log;

/**
 * Logs this package's messages through android.util.Log under one tag.
 */
public class L {
    private static final String TAG = "bletohud";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
