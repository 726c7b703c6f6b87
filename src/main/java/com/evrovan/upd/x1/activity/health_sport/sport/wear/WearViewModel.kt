/*
 * Holds the screen state for wear data and the wear-duration target. Callers push a RequestBean
 * through getWearData. switchMap then swaps to the repository's LiveData for that bean, so
 * observers of wearData follow only the latest request. updateWearTarget turns hours into seconds
 * and sends them to the server. On code 200 it shows a toast and posts true to
 * updateTargetSuccessData.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.wear

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel
import android.widget.Toast
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.health_sport.sport.RequestBean
import com.evrovan.upd.x1.app.AppContext
import com.evrovan.upd.x1.bean.sport.WearDataBean
import com.evrovan.upd.x1.http.ApiException
import com.evrovan.upd.x1.http.Converter.HttpPresenter
import com.evrovan.upd.x1.http.entity.HttpData
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener
import com.evrovan.upd.x1.repository.WearRepository

class WearViewModel : ViewModel() {
    private val repository = WearRepository.instance

    private val wearDataInput = MutableLiveData<RequestBean>()
    /**
     * The mapping runs only while wearData has an active observer, and each new input drops the
     * previous source.
     */
    val wearData: LiveData<WearDataBean> = Transformations.switchMap(wearDataInput) { bean ->
        repository.getWearData(bean.userId, bean.dateType, bean.stamp)
    }

    val updateTargetSuccessData = MutableLiveData<Boolean>()

    fun getWearData(bean: RequestBean) {
        // Setting value directly must happen on the main thread.
        wearDataInput.value = bean
    }

    fun updateWearTarget(userId: String, target: String) {
        // Text that is not a number makes toFloat throw before any request is sent.
        val targetFloat: Float = target.toFloat()
        // hours to seconds
        val targetSeconds: Float = targetFloat * 60 * 60

        val params = HashMap<String, String>()
        params["user_id"] = userId
        // toInt truncates, so 1.5 hours gives 5400, while 0.0001 hours (0.36 s) gives 0.
        params["target_wear"] = targetSeconds.toInt().toString()
        HttpPresenter.getInstance().updateWearDurationTarget(params, object : SubscriberListener<HttpData<Any>>() {
            override fun onNext(t: HttpData<Any>) {
                super.onNext(t)
                // Any other code shows nothing and leaves updateTargetSuccessData unchanged.
                if (t.code == 200) {
                    Toast.makeText(AppContext.getInstance(), R.string.tip_update_wear_success, Toast.LENGTH_SHORT).show()
                    // postValue lets this callback run off the main thread.
                    updateTargetSuccessData.postValue(true)
                }
            }

            override fun onApiException(e: ApiException?) {
                super.onApiException(e)
                // A null exception shows no toast.
                e?.let {
                    Toast.makeText(AppContext.getInstance(), it.msg, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

}
