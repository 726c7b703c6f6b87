/*
 * Builds one Retrofit instance over the OkHttp client from LazyLoadOkHttp, with a custom response
 * converter and the RxJava2 call adapter, and hands out service proxies from it. The static
 * helpers subscribe a request Observable on the io scheduler and may deliver on the Android main
 * thread. The add* variants also unwrap the HttpData envelope through httpApply, so the observer
 * gets only the data, or an ApiException or DataNullException in onError.
 */
package com.evrovan.upd.x1.http;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.http.Converter.ResponseConverFactory;
import com.evrovan.upd.x1.http.entity.HttpData;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiServieModule {

    /**
     * Seconds; read by LazyLoadOkHttp when a builder is made, so a change only reaches clients
     * built afterwards, not the one this singleton already holds.
     */
    public static long CONNECT_TIME_OUT = 5;
    public static long READ_TIME_OUT = 30;
    public static long WRITE_TIME_OUT = 30;

    private Retrofit retrofit;

    private ApiServieModule() {
        String BASE_URL = URLs.DOMAINS_NAME;
        Logu.e("BASE_URL="+ BASE_URL);
        OkHttpClient.Builder okHttpBuilder = LazyLoadOkHttp.getInstance().getOkHttpBuilder(AppContext.getInstance());

        retrofit = new Retrofit
                .Builder()
                .client(okHttpBuilder.build())
                .addConverterFactory(ResponseConverFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();

    }

    /**
     * The holder class is loaded on the first getInstance call, so the constructor runs once,
     * lazily, under the JVM's class-initialization locking.
     */
    private static class SingletonHolder{
        private static final ApiServieModule INSTANCE = new ApiServieModule();
    }

    public static ApiServieModule getInstance(){
        return SingletonHolder.INSTANCE;
    }


    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }


    public static <T> void toSubscribeMain(Observable<T> Flowable, Observer<T> observer) {
        Flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static <T> void toSubscribeIo(Observable<T> Flowable, Observer<T> observer) {
        Flowable.subscribeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * map sits after observeOn, so unwrapping and any exception it throws run on the main thread
     * and arrive at the observer's onError.
     */
    public static <T> void addSubscribeMain(Observable<HttpData<T>> flowable, Observer<T> observer) {
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new HttpResultFunc<T>())
                .subscribe(observer);
    }

    public static <T> void addSubscribeMain2(Observable<Response<HttpData<T>>> flowable, Observer<T> observer) {
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new HttpResultFunc2<T>())
                .subscribe(observer);
    }

    /**
     * Unlike the Main variants, results and errors are delivered on an io scheduler thread, so the
     * observer must not touch views.
     */
    public static <T> void addSubscribeIo(Observable<HttpData<T>> flowable, Observer<T> observer) {
        flowable.subscribeOn(Schedulers.io())
                .map(new HttpResultFunc<T>())
                .subscribe(observer);
    }

    public static <T> void addSubscribeIo2(Observable<Response<HttpData<T>>> flowable, Observer<T> observer) {
        flowable.subscribeOn(Schedulers.io())
                .map(new HttpResultFunc2<T>())
                .subscribe(observer);
    }

    public static class HttpResultFunc2<T> implements Function<Response<HttpData<T>>, T> {
        @Override public T apply(Response<HttpData<T>> httpDataResponse) throws Exception {
            Logu.i("request url:"+ httpDataResponse.raw().request().url());
            // Retrofit leaves body() null for non-2xx replies, so the HTTP status code and reason
            // phrase become the ApiException, e.g. 404 with "Not Found".
            if (httpDataResponse.body() == null) {
                throw new ApiException(httpDataResponse.code(), httpDataResponse.message(), httpDataResponse.raw().request().url().toString());
            }
            return httpApply( httpDataResponse.body());
        }
    }

    public static class HttpResultFunc<T> implements Function<HttpData<T>, T> {
        @Override public T apply(HttpData<T> httpData) throws Exception {
            return httpApply(httpData);
        }
    }

    private static <T> T httpApply(HttpData<T> httpData) {
        // Any envelope code other than 200 is an error; code 200 with null data becomes
        // DataNullException code 204, giving a message such as
        // "code:204,message:没有内容(requesetUrl:...)".
        if (httpData.getCode() != 200) {
            throw new ApiException(httpData.getCode(),httpData.getMessage(),httpData.getExtInfo().requestUrl);
        }

        T result = httpData.getData();

        if (result == null) {
            throw new DataNullException(204,"没有内容(requesetUrl:"+httpData.getExtInfo().requestUrl+")");
        }
        return result;
    }

}
