package com.ly.adpoymer.interfaces;

/**
 * Callbacks of a splash (open screen) ad request, called on the main thread.
 */
public interface SpreadListener {

    public void onAdReceived(String msg);

    public void onAdDisplay(String msg);

    /**
     * Unlike the other callbacks here, the click carries no message.
     */
    public void onAdClick();

    public void onAdClose(String msg);

    public void onAdFailed(String err);
}
