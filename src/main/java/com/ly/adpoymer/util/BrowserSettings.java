/*
 * Applies a fixed set of WebView and WebSettings options through a process-wide singleton built
 * from the first Activity passed to getInstance. initNativeWebView and initNavigationWebView set
 * scroll behavior, then common settings and storage paths. initSettings applies a broader set,
 * adds per-view geolocation and window rules, and records the settings weakly in a shared list.
 * Cache, database and geolocation storage live in private app directories obtained from the stored
 * Activity.
 */
package com.ly.adpoymer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
/**
 * Class to manage the Global settings as well as the Settings for a particular
 * WebView.
 */
public class BrowserSettings {

    private final static String TAG = "BrowserSettings";

    /**
     * Created once; later getInstance calls ignore their activity argument and return the first
     * instance, which keeps a reference to that first Activity.
     */
    private static BrowserSettings sBrowserSettings;

    /**
     * Weak references let registered settings be collected along with their WebView, and all
     * access is synchronized on the list itself.
     */
    private LinkedList<WeakReference<WebSettings>> mManagedSettings;

    private Activity mActivity;

    private String mUA;

    private BrowserSettings(Activity activity) {
        mActivity = activity;
        mManagedSettings = new LinkedList<WeakReference<WebSettings>>();
    }

    public static BrowserSettings getInstance(Activity activity) {
        if (sBrowserSettings == null) {
            sBrowserSettings = new BrowserSettings(activity);
        }
        return sBrowserSettings;
    }

    /**
     * Runs under the list lock, so registering cannot interleave with the pruning in
     * syncManagedSettings; static settings are applied before the per-view ones.
     */
    public void initSettings(WebSettings webSettings) {
        synchronized (mManagedSettings) {
            syncStaticSettings(webSettings);
            syncSetting(webSettings);
            mManagedSettings.add(new WeakReference<WebSettings>(webSettings));
        }
    }

    public void initNativeWebView(WebView webView) {
        // Scrollbars fade out and overlay the content, and the over-scroll effect is disabled.
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        initWebSettings(webView);
    }

    /**
     * Applies a smaller set than syncStaticSettings, leaving zoom, wide viewport, overview mode,
     * layout algorithm, geolocation and form saving at their WebView defaults.
     */
    private void initWebSettings(WebView webView) {
        WebSettings webSetting = webView.getSettings();

        // 启用JS
        webSetting.setJavaScriptEnabled(true);

        // 字体
        webSetting.setDefaultFontSize(16);
        webSetting.setDefaultFixedFontSize(13);

        // NeedInitialFocus
        webSetting.setNeedInitialFocus(false);

        // 支持多窗口
        webSetting.setSupportMultipleWindows(true);

        // 支持平滑过渡
        webSetting.setEnableSmoothTransition(true);

        // 允许访问存储的内容
        webSetting.setAllowContentAccess(true);

        // 启用cache
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // 设置了这个选项，file可以去读这系统下的所有文件
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        // Both file-URL cross-access options end up off, so pages loaded from file URLs cannot
        // reach other file or remote origins through JavaScript.
        webSetting.setAllowFileAccessFromFileURLs(false);

        // 一些Cache
        initCache(webSetting);
    }

    public void initNavigationWebView(WebView webView) {
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Software rendering is the only difference from initNativeWebView.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initWebSettings(webView);
    }

