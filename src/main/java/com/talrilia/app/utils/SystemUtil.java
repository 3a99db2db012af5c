/*
 * Static getters for device facts. Brand, model and release come from Build; the IMEI and Android
 * id come from the ad SDK; operator name and orientation come from system services.
 */
package com.talrilia.app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ly.adpoymer.util.DeviceUtils;

public class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getIMEI(Context context) {
        return DeviceUtils.getIMEI(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAnid(context);
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string, not null, when there is no telephony service.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * Whether the screen is turned to landscape.
     */
    public static boolean isScreenChange(Context context) {
        // True only for landscape: portrait and undefined orientations both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
