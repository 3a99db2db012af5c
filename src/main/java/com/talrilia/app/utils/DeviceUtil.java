/*
 * Static wrappers that take ids, MAC, IP and location from the ad SDK. The SDK's location is
 * copied into the app's own LocationInfo. Screen density and version code are read from Android
 * itself.
 */
package com.talrilia.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ly.adpoymer.util.DeviceUtils;

/**
 * The device facts the app sends: ids, location, screen and version; the ones the ad SDK also
 * needs come from its DeviceUtils.
 */
public class DeviceUtil {

    public static String getIMEI(Context context) {
        return DeviceUtils.getIMEI(context);
    }

    public static String getMac(Context context) {
        return DeviceUtils.getLocalMacAddress(context);
    }

    public static LocationInfo getLocation(Context context) {
        com.ly.adpoymer.model.DeviceUtil.Location location = com.ly.adpoymer.model.DeviceUtil.getLocation(context);
        LocationInfo info = new LocationInfo();
        // Only lat and lng are copied, so callers depend on LocationInfo rather than the SDK's
        // type.
        info.lat = location.lat;
        info.lng = location.lng;
        return info;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        // Only screenDensity is filled in: the density scale as text, for example 3.0 on a 480 dpi
        // screen, since 480 / 160 = 3.
        info.screenDensity = String.valueOf(context.getResources().getDisplayMetrics().density);
        return info;
    }

    public static String getLocalIpAddress() {
        return DeviceUtils.getHostIp(null);
    }

    /**
     * Looks up this app's own package. The declared NameNotFoundException is left for callers to
     * handle.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
