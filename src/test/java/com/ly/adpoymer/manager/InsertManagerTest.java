package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.events;
import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ly.adpoymer.AdCalls;
import com.ly.adpoymer.LegacyStorageDownloadRequest;
import com.ly.adpoymer.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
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
        assertFalse(manager.isReady());
        manager.requestAd(activity, listener);
        waitFor(listener.has("received"));
        assertTrue(manager.isReady());

        manager.showAd();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertFalse(manager.isReady());
        final ViewPager pager = (ViewPager) ((ViewGroup) popup.getContentView()).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() > 0;
            }
        });
        assertTrue(events(), events().contains("\"query\": \"cid=201\""));

        pager.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("http://api.v2.sdk.adserver.example/files/game.apk", shadowOf(request).getUri().toString());
        assertEquals("[received, display, click]", listener.calls.toString());

        // The device's download service writes the file, then broadcasts its completion.
        File apk = new File(Environment.getExternalStorageDirectory(), "AdPoymerDownLoad/小游戏.apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{'P', 'K'});
        out.close();
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
