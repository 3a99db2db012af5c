/*
 * Loads interstitial ads under the "_insert" slot for the channel key. requestAd uses the
 * inherited isNotRequestInsert flag to refuse overlapping requests, registers the listener and
 * schedules an AdHttpRunnable on the shared HTTP scheduler. handle then parses the returned config
 * and uses getRandomPlatform to pick a platform. For "gdt" or "fmobi" it builds a GdtAdapter or
 * FmobiAdapter and passes this manager in; every other outcome reports onAdFailed and sets the
 * flag back to true. showAd and isReady both depend on the public adapter field, which nothing in
 * this class assigns.
 */
package com.ly.adpoymer.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ly.adpoymer.adapter.AdBaseAdapter;
import com.ly.adpoymer.adapter.FmobiAdapter;
import com.ly.adpoymer.adapter.GdtAdapter;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.interfaces.InsertListener;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.util.ChannelUtils;
import com.ly.adpoymer.util.LogUtil;

public class InsertManager extends AdManager {

    private static InsertManager manager;
    /**
     * Read by showAd and isReady but never written in this class, so both stay inert until it is
     * assigned from outside; the manager hands itself to each adapter it creates.
     */
    public AdBaseAdapter adapter = null;

    private InsertManager(Context context) {
        super(context);
    }

    /**
     * Lazily creates one shared instance; the context from the first call is kept, and contexts
     * passed to later calls are ignored.
     */
    public static InsertManager getInstance(Context context) {
        if (manager == null) {
            manager = new InsertManager(context);
        }
        return manager;
    }

    @Override
    protected void handle(Context context, final String key, String result) {
        // An empty result or one starting with "http" is a failed load: the flag is reset so
        // requestAd can start again.
        if (TextUtils.isEmpty(result) || result.startsWith("http")){
            isNotRequestInsert = true;
            // This failure is delivered directly on the thread running handle, while the failures
            // below are posted to the Activity's UI thread.
            insertListenerList.get(key).onAdFailed("加载失败");
            return;
        }

        // A context that is not an Activity throws ClassCastException here, before any listener is
        // told.
        final Activity activity = (Activity) context;
        final ConfigResponseModel responseModel = parseJson(result);
        if (responseModel != null) {
            if (responseModel.getCode() == 0) {
                // The platform string decides the adapter: only "gdt" and "fmobi" are handled, and
                // any other value falls to the "无相应平台" (no matching platform) failure.
                String platformString = getRandomPlatform(responseModel);
                if (platformString.equals("gdt")){
                    ConfigResponseModel.Config bean = getPlatFormBean(responseModel, "gdt");
                    // On this path the busy flag stays false, because handle does not reset it
                    // once an adapter is built; the last argument is 0 here and 3 for fmobi.
                    new GdtAdapter(context, key, insertListenerList.get(key),
                            "_insert", bean, null, responseModel.getData(), this,
                            null, null, 0);
                }else if (platformString.equals("fmobi")) {
                    ConfigResponseModel.Config bean = getPlatFormBean(responseModel, "fmobi");
                    new FmobiAdapter(context, key, insertListenerList.get(key), "_insert",
                            bean, null, responseModel.getData(), this,
                            null, null, 3);
                }else {
                    isNotRequestInsert = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            insertListenerList.get(key).onAdFailed("无相应平台");
                        }
                    });
                }
            } else {
                // A nonzero code reports the server's message followed by a hint to check that the
                // key is configured correctly.
                isNotRequestInsert = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        insertListenerList.get(key).onAdFailed(responseModel.getMsg()+",请检查key是否配置正确");
                    }
                });
            }
        } else {
            isNotRequestInsert = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    insertListenerList.get(key).onAdFailed("加载失败");
                }
            });
        }
    }

    public void requestAd(Context context, final InsertListener insertListenr) {
        // The flag works as an in-flight guard: a second requestAd while one is pending only logs
        // and returns. It is cleared here and set back to true by each failure path.
        if (!isNotRequestInsert){
            LogUtil.i("is request insert ");
            return;
        }else {
            isNotRequestInsert = false;
        }
        final String key = ChannelUtils.getKey(context);
        // isContextTrue rejects non-Activity contexts, so the failure is posted through the
        // manager's main-thread handler.
        if (!isContextTrue(context)) {
            isNotRequestInsert = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    insertListenr.onAdFailed("android.app.Application cannot be cast to android.app.Activity");
                }
            });
            return;
        }
        LogUtil.i("setAdListener key "+key);
        boolean isSuccess = setAdListener(key, "_insert", insertListenr);
        // When setAdListener fails, no HTTP job is scheduled; setAdListener has reset the busy
        // flag and reported the failure.
        if (isSuccess) {
            httpConnect.getScheduler().execute(new AdHttpRunnable(context,this,key, "_insert"));
        }
    }

    public void init(AdConfig configuration){
        super.init(configuration, ChannelUtils.getKey(mContext), "_insert");
    }

    public void showAd(){
        if (adapter != null){
            adapter.showMyAd();
        }
    }

    /**
     * Readiness means only that adapter is non-null; the adapter's own state is not checked.
     */
    public boolean isReady() {
        boolean ready = false;
        if (adapter != null) {
            LogUtil.i("adapter not null , is "+adapter);
            ready = true;
        }else {
            LogUtil.i("adpter is null");
        }
        return ready;
    }
}
