/*
 * Callback contract for a request: start, each item, error and completion.
 */
package com.evrovan.upd.x1.http.utils.subscribers;

public interface ISubscriberListener<T> {

    public void onStart();

    public void onComplete();

    public void onError(final Throwable e);

    public void onNext(final T t);
}
