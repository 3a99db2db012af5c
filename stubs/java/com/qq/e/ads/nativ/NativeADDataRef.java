/*
 * Stand-in for the GDT ads SDK (not served by any registry): only the members the project calls.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getIconUrl();

    void onExposured(View view);

    void onClicked(View view);
}
