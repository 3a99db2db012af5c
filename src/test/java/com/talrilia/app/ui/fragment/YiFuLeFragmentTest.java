/*
 * Checks the ads section's WebView. The URL it loads must carry the IMEI as ADUID and a Base64
 * JSON payload of device details, and its key listener must turn a back key into WebView history
 * navigation. The IMEI, operator name, location permissions and last network location are set in
 * Robolectric shadows before launch, so the payload can be checked against them.
 */
package com.talrilia.app.ui.fragment;

import static com.talrilia.app.AppScreen.launch;
import static com.talrilia.app.AppScreen.showSection;
import static com.talrilia.app.AppScreen.useImei;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import com.talrilia.app.R;
import com.talrilia.app.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class YiFuLeFragmentTest {

    @Test
    public void adsPageLoadsWithTheDeviceInfoAndBackGoesBack() throws Exception {
        useImei("860000000000001");
        Context app = RuntimeEnvironment.getApplication();
        // A China Telecom phone: the operator's name makes the Base64 payload hold a '+'.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("中国电信");
        // Both location permissions are granted, and a last known network location is set.
        // Latitude 39.9 and longitude 116.4 must come back unchanged in the payload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        MainActivity activity = launch();
        YiFuLeFragment ads = (YiFuLeFragment) showSection(activity, R.id.rbAds);

        Uri url = Uri.parse(shadowOf(ads.webView).getLastLoadedUrl());
        // Only scheme and host are compared here; the query parameters are checked one by one
        // below.
        assertEquals("https://ads.example", url.getScheme() + "://" + url.getHost());
        assertEquals("860000000000001", url.getQueryParameter("ADUID"));
        // The p parameter is decoded with Base64.DEFAULT and read as UTF-8 JSON holding imei, os,
        // mnc, latitude and longitude.
        JSONObject device = new JSONObject(new String(Base64.decode(url.getQueryParameter("p"), Base64.DEFAULT), "UTF-8"));
        assertEquals("860000000000001", device.getString("imei"));
        assertEquals(1, device.getInt("os"));
        assertEquals("中国电信", device.getString("mnc"));
        // A delta of 0 requires the coordinates to come back as the exact doubles set above.
        assertEquals(39.9, device.getDouble("latitude"), 0);
        assertEquals(116.4, device.getDouble("longitude"), 0);

        // The person follows a link in the page, then presses back.
        shadowOf(ads.webView).pushEntryToHistory(url.toString());
        // With two history entries the first back press is consumed and counted as one goBack. The
        // second press, with no page left to go back to, returns false, so the key is not consumed
        // by the listener.
        shadowOf(ads.webView).pushEntryToHistory("http://ads.example/ADPro/detail.aspx");
        View.OnKeyListener keys = onKeyListener(ads.webView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(keys.onKey(ads.webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(ads.webView).getGoBackInvocations());
        assertFalse(keys.onKey(ads.webView, KeyEvent.KEYCODE_BACK, back));
    }

    /**
     * The host's WebView keeps key events from its listener, so the test hands the key over.
     */
    private static View.OnKeyListener onKeyListener(View view) throws Exception {
        // Reaches View's private mListenerInfo and then its mOnKeyListener field by reflection. It
        // throws NoSuchFieldException if those fields are absent, and fails if no listener info
        // was ever set on the view.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
        key.setAccessible(true);
        return (View.OnKeyListener) key.get(listeners);
    }
}
