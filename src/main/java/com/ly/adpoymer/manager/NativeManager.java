/*
 * Loads native ads under the "_natives" slot for the channel key. requestAd stores the requested
 * count in a field, registers the listener and schedules an AdHttpRunnable. When the config
 * arrives, handle parses it and picks "gdt" or "fmobi" with getRandomPlatform, then builds the
 * matching adapter with that count; otherwise it reports onAdFailed. Unlike the interstitial and
 * video managers, it keeps no in-flight flag and does not check the context before requesting.
 */
package com.ly.adpoymer.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ly.adpoymer.adapter.FmobiAdapter;
import com.ly.adpoymer.adapter.GdtAdapter;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.util.ChannelUtils;

public class NativeManager extends AdManager {

    private static NativeManager manager;

    /**
     * Written by requestAd and read by handle when the adapter is built, so handle uses whatever
     * count the most recent requestAd stored.
     */
    private int count;

    private NativeManager(Context context) {
        super(context);
    }

    public static NativeManager getInstance(Context context) {
        if (manager == null) {
            manager = new NativeManager(context);
        }
        return manager;
    }

    public void init(AdConfig configuration){
        super.init(configuration, ChannelUtils.getKey(mContext), "_natives");
    }

    @Override
    protected void handle(Context context, final String key, String result) {
        if (TextUtils.isEmpty(result) || result.startsWith("http")){
            // Reported directly on the thread running handle; the later failures are posted to the
            // Activity's UI thread instead.
            nativeListenerList.get(key).onAdFailed("加载失败");
            return;
        }

        final Activity activity = (Activity) context;
        final ConfigResponseModel responseModel = parseJson(result);
        if (responseModel != null){
            if (responseModel.getCode() == 0) {
                String platformString = getRandomPlatform(responseModel);
                if (platformString.equals("gdt")){
                    ConfigResponseModel.Config bean = getPlatFormBean(responseModel, "gdt");
                    // No manager is passed to the adapter here (null in that position), and count
                    // goes in as the last argument, so requestAd(ctx, 3, listener) gives the
                    // adapter 3.
                    new GdtAdapter(context, key, nativeListenerList.get(key),
                            "_natives", bean, null, responseModel.getData(),
                            null, null, null, count);
                }else if (platformString.equals("fmobi")) {
                    ConfigResponseModel.Config bean = getPlatFormBean(responseModel, "fmobi");
                    new FmobiAdapter(context, key, nativeListenerList.get(key),
                            "_natives", bean, null, responseModel.getData(),
                            null, null, null, count);
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeListenerList.get(key).onAdFailed("无相应平台");
                        }
                    });
                }
            }else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeListenerList.get(key).onAdFailed(responseModel.getMsg()+",请检查key是否配置正确");
                    }
                });
            }
        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeListenerList.get(key).onAdFailed("加载失败");
                }
            });
        }
    }

    public void requestAd(Context context, int count, NativeListener nativeListener){
        String key = ChannelUtils.getKey(context);
        // count must be stored before the HTTP job is scheduled, because handle reads the field
        // when the response arrives.
        this.count = count;
        setAdListener(key, "_natives", nativeListener);
        // The job is scheduled whatever setAdListener returns.
        httpConnect.getScheduler().execute(new AdHttpRunnable(context,this,key,"_natives"));
    }
}
