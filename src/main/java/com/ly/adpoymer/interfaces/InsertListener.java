package com.ly.adpoymer.interfaces;

/**
 * Callbacks of an interstitial ad request, called on the main thread.
 */
public interface InsertListener {

    /**
     * Interstitials report receipt and dismissal, where banners report ready and close.
     */
    public void onAdReceived(String msg);

    public void onAdDisplay(String msg);

    public void onAdClick(String msg);

    public void onAdDismiss(String msg);

    public void onAdFailed(String err);
}
