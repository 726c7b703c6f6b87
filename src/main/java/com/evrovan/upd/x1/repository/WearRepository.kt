/*
 * Keeps a process-wide, in-memory cache of wear data keyed by user, date type and stamp, and
 * serves it through LiveData. getWearData combines two sources: a cache lookup that emits only on
 * a hit, and a server request whose success stores the bean in the cache and then emits it. An API
 * error shows a toast and emits nothing. Any other error emits null.
 */
package com.evrovan.upd.x1.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.widget.Toast

import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.app.AppContext
import com.evrovan.upd.x1.bean.sport.WearDataBean
import com.evrovan.upd.x1.http.ApiException
import com.evrovan.upd.x1.http.Converter.HttpPresenter
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener
import com.evrovan.upd.x1.utils.LocalVariable

class WearRepository private constructor() {

    companion object {
        /**
         * A private constructor plus a synchronized lazy initializer give one shared instance, so
         * every caller sees the same cache.
         */
        val instance: WearRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            WearRepository()
        }
    }

    /**
     * Entries are added only after a successful remote load and are never removed in this class.
     */
    private val wearCacheMap = HashMap<String, WearDataBean>()

    private fun getWearFromLocal(userId: String, type: Int, stamp: Long): LiveData<WearDataBean> {
        val dataBean = MutableLiveData<WearDataBean>()
        Logu.d("from cache, key=${userId}_${type}_${SportRepository.getCacheKey(stamp)}")
        // The key joins the raw arguments with underscores, for example userId "7", type 1, stamp
        // 1500 gives "7_1_1500".
        val data = wearCacheMap.get("${userId}_${type}_$stamp")
        // On a miss the LiveData stays empty, so this source emits nothing.
        if (data != null) {
            dataBean.value = data
        }
        return dataBean
    }


    private fun getWearFromRemote(userId: String, type: Int, stamp: Long): LiveData<WearDataBean> {
        val dataBean = MutableLiveData<WearDataBean>()
        val params = HashMap<String, String>()
        params["token"] = LocalVariable.getInstance().token
        params["user_id"] = userId
        params["date_type"] = type.toString()
        params["date_stamp"] = stamp.toString()
        HttpPresenter.getInstance().getWearData(params, object : SubscriberListener<WearDataBean>() {
            override fun onNext(t: WearDataBean) {
                super.onNext(t)
                // curPos is set before caching, so later cache hits carry it too.
                t.curPos = SportRepository.getCurrentPos(t.date_type, stamp)
                Logu.d("curPos=${t.curPos}, key=${userId}_${type}_${SportRepository.getCacheKey(stamp)}")
                wearCacheMap.put("${userId}_${type}_$stamp", t)
                dataBean.postValue(t)
            }

            override fun onApiException(e: ApiException?) {
                super.onApiException(e)
                // No value is posted here, so observers get only the cached value, if there was
                // one.
                e?.msg?.let {
                    Toast.makeText(AppContext.getContext(), it, Toast.LENGTH_SHORT).show()
                }
                Logu.e("====onApiException")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                Logu.e("====onError")
                // Observers of getWearData must handle a null value.
                dataBean.postValue(null)
            }
        })
        return dataBean
    }

    // Emits the cached value first (if any), then the value loaded from the server.
    fun getWearData(userId: String, type: Int, stamp: Long): LiveData<WearDataBean> {
        val results = MediatorLiveData<WearDataBean>()
        results.addSource(getWearFromLocal(userId, type, stamp)) {
            results.postValue(it)
        }
        results.addSource(getWearFromRemote(userId, type, stamp)) {
            results.postValue(it)
        }
        return results
    }
}
