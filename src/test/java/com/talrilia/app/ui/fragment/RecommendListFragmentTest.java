/*
 * Runs the recommend tab, tab 0, of MainActivity. It checks the first page with its banner header
 * and a banner click that opens BaseNewsActivity on a web page. It also checks the same recovery
 * paths as the news tabs: a failed next page retried from the footer, an empty reply that stops
 * the spinner, and an ad reply with no ads.
 */
package com.talrilia.app.ui.fragment;

import static com.ly.adpoymer.StubServer.waitFor;
import static com.talrilia.app.AppScreen.holdAdRequests;
import static com.talrilia.app.AppScreen.launch;
import static com.talrilia.app.AppScreen.nativeListener;
import static com.talrilia.app.AppScreen.serversReachable;
import static com.talrilia.app.AppScreen.showTab;
import static com.talrilia.app.AppScreen.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ly.adpoymer.interfaces.NativeListener;

import com.talrilia.app.AppScreen;
import com.talrilia.app.R;
import com.talrilia.app.model.HomeListEntry;
import com.talrilia.app.model.News;
import com.talrilia.app.ui.activity.BaseNewsActivity;
import com.talrilia.app.ui.activity.MainActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RecommendListFragmentTest {

    @Test
    public void recommendTabShowsTheBannerAndABannerClickOpensTheWebDetail() throws Exception {
        MainActivity activity = launch();
        RecommendListFragment recommend = (RecommendListFragment) showTab(activity, 0);
        // The list shows 12 rows for 11 data items because the adapter's header, which holds the
        // banner, is a row of its own.
        waitForRows(recommend.recyclerView, 12);
        assertEquals(11, recommend.mDatas.size());
        // The banner's title carries its page counter, "1/2", and is read among the list's visible
        // texts.
        assertTrue(AppScreen.visibleTexts(recommend.recyclerView).contains("科技周刊：芯片专题  1/2"));

        Banner banner = (Banner) recommend.mAdapter.getHeaderLayout().findViewById(R.id.banner);
        // The Banner's first child is its ViewPager. Clicking the pager's first page is expected
        // to open BaseNewsActivity.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseNewsActivity.class.getName(), web.getComponent().getClassName());

        BaseNewsActivity page = Robolectric.buildActivity(BaseNewsActivity.class, web).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        // The page's WebView is expected to load the banner's page URL, read back through the
        // Robolectric WebView shadow.
        assertEquals("http://api.talrilia.example/pages/chip.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageAnEmptyPageOrNoAdLeaveTheRecommendListWorking() throws Exception {
        final MainActivity activity = launch();
        final RecommendListFragment recommend = (RecommendListFragment) showTab(activity, 0);
        waitForRows(recommend.recyclerView, 12);

        // A page that fails is asked for again, from the footer, at the same offset.
        serversReachable(false);
        try {
            recommend.recyclerView.scrollToPosition(recommend.mAdapter.getItemCount() - 1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return AppScreen.visibleTexts(recommend.recyclerView).contains("加载失败，点击重试");
                }
            });
        } finally {
            serversReachable(true);
        }
        recommend.recyclerView.getLayoutManager().findViewByPosition(recommend.mAdapter.getItemCount() - 1)
                .performClick();
        // A total of 23 rows, the header plus two pages of 11 items, shows the retried page
        // arrived. Its items sit in mDatas at positions 11 to 21.
        waitForRows(recommend.recyclerView, 23);
        boolean secondPage = false;
        // The title is OR-ed over the whole second page, so it may sit at any position from 11 to
        // 21.
        for (News news : recommend.mDatas.subList(11, 22)) {
            secondPage |= "可穿戴设备市场分析".equals(news.title);
        }
        assertTrue(secondPage);

        // The server has nothing more: the spinner stops.
        recommend.srl.setRefreshing(true);
        // An empty reply is passed straight to onGetNewsListSuccess while the spinner is on; it
        // must stop refreshing.
        recommend.onGetNewsListSuccess(new Gson().fromJson("{\"homeListItemEntries\":[]}", HomeListEntry.class), true);
        assertFalse(recommend.srl.isRefreshing());

        // The ad network answers with no ad: the page comes all the same.
        final News shown = recommend.mDatas.get(0);
        // The listener in place before the refresh is kept. Waiting until nativeListener returns a
        // different one makes the empty answer below go to the request made by this refresh, not
        // to an earlier one.
        final NativeListener asked = nativeListener(activity);
        CountDownLatch hold = holdAdRequests(activity);
        try {
            recommend.onRefresh();
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return nativeListener(activity) != asked;
                }
            });
            nativeListener(activity).onAdReceived(new ArrayList());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return recommend.mDatas.size() > 0 && recommend.mDatas.get(0) != shown;
                }
            });
        } finally {
            // The latch is released in finally, so the held ad requests go on even when a wait
            // fails.
            hold.countDown();
        }
    }
}
