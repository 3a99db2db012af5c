package com.ly.adpoymer.model;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's last known location, for the ad request.
 */
public class DeviceUtil {

    public static class Location {
        public double lat;
        public double lng;
    }

    /**
     * The newest fix the network or GPS provider holds; 0,0 when there is none or no permission.
     */
    public static Location getLocation(Context context) {
        // Starts at 0,0, which a caller cannot tell apart from a real fix at that point.
        Location location = new Location();
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network fix is tried first; GPS only when the network has none.
            android.location.Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (last != null) {
                location.lat = last.getLatitude();
                location.lng = last.getLongitude();
            }
        } catch (Exception e) {
            // Without the location permission the lookup throws a SecurityException, and 0,0 is
            // returned instead.
            e.printStackTrace();
        }
        return location;
    }
}
