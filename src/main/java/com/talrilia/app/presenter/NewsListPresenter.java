/*
 * Requests a tab's news pages by tab code, and the banner list, passing each result to the
 * attached view. The caller keeps the paging state and passes the offset each time, while
 * isrefresh is returned unchanged. The two requests differ on failure: a news error calls the
 * view's onError, while a banner error calls onGetBannerList with null.
 */
package com.talrilia.app.presenter;

import com.talrilia.app.base.BasePresenter;
import com.talrilia.app.base.SubscriberCallBack;
import com.talrilia.app.model.HomeBannerItemEntry;
import com.talrilia.app.model.HomeListEntry;
import com.talrilia.app.view.INewsListView;

import java.util.List;

/**
 * A tab's news pages and the recommend tab's banners.
 */
public class NewsListPresenter extends BasePresenter<INewsListView> {
    /**
     * Number of items asked for per news page. It is separate from the earnings presenter's
     * PAGE_SIZE, although both are 10.
     */
    public static final int PAGE_SIZE = 10;

    public NewsListPresenter(INewsListView view) {
        super(view);
    }

    public void getNewsList(int offset, String code, final boolean isrefresh) {
        addSubscription(apiStores.getNewsList(code, offset, PAGE_SIZE), new SubscriberCallBack<HomeListEntry>() {
            @Override
            protected void onSuccess(HomeListEntry response) {
                if (mvpView != null) {
                    // isrefresh is the caller's own flag handed back, which lets the view decide
                    // whether to replace the list or append to it.
                    mvpView.onGetNewsListSuccess(response, isrefresh);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mvpView != null) {
                    mvpView.onError();
                }
            }
        });
    }

    /**
     * A failed request hands on null, so the news list still loads without banners.
     */
    public void getBannerList() {
        addSubscription(apiStores.getBannerList(), new SubscriberCallBack<List<HomeBannerItemEntry>>() {
            @Override
            protected void onSuccess(List<HomeBannerItemEntry> response) {
                if (mvpView != null) {
                    mvpView.onGetBannerList(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mvpView != null) {
                    // For this reason the view's onGetBannerList has to accept null as well as a
                    // list.
                    mvpView.onGetBannerList(null);
                }
            }
        });
    }
}
