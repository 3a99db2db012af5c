/*
 * Stand-in for the GDT ads SDK (not served by any registry): a plain placeholder splash, no real
 * ad. With the system property gdt.noad set to true it has no ad (error 501), so the caller's
 * fallback runs.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {

    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("gdt.noad")) {
                    listener.onNoAD(501);
                    return;
                }
                final TextView ad = new TextView(activity);
                ad.setText("GDT 开屏广告 " + posId);
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // This stub never calls onADTick, which the SDK calls as its countdown runs.
                listener.onADPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(ad);
                        listener.onADDismissed();
                    }
                }, 5000);
            }
        });
    }
}
