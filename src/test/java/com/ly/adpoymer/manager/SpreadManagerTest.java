/*
 * Checks splash ads: an fmobi splash shown with its image and countdown and counted in the event
 * log, a gdt splash showing its placeholder on the gdt-only key, and an unknown key that fails
 * exactly once with no later timeout call. Every test observes the shared listener field's calls
 * list.
 */
package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.events;
import static com.ly.adpoymer.StubServer.useAppKey;
import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.AdCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SpreadManagerTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty listener; calls
     * is its list, read by the anonymous wait conditions.
     */
    private final AdCalls listener = new AdCalls();
    private final List<String> calls = listener.calls;

    @Test
    public void fmobiSplashShowsTheImageWithItsCountdown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout container = new FrameLayout(activity);
        SpreadManager manager = SpreadManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        manager.request(activity, container, listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Display, three children and a non-empty countdown text are all awaited, since
                // the text may be set only after display.
                return calls.contains("display") && container.getChildCount() == 3
                        && ((TextView) container.getChildAt(1)).getText().length() > 0;
            }
        });

        assertEquals("[received, display]", calls.toString());
        // The countdown starts at 5 next to the skip label.
        assertEquals("5 | 跳过", ((TextView) container.getChildAt(1)).getText().toString());
        assertTrue(events(), events().contains("\"query\": \"id=31&type=2&status=0\""));
        assertTrue(events(), events().contains("\"query\": \"cid=301\""));
    }

    @Test
    public void gdtSplashPresentsItsPlaceholder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout container = new FrameLayout(activity);
        useAppKey(activity, "gdt-only");
        SpreadManager manager = SpreadManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        manager.request(activity, container, listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains("display");
            }
        });

        assertEquals("[received, display]", calls.toString());
        // The placeholder's text names the ad space the gdt config gave.
        assertEquals("GDT 开屏广告 3002", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void unknownKeyFailsOnceAndTheTimeoutStaysSilent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        useAppKey(activity, "no-such-key");
        SpreadManager manager = SpreadManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        manager.request(activity, new FrameLayout(activity), listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !calls.isEmpty();
            }
        });
        // Sleeping 5.3 seconds and idling lets any delayed splash callback run; the list must
        // still hold only the one failure.
        Thread.sleep(5300);
        ShadowLooper.idleMainLooper();

        assertEquals("[failed unknown appId,请检查key是否配置正确]", calls.toString());
    }
}