    /**
     * The annotation silences the lint warning for enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void syncStaticSettings(WebSettings webSettings) {

        // JavaScript is enabled on both setup paths, but geolocation is enabled only on the
        // initSettings path, here and in syncSetting.
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // 字体大小
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(13);

        // 设置自适应
        webSettings.setLoadWithOverviewMode(true);

        // NeedInitialFocus
        webSettings.setNeedInitialFocus(false);

        // 支持多窗口
        webSettings.setSupportMultipleWindows(true);

        // 支持平滑过渡
        webSettings.setEnableSmoothTransition(true);

        // 允许访问存储的内容
        webSettings.setAllowContentAccess(true);

        // 缩放
        webSettings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // UseWideViewport == true LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setUseWideViewPort(true);
        // With a wide viewport, pages can use their own viewport width, while NARROW_COLUMNS keeps
        // text columns no wider than the screen where possible.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 保存密码和formdata
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        // 设置了这个选项，file可以去读这系统下的所有文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        // 一些Cache
        initCache(webSettings);
    }

    /**
     * Called by both setup paths and needs mActivity; each getDir call creates its directory if it
     * is absent.
     */
    private void initCache(WebSettings webSettings) {

        // 启用应用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_DEFAULT serves cached resources that have not expired and uses the network
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAppCachePath(getAppCachePath());
        webSettings.setDatabasePath(mActivity.getDir(KEY_DATABASES,
                Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(mActivity.getDir(
                KEY_GEOLOCATION, Context.MODE_PRIVATE).getPath());
    }

    private static final String KEY_DATABASES = "databases";
    private static final String KEY_APPCACHE = "appcache";
    private static final String KEY_GEOLOCATION = "geolocation";

    private String mAppCachePath;

    /**
     * Resolves the app-cache directory on the first call and reuses the stored path after that.
     */
    private String getAppCachePath() {
        if (mAppCachePath == null) {
            mAppCachePath = mActivity.getDir(KEY_APPCACHE, Context.MODE_PRIVATE)
                    .getPath();
        }
        return mAppCachePath;
    }

    /**
     * Applies the per-WebView geolocation and window-opening settings.
     */
    private void syncSetting(WebSettings webSettings) {
        webSettings.setGeolocationEnabled(true);
        // Pages cannot open new windows from JavaScript on their own, even though multiple windows
        // are supported.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
    }

    /**
     * Walks the managed settings and drops the ones that were garbage collected.
     */
    private void syncManagedSettings(String prefKey) {
        // Drops entries whose WebSettings were collected, removing them through the iterator to
        // avoid a ConcurrentModificationException; live entries are only logged, and no setting is
        // reapplied to them.
        synchronized (mManagedSettings) {
            Iterator<WeakReference<WebSettings>> iter = mManagedSettings.iterator();
            while (iter.hasNext()) {
                WeakReference<WebSettings> ref = iter.next();
                WebSettings settings = ref.get();
                if (settings == null) {
                    iter.remove();
                    continue;
                }
                Log.d(TAG, "4.0.0-syncManagedSettings--syncSetting");
            }
        }
    }

    private static final String UA_BROWSER_VERSION = " GNBR/";
    private static final String UA_LANGUAGE = " zh-cn; ";
    private static final String UA_IMEI = " Id/";
    private static final String UA_RV = " RV/";
    private static final String UATYPE_DESKTOP = "ua_pc";
    private static final String UATYPE_DEFAULT = "ua_default";
    private static final String UA_MODEL = " GiONEE-";
    private static final String UA_CH = " brwchl/";
    private static final String UATYPE_IOS = "ua_iphone";
    private static final String UATYPE_CHROME = "ua_chrome";
    private static final String USERAGENT_ANDROID = "Mozilla/5.0 (Linux; U; Android %s; zh-cn; Build/%s ) AppleWebKit/534.30 (KHTML,like Gecko) Version/%s Mobile Safari/534.30";
    private static final String USERAGENT_DESKTOP = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36";
    private static final String USERAGENT_IOS = "Mozilla/5.0 (iphone; U; CPU iPhone OS 4_3_5 like Mac OS X; zh-cn) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.2 Mobile/8J2 Safari/6533.18.5";
    private static final String USERAGENT_CHROME = "Mozilla/5.0 (Linux; U; Android %s; zh-cn; Build/%s ) AppleWebKit/534.31 (KHTML, like Gecko) Chrome/17.0.558.0 Mobile Safari/534.31";

    /**
     * Always returns ZoomDensity.MEDIUM, parsed from a fixed name with valueOf.
     */
    public WebSettings.ZoomDensity getDefaultZoom() {

        String zoomStr = "MEDIUM";
        return WebSettings.ZoomDensity.valueOf(zoomStr);
    }

}
