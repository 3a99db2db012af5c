/*
 * Checks the ad managers' shared rules under Robolectric: falling back from one platform config to
 * the next, refusing a context that is no Activity, failing on unusable config answers, weighted
 * platform choice with JSON parsing, and the interstitial busy flag. Each test builds an activity,
 * drives a manager or adapter, and reads the outcome from the calls an AdCalls listener recorded.
 * Tests that reach the stub server wait with StubServer.waitFor, which pumps the main looper while
 * background requests run; the others idle the main looper so posted callbacks land. The static
 * flags AdManager.isNotRequestBanner and isNotRequestInsert outlive a single test, so each test
 * sets them before relying on them.
 */
package com.ly.adpoymer.manager;

import static com.ly.adpoymer.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerRulesTest {
    /**
     * The app key the stub serves by default; the same literal also appears inline in two tests
     * below.
     */
    private static final String KEY = "a7d3f21c";

    /**
     * Builds a platform config whose id and priority are the same number and whose uid is "u" plus
     * that number, so config("gdt", 2, 1, "5002") gets id 2, uid "u2" and app id "gdtapp"; the
     * weight feeds getRandomPlatform and the ad space id selects what the stub answers.
     */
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
        // The fmobi config has priority 1, and the two gdt configs are listed out of priority
        // order (3, then 2), so the result shows whether the fallback goes by priority or by list
        // position.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdCalls listener = new AdCalls();
        Config fmobi = config("fmobi", 1, 1, "9999");
        List<Config> configs = new ArrayList<Config>(Arrays.asList(fmobi, config("gdt", 3, 1, "5003"),
                config("gdt", 2, 1, "5002")));
        // Constructing the adapter starts the request, and the last argument is the number of ads
        // asked for. The test expects two ads even though the fmobi ad space yields none.
        new FmobiAdapter(activity, "a7d3f21c", listener, "_natives", fmobi, null, configs, null, null, null, 2);
        waitFor(listener.has("received 2"));

        // The first title comes from space 5002, the priority-2 gdt config, not 5003; the size
        // check shows the adapter removed one config from the list it was given.
        assertEquals("GDT 原生广告 5002-1", ((NativeInfo) listener.ads.get(0)).getTitle());
        assertEquals(2, configs.size());

        // An ad space that comes back without creatives falls back too.
        AdCalls empty = new AdCalls();
        // Space 5009 is answered without creatives, and the test expects a one-ad request still to
        // reach the gdt config after it.
        Config noCreative = config("fmobi", 1, 1, "5009");
        new FmobiAdapter(activity, KEY, empty, "_natives", noCreative, null,
                new ArrayList<Config>(Arrays.asList(noCreative, config("gdt", 2, 1, "5002"))), null, null, null, 1);
        waitFor(empty.has("received 1"));
    }

    @Test
    public void aConfigModeReadAtRunTimeStillRequests() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeManager manager = NativeManager.getInstance(activity);
        // The mode is handed over as a new String with the same characters, so the request only
        // proceeds if the manager compares the mode by content rather than by reference to
        // CONFIG_EVERYTIME.
        manager.init(new AdConfig(activity).setConfigMode(new String(AdConfig.CONFIG_EVERYTIME)));
        AdCalls listener = new AdCalls();
        manager.requestAd(activity, 1, listener);
        waitFor(listener.has("received 1"));
    }

    @Test
    public void aContextThatIsNoActivityIsRefusedThroughTheListener() {
        // The managers are made as an app makes them, from its activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each manager is first obtained with the activity; the requests below then pass the
        // application context, and the test expects every one of them to refuse it.
        BannerManager.getInstance(activity);
        InsertManager.getInstance(activity);
        SpreadManager.getInstance(activity);
        VideoManager.getInstance(activity);
        Context app = RuntimeEnvironment.getApplication();
        // Both busy flags start as free, and the last assertion checks that the refusals left them
        // free.
        AdManager.isNotRequestBanner = true;
        AdManager.isNotRequestInsert = true;
        AdCalls banner = new AdCalls();
        AdCalls insert = new AdCalls();
        AdCalls splash = new AdCalls();
        AdCalls video = new AdCalls();
        BannerManager.getInstance(app).requestAd(app, banner, new FrameLayout(app));
        InsertManager.getInstance(app).requestAd(app, insert);
        SpreadManager.getInstance(app).request(app, new FrameLayout(app), splash);
        // Idling the main looper lets any refusal posted to it reach the listeners before the
        // assertions run.
        ShadowLooper.idleMainLooper();
        VideoManager.getInstance(app).request(app, video);
        ShadowLooper.idleMainLooper();
        // The four listeners must each hold exactly this one call, the cast failure's message.
        String refused = "[failed android.app.Application cannot be cast to android.app.Activity]";
        assertEquals(refused, banner.calls.toString());
        assertEquals(refused, insert.calls.toString());
        assertEquals(refused, splash.calls.toString());
        assertEquals(refused, video.calls.toString());
        assertTrue(AdManager.isNotRequestBanner && AdManager.isNotRequestInsert);
    }

    @Test
    public void everyUnusableConfigAnswerFailsAndFreesTheFormat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One AdConfig instance is shared by all three managers.
        AdConfig everytime = new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME);
        BannerManager banner = BannerManager.getInstance(activity);
        InsertManager insert = InsertManager.getInstance(activity);
        VideoManager video = VideoManager.getInstance(activity);
        banner.init(everytime);
        insert.init(everytime);
        video.init(everytime);
        AdCalls banners = new AdCalls();
        AdCalls inserts = new AdCalls();
        AdCalls videos = new AdCalls();
        // handle() is called directly below with KEY, so no request has registered listeners; the
        // test expects each manager to report to the listener stored under that key in its map.
        banner.bannerListenerList.put(KEY, banners);
        insert.insertListenerList.put(KEY, inserts);
        video.videoListenerList.put(KEY, videos);

        // Clearing the flags marks both formats busy, so the following assertion shows that the
        // failure on an empty answer set them free again.
        AdManager.isNotRequestBanner = false;
        AdManager.isNotRequestInsert = false;
        banner.handle(activity, KEY, "");
        insert.handle(activity, KEY, "");
        assertTrue(AdManager.isNotRequestBanner && AdManager.isNotRequestInsert);
        // The video manager frees isNotRequestInsert too, so the flag is set busy again before
        // each video case.
        AdManager.isNotRequestInsert = false;
        video.handle(activity, KEY, "");
        assertTrue(AdManager.isNotRequestInsert);
        AdManager.isNotRequestInsert = false;
        // A success answer whose only config is a gdt entry; the video manager is expected to fail
        // it with the second message in the list checked below.
        video.handle(activity, KEY, "{\"status\":0,\"data\":[{\"id\":1,\"platformId\":\"gdt\",\"priority\":1,"
                + "\"uid\":\"u1\",\"status\":1,\"adSpaceId\":\"1\",\"deliveryWeight\":1}]}");
        ShadowLooper.idleMainLooper();
        assertTrue(AdManager.isNotRequestInsert);
        AdManager.isNotRequestInsert = false;
        // A nonzero status carries the server's message, which the expected failure repeats with a
        // suffix appended.
        video.handle(activity, KEY, "{\"status\":1,\"message\":\"unknown appId\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(AdManager.isNotRequestInsert);
        // Listeners record failures in order: one each for banner and insert, and three for video,
        // matching the empty, gdt-only and status cases.
        assertEquals("[failed 加载失败]", banners.calls.toString());
        assertEquals("[failed 加载失败]", inserts.calls.toString());
        assertEquals("[failed 加载失败, failed 无相应平台, failed unknown appId,请检查key是否配置正确]",
                videos.calls.toString());

        // A video manager that was never set up refuses the request and stays free.
        video.videoListenerList = null;
        // With a null listener map the manager counts as never set up; the map is restored to an
        // empty one afterwards so the manager is left usable.
        AdCalls unset = new AdCalls();
        video.request(activity, unset);
        ShadowLooper.idleMainLooper();
        video.videoListenerList = new HashMap<>();
        assertEquals("[failed 请初始化视频配置]", unset.calls.toString());
        // The refused request must not mark the format busy.
        assertTrue(AdManager.isNotRequestInsert);
    }

    @Test
    public void weightedPickAndParsingRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        NativeManager manager = NativeManager.getInstance(activity);
        ConfigResponseModel model = new ConfigResponseModel();
        // gdt has weight 0 and fmobi weight 3, so all twenty picks must be fmobi: a zero-weight
        // config is never chosen.
        model.setData(Arrays.asList(config("gdt", 1, 0, "1"), config("fmobi", 2, 3, "2")));
        for (int i = 0; i < 20; i++) {
            assertEquals("fmobi", manager.getRandomPlatform(model));
        }
        // With only a zero-weight config the total weight is 0, and the pick is an empty string
        // instead of a platform.
        model.setData(Arrays.asList(config("gdt", 1, 0, "1")));
        assertEquals("", manager.getRandomPlatform(model));

        // A success answer whose config carries only id and platformId is expected to parse to
        // null.
        assertNull(manager.parseJson("{\"status\":0,\"data\":[{\"id\":1,\"platformId\":\"gdt\"}]}"));
        // A nonzero status parses to a model whose code is that status and whose data is null.
        ConfigResponseModel failed = manager.parseJson("{\"status\":3}");
        assertEquals(3, failed.getCode());
        assertNull(failed.getData());
    }

    @Test
    public void busyInterstitialDropsRequestsUntilAFailureFreesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InsertManager manager = InsertManager.getInstance(activity);
        manager.init(new AdConfig(activity).setConfigMode(AdConfig.CONFIG_EVERYTIME));
        // With the flag false the interstitial counts as busy, so requestAd is dropped and the
        // listener records nothing.
        AdManager.isNotRequestInsert = false;
        AdCalls dropped = new AdCalls();
        manager.requestAd(activity, dropped);
        ShadowLooper.idleMainLooper();
        assertTrue(dropped.calls.isEmpty());

        // A success answer with an empty data list then fails with the expected message and leaves
        // the format free.
        AdManager.isNotRequestInsert = true;
        AdCalls failing = new AdCalls();
        manager.insertListenerList.put("a7d3f21c", failing);
        manager.handle(activity, "a7d3f21c", "{\"status\":0,\"data\":[]}");
        ShadowLooper.idleMainLooper();
        assertEquals("[failed 无相应平台]", failing.calls.toString());
        assertTrue(AdManager.isNotRequestInsert);
    }
}
