package com.talrilia.app.base;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the view it reports to and the requests in flight; results arrive on the main thread.
 */
public class BasePresenter<V> {
    /**
     * Null once detachView has run, so every callback checks it before use.
     */
    public V mvpView;
    protected ApiService apiStores;
    private CompositeSubscription mCompositeSubscription;

    public BasePresenter(V mvpView) {
        this.mvpView = mvpView;
        apiStores = AppClientNew.getApiService();
    }

    /**
     * Drops the view and cancels what is in flight, so no callback reaches a destroyed screen.
     */
    public void detachView() {
        mvpView = null;
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * Runs the request on the io scheduler and delivers to the subscriber on the main thread. The
     * set is made on first use, so detachView before any request does nothing. Once it has been
     * unsubscribed, RxJava cancels anything added to it right away.
     */
    protected <T> void addSubscription(Observable<T> observable, Subscriber<T> subscriber) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }
}
