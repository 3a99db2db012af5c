/*
 * Follows a yinyi rewarded video: request until playable, show, dismiss its dialog, then check the
 * listener's callback sequence and the impression in the event log. A second request must become
 * playable again, and after onDestory a showAd call must add no callbacks.
 */
package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.events;
import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.ly.adpoymer.AdCalls;
import com.ly.adpoymer.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    @Test
    public void yinyiVideoBecomesReadyPlaysAndLetsTheNextRequestStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCalls listener = new AdCalls();
        VideoManager manager = VideoManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        manager.request(activity, listener);
        waitFor(listener.has("playable true"));
        assertTrue(manager.isReady());

        // Showing consumes the ad, so isReady turns false at once.
        manager.showAd();
        assertFalse(manager.isReady());
        Dialog video = ShadowDialog.getLatestDialog();
        // Dismissing the video dialog is what produces the close callback in the expected
        // sequence.
        video.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("[playable true, will show, did show, video close]", listener.calls.toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return events().contains("\"query\": \"id=41&type=2&status=0\"");
            }
        });

        AdCalls next = new AdCalls();
        // A fresh listener shows that a new request can start after the previous video closed.
        manager.request(activity, next);
        waitFor(next.has("playable true"));
        // After onDestory, showAd on the ready ad must add nothing, so the listener holds only the
        // playable call.
        manager.onDestory();
        manager.showAd();
        assertEquals("[playable true]", next.calls.toString());
    }
}
