/*
 * Video ad callbacks: an error string on failure, a playability flag, and an info map for each
 * will-show, did-show, action, show-failure and close event.
 */
package com.ly.adpoymer.interfaces;

import java.util.Map;

public interface VideoListener {

    public void onAdFailed(String err);

    public void centrixLinkVideoADAction(Map info);

    public void centrixLinkAdPlayability(boolean playable);

    public void centrixLinkVideoADClose(Map info);

    public void centrixLinkVideoADDidShow(Map info);

    public void centrixLinkVideoADShowFail(Map info);

    public void centrixLinkVideoADWillShow(Map info);
}
