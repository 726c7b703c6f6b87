/*
 * Turns each RequestBean posted through getOutdoorData into a repository query. switchMap rewires
 * outDoorData to the newest repository LiveData, so observers only receive results for the latest
 * request.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.outdoor

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.evrovan.upd.x1.activity.health_sport.sport.RequestBean
import com.evrovan.upd.x1.bean.sport.OutdoorDataBean
import com.evrovan.upd.x1.repository.OutdoorRepository

class OutDoorViewModel : ViewModel() {

    private val repository = OutdoorRepository.instance

    private val outDoorDataInput = MutableLiveData<RequestBean>()

    val outDoorData: LiveData<OutdoorDataBean> = Transformations.switchMap(outDoorDataInput) { it ->
        repository.getOutdoorData(it.userId, it.dateType, it.stamp)
    }

    fun getOutdoorData(bean: RequestBean) {
        // Setting value requires the main thread.
        outDoorDataInput.value = bean
    }
}
