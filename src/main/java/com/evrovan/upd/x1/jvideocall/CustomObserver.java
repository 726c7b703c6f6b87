/*
 * Routes RxBus events of one class to an ISubscriberListener. toObserver stores the listener,
 * subscribes this object on the io scheduler and observes on the Android main thread, and accept
 * hands each event to doNext. An error is only logged and, by RxJava rules, ends that
 * subscription; the returned Disposable stops delivery.
 */
package com.evrovan.upd.x1.jvideocall;

import com.evrovan.upd.x1.bus.RxBus;
import com.evrovan.upd.x1.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CustomObserver<T> implements Consumer<T> {
    /**
     * One field per instance: calling toObserver again replaces it, so events from an earlier
     * subscription on this instance go to the newer listener.
     */
    private ISubscriberListener listener;

    public Disposable toObserver(final Class<T> t, ISubscriberListener<T> listener) {
        this.listener = listener;
        return RxBus.getDefault().toObservable(t)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this,
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                LogUtil.d("_JVIDEO", "CustomObserver:" + e.getLocalizedMessage());
                            }
                        });
    }

    @Override
    public final void accept(T event) {
        // A null listener passed to toObserver makes every event drop silently.
        if (listener != null) {
            listener.doNext(event);
        }
    }
}
