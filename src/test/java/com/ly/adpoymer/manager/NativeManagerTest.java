/*
 * Requests one fmobi native ad from the stub and checks its title and image URL, then that a click
 * before onDisplay opens nothing while a click after it opens the landing page in a browser. It
 * ends by polling the event log until both the impression and the click statistic appear.
 */
package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.events;
import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ly.adpoymer.AdCalls;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.model.NativeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {

    @Test
    public void fmobiNativeAdIsListedCountedAndOpensItsLink() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCalls listener = new AdCalls();
        NativeManager manager = NativeManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        manager.requestAd(activity, 1, listener);
        waitFor(listener.has("received 1"));

        NativeInfo info = (NativeInfo) listener.ads.get(0);
        assertEquals("凤凰原生广告", info.getTitle());
        assertEquals("http://api.v2.sdk.adserver.example/files/native.png", info.getImgUrl());
        View view = new View(activity);
        // The first click comes before onDisplay and must start no activity; only after onDisplay
        // does a click open the link.
        info.onClick(activity, view);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        info.onDisplay(activity, view);
        info.onClick(activity, view);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://ads.example/landing", browser.getDataString());
        // Both statistics are sent in the background, so the log is polled until the impression
        // and the click are both present.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return events().contains("\"query\": \"id=51&type=2&status=0\"")
                        && events().contains("\"query\": \"id=51&type=3&status=0\"");
            }
        });
    }
}
