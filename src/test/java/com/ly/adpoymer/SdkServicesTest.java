package com.ly.adpoymer;

import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.webkit.WebView;

import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.http.AdDownLoadManager;
import com.ly.adpoymer.manager.FalconAdEntrance;
import com.ly.adpoymer.util.AsyncImageLoader;
import com.ly.adpoymer.util.BrowserSettings;
import com.ly.adpoymer.util.PreferanceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

    @Test
    public void adConfigReceiversKeepTheScreenFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdConfig(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(PreferanceUtil.getBoolean(activity, "is_screen_on"));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(PreferanceUtil.getBoolean(activity, "is_screen_on"));
    }

    @Test
    public void webViewSetupFillsTheUserAgentAndEnablesJavaScript() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FalconAdEntrance.getInstance().init(activity);
        assertNotNull(FalconAdEntrance.userAgentString);
        WebView webView = new WebView(activity);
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
        loader.loadDrawable("http://api.v2.sdk.adserver.example/files/icon.png", callback);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loaded.size() == 1;
            }
        });
        loader.loadDrawable("http://api.v2.sdk.adserver.example/files/icon.png", callback);
        assertEquals(2, loaded.size());
        assertTrue(loaded.get(0) == loaded.get(1));
    }

    @Test
    public void downFileSavesTheApkUnderExternalStorage() {
        String path = AdDownLoadManager.downFile("http://api.v2.sdk.adserver.example/files/game.apk", "AdPoymerDownLoad", "game.apk");
        File apk = new File(Environment.getExternalStorageDirectory(), "AdPoymerDownLoad/game.apk");
        assertEquals(apk.getPath(), path);
        assertEquals(210, apk.length());
    }
}
