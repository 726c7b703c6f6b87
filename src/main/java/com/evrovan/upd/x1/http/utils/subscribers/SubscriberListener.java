/*
 * Base RxJava observer for HTTP requests: callers override onNext and, if they want,
 * onApiException, while onError gives every failure a shared treatment. I/O failures count a DNS
 * connection failure only while a network is present. A DataNullException is turned into
 * onNext(null). Other errors are logged and shown as the netfail toast unless the app is in the
 * background. onStart and onComplete are empty hooks.
 */
package com.evrovan.upd.x1.http.utils.subscribers;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.DataNullException;
import com.evrovan.upd.x1.http.utils.DisposableManager;
import com.evrovan.upd.x1.utils.DNSUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import okhttp3.Request;

import retrofit2.adapter.rxjava2.HttpException;
import retrofit2.adapter.rxjava2.TMHttpException;

/**
 * 统一错误处理
 * 传入的调用对象用于登记订阅，以便统一释放
 *
 */

public class SubscriberListener<T> implements Observer<T>, ISubscriberListener<T> {

    /**
     * Key the subscription is registered under; stays null with the no-argument constructor, so
     * nothing is registered then.
     */
    private Object mCallObject = null;

    public SubscriberListener(Object callObject) {
        super();
        mCallObject = callObject;
    }

    public SubscriberListener() {
        super();
    }

    /**
     * Runs before any item arrives, so the disposable is registered before the request can finish.
     */
    @Override
    public void onSubscribe(final Disposable d) {
        if (mCallObject != null) {
            DisposableManager.get().add(mCallObject, d);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(final Throwable e) {
        // SocketException and UnknownHostException are both IOException subclasses, so the test
        // comes down to the IOException check.
        if (e instanceof UnknownHostException
                | e instanceof SocketException
                | e instanceof IOException) {
            // Failures with no network at all are not counted against DNS.
            if (NetUtils.hasNet()) {
                DNSUtil.addHttpsConnectedFailTimes();
            }
        }
        // The callback receives null and returns early, so there is no error log and no toast.
        if (e instanceof DataNullException) {
            Logu.d("", e.getMessage());
            onNext(null);
            return;
        }
        Logu.e("", e.getMessage(), e);

        // The onApiException hook always runs first; the toast appears only when the exception
        // carries no message.
        if (e instanceof ApiException) {
            ApiException exception = ((ApiException) e);
            onApiException(exception);
            if (exception.getMsg() == null) {
                //应用在后台时不显示
                if (!AppContext.getInstance().isAppInBackground()) {
                    ToastUtil.showShort(R.string.netfail);
                }
            }
            Logu.e("requestUrl:" + exception.getRequesetUrl() + ",[error:" + e + "]");
        } else {
            //应用在后台时不显示
            if (!AppContext.getInstance().isAppInBackground()) {
                ToastUtil.showShort(R.string.netfail);
            }
        }
        // Adds a log line with the request URL after the toast step.
        if (e instanceof TMHttpException) {
            TMHttpException exception = (TMHttpException) e;
            Logu.e("requestUrl:" + exception.getRequestUrl() + ",[error msg:" + subErrorMsg(exception.getMessage()) + "]");
        } else if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            // The URL is logged only when the raw okhttp response and its request can be reached.
            if (exception.response() != null && exception.response().raw() != null) {
                Request request = exception.response().raw().request();
                if (request != null) {
                    Logu.e("requestUrl:" + request.url() + ",[error:code:" + exception.code() + ",msg:" + subErrorMsg(exception.message()) + "]");
                }
            }
        }
    }

    /**
     * Caps logged messages: a 250-character message becomes its first 200 characters plus "...";
     * null is returned unchanged.
     */
    private String subErrorMsg(String msg) {
        if ((msg != null) && msg.length() > 200) {
            return msg.substring(0, 200) + "...";
        }
        return msg;
    }

    /**
     * 接口返回错误时的回调，默认不处理
     *
     * @param e err
     */
    public void onApiException(ApiException e) {
    }

    @Override
    public void onNext(final T t) {

    }
}
