/*
 * Shared base for the ad-format managers. init sets up the listener maps and stores the config in
 * a static field, setAdListener registers a caller's listener under its app key, and an
 * AdHttpRunnable on the HTTP scheduler fetches the placement config. The response is posted to the
 * main-thread handler inside an AdResultRunnable, which calls the subclass's handle. handle then
 * uses parseJson, getRandomPlatform and getPlatFormBean to choose a platform by weight. Fetch
 * failures go to the registered listener on the UI thread, and the static context and config are
 * shared by every subclass.
 */
package com.ly.adpoymer.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.http.AdNetInterfaceManager;
import com.ly.adpoymer.http.HttpConnect;
import com.ly.adpoymer.http.Response;
import com.ly.adpoymer.interfaces.BannerListener;
import com.ly.adpoymer.interfaces.InsertListener;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.interfaces.SpreadListener;
import com.ly.adpoymer.interfaces.VideoListener;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.ConfigResponseModel.Config;
import com.ly.adpoymer.util.LogUtil;
import com.ly.adpoymer.util.PreferanceUtil;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdManager {
    /**
     * Static, so every manager subclass shares one context; each constructor overwrites it, and
     * setAdListener casts it to Activity.
     */
    protected static Context mContext;
    protected HttpConnect httpConnect;
    /**
     * Bound to the main looper, so runnables posted here, including each AdResultRunnable, run on
     * the UI thread.
     */
    protected Handler handler = null;
    /**
     * Last raw config response from a successful fetch; it stays null until the first response
     * arrives, and while null config_default mode fetches.
     */
    private String resultString = null;
    /**
     * True when no banner request is in flight. BannerManager clears it when a request starts and
     * every failure path sets it back, so requests made in between are dropped. It is static, so
     * it is shared across instances.
     */
    public static boolean isNotRequestBanner = true;
    /**
     * Same in-flight flag for insert requests; it is reset by the insert failure paths here.
     */
    public static boolean isNotRequestInsert = true;
    /**
     * Per-format config maps keyed by string; init creates the banner, insert, native and spread
     * ones when they are still null.
     */
    protected HashMap<String, ConfigResponseModel> adBannerList = null;
    protected HashMap<String, ConfigResponseModel> adInsertList = null;
    protected HashMap<String, ConfigResponseModel> adSpreadList = null;
    protected HashMap<String, ConfigResponseModel> adNativeList = null;
    protected HashMap<String, ConfigResponseModel> adVideoList = null;

    /**
     * One listener per app key per format. Registering again under the same key replaces the
     * earlier listener, and the fetch callbacks look listeners up by that key.
     */
    protected HashMap<String, BannerListener> bannerListenerList = null;
    protected HashMap<String, InsertListener> insertListenerList = null;
    protected HashMap<String, SpreadListener> spreadListenerList = null;
    protected HashMap<String, NativeListener> nativeListenerList = null;
    protected HashMap<String, VideoListener> videoListenerList = null;

    /**
     * Saves the context in the shared static field, takes the HttpConnect for it and creates the
     * main-looper handler.
     */
    protected AdManager(Context context) {
        mContext = context;
        this.httpConnect = HttpConnect.getInstance(context);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());//创建主线程的 handler
        }
    }


    private String[] keySet;
    /**
     * Static, so the config from the most recent init applies to all managers. AdHttpRunnable
     * reads configMode from it, so init must run before any fetch.
     */
    private static AdConfig configuration = null;

    /**
     * Must run before a request. The listener maps it creates are what setAdListener checks, and a
     * null map makes registration fail with a message to the listener. Maps that already exist are
     * kept, so calling it again keeps registered listeners.
     */
    protected void init(AdConfig config, String key, String suffix) {
        initEmptyParmars(config);
        Set<String> keys = new HashSet<String>(Arrays.asList(new String[]{key}));
        keySet = new String[keys.size()];
        keys.toArray(keySet);

        if (adBannerList == null) {
            adBannerList = new HashMap<>();
        }
        if (adInsertList == null) {
            adInsertList = new HashMap<>();
        }
        if (adNativeList == null) {
            adNativeList = new HashMap<>();
        }
        if (adSpreadList == null) {
            adSpreadList = new HashMap<>();
        }

        if (bannerListenerList == null) {
            bannerListenerList = new HashMap<String, BannerListener>();
        }
        if (insertListenerList == null) {
            insertListenerList = new HashMap<String, InsertListener>();
        }
        if (spreadListenerList == null) {
            spreadListenerList = new HashMap<String, SpreadListener>();
        }
        if (nativeListenerList == null) {
            nativeListenerList = new HashMap<String, NativeListener>();
        }
        if (videoListenerList == null) {
            videoListenerList = new HashMap<String, VideoListener>();

        }
    }

    /**
     * Fills a null configMode with config_default, which changes the caller's AdConfig object,
     * then stores that object as the shared configuration.
     */
    private void initEmptyParmars(AdConfig config) {
        if (config.configMode == null) {
            config.configMode = "config_default";
        }
        configuration = config;
    }

    /**
     * Registers the listener for the format named by suffix (_banner, _insert, _open, _natives,
     * _video) and returns whether the fetch may go ahead. mContext must be an Activity, since it
     * is cast before the suffix is checked. adViewAdInterface must implement the listener type for
     * that suffix, or the cast throws ClassCastException. When the map is null, it reports the
     * failure on the UI thread and returns false; an unknown suffix only logs and returns false.
     */
    protected boolean setAdListener(final String key, final String suffix, final Object adViewAdInterface) {
        Activity activity = (Activity) mContext;
        if (suffix.equals("_banner")) {
            if (bannerListenerList == null) {
                final BannerListener listener = (BannerListener) adViewAdInterface;
                isNotRequestBanner = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed("请初始化Banner配置");
                    }
                });
                return false;
            } else {
                bannerListenerList.put(key, (BannerListener) adViewAdInterface);
            }
        } else if (suffix.equals("_insert")) {
            if (insertListenerList == null) {
                final InsertListener listener = (InsertListener) adViewAdInterface;
                isNotRequestInsert = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed("请初始化插屏配置");
                    }
                });

                return false;
            } else {
                insertListenerList.put(key, (InsertListener) adViewAdInterface);
            }

        } else if (suffix.equals("_open")) {
            if (spreadListenerList == null) {
                final SpreadListener listener = (SpreadListener) adViewAdInterface;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed("请初始化开屏配置");
                    }
                });

                return false;
            } else {
                spreadListenerList.put(key, (SpreadListener) adViewAdInterface);
            }

        } else if (suffix.equals("_natives")) {
            if (nativeListenerList == null) {
                final NativeListener listener = (NativeListener) adViewAdInterface;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed("请初始化信息流配置");
                    }
                });
                return false;
            } else {
                nativeListenerList.put(key, (NativeListener) adViewAdInterface);
            }

        } else if (suffix.equals("_video")) {
            if (videoListenerList == null) {
                final VideoListener listener = (VideoListener) adViewAdInterface;
                isNotRequestInsert = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed("请初始化视频配置");
                    }
                });
                return false;

            } else {
                videoListenerList.put(key, (VideoListener) adViewAdInterface);
            }

        } else {
            LogUtil.i("error suffix");
            return false;
        }
        return true;
    }

    /**
     * Called on the main thread by AdResultRunnable with the app key and the raw response string
     * for that key; subclasses parse it and start the chosen platform's adapter.
     */
    protected abstract void handle(final Context context, String key, String resultString);

    /**
     * Carries a fetch result to the main thread; being static, it holds its manager explicitly.
     */
    public static class AdResultRunnable implements Runnable {
        private String key;
        private AdManager manager;
        private Context context;
        private SoftReference reference;
        private String result;

        public AdResultRunnable(AdManager adManager, Context context, String key, String result) {
            this.key = key;
            this.manager = adManager;
            this.context = context;
            this.reference = new SoftReference(adManager);
            this.result = result;
        }

        /**
         * Resolves the manager through the soft reference and skips handle if that reference has
         * been cleared, so a collected manager gets no callback.
         */
        public final void run() {
            AdManager adManager = (AdManager) this.reference.get();
            if (adManager != null) {
                adManager.handle(this.context, this.key, this.result);
            }
        }
    }

    /**
     * Fetches the config for one key and format off the main thread. Being an inner class, it
     * reads and writes the enclosing manager's resultString, listener maps and httpConnect.
     */
    public class AdHttpRunnable implements Runnable {
        private Context context;
        private AdManager adManager;
        private String key;
        private String suffix;
        private WeakReference reference;
        private String subkey;

        public AdHttpRunnable(Context context, AdManager adManager, String key, String suffix) {
            this.adManager = adManager;
            this.context = context;
            this.reference = new WeakReference(adManager);
            this.key = key;
            this.suffix = suffix;
        }

        /**
         * In "config_everytime" mode it always fetches; in "config_default" the first response is
         * cached in resultString and reused. The cache belongs to this manager, so each format
         * keeps its own; any other mode does nothing.
         */
        public final synchronized void run() {
            // Key joined with suffix; for example, key abc with _banner gives abc_banner.
            this.subkey = this.key + this.suffix;
            if ("config_everytime".equals(configuration.configMode)) {
                LogUtil.i("configuration is everytime");
                getResult();
            } else if ("config_default".equals(configuration.configMode)) {
                if (resultString == null) {
                    LogUtil.i("configuration is default and resultString is null");

                    getResult();

                } else {
                    LogUtil.i("configuration is default and resultString not null");
                    // Even a cached result goes through the handler, so handle runs on the main
                    // thread on both paths.
                    this.adManager.handler.post(new AdResultRunnable((AdManager) this.reference.get(), this.context, this.key, resultString));
                }
            }
        }

        /**
         * Queues a GET for the app key and format on the scheduler. Success posts the body to the
         * main thread and caches it; failure goes to errorListener.
         */
        private void getResult() {
            getPostParms(this.subkey);

            // Header signature computed from the key and sent with the request.
            String[] headSign = AdNetInterfaceManager.getHeaderSign(this.key);

            // Numeric format code for the query: _banner 1, _insert 2, _open 3, _video 4, _natives
            // 5; any other suffix leaves 0.
            int adFormat = 0;
            if (this.suffix.equals("_banner")) {
                adFormat = 1;
            } else if (this.suffix.equals("_insert")) {
                adFormat = 2;
            } else if (this.suffix.equals("_open")) {
                adFormat = 3;
            } else if (this.suffix.equals("_natives")) {
                adFormat = 5;
            } else if (this.suffix.equals("_video")) {
                adFormat = 4;
            }
            String requestUrl = "http://api.adserver.example/v1/distribute?appId=" + this.key + "&adFormat=" + adFormat;

            AdManager.this.httpConnect.getScheduler().execute(AdManager.this.httpConnect.getHttpRunable(requestUrl, "get",
                    null, null, headSign, new Response.Listener() {

                        @Override
                        public void onResponse(String response) {
                            AdHttpRunnable.this.adManager.handler.post(new AdResultRunnable((AdManager) AdHttpRunnable.this.reference.get(), AdHttpRunnable.this.context, AdHttpRunnable.this.key, response));
                            // Cached after posting; the posted runnable runs later on the main
                            // thread, and this value is what config_default mode reuses on the
                            // next run.
                            resultString = response;
                        }
                    }, errorListener));
        }

        /**
         * Runs when the fetch fails and hops to the UI thread, so the context must be an Activity
         * or the cast throws. Each format reports only to a listener registered under this key,
         * and banner and insert also reset their in-flight flags.
         */
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(String errorCode) {
                Activity activity = (Activity) AdHttpRunnable.this.context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AdHttpRunnable.this.suffix.equals("_banner")) {
                            if (bannerListenerList.containsKey(AdHttpRunnable.this.key)) {
                                isNotRequestBanner = true;
                                bannerListenerList.get(AdHttpRunnable.this.key).onAdFailed("banner acquire config failure");
                            }
                        } else if (AdHttpRunnable.this.suffix.equals("_insert")) {
                            if (insertListenerList.containsKey(AdHttpRunnable.this.key)) {
                                isNotRequestInsert = true;
                                insertListenerList.get(AdHttpRunnable.this.key).onAdFailed("insert acquire config failure");
                            }
                        } else if (AdHttpRunnable.this.suffix.equals("_open")) {
                            // Spread failures are reported only while the stored
                            // is_not_request_spread preference is false. The preference is then
                            // saved as true, so later spread config failures stay silent.
                            if (!PreferanceUtil.getBoolean(AdHttpRunnable.this.context, "is_not_request_spread")) {
                                if (spreadListenerList.containsKey(AdHttpRunnable.this.key)) {
                                    spreadListenerList.get(AdHttpRunnable.this.key).onAdFailed("sperad acquire config failure");
                                }
                                PreferanceUtil.saveBoolean(AdHttpRunnable.this.context, "is_not_request_spread", true);
                            }

                        } else if (AdHttpRunnable.this.suffix.equals("_natives")) {
                            if (nativeListenerList.containsKey(AdHttpRunnable.this.key)) {
                                nativeListenerList.get(AdHttpRunnable.this.key).onAdFailed("native acquire config failure");
                            }
                        } else if (AdHttpRunnable.this.suffix.equals("_video")) {
                            if (videoListenerList.containsKey(AdHttpRunnable.this.key)) {
                                videoListenerList.get(AdHttpRunnable.this.key).onAdFailed("video acquire config failure");
                            }
                        } else {
                            LogUtil.i("error suffix");
                        }
                    }
                });
            }
        };

    }

    /**
     * Builds a ConfigResponseModel from the response JSON. status is required and message defaults
     * to an empty string, and data entries are read only when status is 0. Malformed JSON or any
     * missing required entry field (id, platformId, priority, uid, status, adSpaceId,
     * deliveryWeight) returns null, so one bad entry discards the whole response. A non-zero
     * status or an empty data array yields a model with data unset.
     */
    protected ConfigResponseModel parseJson(String jsonString) {
        JSONObject jsonObject = null;
        int code = -1;
        ConfigResponseModel model = null;
        try {
            jsonObject = new JSONObject(jsonString);
            code = jsonObject.getInt("status");
            model = new ConfigResponseModel();
            model.setCode(code);
            model.setMsg(jsonObject.optString("message"));
            if (code == 0) {

                JSONArray array = jsonObject.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    List<Config> configs = new ArrayList<Config>();
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject jsonConfigBean = array.getJSONObject(i);
                        Config config = new Config();
                        int id = jsonConfigBean.getInt("id");
                        config.setId(id);
                        String platformId = jsonConfigBean.getString("platformId");
                        config.setPlatformId(platformId);
                        int priority = jsonConfigBean.getInt("priority");
                        config.setPriority(priority);
                        String uid = jsonConfigBean.getString("uid");
                        config.setUid(uid);
                        int status = jsonConfigBean.getInt("status");
                        config.setStatus(status);
                        // appId is optional; when it is absent, it is left unset on the config.
                        if (jsonConfigBean.has("appId")) {
                            String appId = jsonConfigBean.getString("appId");
                            config.setAppId(appId);
                        }
                        String adSpaceId = jsonConfigBean.getString("adSpaceId");
                        config.setAdSpaceId(adSpaceId);
                        int deliveryWeight = jsonConfigBean.getInt("deliveryWeight");
                        config.setDeliveryWeight(deliveryWeight);

                        configs.add(config);
                    }
                    model.setData(configs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model = null;
        }

        return model;
    }

    /**
     * Weighted random choice by deliveryWeight; it returns an empty string when data is null or
     * empty or the weights add up to zero. Example: gdt 3 and fmobi 1 give a sum of 4 and rand in
     * 1..4. If gdt is iterated first, rand 1 to 3 reaches zero or less at gdt, and 4 goes on to
     * fmobi. HashMap order is unspecified, but each platform's share stays weight over sum.
     */
    protected String getRandomPlatform(ConfigResponseModel model) {
        List<Config> data = model.getData();

        if (data != null && data.size() > 0) {
            Map<String, Integer> mPercentMap = new HashMap<String, Integer>();
            for (int i = 0; i < data.size(); i++) {
                Config config = data.get(i);
                // Keyed by platformId, so a repeated platform keeps only the weight of its last
                // entry.
                mPercentMap.put(config.getPlatformId(), config.getDeliveryWeight());
            }
            Integer sum = 0;
            for (Integer value : mPercentMap.values()) {
                sum += value;
            }
            if (sum > 0) {
                // nextInt(sum) gives 0..sum-1, and adding 1 shifts it to 1..sum, so the loop below
                // stops on the first entry that brings rand to zero or less.
                Integer rand = new Random().nextInt(sum) + 1;
                for (Entry<String, Integer> entry : mPercentMap.entrySet()) {
                    rand -= entry.getValue();
                    if (rand <= 0) {
                        LogUtil.i("getRandomPlatform  " + entry.getKey());
                        return entry.getKey();
                    }
                }
            } else {
                LogUtil.i("getRandomPlatform  sum is 0");
            }

        }
        LogUtil.i("getRandomPlatform  is \"\"");
        return "";
    }

    /**
     * Returns the first config whose platformId equals platFormId, or null. data must be non-null,
     * which holds when getRandomPlatform has just returned a platform from the same model.
     */
    protected Config getPlatFormBean(ConfigResponseModel responseModel, String platFormId) {
        List<Config> data = responseModel.getData();
        Config c = null;
        for (int i = 0; i < data.size(); i++) {
            c = data.get(i);
            if (c.getPlatformId().equals(platFormId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Splits the subkey on underscores: abc_banner gives appSn abc and adType banner. A key that
     * itself contains an underscore shifts the parts, so a_b_banner gives appSn a and adType b.
     */
    private Map<String, String> getPostParms(String subkey) {
        Map<String, String> params = new HashMap<String, String>();
        String[] split = subkey.split("_");
        String appSn = split[0];
        String adType = split[1];
        params.put("appSn", appSn);
        params.put("adType", adType);
        return params;
    }

    /**
     * Returns whether the context can be cast to Activity, logging and returning false when it
     * cannot; a null context casts without error and returns true.
     */
    protected boolean isContextTrue(Context c) {
        boolean isTrue = true;
        try {

            Activity activity = (Activity) c;
        } catch (ClassCastException e) {
            Log.e("Adpoymer", e.toString());
            isTrue = false;

        }
        return isTrue;
    }

}
