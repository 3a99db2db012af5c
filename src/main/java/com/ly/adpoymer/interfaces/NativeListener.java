/*
 * Callback pair for native ad loads: a list of received ads, or an error message.
 */
package com.ly.adpoymer.interfaces;

import java.util.ArrayList;

public interface NativeListener {

    public void onAdReceived(ArrayList data);

    public void onAdFailed(String err);
}
