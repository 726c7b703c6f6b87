/*
 * Requests a user's medals over HTTP with user_id as the only parameter and publishes the outcome
 * on one LiveData: the list on code 200, otherwise null.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.rank

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.evrovan.upd.x1.bean.MedalBean
import com.evrovan.upd.x1.http.Converter.HttpPresenter
import com.evrovan.upd.x1.http.entity.HttpData
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener

class RankViewModel : ViewModel() {

    val mediaBean = MutableLiveData<MutableList<MedalBean>>()

    fun getMediaList(userId: String) {
        val map = HashMap<String, String>()
        map["user_id"] = userId
        HttpPresenter.getInstance().medicalMedals(map, object : SubscriberListener<HttpData<MutableList<MedalBean>>>() {
            override fun onNext(t: HttpData<MutableList<MedalBean>>) {
                super.onNext(t)
                // Any other code, and any error in onError below, posts null, so observers must
                // treat null as the failure case.
                if (t.code == 200) {
                    mediaBean.postValue(t.data)
                } else {
                    mediaBean.postValue(null)

                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                mediaBean.postValue(null)
            }
        })
    }
}
