package com.talrilia.app.ui.fragment;

import static com.talrilia.app.AppScreen.launch;
import static com.talrilia.app.AppScreen.showTab;
import static com.talrilia.app.AppScreen.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.talrilia.app.AppScreen;
import com.talrilia.app.R;
import com.talrilia.app.ui.activity.BaseNewsActivity;
import com.talrilia.app.ui.activity.MainActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendListFragmentTest {

    @Test
    public void recommendTabShowsTheBannerAndABannerClickOpensTheWebDetail() throws Exception {
        MainActivity activity = launch();
        RecommendListFragment recommend = (RecommendListFragment) showTab(activity, 0);
        waitForRows(recommend.recyclerView, 12);
        assertEquals(11, recommend.mDatas.size());
        assertTrue(AppScreen.visibleTexts(recommend.recyclerView).contains("科技周刊：芯片专题  1/2"));

        Banner banner = (Banner) recommend.mAdapter.getHeaderLayout().findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseNewsActivity.class.getName(), web.getComponent().getClassName());

        BaseNewsActivity page = Robolectric.buildActivity(BaseNewsActivity.class, web).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        assertEquals("http://api.talrilia.example/pages/chip.html", shadowOf(webView).getLastLoadedUrl());
    }
}
