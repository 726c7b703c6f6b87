/*
 * Wraps one blocking HttpEngine.post call as an RxJava source. Each subscription sends the stored
 * body, URL, headers and proxy, emits the response bytes once and completes.
 */
package com.tencent.ilivesdk.engines;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.net.Proxy;
import java.util.Map;

/**
 * Emits the response of a single POST request, then completes.
 */
class PostSubscriber implements ObservableOnSubscribe<byte[]> {

    final HttpEngine engine;
    final byte[] data;

    final String urlStr;
    final Map header;
    final Proxy proxy;

    PostSubscriber(HttpEngine engine, byte[] data, String urlStr, Map header, Proxy proxy) {
        this.engine = engine;
        this.data = data;
        this.urlStr = urlStr;
        this.header = header;
        this.proxy = proxy;
    }

    @Override
    public void subscribe(ObservableEmitter<byte[]> e) throws IOException {
        // The request runs on the subscribing thread. If post throws, RxJava's create delivers the
        // IOException as onError, and onComplete is skipped.
        e.onNext(engine.post(data, urlStr, header, proxy));
        e.onComplete();
    }
}
