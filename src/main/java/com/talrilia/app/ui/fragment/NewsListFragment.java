/*
 * Shows one category's news as a paged, pull-to-refresh list that may carry one native ad row. The
 * category code comes in the "data" argument. lazyLoad and onRefresh reset offset to 0 and start a
 * refresh, while the adapter's load-more callback first raises offset by PAGE_SIZE. Each load asks
 * NativeManager for an ad and, once that answers either way, asks the presenter for the page,
 * which comes back through onGetNewsListSuccess or onError. mDatas mirrors the adapter's rows so
 * clicks and detail results can find a row by position.
 */
package com.talrilia.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.talrilia.app.R;
import com.talrilia.app.base.BaseMvpFragment;
import com.talrilia.app.model.HomeBannerItemEntry;
import com.talrilia.app.model.HomeListEntry;
import com.talrilia.app.model.HomeListItemEntry;
import com.talrilia.app.model.News;
import com.talrilia.app.presenter.NewsListPresenter;
import com.talrilia.app.ui.activity.MainActivity;
import com.talrilia.app.ui.activity.NewsDetailActivity;
import com.talrilia.app.ui.adapter.NewsListAdapter;
import com.talrilia.app.ui.view.LoadingFlashView;
import com.talrilia.app.ui.view.loadmore.CustomLoadMoreView;
import com.talrilia.app.view.INewsListView;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.manager.NativeManager;
import com.ly.adpoymer.model.NativeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 资讯fragment
 */

