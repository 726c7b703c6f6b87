/*
 * Tracks RxJava Disposables in groups under an owner key, inside one shared instance, so that a
 * whole group, a single subscription, or everything can be disposed at once. Callers register with
 * add(owner, disposable). remove(owner) disposes that owner's group and forgets it,
 * remove(disposable) detaches one entry from every group and disposes it, and clear() disposes
 * everything and empties the map. Each add and removal logs the map's contents.
 */
package com.evrovan.upd.x1.http.utils;

import com.evrovan.tm.commonlib.log.client.Logu;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DisposableManager {
    /**
     * Keyed by owner. Each list holds that owner's disposables without duplicates, because add
     * checks contains before appending.
     */
    private ConcurrentHashMap<Object,List<Disposable>> disposableMapper = new ConcurrentHashMap<>();
    private static DisposableManager INSTANCE;

    /**
     * Creates the single instance on first use; synchronized so that two first callers cannot
     * build two managers.
     */
    public static synchronized DisposableManager get(){
        if (INSTANCE == null){
            INSTANCE = new DisposableManager();
        }
        return INSTANCE;
    }

    private DisposableManager(){

    }

    /**
     * An owner seen for the first time gets a new list. Adding the same disposable twice under one
     * owner stores it only once.
     */
    public synchronized void add(Object object , Disposable disposable) {
        List<Disposable> compositeDisposable = disposableMapper.get(object);
        if (compositeDisposable == null){
            compositeDisposable = new ArrayList<>();
            disposableMapper.put(object,compositeDisposable);
        }

        if (!compositeDisposable.contains(disposable)){
            compositeDisposable.add(disposable);
            Logu.i(disposable+"");
        }
        Logu.i(disposableMapper+"");
    }

    public void remove(Object object){
        // The group is taken out of the map before it is disposed, so a second call for the same
        // owner finds nothing and does nothing. Entries that are already disposed are skipped.
        List<Disposable> compositeDisposable = disposableMapper.remove(object);
        if (compositeDisposable != null){
            for (Disposable disposable : compositeDisposable){
                if (!disposable.isDisposed()){
                    disposable.dispose();
                }
            }
        }
        Logu.i(disposableMapper+"");
    }

    /**
     * The disposable is disposed even when no group contained it.
     */
    public void remove(Disposable disposable) {

        Collection<List<Disposable>> values = disposableMapper.values();
        for (List<Disposable> compositeDisposable : values){
            if (compositeDisposable.contains(disposable)){
                compositeDisposable.remove(disposable);
            }
        }
        Logu.i(disposable+"");
        if (!disposable.isDisposed()){
            Logu.i("dispose");
            disposable.dispose();
        }
        Logu.i(disposableMapper+"");
    }

    /**
     * Disposes every tracked entry across all owners before dropping the keys, so no entry left in
     * the map is still active when this returns.
     */
    public void clear(){
        Collection<List<Disposable>> values = disposableMapper.values();
        for (List<Disposable> compositeDisposable : values){
            if (compositeDisposable != null){
                for (Disposable disposable : compositeDisposable){
                    if (!disposable.isDisposed()){
                        disposable.dispose();
                    }
                }
            }
        }
        disposableMapper.clear();
        Logu.i(disposableMapper+"");
    }
}
