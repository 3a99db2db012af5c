/*
 * Writes info and error messages to Android's log under one tag, but only while the debug flag is
 * true.
 */
package com.ly.adpoymer.util;

import android.util.Log;

public class LogUtil {

    public static final String TAG = "polymerSDK";

    private static boolean debug = true;

    public static void i(String msg){
        if(debug){
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg){
        if(debug){
            Log.e(TAG, msg);
        }
    }

}
