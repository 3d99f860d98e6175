/*
 * Base RxJava observer that turns each response and stream error into feedback on an optional
 * BaseView before handing results to subclasses. onNext sorts a value by type: a successful
 * BaseEntity, a LoginRes with a non-empty token, or any NoBodyEntity reaches onSuccess; anything
 * else, including exceptions thrown inside onNext, goes to handleError. onError also feeds
 * handleError, which picks a message, toasts it, then calls onFailure or the network hook.
 * Subclasses may override onCodeError to claim codes first.
 */
package com.calmerel.base.http;

import android.net.ParseException;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.calmerel.base.base.BaseView;
import com.calmerel.base.entity.BaseEntity;
import com.calmerel.base.entity.NoBodyEntity;
import com.calmerel.base.global.AppContext;
import com.calmerel.base.utils.TDevice;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * rxJava 使用自定义的订阅者
 */

public abstract class RxObserverFilter<T> implements Observer<T> {
    private static final String TAG = RxObserverFilter.class.getName();

    /**
     * May be null; every UI call in this class checks it first, so the filter also works with no
     * view.
     */
    private BaseView mBaseView;
    /**
     * When false, socket-level failures skip onFailure and go to
     * onNetTimeOutOrDisconnetedAndDontShowErrorView instead.
     */
    private boolean showErrorIfNetDisconnect = true;
    private boolean showContentIfSuccess = true;
    /**
     * In onFailure, if this or showErrorIfNetDisconnect is true the generic network or
     * unknown-error toast is used; otherwise the raw message is shown.
     */
    private boolean showErrorIfCodeNotSuccess = true;

    public RxObserverFilter(BaseView baseView) {
        this.mBaseView = baseView;
    }

    public RxObserverFilter(BaseView baseView, boolean showContentIfSuccess, boolean showErrorIfNetDisconnect) {
        this.mBaseView = baseView;
        this.showErrorIfNetDisconnect = showErrorIfNetDisconnect;
        this.showErrorIfCodeNotSuccess = showErrorIfNetDisconnect;
        this.showContentIfSuccess = showContentIfSuccess;
    }