public class NewsListFragment extends BaseMvpFragment<NewsListPresenter> implements INewsListView,
        SwipeRefreshLayout.OnRefreshListener {


    /**
     * Filled by ButterKnife.bind in loadViewLayout, so these are set only once the layout has been
     * inflated.
     */
    @BindView(R.id.loadingView)
    LoadingFlashView loadingView;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    /**
     * Null until createAdapter runs in processLogic; every later adapter call depends on that
     * order.
     */
    protected BaseMultiItemQuickAdapter mAdapter;
    private String mTitleCode = "";
    /**
     * Kept in step with the adapter's data: both are replaced on a refresh and both get the same
     * appended page, so a click position or returned position indexes the same row in each.
     */
    protected List<News> mDatas = new ArrayList<>();
    /**
     * Row offset of the page being asked for: 0 on refresh, plus PAGE_SIZE per load more, minus
     * PAGE_SIZE again when a load more fails.
     */
    private int offset=0;
    /**
     * Last ad received; null until an ad arrives and then kept for every later page.
     */
    private News mAdNews;

    @Override
    protected NewsListPresenter createPresenter() {
        return new NewsListPresenter(this);
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.layout_recyclerview, null);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * The code is stored under "data", the key that processLogic and lazyLoad read back.
     */
    public static NewsListFragment newInstance(String code) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void processLogic() {

        // createAdapter both stores the adapter in mAdapter and returns it, so mAdapter is set
        // before the next lines configure it.
        initCommonRecyclerView(createAdapter(), null);

        mTitleCode = getArguments().getString("data");


        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The offset is raised before the request, so with a PAGE_SIZE of 10 the first
                // load more asks for rows from 10; onError lowers it again if that request fails.
                offset=offset+NewsListPresenter.PAGE_SIZE;
                getData(false);
            }
        });
    }



    protected BaseQuickAdapter createAdapter() {
        mAdapter = new NewsListAdapter(mDatas);
        return mAdapter;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (TextUtils.isEmpty(mTitleCode)) {
            mTitleCode = getArguments().getString("data");
        }
        // If the presenter no longer holds a view, a new one bound to this fragment replaces it so
        // results reach this list again.
        if (mvpPresenter.mvpView == null) {
            mvpPresenter = createPresenter();
        }
        // A lazy load always starts again from the first page.
        offset=0;
        getData(true);
    }

    // Requests a native ad first, then loads the news list either way
    private void getAd(boolean isrefresh) {
        NativeManager.getInstance(getContext()).requestAd(getContext(), 1, new NativeListener() {
            @Override
            public void onAdReceived(ArrayList adlist) {
                // The news list is requested whether or not the ad list holds an entry.
                if (adlist != null && adlist.size() > 0) {
                    // Only the first ad in the list is used; it becomes a News row with itemType
                    // 2, the same type a "one" entry gets, and its icon URL as the single image.
                    NativeInfo adInfo = (NativeInfo) adlist.get(0);
                        mAdNews = new News();
                        mAdNews.descript = adInfo.getDescription();
                        mAdNews.adInfo = adInfo;
                        mAdNews.isAd = true;
                        mAdNews.title = adInfo.getTitle();
                        mAdNews.itemType = 2;
                        mAdNews.image_list = new ArrayList<>();
                        mAdNews.image_list.add(adInfo.getIconUrl());
                        // onDisplay is called here, when the ad row is built, not when the row
                        // scrolls into view.
                        adInfo.onDisplay(getContext(),new View(getContext()));
                }
                mvpPresenter.getNewsList(offset, mTitleCode, isrefresh);
            }

            @Override
            public void onAdFailed(String code) {
                mvpPresenter.getNewsList(offset, mTitleCode, isrefresh);
            }
        });
    }

    private void getData(boolean isrefresh) {
        // The full loading animation shows only while the list is empty; refreshes or load-mores
        // over existing rows show just the swipe spinner or the footer.
        if (mDatas.size() == 0) {
            if (loadingView==null){
                // Falls back to looking the view up by id through get when the binding has not
                // filled it.
                loadingView=(LoadingFlashView) get(R.id.loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        getAd(isrefresh);
    }

    @Override
    protected void setListener() {
        srl.setOnRefreshListener(this);
        srl.setColorSchemeResources(R.color.colorRed, R.color.colorYellow, R.color.colorGreen);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position is used directly as an index into mDatas.
                News news = mDatas.get(position);
                if (news.isAd) {
                    // Ad rows hand the click to the ad object instead of opening the detail
                    // screen.
                    news.adInfo.onClick(getContext(),view);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content_id", news.id);
                    // The position travels to the detail screen so resultListener can find the row
                    // when it comes back.
                    intent.putExtra("position", position);
                    intent.setClass(mContext, NewsDetailActivity.class);
                    // Request code 10 returns through MainActivity's result listener, which this
                    // list takes over as it opens the detail.
                    ((MainActivity) getActivity()).setOnActivityResultListener(resultListener);
                    mContext.startActivityForResult(intent, 10);
                }
            }
        });
    }

    @Override
    public void onGetNewsListSuccess(HomeListEntry response , boolean isrefresh) {
        // Each server entry becomes a News row; the row type comes from the entry's item type
        // string.
        if (response.getHomeListItemEntries().size() > 0) {
            List<News> lists = new ArrayList<>();
            News news;
                for (int i=0;i<response.getHomeListItemEntries().size();i++){
                    HomeListItemEntry entry= response.getHomeListItemEntries().get(i);
                    news=new News();
                    news.title=entry.getTitle();
                    news.id=entry.getId();
                    news.keywords=entry.getKeywords();
                    news.views=entry.getViews();
                    news.status=entry.getStatus();
                    news.category=entry.getCategory();
                    // "one" maps to 2 and "more" to 3; anything else, null included, since equals
                    // is called on the literal, maps to 1.
                    if ("one".equals(entry.getItemType())){
                        news.itemType= 2;
                    }else if ("more".equals(entry.getItemType())){
                        news.itemType=3;
                    }else {
                        news.itemType=1;
                    }
                    news.image_list=entry.getImageUrl();
                    news.behot_time=entry.getPublishTime();
                    news.isAd = false;
                    lists.add(news);
                }

            // Insert the ad at a random position near the top of the page
            if (mAdNews != null) {
                // nextInt(6) + 3 gives 3 to 8; with a 5-entry page and num 7, Math.min gives 5 and
                // the ad goes last.
                int num = new Random().nextInt(6) + 3;
                // mAdNews is never cleared, so every later page gets the same ad again until a new
                // one arrives.
                lists.add(Math.min(num, lists.size()), mAdNews);
            }
            // lists is never null here; size counts the ad row as well as the entries.
            int size = lists == null ? 0 : lists.size();
            // A refresh drops every old row from both lists, turns paging back on and stops the
            // spinner before showing the new page.
            if (isrefresh) {
                mDatas.clear();
                mAdapter.setEnableLoadMore(true);
                srl.setRefreshing(false);
                mAdapter.setNewData(lists);
                mDatas.addAll(lists);
            } else {
                if (size > 0) {
                    mAdapter.addData(lists);
                    mDatas.addAll(lists);
                }
            }

            // A short page ends paging; since the ad counts, a PAGE_SIZE of 10 with 9 entries plus
            // the ad gives size 10 and paging continues.
            if (size < NewsListPresenter.PAGE_SIZE) {
                mAdapter.loadMoreEnd(isrefresh);
            } else {
                mAdapter.loadMoreComplete();
            }
        } else {
            // An empty page ends the refresh and the paging.
            srl.setRefreshing(false);
            mAdapter.loadMoreEnd(isrefresh);
        }
    }

    /**
     * On RESULT_OK, the "position" extra, defaulting to 0, picks the row whose view count goes up
     * by one before the list is redrawn.
     */
    private final MainActivity.onActivityResultListener resultListener = new MainActivity.onActivityResultListener() {
        @Override
        public void onResultlistener(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                News news = mDatas.get(data.getIntExtra("position", 0));
                news.views += 1;
                mDatas.set(data.getIntExtra("position", 0), news);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onError() {
        // Paging is turned back on so the user can retry after a failed request. A failed
        // load-more (the offset is only raised for those) takes its offset back and marks the
        // footer failed, so the retry asks for the same page.
        mAdapter.setEnableLoadMore(true);
        srl.setRefreshing(false);
        if (offset > 0) {
            offset = offset - NewsListPresenter.PAGE_SIZE;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onGetBannerList(List<HomeBannerItemEntry> response) {

    }

    /**
     * A pull-to-refresh restarts from the first page, the same way lazyLoad does.
     */
    @Override
    public void onRefresh() {
        offset=0;
        getData(true);
    }
}
