/*
 * Reads and writes single typed values in one private SharedPreferences file, keyed by names the
 * caller passes, such as the key constants below. Every write builds a fresh editor and commits it
 * at once. Every read falls back to a fixed default when the key is absent.
 */
package com.ly.adpoymer.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferanceUtil {

    private static final String FILENAME = "PreferanceUtil";

    public static final String FOMBI_APP_ID = "fombi_app_id";

    public static final String IS_SCREEN_ON = "is_screen_on";

    public static final String IS_NOT_REQUEST_SPREAD = "is_not_request_spread";

    /**
     * Returned by getInt when the key is missing, so an unset int reads as 1 rather than 0.
     */
    public static final int DEFAULT_INT_VALUE = 1;

    /**
     * Fallback for both boolean readers, so a flag that was never saved reads as true.
     */
    public static final boolean DEFAULT_BOOLEAN_VALUE = true;
    public static final String DEFAULT_STRING_VALUE = "";

    private static SharedPreferences getSharedPreferemces(Context context) {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferemces(context).edit();
    }

    public static void saveBoolean(Context context, String flagName, boolean flag) {
        // commit writes to disk on the calling thread before returning, and its boolean success
        // result is discarded; the other savers work the same way.
        getEditor(context).putBoolean(flagName, flag).commit();
    }

    public static boolean getBoolean(Context context, String flagName) {
        return getSharedPreferemces(context).getBoolean(flagName, DEFAULT_BOOLEAN_VALUE);
    }

    public static void saveString(Context context, String name, String value) {
        getEditor(context).putString(name, value).commit();
    }

    public static String getString(Context context, String name) {
        return getSharedPreferemces(context).getString(name, DEFAULT_STRING_VALUE);

    }

    public static long getLong(Context context, String name) {
        // An absent long falls back to a literal 0 rather than to one of the named default
        // constants.
        return getSharedPreferemces(context).getLong(name, 0);
    }

    public static void saveLong(Context context, String name, Long value) {
        // The boxed value is unboxed for putLong, so passing null throws NullPointerException.
        getEditor(context).putLong(name, value).commit();
    }

    public static int getInt(Context context, String name) {
        return getSharedPreferemces(context).getInt(name, DEFAULT_INT_VALUE);
    }

    public static void saveInt(Context context, String name, int value) {
        getEditor(context).putInt(name, value).commit();
    }

    /**
     * 读取布尔开关，未设置时默认为true
     */
    public static boolean getBooleanDefaultTrue(Context context, String flagName) {
        // Same lookup and fallback as getBoolean, since both pass DEFAULT_BOOLEAN_VALUE.
        return getSharedPreferemces(context).getBoolean(flagName, DEFAULT_BOOLEAN_VALUE);
    }
}
