/*
 * Shows a recommended news list with a banner header above paged rows. A refresh, from lazyLoad or
 * a pull, turns paging off and asks the presenter for banners. onGetBannerList keeps the banner
 * entries, calls getAd(true) to request one native ad and then page 0, builds a new header and
 * posts it to the handler, which swaps it in. Load more raises offset by PAGE_SIZE and goes
 * straight to getAd. Pages arrive in onGetNewsListSuccess, which turns entries into News rows,
 * inserts the last ad and replaces or extends both mDatas and the adapter; onError restores paging
 * and the offset.
 */
package com.talrilia.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talrilia.app.R;
import com.talrilia.app.base.BaseMvpFragment;
import com.talrilia.app.model.HomeBannerItemEntry;
import com.talrilia.app.model.HomeListEntry;
import com.talrilia.app.model.HomeListItemEntry;
import com.talrilia.app.model.News;
import com.talrilia.app.presenter.NewsListPresenter;
import com.talrilia.app.ui.activity.BaseNewsActivity;
import com.talrilia.app.ui.activity.MainActivity;
import com.talrilia.app.ui.activity.NewsDetailActivity;
import com.talrilia.app.ui.adapter.NewsListAdapter;
import com.talrilia.app.ui.view.LoadingFlashView;
import com.talrilia.app.ui.view.loadmore.CustomLoadMoreView;
import com.talrilia.app.utils.GlideImageLoader;
import com.talrilia.app.view.INewsListView;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.manager.NativeManager;
import com.ly.adpoymer.model.NativeInfo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecommendListFragment extends BaseMvpFragment<NewsListPresenter> implements INewsListView,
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
     * Null until createAdapter runs in processLogic; setListener and getData both call into it, so
     * they need processLogic to have run first.
     */
    protected BaseMultiItemQuickAdapter mAdapter;
    private String mTitleCode = "";
    /**
     * Holds the same rows in the same order as the adapter's data, so click and result positions
     * index both.
     */
    protected List<News> mDatas = new ArrayList<>();
    /**
     * Row offset of the requested page: 0 for a refresh, raised by PAGE_SIZE per load more,
     * lowered again when a load more fails.
     */
    private int offset = 0;
    /**
     * Last ad received; null until one arrives, then reused on every later page.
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
     * The code is saved under "data", the key that processLogic and lazyLoad read back.
     */
    public static RecommendListFragment newInstance(String code) {
        RecommendListFragment fragment = new RecommendListFragment();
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

        // createAdapter sets mAdapter as it returns it, so the following calls find it set.
        initCommonRecyclerView(createAdapter(), null);

        mTitleCode = getArguments().getString("data");


        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The offset is raised before the request; with a PAGE_SIZE of 10 the first load
                // more asks for rows from 10.
                offset = offset + NewsListPresenter.PAGE_SIZE;
                getData(false);
            }
        });
    }


    /**
     * Builds the adapter over mDatas and keeps it in mAdapter as well as returning it.
     */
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
        // A presenter that has lost its view is replaced by one bound to this fragment, so the
        // banner and page results arrive here.
        if (mvpPresenter.mvpView == null) {
            mvpPresenter = createPresenter();
        }
        offset = 0;
        getData(true);
    }


    // A refresh loads the banner first; the news list follows from onGetBannerList
    private void getData(boolean isrefresh) {
        // The loading animation shows only while the list holds no rows; later loads rely on the
        // spinner or the load-more footer.
        if (mDatas.size() == 0) {
            if (loadingView==null){
                loadingView=(LoadingFlashView) get(R.id.loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        // Paging stays off during a refresh until onGetNewsListSuccess or onError turns it back
        // on, so a load more cannot start while page 0 is still pending.
        if (isrefresh) {
            mvpPresenter.getBannerList();
            mAdapter.setEnableLoadMore(false);
        } else {
            // Load more skips the banner request and fetches the ad and then the next page.
            getAd(isrefresh);
        }
    }

    @Override
    protected void setListener() {
        srl.setOnRefreshListener(this);
        srl.setColorSchemeResources(R.color.colorRed, R.color.colorYellow, R.color.colorGreen);
        // The adapter's own item listener gives the clicked position, used directly as an index
        // into mDatas.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                News news = mDatas.get(position);
                if (news.isAd) {
                    news.adInfo.onClick(getContext(), view);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content_id", news.id);
                    // The position goes to the detail screen and returns with the result, so
                    // resultListener can update that row.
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
    public void onGetNewsListSuccess(HomeListEntry response, boolean isrefresh) {
        if (response.getHomeListItemEntries().size() > 0) {
            List<News> lists = new ArrayList<>();
            News news;
            // Each server entry becomes a News row; "one" maps to type 2, "more" to 3, and any
            // other value, null included, to 1.
            for (int i = 0; i < response.getHomeListItemEntries().size(); i++) {
                HomeListItemEntry entry = response.getHomeListItemEntries().get(i);
                news = new News();
                news.title = entry.getTitle();
                news.id = entry.getId();
                news.keywords = entry.getKeywords();
                news.views = entry.getViews();
                news.status = entry.getStatus();
                news.category = entry.getCategory();
                if ("one".equals(entry.getItemType())) {
                    news.itemType = 2;
                } else if ("more".equals(entry.getItemType())) {
                    news.itemType = 3;
                } else {
                    news.itemType = 1;
                }
                news.image_list = entry.getImageUrl();
                news.behot_time = entry.getPublishTime();
                lists.add(news);
            }

            // Insert the ad at a random position near the top of the page
            if (mAdNews != null) {
                // nextInt(6) + 3 gives a position from 3 to 8, held to the page length; the same
                // mAdNews is reused on later pages until a new ad arrives.
                int num = new Random().nextInt(6) + 3;
                lists.add(Math.min(num, lists.size()), mAdNews);
            }
            // size includes the inserted ad row, so an ad can lift a short page up to PAGE_SIZE
            // and keep paging open.
            int size = lists == null ? 0 : lists.size();
            // A refresh replaces every row in both lists, turns paging back on and stops the
            // spinner.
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

            // Fewer rows than PAGE_SIZE means the last page, so paging ends; a full page lets the
            // footer ask for more.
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
     * On RESULT_OK the returned "position", defaulting to 0, picks the row whose view count rises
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
        // Paging is turned back on, including after the refresh path turned it off, so a failed
        // request can be retried. A failed load-more (the offset is only raised for those) takes
        // its offset back and marks the footer failed, so the retry asks for the same page.
        mAdapter.setEnableLoadMore(true);
        srl.setRefreshing(false);
        if (offset > 0) {
            offset = offset - NewsListPresenter.PAGE_SIZE;
            mAdapter.loadMoreFail();
        }
    }

    // Requests a native ad first, then loads the news list either way
    private void getAd(boolean isrefresh) {
        NativeManager.getInstance(getContext()).requestAd(getContext(), 1, new NativeListener() {
            @Override
            public void onAdReceived(ArrayList adlist) {
                // The news request follows whether or not the ad list holds an entry.
                if (adlist != null && adlist.size() > 0) {
                    NativeInfo adInfo = (NativeInfo) adlist.get(0);
                    mAdNews = new News();
                    mAdNews.descript = adInfo.getDescription();
                    mAdNews.adInfo = adInfo;
                    mAdNews.isAd = true;
                    mAdNews.title = adInfo.getTitle();
                    mAdNews.itemType = 2;
                    mAdNews.image_list = new ArrayList<>();
                    mAdNews.image_list.add(adInfo.getIconUrl());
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

    @Override
    public void onGetBannerList(List<HomeBannerItemEntry> response) {
        // A null response keeps the previous entries, while the header below is still rebuilt,
        // with no images.
        if (response!=null){
            // Each refresh replaces the entries that the banner clicks index into.
            mHomeBannerItemEntries.clear();
            mHomeBannerItemEntries.addAll(response);
        }
        // The ad and page 0 are requested before the banner view is built, so the list and the
        // header load side by side.
        getAd(true);
       // headerView must be set before the message is sent, because the handler reads this field
       // when it runs.
       headerView= getHeaderView(response,new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The header swap runs later on the handler's thread, the one that created the fragment;
        // the message value is not read.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onRefresh() {
        offset = 0;
        getData(true);
    }
    // Puts the newest banner view in the header, in place of the one before
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
       // Clearing the header layout first stops repeated refreshes from stacking one banner above
       // another.
       if (mAdapter.getHeaderLayout()!=null){
           mAdapter.getHeaderLayout().removeAllViews();
       }
       mAdapter.addHeaderView(headerView);
        }
    };
    /**
     * Replaced on each refresh with a non-null banner list; banner clicks index it by position.
     */
    private List<HomeBannerItemEntry> mHomeBannerItemEntries=new ArrayList<>();
    View headerView;
    private View getHeaderView(List<HomeBannerItemEntry> lists, View.OnClickListener listener) {
        // Inflated against the list's parent for layout parameters but not attached, since the
        // adapter header holds it.
        View view = getLayoutInflater().inflate(R.layout.banner_recommend, (ViewGroup) recyclerView.getParent(), false);
        Banner bannerview= (Banner) view.findViewById(R.id.banner);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The banner height is three fifths of the screen width in integer math; a 1080-pixel
        // width gives 648.
        int width = wm.getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * 3 / 5);
        bannerview.setLayoutParams(params);
        bannerview.setImageLoader(new GlideImageLoader());
        bannerview.setBannerStyle(4);
        bannerview.setIndicatorGravity(6);
        List<String> list = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Image URLs and titles are filled in the same order, so banner slide i matches entry i in
        // both lists.
        if (lists != null) {
            for (HomeBannerItemEntry entry : lists) {
                list.add(entry.getImageUrl());
                titles.add(entry.getTitle());
            }
        }
        bannerview.setImages(list);
        bannerview.setBannerTitles(titles);
        bannerview.start();
        view.setOnClickListener(listener);
        bannerview.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position indexes the latest refresh's banner entries.
                BaseNewsActivity.startWebDetial(mContext,mHomeBannerItemEntries.get(position).getTargetUrl());
            }
        });
        return view;
    }

}
