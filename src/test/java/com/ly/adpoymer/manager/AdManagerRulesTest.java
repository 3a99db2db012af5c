package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ly.adpoymer.AdCalls;
import com.ly.adpoymer.adapter.FmobiAdapter;
import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.model.ConfigResponseModel;
import com.ly.adpoymer.model.ConfigResponseModel.Config;
import com.ly.adpoymer.model.NativeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerRulesTest {

    private static Config config(String platform, int priority, int weight, String adSpaceId) {
        Config config = new Config();
        config.setId(priority);
        config.setPlatformId(platform);
        config.setPriority(priority);
        config.setDeliveryWeight(weight);
        config.setUid("u" + priority);
        config.setAppId(platform + "app");
        config.setAdSpaceId(adSpaceId);
        return config;
    }

    @Test
    public void fmobiWithoutAnAdFallsBackToTheNextPlatformByPriority() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCalls listener = new AdCalls();
        Config fmobi = config("fmobi", 1, 1, "9999");
        List<Config> configs = new ArrayList<Config>(Arrays.asList(fmobi, config("gdt", 3, 1, "5003"),
                config("gdt", 2, 1, "5002")));
        new FmobiAdapter(activity, "a7d3f21c", listener, "_natives", fmobi, null, configs, null, null, null, 2);
        waitFor(listener.has("received 2"));

        assertEquals("GDT 原生广告 5002-1", ((NativeInfo) listener.ads.get(0)).getTitle());
        assertEquals(2, configs.size());
    }

    @Test
    public void weightedPickAndParsingRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        NativeManager manager = NativeManager.getInstance(activity);
        ConfigResponseModel model = new ConfigResponseModel();
        model.setData(Arrays.asList(config("gdt", 1, 0, "1"), config("fmobi", 2, 3, "2")));
        for (int i = 0; i < 20; i++) {
            assertEquals("fmobi", manager.getRandomPlatform(model));
        }
        model.setData(Arrays.asList(config("gdt", 1, 0, "1")));
        assertEquals("", manager.getRandomPlatform(model));

        assertNull(manager.parseJson("{\"status\":0,\"data\":[{\"id\":1,\"platformId\":\"gdt\"}]}"));
        ConfigResponseModel failed = manager.parseJson("{\"status\":3}");
        assertEquals(3, failed.getCode());
        assertNull(failed.getData());
    }

    @Test
    public void busyInterstitialDropsRequestsUntilAFailureFreesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InsertManager manager = InsertManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        AdManager.isNotRequestInsert = false;
        AdCalls dropped = new AdCalls();
        manager.requestAd(activity, dropped);
        ShadowLooper.idleMainLooper();
        assertTrue(dropped.calls.isEmpty());

        AdManager.isNotRequestInsert = true;
        AdCalls failing = new AdCalls();
        manager.insertListenerList.put("a7d3f21c", failing);
        manager.handle(activity, "a7d3f21c", "{\"status\":0,\"data\":[]}");
        ShadowLooper.idleMainLooper();
        assertEquals("[failed 无相应平台]", failing.calls.toString());
        assertTrue(AdManager.isNotRequestInsert);
    }
}
