/*
 * Loads video ads under the "_video" slot, following the same guarded flow as the interstitial
 * manager. request uses the inherited isNotRequestInsert flag to refuse overlapping requests,
 * registers the listener and schedules an AdHttpRunnable. handle accepts only the "yinyi" platform
 * and builds a YinYiAdapter with this manager passed in. Other platforms, nonzero codes and empty
 * or unparsable results report onAdFailed and set the flag back to true. showAd, isReady and
 * onDestory all act on the public adapter field, which this class only ever clears.
 */
package com.ly.adpoymer.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.ly.adpoymer.adapter.AdBaseAdapter;
import com.ly.adpoymer.adapter.YinYiAdapter;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.interfaces.VideoListener;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.util.ChannelUtils;
import com.ly.adpoymer.util.LogUtil;

public class VideoManager extends AdManager {

    private static VideoManager videoManager;
    /**
     * No code in this class assigns it; onDestory is its only writer here, resetting it to null.
     */
    public AdBaseAdapter adapter = null;

    private VideoManager(Context context) {
        super(context);
        this.context = context;
    }

    private CentrixlinkVideoADListener eventListener;

    Centrixlink centrixlink;
    private Context context;

    public static VideoManager getInstance(Context context) {
        if (videoManager == null) {
            videoManager = new VideoManager(context);
        }
        return videoManager;
    }

    @Override
    protected void handle(Context context, final String key, String result) {
        // This failure is called directly on the thread running handle, not posted to the UI
        // thread like the ones below.
        if (TextUtils.isEmpty(result) || result.startsWith("http")){
            isNotRequestInsert = true;
            videoListenerList.get(key).onAdFailed("加载失败");
            return;
        }

        // A context that is not an Activity throws ClassCastException here, before any listener is
        // told.
        final Activity activity = (Activity) context;
        final ConfigResponseModel responseModel = parseJson(result);
        if (responseModel != null){
            // A nonzero code or a platform other than yinyi is reported as a failure, and the
            // flag is reset so request can start again.
            if (responseModel.getCode() == 0) {

                String platformString = getRandomPlatform(responseModel);
                // Only "yinyi" is accepted, so "gdt" or "fmobi" from getRandomPlatform also take
                // the "无相应平台" (no matching platform) failure.
                if (platformString.equals("yinyi")){
                    ConfigResponseModel.Config bean = getPlatFormBean(responseModel, "yinyi");
                    // The busy flag stays false on this path, because handle does not reset it
                    // after creating the adapter.
                    new YinYiAdapter(context, key, "_video", bean, videoListenerList.get(key),
                            responseModel.getData(), null, null, this, null);
                } else {
                    isNotRequestInsert = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoListenerList.get(key).onAdFailed("无相应平台");
                        }
                    });
                }

            } else {
                isNotRequestInsert = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoListenerList.get(key).onAdFailed(responseModel.getMsg() + ",请检查key是否配置正确");
                    }
                });
            }
        } else {
            isNotRequestInsert = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoListenerList.get(key).onAdFailed("加载失败");
                }
            });
        }
    }

    public void request(final Context context, final VideoListener listener) {
        // A request while the flag is false only logs and returns. The flag is cleared here, and
        // each failure path in request or handle sets it true again.
        if (!isNotRequestInsert){
            LogUtil.i("is request video ");
            return;
        }else {
            isNotRequestInsert = false;
        }
        String key = ChannelUtils.getKey(context);
        if (!isContextTrue(context)) {
            isNotRequestInsert = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed("android.app.Application cannot be cast to android.app.Activity");
                }
            });
            return;
        }
        LogUtil.i("setAdListener key "+key);
        boolean isSuccess = setAdListener(key, "_video", listener);
        // If registration fails, no HTTP job runs; setAdListener resets the busy flag and reports it.
        if (isSuccess){
            httpConnect.getScheduler().execute(new AdHttpRunnable(context,this, key, "_video"));
        }
    }

    public void init(AdConfig configuration) {
        super.init(configuration, ChannelUtils.getKey(mContext), "_video");
    }

    public void showAd(){
        if (adapter != null){
            adapter.showMyAd();
        }
    }

    /**
     * Readiness is only whether adapter is non-null, the same rule the interstitial manager uses.
     */
    public boolean isReady() {
        if (adapter != null){
            LogUtil.i("adapter not null , is "+adapter);
            return true;
        }else {
            LogUtil.i("adpter is null");
            return false;
        }
    }

    /**
     * This releases the adapter's ad and clears the adapter, so isReady returns false afterwards.
     */
    public void onDestory(){
        if (adapter != null) {
            adapter.detoryMyAd();
            adapter = null;
        }
    }
}