    public RxObserverFilter(BaseView baseView, boolean showContentIfSuccess,
                            boolean showErrorIfNetDisconnect, boolean showErrorIfCodeNotSuccess) {
        this.mBaseView = baseView;
        this.showErrorIfNetDisconnect = showErrorIfNetDisconnect;
        this.showContentIfSuccess = showContentIfSuccess;
        this.showErrorIfCodeNotSuccess = showErrorIfCodeNotSuccess;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Any exception in this block, including one from onSuccess or onCodeError, is caught
        // below and sent to handleError, never to onError.
        try {
            if (t == null)
                handleError(new Throwable("callback of data is null"));
            else if (t instanceof BaseEntity) {
                if (((BaseEntity) t).isSuccess()) {//成功的请求，已自己后台定义的返回code 判断
                    if (mBaseView != null && showContentIfSuccess) {
                        mBaseView.showContentView();
                    }
                    onSuccess(t);
                } else {
                    // A non-zero code is a server-reported failure; code 0 without success falls
                    // to the else branch, which first checks connectivity.
                    if (((BaseEntity) t).getCode() != 0) {
                        String msg = ((BaseEntity) t).getMessage();

                        //如果接口返回的code不为 0 则默认停止移动框
                        if (mBaseView != null) {
                            mBaseView.stopProgressDialog();
                        }

                        if (!TextUtils.isEmpty(msg)) {
                            if (mBaseView != null) {
                                if (showErrorIfCodeNotSuccess) {
                                    mBaseView.showToast(msg);
                                    Log.d("steven","error mesg :" + msg);
                                    // A true result means the subclass handled the code, so
                                    // handleError is skipped; the toast above is shown either way.
                                    if(!onCodeError(((BaseEntity) t).getCode()))
                                        handleError(new Throwable(((BaseEntity) t).getMessage()));

                                } else {
                                    mBaseView.showToast(msg);
                                    if(!onCodeError(((BaseEntity) t).getCode()))
                                        handleError(new Throwable(((BaseEntity) t).getMessage()));
                                }
                            } else {
                                if(!onCodeError(((BaseEntity) t).getCode()))
                                    handleError(new Throwable(((BaseEntity) t).getMessage()));
                            }

                        } else {
                            // With no message, the code is toasted unless onCodeError claims it;
                            // handleError is not called here, so onFailure does not run.
                            if(!onCodeError(((BaseEntity) t).getCode()) && mBaseView != null)
                                mBaseView.showToast("服务器错误：" + ((BaseEntity) t).getCode());

                        }
                    } else {
                        if (!TDevice.isNetworkConnected(AppContext.getContext())) {
                            if (mBaseView != null) {
                                mBaseView.showToast("当前网络异常，请检查网络设置");
                            }
                        }

                        if(!onCodeError(((BaseEntity) t).getCode()))
                            if(TextUtils.isEmpty(((BaseEntity) t).getMessage())){
                                // Only code 0 reaches here, so an empty message yields "error
                                // code:0".
                                handleError(new Throwable("error code:"+((BaseEntity) t).getCode()));
                            }else {
                                handleError(new Throwable(((BaseEntity) t).getMessage()));
                            }

                    }
                }
            } else if (t instanceof LoginRes) {
                // A null token throws here and reaches handleError; so does an empty token.
                if (!((LoginRes) t).getAccess_token().isEmpty()) {//成功的请求，已自己后台定义的返回code 判断
                    if (mBaseView != null && showContentIfSuccess) {
                        mBaseView.showContentView();
                    }
                    onSuccess(t);
                } else {
                    handleError(new Throwable("access_token is empty"));
                }
            }else if (t instanceof NoBodyEntity){

                // Empty-body responses go straight to onSuccess, with no status check or
                // showContentView.
                onSuccess(t);
            }else {
                Log.d("steven","t== "+ t.toString());
                handleError(new Throwable("T must be BaseEntity"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        handleError(e);
    }

    @Override
    public void onComplete() {

    }

    public void handleError(Throwable t) {
        Log.d("steven","handleError...." + t);
        String msg = null;
        if (t instanceof UnknownHostException ||
                t instanceof ConnectException ||
                t instanceof SocketTimeoutException) {
            msg = "当前网络异常，请检查网络设置";
        }
        //判断发生异常的类型
        else if (t instanceof HttpException) {
            HttpException httpException = (HttpException) t;
            // StatusCodeUtil may read the error body and, on a 401, clear the stored token.
            msg = StatusCodeUtil.convertStatusCode(httpException);

            try {
                // The code is offered to onCodeError for side effects only; its result and any
                // exception are ignored, so the toast and onFailure below still run.
                onCodeError(httpException.code());
            } catch (Exception e) {
            }
        } else if (t instanceof ParseException || t instanceof JSONException
                || t instanceof JsonIOException
                ) {
            //数据异常
            msg = "数据解析错误";
        }else if (t instanceof NullPointerException) {
            msg = "NullPointerException 异常,请重试";
        } else if (t instanceof EOFException) {
            //retrofit 异常,服务器发生错误
            Log.d("steven","EOFException..........");
            msg = "服务器发生错误";

        } else if (t instanceof NetworkOnMainThreadException) {
            msg = "网络请求不能在主线程执行";
        }else if(t instanceof JsonSyntaxException){
            msg = "json解析异常:"+t.getMessage();
        }else {
            msg = t.getMessage();
        }

        // Text beginning with the plain Throwable class name comes from wrapping a Throwable and
        // is not shown.
        if (mBaseView != null && msg != null && !msg.startsWith("java.lang.Throwable")) {
            mBaseView.showToast(msg);
        }

        try {
            if (showErrorIfNetDisconnect) {
                // The wrapper's message is t.toString(), e.g. "java.net.SocketTimeoutException:
                // timeout", which onFailure inspects for socket class names.
                onFailure(new Throwable(t));
            } else {
                // ConnectException extends SocketException, so refused connections also take this
                // quieter path; HTTP and parse errors still reach onFailure.
                if (t instanceof UnknownHostException
                        || t instanceof SocketTimeoutException
                        || t instanceof SocketException) {
                    onNetTimeOutOrDisconnetedAndDontShowErrorView();
                    if (!TDevice.isNetworkConnected(AppContext.getContext())) {
                        if (mBaseView != null) {
                            mBaseView.showToast("当前网络异常，请检查网络设置");
                        }
                    }
                } else {
                    onFailure(new Throwable(t));
                }
            }
            Log.i(TAG, "handleError()", t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives a Throwable wrapping the original error; overrides may replace the toasts and may
     * throw, since handleError catches that.
     */
    protected void onFailure(Throwable throwable) throws Exception {
        Log.d("steven", "retrofit onFailure:" + throwable.getMessage());
        if (mBaseView != null) {
            String msg = throwable.getMessage();
            if (showErrorIfCodeNotSuccess || showErrorIfNetDisconnect) {
                // Matches because the wrapper's message starts with the original class name, so
                // socket errors skip the connectivity check.
                if (msg.contains("SocketException") || msg.contains("SocketTimeoutException")) {
                    mBaseView.showToast("当前网络异常，请检查网络设置");
                } else {
                    if (!TDevice.isNetworkConnected(AppContext.getContext())) {
                        mBaseView.showToast("当前网络异常，请检查网络设置");
                    } else {
                        mBaseView.showToast("未知异常" + throwable.getMessage());
                    }
                }

            } else {
                // Example: a plain Throwable("x") arrives as "java.lang.Throwable: x" and is
                // suppressed, while a wrapped HttpException shows its class-prefixed text.
                if (msg != null && !msg.startsWith("java.lang.Throwable")) {
                    mBaseView.showToast(msg);
                }
            }
        }

    }

    /**
     * 当网络超时，且不显示ErrorView时调用
     */
    protected void onNetTimeOutOrDisconnetedAndDontShowErrorView() {
    }

    /**
     * @param code 错误码
     * @return 是否拦截本次错误，true拦截
     */
    public boolean onCodeError(int code) throws Exception {
        // By default no code is claimed; from onNext a true result skips handleError, while from
        // handleError the result is ignored.
        return false;
    }


    /**
     * Gets the successful BaseEntity, LoginRes or NoBodyEntity; throwing here sends the exception
     * to handleError through onNext's catch.
     */
    public abstract void onSuccess(T data) throws Exception;

}
