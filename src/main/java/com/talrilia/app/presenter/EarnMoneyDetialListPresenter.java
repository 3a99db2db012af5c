/*
 * Fetches one page of this device's earnings and passes it to the attached view. The caller owns
 * the paging: it passes the offset on each call, and the presenter keeps no paging state.
 * isrefresh goes back to the view unchanged, so the view can tell a refresh from a load-more.
 */
package com.talrilia.app.presenter;

import android.content.Context;

import com.talrilia.app.base.BasePresenter;
import com.talrilia.app.base.SubscriberCallBack;
import com.talrilia.app.model.EarnDetial;
import com.talrilia.app.utils.DeviceUtil;
import com.talrilia.app.view.IMoneyDetialListView;

import java.util.List;

/**
 * This device's earnings, newest first, ten at a time.
 */
public class EarnMoneyDetialListPresenter extends BasePresenter<IMoneyDetialListView> {
    /**
     * The activity also uses this value: it advances its offset by it and treats a page shorter
     * than it as the last.
     */
    public static final int PAGE_SIZE = 10;

    public EarnMoneyDetialListPresenter(IMoneyDetialListView view) {
        super(view);
    }

    public void getEarnDetialList(Context context, int offset, final boolean isrefresh) {
        // The device IMEI keys the account. offset and PAGE_SIZE pick the slice, so offset 20 with
        // size 10 is the third page of ten.
        addSubscription(apiStores.getEarnings(DeviceUtil.getIMEI(context), offset, PAGE_SIZE),
                new SubscriberCallBack<List<EarnDetial>>() {
                    @Override
                    protected void onSuccess(List<EarnDetial> response) {
                        // mvpView is null after detachView, and this check keeps a late result
                        // from reaching a finished screen.
                        if (mvpView != null) {
                            mvpView.onMoneyDetialListSuccess(response, isrefresh);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super logs the failure, and then the view is told.
                        super.onError(e);
                        if (mvpView != null) {
                            mvpView.onError();
                        }
                    }
                });
    }
}
