/*
 * Stand-in for the GDT ads SDK (not served by any registry): only the members the project calls.
 */
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onADClicked();

    void onNoAD(int errorCode);
}
