/*
 * Exercises the news tabs of MainActivity and the NewsListAdapter. The tests cover paging by ten
 * with one ad row mixed in, refresh, opening a detail for a result and counting the view on
 * return, and tapping the ad. They also cover recovery from a failed page, an empty page and an ad
 * reply with no ads, plus rebinding a reused three-image row. The tests read the fragment's fields
 * (mDatas, mAdapter, recyclerView, srl) directly and call its callbacks, onRefresh and
 * onGetNewsListSuccess, by hand.
 */
package com.talrilia.app.ui.fragment;

import static com.ly.adpoymer.StubServer.waitFor;
import static com.talrilia.app.AppScreen.holdAdRequests;
import static com.talrilia.app.AppScreen.launch;
import static com.talrilia.app.AppScreen.nativeListener;
import static com.talrilia.app.AppScreen.serversReachable;
import static com.talrilia.app.AppScreen.showTab;
import static com.talrilia.app.AppScreen.tap;
import static com.talrilia.app.AppScreen.visibleTexts;
import static com.talrilia.app.AppScreen.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import com.talrilia.app.R;
import com.talrilia.app.model.HomeListEntry;
import com.talrilia.app.model.News;
import com.talrilia.app.ui.activity.MainActivity;
import com.talrilia.app.ui.activity.NewsDetailActivity;
import com.talrilia.app.ui.adapter.NewsListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {

    /**
     * Scans mDatas from the top for the first item flagged isAd. If none is found it throws
     * AssertionError instead of returning -1, so a missing ad fails at the call site rather than
     * as a bad index later.
     */
    private static int adRow(NewsListFragment fragment) {
        for (int i = 0; i < fragment.mDatas.size(); i++) {
            if (fragment.mDatas.get(i).isAd) {
                return i;
            }
        }
        throw new AssertionError("no ad row");
    }

    @Test
    public void techTabPagesByTenWithItsAdAndRefreshes() throws Exception {
        MainActivity activity = launch();
        final NewsListFragment tech = (NewsListFragment) showTab(activity, 1);
        // The first page yields 11 items, one of them the ad row, as the size and ad-title checks
        // below confirm.
        waitForRows(tech.recyclerView, 11);
        assertEquals(11, tech.mDatas.size());
        assertEquals("凤凰原生广告", tech.mDatas.get(adRow(tech)).title);
        assertEquals("国产芯片量产进展", tech.mDatas.get(0).title);

        // Scrolling to the last adapter position reaches the footer and starts the next page. The
        // list grows from 11 to 15, and the new titles sit at positions 11 to 14.
        tech.recyclerView.scrollToPosition(tech.mAdapter.getItemCount() - 1);
        waitForRows(tech.recyclerView, 15);
        List<String> titles = new ArrayList<String>();
        for (News news : tech.mDatas) {
            titles.add(news.title);
        }
        assertEquals(15, titles.size());
        assertTrue(titles.toString(), titles.subList(11, 15).contains("数据中心节能改造"));

        // After a refresh the list is back to the first page's 11 items, so the refresh replaces
        // mDatas instead of appending to it.
        tech.onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tech.mDatas.size() == 11;
            }
        });
    }

    @Test
    public void newsRowOpensItsDetailAndComingBackCountsTheView() throws Exception {
        MainActivity activity = launch();
        NewsListFragment tech = (NewsListFragment) showTab(activity, 1);
        waitForRows(tech.recyclerView, 11);
        // The first item's read count is kept so the row text can be checked as views + 1 after
        // the detail returns.
        int views = tech.mDatas.get(0).views;
        // The next tab loads after this one; the detail's result still comes back to this list.
        waitForRows(((NewsListFragment) showTab(activity, 2)).recyclerView, 5);
        showTab(activity, 1);
        ShadowLooper.idleMainLooper();

        // Tapping the first row must start NewsDetailActivity for a result with request code 10
        // and the item's content_id, here "1001".
        tap(tech.recyclerView, tech.recyclerView.getChildAt(0));
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, opened.requestCode);
        assertEquals(NewsDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("1001", opened.intent.getStringExtra("content_id"));

        // The detail is built from the captured intent and polled until both its title and comment
        // title hold text, so the checks below see the finished screen.
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened.intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.tvCommentTitle)).getText().length() > 0
                        && ((TextView) detail.findViewById(R.id.tvDetailTitle)).getText().length() > 0;
            }
        });
        String screen = visibleTexts(detail.getWindow().getDecorView()).toString();
        // The expected strings keep the two spaces that follow the source name as rendered, so the
        // match must stay exact.
        assertTrue(screen, screen.contains("国产芯片量产进展, 科技日报  ") && screen.contains("评论 (2), 小明：期待早日用上国产芯片"));
        detail.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // Robolectric does not hand the finished detail's result to the caller on its own, so it
        // is passed to MainActivity by hand with the detail's result intent.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        ShadowLooper.idleMainLooper();
        // For example, a first item at 41 views must now read "42次阅读" in the one-image row's count
        // view.
        assertEquals((views + 1) + "次阅读",
                ((TextView) tech.recyclerView.getChildAt(0).findViewById(R.id.tvCommentCountOne)).getText().toString());

        int ad = adRow(tech);
        // The ad row is scrolled into view first, because findViewByPosition returns null for a
        // position that has not been laid out.
        tech.recyclerView.scrollToPosition(ad);
        ShadowLooper.idleMainLooper();
        tap(tech.recyclerView, tech.recyclerView.getLayoutManager().findViewByPosition(ad));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // The ad opens its landing URL as a plain activity, not for a result.
        assertEquals("http://ads.example/landing", browser.getDataString());
    }

    /**
     * Collects the titles in list order, so pages can be searched by position.
     */
    private static List<String> titles(NewsListFragment fragment) {
        List<String> titles = new ArrayList<String>();
        for (News news : fragment.mDatas) {
            titles.add(news.title);
        }
        return titles;
    }

    @Test
    public void aFailedPageAnEmptyPageOrNoAdLeaveTheListWorking() throws Exception {
        final MainActivity activity = launch();
        final NewsListFragment tech = (NewsListFragment) showTab(activity, 1);
        waitForRows(tech.recyclerView, 11);

        // A page that fails is asked for again, from the footer, at the same offset.
        serversReachable(false);
        try {
            // With the servers off, reaching the footer starts a page load that fails, and the
            // footer then shows the retry text.
            tech.recyclerView.scrollToPosition(tech.mAdapter.getItemCount() - 1);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return visibleTexts(tech.recyclerView).contains("加载失败，点击重试");
                }
            });
        } finally {
            serversReachable(true);
        }
        RecyclerView.LayoutManager rows = tech.recyclerView.getLayoutManager();
        // The footer is clicked only after reachability is back. Reaching 15 items with a
        // second-page title at positions 11 to 14 shows the retry loaded the next page rather than
        // repeating the first.
        rows.findViewByPosition(tech.mAdapter.getItemCount() - 1).performClick();
        waitForRows(tech.recyclerView, 15);
        assertTrue(titles(tech).toString(), titles(tech).subList(11, 15).contains("数据中心节能改造"));

        // The server has nothing more: the spinner stops.
        HomeListEntry empty = new Gson().fromJson("{\"homeListItemEntries\":[]}", HomeListEntry.class);
        // The spinner is turned on by hand and an empty reply is delivered straight to
        // onGetNewsListSuccess; the reply must turn refreshing off.
        tech.srl.setRefreshing(true);
        tech.onGetNewsListSuccess(empty, true);
        assertFalse(tech.srl.isRefreshing());

        // The ad network answers with no ad: the page comes all the same.
        final News shown = tech.mDatas.get(0);
        // The latch from holdAdRequests is counted down in finally, so the held ad requests are
        // released even if the wait fails.
        CountDownLatch hold = holdAdRequests(activity);
        try {
            tech.onRefresh();
            // An empty list stands for an ad reply with no ads; the refreshed page must still
            // land.
            nativeListener(activity).onAdReceived(new ArrayList());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Identity is compared with the item shown before the refresh, so a new object
                    // at position 0 counts as the refreshed page even when its title is the same.
                    return tech.mDatas.size() > 0 && tech.mDatas.get(0) != shown;
                }
            });
        } finally {
            hold.countDown();
        }
    }

    @Test
    public void aThreeImageRowReusedForAnItemWithMoreImagesShowsThemAll() {
        // Binds one holder twice, first to an item with one image and then to one with three. The
        // second and third image views must end up VISIBLE on the same reused holder, so binding
        // has to set their visibility in both directions.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        News few = new News();
        few.itemType = 3;
        few.image_list = Arrays.asList("http://api.talrilia.example/files/news1.png");
        News many = new News();
        many.itemType = 3;
        many.image_list = Arrays.asList("http://api.talrilia.example/files/news1.png",
                "http://api.talrilia.example/files/news2.png", "http://api.talrilia.example/files/news3.png");
        List<News> rows = new ArrayList<News>(Arrays.asList(few));
        NewsListAdapter adapter = new NewsListAdapter(rows);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The holder is created for view type 3, matching the itemType of both items bound into
        // it.
        BaseViewHolder row = adapter.createViewHolder(list, 3);
        adapter.bindViewHolder(row, 0);
        rows.set(0, many);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.getView(R.id.ivCenterImg2).getVisibility());
        assertEquals(View.VISIBLE, row.getView(R.id.ivCenterImg3).getVisibility());
    }
}
