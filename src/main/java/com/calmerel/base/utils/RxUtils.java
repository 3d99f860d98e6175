package com.calmerel.base.utils;

import com.calmerel.base.base.BaseView;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on the I/O scheduler and answer on the main thread.
 */
public class RxUtils {

    public static <T> ObservableTransformer<T, T> applySchedulers(BaseView view) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Also opens the view's loading dialog on subscribe. The success and code-error callbacks
     * close it themselves; a failed request closes it here, as RxObserverFilter's error path
     * does not.
     */
    public static <T> ObservableTransformer<T, T> applySchedulersWithLoading(BaseView view) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> view.startProgressDialog())
                .doOnError(e -> view.stopProgressDialog());
    }
}
