/*
 * A test listener that implements all five ad listener interfaces. It logs each callback as a
 * short word into calls, in the order they arrive, so tests can check the exact sequence. has
 * wraps a contains check in a Callable, the form that waitFor takes.
 */
package com.ly.adpoymer;

import com.ly.adpoymer.interfaces.BannerListener;
import com.ly.adpoymer.interfaces.InsertListener;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.interfaces.SpreadListener;
import com.ly.adpoymer.interfaces.VideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: one listener for every ad format, recording the calls in order.
 */
public class AdCalls implements SpreadListener, InsertListener, BannerListener, NativeListener, VideoListener {
    /**
     * Entries are strings such as received, received 3, failed plus the error text, or playable
     * true.
     */
    public final List<String> calls = new ArrayList<String>();
    public ArrayList ads;

    public void onAdReceived(String msg) { calls.add("received"); }
    /**
     * Also keeps the delivered list in ads; for example, a list of 3 ads logs received 3.
     */
    public void onAdReceived(ArrayList data) { ads = data; calls.add("received " + data.size()); }
    public void onAdReady(String msg) { calls.add("ready"); }
    public void onAdDisplay(String msg) { calls.add("display"); }
    public void onAdClick() { calls.add("click"); }
    /**
     * Both click overloads log the same word, so the log does not show which interface fired.
     */
    public void onAdClick(String msg) { calls.add("click"); }
    public void onAdClose(String msg) { calls.add("close"); }
    public void onAdDismiss(String msg) { calls.add("dismiss"); }
    public void onAdFailed(String err) { calls.add("failed " + err); }
    public void centrixLinkAdPlayability(boolean playable) { calls.add("playable " + playable); }
    public void centrixLinkVideoADWillShow(Map info) { calls.add("will show"); }
    public void centrixLinkVideoADDidShow(Map info) { calls.add("did show"); }
    public void centrixLinkVideoADClose(Map info) { calls.add("video close"); }
    public void centrixLinkVideoADShowFail(Map info) { calls.add("show fail"); }
    public void centrixLinkVideoADAction(Map info) { calls.add("action"); }

    public Callable<Boolean> has(final String call) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Checked again on every call, so a Callable made before the event turns true once
                // the event is logged.
                return calls.contains(call);
            }
        };
    }
}
