package com.talrilia.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ly.adpoymer.util.DeviceUtils;

import java.util.Locale;
import java.util.TimeZone;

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
        info.lat = location.lat;
        info.lng = location.lng;
        return info;
    }

    public static DeviceInfo getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DeviceInfo info = new DeviceInfo();
        info.deviceFinger = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
        info.deviceName = Build.DEVICE;
        info.cpuAbi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        info.osId = 1;
        info.timeZone = TimeZone.getDefault().getID();
        info.language = Locale.getDefault().toString();
        info.country = Locale.getDefault().getCountry();
        info.manufacturer = Build.MANUFACTURER;
        info.screenDensity = String.valueOf(dm.density);
        info.osVersion = Build.VERSION.RELEASE;
        info.model = Build.MODEL;
        info.screenPixelMetric = dm.widthPixels + "x" + dm.heightPixels;
        return info;
    }

    public static String getLocalIpAddress() {
        return DeviceUtils.getHostIp(null);
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
