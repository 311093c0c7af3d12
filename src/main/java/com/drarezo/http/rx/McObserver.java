package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer with the app's steps: each value goes to onSuccess; an error is first reported to
 * the user (report) and then handed to onFailed; onFinal runs last after either end.
 */
public abstract class McObserver<T> implements Observer<T> {
    private final Context context;

    public McObserver(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T t);

    public abstract void onFailed(Throwable e);

    public abstract void onFinal();

    /** Tells the user that the work failed. */
    public void report(Context context, Throwable e) {
        ToastUtils.showShort(context, String.valueOf(e.getMessage()));
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        report(context, e);
        onFailed(e);
        onFinal();
    }

    @Override
    public void onComplete() {
        onFinal();
    }
}
