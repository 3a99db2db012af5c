/*
 * Exercises interstitials under the LegacyStorageDownloadRequest shadow. One test follows an fmobi
 * interstitial from request to popup to an APK download and the install intent read through a
 * content URI. Another counts one impression per display of a gdt interstitial on the gdt-only
 * key, restoring the default key afterwards. The last builds an InstalAdView with a lone creative
 * whose image fails and checks that a swipe leaves nothing running on the main looper.
 */
package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.events;
import static com.ly.adpoymer.StubServer.useAppKey;
import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ly.adpoymer.AdCalls;
import com.ly.adpoymer.LegacyStorageDownloadRequest;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.http.HttpConnect;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.ServerParam;
import com.ly.adpoymer.view.InstalAdView;
import com.talrilia.app.AppScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageDownloadRequest.class)
public class InsertManagerTest {

    @Test
    public void fmobiInterstitialPopsUpAndItsAppIsDownloadedThenInstalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCalls listener = new AdCalls();
        InsertManager manager = InsertManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        // isReady is false before the request, true after the ad is received, and false again once
        // shown, so showing consumes the ad.
        assertFalse(manager.isReady());
        manager.requestAd(activity, listener);
        waitFor(listener.has("received"));
        assertTrue(manager.isReady());

        manager.showAd();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertFalse(manager.isReady());
        // The popup's content is a group whose first child is the creative pager.
        final ViewPager pager = (ViewPager) ((ViewGroup) popup.getContentView()).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() > 0;
            }
        });
        assertTrue(events(), events().contains("\"query\": \"cid=201\""));

        // Clicking the first creative must enqueue a DownloadManager request, read back as the
        // shadow's first request.
        pager.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("http://api.v2.sdk.adserver.example/files/game.apk", shadowOf(request).getUri().toString());
        assertEquals("[received, display, click]", listener.calls.toString());

        // The device's download service writes the file, then broadcasts its completion.
        AppScreen.forgetFileProviderRoots();
        File apk = new File(Environment.getExternalStorageDirectory(), "AdPoymerDownLoad/小游戏.apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{'P', 'K'});
        out.close();
        // The completion broadcast carries download id 0L; the test expects it to produce an
        // install intent for the file written above.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the APK through the app's content URI.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream given = activity.getContentResolver().openInputStream(install.getData());
        // Reading two bytes through the content URI must give the "PK" written above, so the URI
        // points at that file.
        assertEquals("PK", new String(new byte[]{(byte) given.read(), (byte) given.read()}, "UTF-8"));
        given.close();
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
     * occurrences even when the query ends the log: "aXbX" split on "X" gives 3 pieces, so 2. The
     * query is used as a regular expression; the strings passed here hold no metacharacters.
     */
    private static int count(String events, String query) {
        return events.split(query, -1).length - 1;
    }

    @Test
    public void aGdtInterstitialCountsOneImpressionForOneDisplay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The gdt-only key makes the stub serve a gdt configuration; the finally block puts the
        // default key back so later tests see the usual one.
        useAppKey(activity, "gdt-only");
        try {
            AdCalls listener = new AdCalls();
            InsertManager manager = InsertManager.getInstance(activity);
            manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
            // The flag is set free so the request is not dropped as busy.
            AdManager.isNotRequestInsert = true;
            manager.requestAd(activity, listener);
            waitFor(listener.has("received"));
            String impression = "\"query\": \"id=22&type=2&status=0\"";
            // The log accumulates across tests and requests, so occurrences are counted before
            // showing and only the difference is checked.
            int before = count(events(), impression);

            manager.showAd();
            ShadowLooper.idleMainLooper();
            assertEquals("[received, display]", listener.calls.toString());
            // The statistics go out in order on the SDK's one request thread.
            HttpConnect.getInstance(activity).getScheduler().submit(new Runnable() {
                public void run() {
                }
            }).get();
            assertEquals(1, count(events(), impression) - before);
        } finally {
            useAppKey(activity, "a7d3f21c");
        }
    }

    @Test
    public void aLoneCreativeWhoseImageFailsCanBeClosedAndNeverRotates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        ServerParam.Banner image = new ServerParam.Banner();
        image.setCreative_url("http://api.v2.sdk.adserver.example/files/missing.png");
        ServerParam.Creative creative = new ServerParam.Creative();
        creative.setBanner(image);
        ConfigResponseModel.Config config = new ConfigResponseModel.Config();
        // The creative's image URL is one the stub does not serve, so the image load fails.
        InstalAdView ad = new InstalAdView(activity, config, 2001, Collections.singletonList(creative), new AdCalls(), 0);
        ad.loadAd();
        ad.show();
        final ViewGroup popup = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The test waits until the popup's second child becomes visible after the failed load.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return popup.getChildAt(1).getVisibility() == View.VISIBLE;
            }
        });

        // A swipe across the lone creative starts no rotation.
        View pager = popup.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down at x 200, then move and up at x 20 at the same y, make a 180-pixel leftward swipe.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 20, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 20, 100, 0));
        // At most 100 posted tasks are run; a rotation that kept posting itself would leave the
        // looper busy, and the assertion below would fail.
        for (int i = 0; i < 100 && !shadowMainLooper().isIdle(); i++) {
            shadowMainLooper().runOneTask();
        }
        assertTrue(shadowMainLooper().isIdle());
    }
}
