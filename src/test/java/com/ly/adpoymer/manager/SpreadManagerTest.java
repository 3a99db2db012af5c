package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.events;
import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.interfaces.SpreadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SpreadManagerTest {

    private final List<String> calls = new ArrayList<String>();

    private SpreadListener listener = new SpreadListener() {
        public void onAdReceived(String msg) { calls.add("received"); }
        public void onAdDisplay(String msg) { calls.add("display"); }
        public void onAdClick() { calls.add("click"); }
        public void onAdClose(String msg) { calls.add("close"); }
        public void onAdFailed(String err) { calls.add("failed " + err); }
    };

    @Test
    public void fmobiSplashShowsTheImageWithItsCountdown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout container = new FrameLayout(activity);
        SpreadManager manager = SpreadManager.getInstance(activity);
        manager.init(new AdConfig(activity));
        manager.request(activity, container, listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains("display") && container.getChildCount() == 3
                        && ((TextView) container.getChildAt(1)).getText().length() > 0;
            }
        });

        assertEquals("[received, display]", calls.toString());
        assertEquals("5 | 跳过", ((TextView) container.getChildAt(1)).getText().toString());
        assertTrue(events(), events().contains("\"query\": \"id=31&type=2&status=0\""));
        assertTrue(events(), events().contains("\"query\": \"cid=301\""));
    }
}
