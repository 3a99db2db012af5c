/*
 * Reports the network type from the ad SDK and fires two kinds of server requests through send.
 * send runs them on the io scheduler and drops their results, so callers get nothing back.
 */
package com.talrilia.app.utils;

import android.content.Context;

import com.ly.adpoymer.util.DeviceUtils;
import com.talrilia.app.base.AppClientNew;
import com.talrilia.app.base.SubscriberCallBack;

import rx.Observable;
import rx.schedulers.Schedulers;

public class IntenetUtil {

    /**
     * 0 none, 1 wifi, 2 2G, 3 3G, 4 4G.
     */
    public static int getNetworkState(Context context) {
        return DeviceUtils.getCurrentNetworkType(context);
    }

    /**
     * Credits this device with the points on the app's server.
     */
    public static void AddYiFuMoney(Context context, int points, int type) {
        // The server credits the IMEI that DeviceUtil reads; points and type are passed as given.
        send(AppClientNew.getApiService().addPoints(DeviceUtil.getIMEI(context), points, type));
    }

    /**
     * Requests an ad's tracking url.
     */
    public static void getAdsUrl(String url) {
        send(AppClientNew.getApiService().get(url));
    }

    private static <T> void send(Observable<T> request) {
        // There is no observeOn: the empty callback runs on the io thread, and since it touches no
        // views, nothing needs the main thread.
        request.subscribeOn(Schedulers.io()).subscribe(new SubscriberCallBack<T>() {
            @Override
            protected void onSuccess(T response) {
            }
        });
    }
}
