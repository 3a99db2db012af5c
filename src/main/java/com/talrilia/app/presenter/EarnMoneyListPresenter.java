/*
 * Loads pages of earn-money ads from a fixed ad-service address and fetches the device's points
 * balance, handing each result to the attached view. The presenter stores the last page that
 * loaded. A refresh asks for page 1, and a load-more asks for the page after the stored one.
 */
package com.talrilia.app.presenter;

import android.content.Context;

import com.talrilia.app.base.BasePresenter;
import com.talrilia.app.base.SubscriberCallBack;
import com.talrilia.app.model.AdItemOfYiFu;
import com.talrilia.app.model.YiFuPointsEntry;
import com.talrilia.app.utils.DeviceUtil;
import com.talrilia.app.view.IEarnMoneyListView;

import java.util.List;

/**
 * The earn-money ads, page by page from the ad service, and the device's balance.
 */
public class EarnMoneyListPresenter extends BasePresenter<IEarnMoneyListView> {
    public static final String EARN_ADS_URL = "http://as.adserver.example/v2/yifu/ads";
    /**
     * Last page that loaded. It starts at 1, so a load-more before any refresh asks for page 2.
     */
    private int page = 1;

    public EarnMoneyListPresenter(IEarnMoneyListView view) {
        super(view);
    }

    public void getAdsList(Context context, final boolean isrefresh) {
        // next is worked out here but stored in page only on success. If page is 3 and the request
        // for 4 fails, page stays 3 and the next load-more asks for 4 again.
        final int next = isrefresh ? 1 : page + 1;
        addSubscription(apiStores.getYiFuAds(EARN_ADS_URL, DeviceUtil.getIMEI(context), next),
                new SubscriberCallBack<AdItemOfYiFu>() {
                    @Override
                    protected void onSuccess(AdItemOfYiFu response) {
                        // This is written on the main thread, because addSubscription observes
                        // there, so it does not race the next getAdsList call.
                        page = next;
                        if (mvpView != null) {
                            mvpView.onGetAdListSuccess(response, isrefresh);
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

    public void getEarnBalance(String imei) {
        // There is no onError override here. A failed balance request is only logged by
        // SubscriberCallBack, and the view is not told.
        addSubscription(apiStores.getPoints(imei), new SubscriberCallBack<List<YiFuPointsEntry>>() {
            @Override
            protected void onSuccess(List<YiFuPointsEntry> response) {
                if (mvpView != null) {
                    mvpView.onSalaryMoney(response);
                }
            }
        });
    }
}
