/*
 * Robolectric tests of the ad SDK's services. They cover the receivers that record the screen
 * state, WebView setup, image caching, routing of HTTP errors, click handling for an installed
 * app, and apk downloads. Each test builds its own Activity. The image test waits with
 * StubServer.waitFor because its first load is asynchronous.
 */
package com.ly.adpoymer;

import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.webkit.WebView;

import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.http.AdDownLoadManager;
import com.ly.adpoymer.http.AdNetInterfaceManager;
import com.ly.adpoymer.http.HttpConnect;
import com.ly.adpoymer.http.Response;
import com.ly.adpoymer.manager.FalconAdEntrance;
import com.ly.adpoymer.model.ServerParam;
import com.ly.adpoymer.util.AsyncImageLoader;
import com.ly.adpoymer.util.BrowserSettings;
import com.ly.adpoymer.util.PreferanceUtil;
import com.ly.adpoymer.util.ProjectUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

    @Test
    public void adConfigReceiversKeepTheScreenFlag() {
        // setup moves the activity to the resumed state, so it is a live context that receivers
        // can be registered on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdConfig(activity);
        // Idling the main looper delivers the broadcast before the flag is checked; user-present
        // must set it to true.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(PreferanceUtil.getBoolean(activity, "is_screen_on"));
        // Screen-off must then clear the same flag.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(PreferanceUtil.getBoolean(activity, "is_screen_on"));
    }

    @Test
    public void webViewSetupFillsTheUserAgentAndEnablesJavaScript() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init must fill in the static user agent string.
        FalconAdEntrance.getInstance().init(activity);
        assertNotNull(FalconAdEntrance.userAgentString);
        WebView webView = new WebView(activity);
        // Run on a fresh WebView, so JavaScript being enabled afterwards comes from
        // initNativeWebView.
        BrowserSettings.getInstance(activity).initNativeWebView(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void imagesLoadOnceThenComeFromTheCache() throws Exception {
        final List<Drawable> loaded = new ArrayList<Drawable>();
        AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
            public void onLoaded(Drawable drawable) {
                loaded.add(drawable);
            }

            public void onError(Exception e) {
            }
        };
        AsyncImageLoader loader = new AsyncImageLoader();
        // The first load is asynchronous, so the test waits until the callback has fired once.
        loader.loadDrawable("http://api.v2.sdk.adserver.example/files/icon.png", callback);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loaded.size() == 1;
            }
        });
        // There is no wait here: the second load must answer from the cache before it returns.
        loader.loadDrawable("http://api.v2.sdk.adserver.example/files/icon.png", callback);
        assertEquals(2, loaded.size());
        // == rather than equals checks that the cache hands back the very same Drawable instance.
        assertTrue(loaded.get(0) == loaded.get(1));
    }

    @Test
    public void aFailedRequestReachesOnlyTheErrorListener() {
        final List<String> heard = new ArrayList<String>();
        Response.Listener response = new Response.Listener() {
            public void onResponse(String body) {
                heard.add("response " + body);
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            public void onErrorResponse(String msg) {
                heard.add("error");
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        HttpConnect http = HttpConnect.getInstance(activity);
        // This request and the next two each fail in a different way: a path the server does not
        // have, a string that is not a url, and a POST to port 1 on loopback.
        http.requestGet("http://api.v2.sdk.adserver.example/no/such/path", null, error, response);
        http.requestGet("no url", null, error, response);
        Map<String, String> cp = Collections.singletonMap("cp", "{}");
        // The header signature is built from a fixed key.
        http.requestPost("http://127.0.0.1:1/v2/cts/ch/1", cp, null, AdNetInterfaceManager.getHeaderSign("a7d3f21c"),
                error, response);
        // Each failure must reach the error listener and none the response listener. Because the
        // assert follows with no looper idling, the errors must also be delivered before the
        // requests return.
        assertEquals("[error, error, error]", heard.toString());
    }

    @Test
    public void tappingTheAdOfAnInstalledAppWithoutALauncherOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only packageName and applicationInfo are set, so the installed package has no launcher
        // activity.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        Shadows.shadowOf(activity.getPackageManager()).installPackage(installed);
        ServerParam.Event open = new ServerParam.Event();
        // An app event whose value is an apk url, for the same package that is installed.
        open.setEvent_key(ServerParam.AT.app);
        open.setEvent_value("http://api.v2.sdk.adserver.example/files/game.apk");
        ServerParam.App app = new ServerParam.App();
        app.setApp_package(installed.packageName);
        ServerParam.Creative creative = new ServerParam.Creative();
        creative.setEvent(Collections.singletonList(open));
        creative.setApp(app);
        // The click must start no activity at all: the app is already installed, and it has no
        // launcher to open.
        ProjectUtil.executeClick(activity, creative);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downFileSavesTheApkUnderExternalStorage() {
        // downFile must return the path it saved to, inside the given folder under external
        // storage.
        String path = AdDownLoadManager.downFile("http://api.v2.sdk.adserver.example/files/game.apk", "AdPoymerDownLoad", "game.apk");
        File apk = new File(Environment.getExternalStorageDirectory(), "AdPoymerDownLoad/game.apk");
        assertEquals(apk.getPath(), path);
        // The saved file must hold all 210 bytes the download serves.
        assertEquals(210, apk.length());
    }
}
