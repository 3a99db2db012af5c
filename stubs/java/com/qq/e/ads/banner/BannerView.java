/*
 * Stand-in for the GDT ads SDK (not served by any registry): a plain placeholder banner with a
 * close mark, no real ad. With the system property gdt.noad set to true it has no ad (error 501).
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
    private final String posId;
    private boolean showClose;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
    }

    /**
     * The interval is ignored: this stub never reloads, while the real SDK banner fetches a new ad
     * every given number of seconds.
     */
    public void setRefresh(int seconds) {
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("gdt.noad")) {
                    listener.onNoAD(501);
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("GDT 横幅广告 " + posId);
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (showClose) {
                    TextView close = new TextView(getContext());
                    close.setText("X");
                    close.setTextColor(Color.WHITE);
                    close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeAllViews();
                            listener.onADClosed();
                        }
                    });
                    addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                            Gravity.TOP | Gravity.RIGHT));
                }
                // Receipt and exposure are both reported at once, right after the placeholder is
                // added, not after a network fetch and the view coming on screen.
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }
}
