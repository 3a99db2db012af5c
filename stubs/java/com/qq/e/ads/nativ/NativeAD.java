/*
 * Stand-in for the GDT ads SDK (not served by any registry): plain placeholder native ads, no real
 * ad. With the system property gdt.noad set to true it has no ad (error 501).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private final String posId;
    private final NativeAdListener listener;

    public interface NativeAdListener {
        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ad);

        void onADLoaded(List<NativeADDataRef> list);

        void onADError(NativeADDataRef ad, int errorCode);
    }

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("gdt.noad")) {
                    listener.onNoAD(501);
                    return;
                }
                List<NativeADDataRef> list = new ArrayList<NativeADDataRef>();
                for (int i = 1; i <= count; i++) {
                    // Exactly count placeholders come back, numbered from 1; the real SDK may
                    // return fewer ads than asked for.
                    list.add(new PlaceholderAd(i));
                }
                listener.onADLoaded(list);
            }
        });
    }

    private class PlaceholderAd implements NativeADDataRef {
        private final int number;

        PlaceholderAd(int number) {
            this.number = number;
        }

        public String getTitle() {
            return "GDT 原生广告 " + posId + "-" + number;
        }

        public String getDesc() {
            return "GDT 原生广告占位";
        }

        public String getIconUrl() {
            return null;
        }

        public void onExposured(View view) {
            // Exposure and click are only logged here, reported to no ad server, and a click opens
            // nothing.
            Log.i("GDT", "exposured " + getTitle());
        }

        public void onClicked(View view) {
            Log.i("GDT", "clicked " + getTitle());
        }
    }
}
