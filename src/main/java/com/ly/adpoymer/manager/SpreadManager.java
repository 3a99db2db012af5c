/*
 * Loads splash ads under the "_open" slot into a caller-supplied ViewGroup, with a 5000 ms
 * timeout. request stores the ViewGroup, registers the listener, schedules an AdHttpRunnable and
 * starts a Timer. handle builds a GdtAdapter or FmobiAdapter with that ViewGroup, or reports a
 * failure. The failure paths in handle and the timer share the "is_not_request_spread" preference:
 * startSplashTimer clears it, and whichever reports a failure first sets it, so the other then
 * stays silent.
 */
package com.ly.adpoymer.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.ly.adpoymer.adapter.FmobiAdapter;
import com.ly.adpoymer.adapter.GdtAdapter;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.interfaces.SpreadListener;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.util.ChannelUtils;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PreferanceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SpreadManager extends AdManager{

    private static SpreadManager manager;
    /**
     * Stored by request and read by handle, which passes it to the adapter as the container; a
     * later request replaces it for any response still pending.
     */
    public ViewGroup viewGroup;

    private SpreadManager(Context context) {
        super(context);
    }

    public static SpreadManager getInstance(Context context){
        if (manager == null) {
            manager = new SpreadManager(context);
        }
        return manager;
    }

    /**
     * Each request cancels and replaces this timer, so the one that fires is always current.
     */
    private Timer mTimer = null;

    @Override
    protected void handle(Context context, final String key, String result) {
        // Empty or "http" results return without notifying anyone; the flag is still false, so the
        // timer reports "请求超时" (request timeout) when it fires after 5000 ms.
        if (TextUtils.isEmpty(result)){
            return;
        } else if (result.startsWith("http")){
            return;
        }

        final Activity activity = (Activity) context;
        final ConfigResponseModel responseModel = parseJson(result);
        if (responseModel != null) {
            if (responseModel.getCode() == 0) {
                String platformString = getRandomPlatform(responseModel);
                // Only "gdt" and "fmobi" build an adapter; any other platform string returns
                // without notifying, leaving the timer to report the timeout.
                if (platformString.equals("gdt")){
                    ConfigResponseModel.Config bean = getPlatFormBean(responseModel, "gdt");
                    new GdtAdapter(context, key, spreadListenerList.get(key), "_open",
                            bean, viewGroup, responseModel.getData(), null, null, null, 0);
                }else if (platformString.equals("fmobi")){
                    ConfigResponseModel.Config bean = getPlatFormBean(responseModel, "fmobi");
                    // FmobiAdapter gets 1 as its last argument here, while GdtAdapter above gets
                    // 0.
                    new FmobiAdapter(context, key, spreadListenerList.get(key), "_open",
                            bean, viewGroup, responseModel.getData(), null, null, null, 1);
                }
            } else {
                // Worked case: the server answers with a nonzero code after 1 s. The flag is
                // false, so the message is reported and the flag is set, and the timer at 5 s
                // finds it true and stays silent.
                if (!PreferanceUtil.getBoolean(mContext,"is_not_request_spread")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spreadListenerList.get(key).onAdFailed(responseModel.getMsg() + ",请检查key是否配置正确");
                        }
                    });
                    PreferanceUtil.saveBoolean(mContext, "is_not_request_spread", true);
                }
            }
        } else {
            if (!PreferanceUtil.getBoolean(mContext, "is_not_request_spread")){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spreadListenerList.get(key).onAdFailed("加载失败");
                    }
                });
                PreferanceUtil.saveBoolean(mContext, "is_not_request_spread", true);
            }

        }
    }

    /**
     * 初始化
     */
    public void init(AdConfig configuration){
        super.init(configuration, ChannelUtils.getKey(mContext), "_open");
    }

    /**
     * 请求广告
     */
    public void request(final Context context, final ViewGroup viewGroup, final SpreadListener spreadListener) {
        String key = ChannelUtils.getKey(context);
        // This early return comes before startSplashTimer, so no timeout runs for a rejected
        // context.
        if (!isContextTrue(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    spreadListener.onAdFailed("android.app.Application cannot be cast to android.app.Activity");
                }
            });
            return;
        }
        this.viewGroup = viewGroup;
        boolean isSuccess = setAdListener(key, "_open", spreadListener);
        if (isSuccess){
            httpConnect.getScheduler().execute(new AdHttpRunnable(context,this, key,"_open"));
        }

        // The timer starts whether or not setAdListener succeeded and the HTTP job was scheduled.
        startSplashTimer(context, key);
    }

    private void startSplashTimer(final Context context, final String key) {
    	// Clearing the flag first lets both the timer and handle report a failure for this new
    	// request.
    	PreferanceUtil.saveBoolean(context, "is_not_request_spread", false);
        // The previous request's timer is cancelled, so only this request's timeout runs.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.i("spreadRequest timeout");
                // If handle already reported a failure, the flag is true and the task only tears
                // the timer down; otherwise it reports the timeout on the UI thread and sets the
                // flag so a late failure from handle stays silent.
                if (!PreferanceUtil.getBoolean(context, "is_not_request_spread")){
                    final SpreadListener spreadListener = spreadListenerList.get(key);
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spreadListener.onAdFailed("请求超时");
                        }
                    });
                    Log.e("Adpoymer","开屏广告请求超时");
                    PreferanceUtil.saveBoolean(context, "is_not_request_spread", true);
                }
                // The timer cancels itself after its single run and clears the field, so the next
                // startSplashTimer finds nothing to cancel.
                mTimer.cancel();
                mTimer = null;
            }
        }, 5000);
    }

}
