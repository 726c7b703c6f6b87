/*
 * Callback given each event, on the main thread when fed by CustomObserver.
 */
package com.evrovan.upd.x1.jvideocall;

public interface ISubscriberListener<T> {
    void doNext(T event);
}
