/*
 * Wraps Log.d behind a constant switch, using either the fixed tag or one the caller gives.
 */
package com.talrilia.app.update.downloader.util;

import android.util.Log;

public class Logger {
    static final private String TAG = "download";
    /**
     * When false, every show call logs nothing.
     */
    static final private boolean ENABLE = true;
    public static void show(String msg) {
        if (ENABLE) {
            Log.d(TAG, msg);
        }
    }
    public static void show(String tag, String msg) {
        if (ENABLE) {
            Log.d(tag, msg);
        }
    }
}
