/*
 * Drives an fmobi banner end to end against the stub server: a request into a layout, a wait until
 * its pager holds pages, then rotation, impression and creative counts, refusal of a second banner
 * on the same layout, and a click. The statistics are checked by reading the stub's event log and
 * matching query strings in it.
 */
package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.events;
import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ly.adpoymer.AdCalls;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.util.Constant;
import com.ly.adpoymer.view.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    @Test
    public void fmobiBannerRotatesCountsItsClickAndRefusesASecondBanner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        AdCalls listener = new AdCalls();
        BannerManager manager = BannerManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        manager.requestAd(activity, listener, layout);
        // The display callback can arrive before the pager has pages, so a second wait polls until
        // the view with BANNER_ID has at least one child.
        waitFor(listener.has("display"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup pager = (ViewGroup) layout.findViewById(Constant.BANNER_ID);
                return pager != null && pager.getChildCount() > 0;
            }
        });

        BannerAdView banner = (BannerAdView) layout.getChildAt(0);
        ViewPager pager = (ViewPager) layout.findViewById(Constant.BANNER_ID);
        int first = pager.getCurrentItem();
        // The test expects this broadcast plus five seconds of main-looper time to move the pager
        // off its first item.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNotEquals(first, pager.getCurrentItem());
        // The assertion message prints the whole event log if the impression is missing; the
        // creative count is polled instead, as it may be logged later.
        assertTrue(events(), events().contains("\"query\": \"id=11&type=2&status=0\""));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return events().contains("\"query\": \"cid=102\"");
            }
        });

        // The layout already holds a banner, so a second request is expected to fail with that
        // message.
        manager.requestAd(activity, listener, layout);
        ShadowLooper.idleMainLooper();
        assertTrue(listener.calls.toString(), listener.calls.contains("failed bannerView has been create"));

        // The pager jumps to item 40 without animation before its first child is clicked; the
        // click must reach the listener and log a type=3 event, and the original BannerAdView must
        // still be the layout's first child.
        pager.setCurrentItem(40, false);
        ((ViewGroup) pager).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(listener.calls.contains("click"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return events().contains("\"query\": \"id=11&type=3&status=0\"");
            }
        });
        assertEquals(banner, layout.getChildAt(0));
    }
}
