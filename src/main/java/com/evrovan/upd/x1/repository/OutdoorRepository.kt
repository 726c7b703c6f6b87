/*
 * Loads outdoor sport data for a user, date type and timestamp by combining an in-memory cache
 * with a network request. getOutdoorData feeds both into one MediatorLiveData, so a cached bean is
 * delivered first and the server result replaces it. Each server result gets a current-position
 * index from SportRepository and is then cached for later calls with the same arguments.
 */
package com.evrovan.upd.x1.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.widget.Toast
import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.app.AppContext
import com.evrovan.upd.x1.bean.sport.OutdoorDataBean
import com.evrovan.upd.x1.http.ApiException
import com.evrovan.upd.x1.http.Converter.HttpPresenter
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener
import com.evrovan.upd.x1.utils.LocalVariable

/**
 * 数据获取
 */
class OutdoorRepository private constructor() {
    /**
     * Keyed by userId, type and the raw millisecond stamp; for example, user "u1", type 2 and
     * stamp 1000 give "u1_2_1000". Entries are only added or replaced, never removed.
     */
    private val outdoorCacheMap = HashMap<String, OutdoorDataBean>()

    companion object {
        // Lazy singleton, so one cache is shared by all callers for the life of the process.
        val instance: OutdoorRepository by lazy { OutdoorRepository() }
    }

    private fun getOutdoorFromLocal(userId: String, type: Int, stamp: Long) : LiveData<OutdoorDataBean> {
        val liveData = MutableLiveData<OutdoorDataBean>()
        Logu.d("from cache, key=${userId}_${type}_${SportRepository.getCacheKey(stamp)}")
        val value = outdoorCacheMap["${userId}_${type}_${stamp}"]
        if (value != null) {
            // setValue works only on the main thread, so a cache hit requires calling
            // getOutdoorData from it.
            liveData.value = value
        }
        return liveData
    }

    private fun getOutdoorFromRemote(userId: String, type: Int, stamp: Long) : LiveData<OutdoorDataBean> {

        val liveData = MutableLiveData<OutdoorDataBean>()

        val map = HashMap<String, String>()
        map["token"] = LocalVariable.getInstance().token
        map["user_id"] = userId
        map["date_type"] = type.toString()
        map["date_stamp"] = stamp.toString()

        // The request starts here, before anyone observes the returned LiveData.
        HttpPresenter.getInstance().getOutDoorData(map, object : SubscriberListener<OutdoorDataBean>(){
            override fun onNext(t: OutdoorDataBean) {
                super.onNext(t)
                // The position uses the date type that the server sends back, not the requested
                // type.
                t.curPos = SportRepository.getCurrentPos(t.date_type,stamp)
                Logu.d("curPos=${t.curPos}, key=${userId}_${type}_${SportRepository.getCacheKey(stamp)}")
                outdoorCacheMap["${userId}_${type}_${stamp}"] = t
                liveData.postValue(t)
            }

            // Nothing is posted here, so observers keep the cached value if there was one.
            override fun onApiException(e: ApiException?) {
                super.onApiException(e)
                if(null != e) {
                    e.msg?.apply { Toast.makeText(AppContext.getContext(), this, Toast.LENGTH_SHORT).show()}
                }
                Logu.e("====onApiException")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                Logu.e("====onError")
                // A null reaches observers after any cached value that was already delivered.
                liveData.postValue(null)
            }
        })

        return liveData
    }

    fun getOutdoorData(userId: String, type: Int, stamp: Long) : LiveData<OutdoorDataBean> {

        val mediatorLiveData = MediatorLiveData<OutdoorDataBean>()

        // Local is added first, so a cached bean comes before the remote one. Values are forwarded
        // only while the mediator has an active observer.
        mediatorLiveData.addSource(getOutdoorFromLocal(userId, type, stamp)) { mediatorLiveData.postValue(it) }
        mediatorLiveData.addSource(getOutdoorFromRemote(userId, type, stamp)) { mediatorLiveData.postValue(it) }

        return mediatorLiveData

    }
}
