package com.evrovan.map.mobile.engine.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件源：保存监听器，并把事件依次分发给它们。原生线程与UI线程都会分发，所以列表可并发遍历。
 */
public class EventSource<T> {

    public interface Triger<T> {
        void triger(T t);
    }

    protected final List<T> listeners = new CopyOnWriteArrayList<T>();

    public void addListener(T listener) {
        listeners.add(listener);
    }

    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    public void trigerEvent(Triger<T> triger) {
        for (T listener : listeners) {
            triger.triger(listener);
        }
    }
}
