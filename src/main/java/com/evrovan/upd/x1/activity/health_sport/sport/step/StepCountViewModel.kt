/*
 * Gives a screen its step-count data. Each request passed to getStepCount goes into an input
 * LiveData, and switchMap turns it into the repository's LiveData for that user, date type and
 * stamp.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.step

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.lifecycle.ViewModel

import com.evrovan.upd.x1.activity.health_sport.sport.RequestBean
import com.evrovan.upd.x1.bean.sport.StepCountDataBean
import com.evrovan.upd.x1.repository.StepCountRepository

class StepCountViewModel : ViewModel() {
    private val repository = StepCountRepository.instance

    val stepCountData: LiveData<StepCountDataBean>
    private val stepCountDataInput = MutableLiveData<RequestBean>()

    fun getStepCount(bean: RequestBean) {
        stepCountDataInput.value = bean
    }

    /**
     * This block has to stay below stepCountDataInput's declaration, because property initializers
     * and init blocks run in text order.
     */
    init {
        // switchMap drops the previous repository source when a new request arrives, so observers
        // only get data for the latest request.
        stepCountData = Transformations.switchMap(stepCountDataInput) { bean ->
            repository.getStepCount(bean.userId, bean.dateType, bean.stamp)
        }
    }
}
