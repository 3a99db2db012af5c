/*
 * Stand-in for the GDT ads SDK (not served by any registry): a plain placeholder interstitial in
 * a dialog, no real ad. With the system property gdt.noad set to true it has no ad (error 501).
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAD {
    private final Activity activity;
    private final String posId;
    private InterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("gdt.noad")) {
                    listener.onNoAD(501);
                } else {
                    listener.onADReceive();
                }
            }
        });
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        TextView ad = new TextView(activity);
        ad.setText("GDT 插屏广告 " + posId);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
                // Every click also reports leaving the application, though the placeholder opens
                // nothing; the real SDK reports that only when a click takes the user out of the
                // app.
                listener.onADLeftApplication();
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onADClosed();
            }
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }
}
