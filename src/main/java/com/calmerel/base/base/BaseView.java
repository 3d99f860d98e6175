package com.calmerel.base.base;

/**
 * What RxObserverFilter and RxUtils drive on a screen: the content state, the loading dialog and
 * toasts. BaseActivity and LazyFragment implement it.
 */
public interface BaseView {

    void showContentView();

    void startProgressDialog();

    void stopProgressDialog();

    void showToast(String msg);
}
