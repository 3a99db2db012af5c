/*
 * Singleton manager for banner ads. requestAd checks the in-flight flag and the target layout,
 * registers the listener and queues a config fetch, whose result comes back through handle on the
 * main thread. handle parses the config, picks gdt or fmobi by weight and creates that platform's
 * adapter with the stored layout, or reports a failure. Each path that ends without an adapter
 * sets isNotRequestBanner back to true so the next request can run. init must be called first so
 * the listener maps exist.
 */
package com.ly.adpoymer.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ly.adpoymer.adapter.FmobiAdapter;
import com.ly.adpoymer.adapter.GdtAdapter;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.interfaces.BannerListener;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.ConfigResponseModel.Config;
import com.ly.adpoymer.util.ChannelUtils;
import com.ly.adpoymer.util.Constant;
import com.ly.adpoymer.util.LogUtil;

public class BannerManager extends AdManager {

    /**
     * Container from the latest requestAd, handed to the adapter in handle; a newer request
     * replaces it.
     */
    private ViewGroup layout;
    /**
     * Created by the first getInstance call, whose context the base constructor stores; contexts
     * passed to later calls do not change it.
     */
    private static BannerManager manager = null;

    private BannerManager(Context context) {
        super(context);
    }

    public static BannerManager getInstance(Context context) {
        if (manager == null) {
            manager = new BannerManager(context);
        }
        return manager;
    }

    @Override
    protected void handle(Context context, String key, String resultString) {
        // An empty result, or one that starts with "http", is a failed load: the flag is reset so
        // later banner requests can start.
        if (TextUtils.isEmpty(resultString) || resultString.startsWith("http")) {
            isNotRequestBanner = true;
            bannerListenerList.get(key).onAdFailed("加载失败");
            return;
        }
        // handle runs on the main thread, so the runOnUiThread calls below invoke the listener
        // right away; the context must be an Activity, which requestAd checked.
        final Activity activity = (Activity) context;
        final ConfigResponseModel responseModel = parseJson(resultString);
        if (responseModel != null) {
            if (responseModel.getCode() == 0) {

                /**如果没有该平台、或者上面没有权重，则上报无数据*/
                String platformString = getRandomPlatform(responseModel);
                if (platformString.equals("gdt")) {
                    Config bean = getPlatFormBean(responseModel, "gdt");
                    // The adapter receives the listener, the chosen config and the full config
                    // list; isNotRequestBanner stays false on this path.
                    new GdtAdapter(context, key, bannerListenerList.get(key), "_banner", bean, null, responseModel.getData(), null, null, layout, 0);

                } else if (platformString.equals("fmobi")) {
                    Config bean = getPlatFormBean(responseModel, "fmobi");
                    new FmobiAdapter(context, key, bannerListenerList.get(key), "_banner", bean, null, responseModel.getData(), null, null, layout, 3);
                } else {
                    isNotRequestBanner = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerListenerList.get(key).onAdFailed("无相应平台");
                        }
                    });

                }


            } else {
                // Non-zero status: the server's message is passed to the listener.
                isNotRequestBanner = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerListenerList.get(key).onAdFailed(responseModel.getMsg() + ",请检查key是否配置正确");
                    }
                });


            }
        } else {
            // Null model means parseJson hit malformed JSON or a missing field.
            isNotRequestBanner = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerListenerList.get(key).onAdFailed("加载失败");
                }
            });


        }
    }

    /**
     * Takes the key from the context stored at construction, while requestAd derives its key from
     * the context passed to it.
     */
    public void init(final AdConfig configuration) {
        super.init(configuration, ChannelUtils.getKey(mContext), "_banner");
    }

    public void requestAd(final Context context, final BannerListener bannerListener, ViewGroup layout) {
        // A request already in flight makes this return with only a log, and the listener gets no
        // callback.
        if (!isNotRequestBanner) {
            LogUtil.i("is request banner ");
        } else {
            isNotRequestBanner = false;
            // A view with this id in the layout means a banner already exists there, so the
            // request is refused. Failures are posted to the main thread, since the context may
            // not be an Activity.
            if (layout.findViewById(Constant.BANNER_ID) != null) {
                isNotRequestBanner = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bannerListener.onAdFailed("bannerView has been create");
                    }
                });
            } else {
                final String key = ChannelUtils.getKey(context);
                // The Activity check matters because handle and the fetch error path both cast
                // this context to Activity.
                if (isContextTrue(context)) {
                    this.layout = layout;
                    // If registration fails, setAdListener resets the flag and reports it.
                    boolean isSuccess = setAdListener(key, "_banner", bannerListener);
                    if (isSuccess) {

                        // The fetch runs on the HTTP scheduler; its result comes back through
                        // handle, or a failure through the error listener.
                        httpConnect.getScheduler().execute(new AdHttpRunnable(context, this, key, "_banner"));

                    }
                } else {
                    isNotRequestBanner = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bannerListener.onAdFailed("android.app.Application cannot be cast to android.app.Activity");
                        }
                    });

                }
            }
        }

    }


}
