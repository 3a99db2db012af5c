/*
 * Stand-in for the Centrixlink video SDK (not served by any registry): a plain placeholder video
 * in a dialog, no real ad. After start it reports an ad playable, unless the system property
 * centrixlink.noad is true.
 */
package com.centrixlink.SDK;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Centrixlink {
    private static Centrixlink instance;
    private final List<CentrixlinkVideoADListener> listeners = new ArrayList<CentrixlinkVideoADListener>();
    private boolean playable;
    private final Map<String, String> slotInfo = new HashMap<String, String>();

    public static Centrixlink sharedInstance() {
        if (instance == null) {
            instance = new Centrixlink();
        }
        return instance;
    }

    public void startWithAppID(Activity activity, String appId, String adId) {
        slotInfo.put("appId", appId);
        slotInfo.put("adId", adId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable = !Boolean.getBoolean("centrixlink.noad");
                for (CentrixlinkVideoADListener l : new ArrayList<CentrixlinkVideoADListener>(listeners)) {
                    l.centrixLinkAdPlayability(playable);
                }
            }
        });
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        listeners.add(listener);
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        listeners.remove(listener);
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAD(Activity activity) {
        final List<CentrixlinkVideoADListener> current = new ArrayList<CentrixlinkVideoADListener>(listeners);
        if (!playable) {
            for (CentrixlinkVideoADListener l : current) {
                l.centrixLinkVideoADShowFail(slotInfo);
            }
            return;
        }
        playable = false;
        for (CentrixlinkVideoADListener l : current) {
            l.centrixLinkVideoADWillShow(slotInfo);
        }
        Dialog dialog = new Dialog(activity);
        TextView video = new TextView(activity);
        video.setText("视频广告 " + slotInfo.get("adId"));
        video.setGravity(Gravity.CENTER);
        video.setTextColor(Color.WHITE);
        video.setBackgroundColor(Color.rgb(0x6a, 0x1b, 0x9a));
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CentrixlinkVideoADListener l : current) {
                    l.centrixLinkVideoADAction(slotInfo);
                }
            }
        });
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                for (CentrixlinkVideoADListener l : current) {
                    l.centrixLinkVideoADClose(slotInfo);
                }
            }
        });
        dialog.show();
        for (CentrixlinkVideoADListener l : current) {
            l.centrixLinkVideoADDidShow(slotInfo);
        }
    }
}
