package com.ly.adpoymer.interfaces;

/**
 * Callbacks of a banner ad request, called on the main thread.
 */
public interface BannerListener {

    /**
     * Each callback gets only a text message, never an ad object.
     */
    public void onAdReady(String msg);

    public void onAdDisplay(String msg);

    public void onAdClick(String msg);

    public void onAdClose(String msg);

    public void onAdFailed(String err);
}
