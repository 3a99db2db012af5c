/*
 * Gathers device facts for ad requests, each read fresh from an Android service or Build on every
 * call, with nothing cached. getCurrentNetworkType and GetNetworkType share one code table, and
 * getProvider and getScreenOrientationType return small int codes. Only getIMEI,
 * getLocalMacAddress and getHostIp catch exceptions; the other methods let them through to the
 * caller.
 */
package com.ly.adpoymer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device facts that go into ad requests. Each one that needs a permission or a service the
 * device lacks comes back empty rather than failing the request.
 */
public class DeviceUtils {

    public static String getIMEI(Context context) {
        // Any exception, such as the SecurityException thrown when the phone-state permission is
        // missing, gives "" here.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalMacAddress(Context context) {
        try {
            // Uses the application context to get the Wi-Fi service. A null WifiManager raises an
            // exception, which the catch turns into "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAnid(Context context) {
        // Not wrapped in try, so an exception from the resolver reaches the caller. A null id is
        // turned into "".
        String anid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return anid == null ? "" : anid;
    }

    /**
     * 1 portrait, 2 landscape, as Configuration.orientation.
     */
    public static int getScreenOrientationType(Context context) {
        // Returns Configuration.orientation as it is, so it can also be 0 (undefined), not only 1
        // or 2.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * 0 none, 1 wifi, 2 2G, 3 3G, 4 4G.
     */
    public static int getCurrentNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both fall to code 0 below.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Checked before the subtype, so any Wi-Fi connection is 1 whatever subtype it reports.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Each subtype not listed falls to 3. For example, a non-Wi-Fi connection with subtype
        // NETWORK_TYPE_UNKNOWN (0) gives 3, not 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }

    /**
     * The network type's name: none, wifi, 2g, 3g or 4g.
     */
    public static String GetNetworkType(Context context) {
        // Indexes the names by the code, so the array must keep five entries in code order. A code
        // of 4 gives "4g".
        return new String[]{"none", "wifi", "2g", "3g", "4g"}[getCurrentNetworkType(context)];
    }

    /**
     * 0 unknown, 1 China Mobile, 2 China Unicom, 3 China Telecom, from the SIM operator code.
     */
    public static int getProvider(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated like a missing operator code and gives 0.
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return 0;
        }
        // Exact string matches only, so an empty or unknown operator code falls through to 0.
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            return 1;
        } else if (operator.equals("46001") || operator.equals("46006")) {
            return 2;
        } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return 3;
        }
        return 0;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVendor() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Width and height of the display in pixels.
     */
    public static int[] getDeviceScreenWidthHeight(Context context) {
        // Pixel values of the current display metrics. Width and height swap when the orientation
        // changes.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * The first IPv4 address of a network interface that is not loopback, or "".
     */
    public static String getHostIp(Context context) {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws, and the catch makes
            // the result "". The first match depends on the order the platform lists interfaces
            // in.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // A 4-byte address is IPv4 and a 16-byte one IPv6, so IPv6 addresses are
                    // skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("getHostIp " + e);
        }
        return "";
    }
}
