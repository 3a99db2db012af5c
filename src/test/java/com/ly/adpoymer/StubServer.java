package com.ly.adpoymer;

import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Test helper: what the stub server counted, and waiting on the main looper while the SDK's
 * background requests run.
 */
public final class StubServer {

    private StubServer() {
    }

    /**
     * Makes the SDK's app key (the manifest's LY_APP_KEY) this one, so the stub serves that key's
     * distribution config.
     */
    public static void useAppKey(Context context, String key) {
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("LY_APP_KEY", key);
    }

    /**
     * Fetches the stub server's event log as UTF-8 text. Tests search it for the exact query
     * strings the SDK sent.
     */
    public static String events() throws Exception {
        InputStream in = new URL("http://api.v2.sdk.adserver.example/stub/events").openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream (-1), so a log of any length comes back whole.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall time. A condition that already holds returns at
        // once, without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Background requests deliver their results as posts to the main looper. They only
            // reach listeners when this idles it.
            ShadowLooper.idleMainLooper();
            // Gives the SDK's background threads time to run between checks.
            Thread.sleep(20);
        }
    }
}
