package com.ly.adpoymer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app key the SDK is configured with: the application's meta-data LY_APP_KEY in the
 * manifest.
 */
public class ChannelUtils {

    public static final String APP_KEY = "LY_APP_KEY";

    /**
     * Returns "" when the manifest holds no key.
     */
    public static String getKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all.
            if (metaData != null && metaData.get(APP_KEY) != null) {
                // The manifest parser stores a numeric value as a number, so String.valueOf is
                // used to read any key as text.
                return String.valueOf(metaData.get(APP_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is normally always found; any failure falls back to "".
            LogUtil.e("ChannelUtils getKey " + e);
        }
        return "";
    }
}
