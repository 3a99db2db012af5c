package com.talrilia.app.base;

import android.util.Log;

import rx.Subscriber;

/**
 * A request's result: onSuccess with the answer, or onError with why it failed.
 */
public abstract class SubscriberCallBack<T> extends Subscriber<T> {

    protected abstract void onSuccess(T response);

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    /**
     * Nothing to do on completion; each answer has already gone through onSuccess.
     */
    @Override
    public void onCompleted() {
    }

    /**
     * Only logs. Presenters that must tell the view override this and call super first.
     */
    @Override
    public void onError(Throwable e) {
        Log.e("SubscriberCallBack", "request failed", e);
    }
}
