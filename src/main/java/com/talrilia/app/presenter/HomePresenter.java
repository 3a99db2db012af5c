/*
 * Fetches the news tab list on each call and hands it to the attached view. On failure the base
 * class logs the error first, and then the view's onError is called. Both callbacks check mvpView,
 * since it is null after detachView.
 */
package com.talrilia.app.presenter;

import com.talrilia.app.base.BasePresenter;
import com.talrilia.app.base.SubscriberCallBack;
import com.talrilia.app.model.HomeTabEntry;
import com.talrilia.app.view.IHomeView;

import java.util.List;

/**
 * The home screen's news tabs.
 */
public class HomePresenter extends BasePresenter<IHomeView> {

    public HomePresenter(IHomeView view) {
        super(view);
    }

    public void getHomeTabs() {
        addSubscription(apiStores.getHomeTabs(), new SubscriberCallBack<List<HomeTabEntry>>() {
            @Override
            protected void onSuccess(List<HomeTabEntry> response) {
                if (mvpView != null) {
                    mvpView.onGetHomeTabSuccess(response);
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
}
