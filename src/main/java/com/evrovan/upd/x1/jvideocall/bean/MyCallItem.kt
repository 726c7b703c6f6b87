/*
 * Holds the mutable state of one JVideo call, with many of its setters writing a debug log line.
 * hungUpType and stateInfo keep their first meaningful value until reset. theCallItem pulls the
 * call state, and sometimes the user fields, from the SDK item. clear() returns most fields to
 * their defaults.
 */
package com.evrovan.upd.x1.jvideocall.bean

import com.juphoon.cloud.JCCallItem
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.StringUtils
import com.evrovan.upd.x1.videocall.base.CallDirection

/**
 * JVideio 自定义 call 对象
 */
class MyCallItem {
    companion object {
        val TAG = MyCallItem::class.java.simpleName
    }

    var isValid: Boolean? = null
        set(value) {
            field = value
            LogUtil.d("${TAG}_JVIDEO", "set isValid:$field")
        }

    //user id
    var userId: String? = null

    var userName: String? = null

    var userProfile: String? = null

    var password: String? = null

    var reason: Int? = null

    //是否呼叫建立成功
    var callEstablish = false
        set(value) {
            field = value
            LogUtil.d("${TAG}_JVIDEO", "set callEstablish $field")
        }

    /**
     * Once a reason other than Invalid is stored, later reasons are ignored until Invalid is
     * assigned again. For example, OtherTerm then SelfTerm leaves OtherTerm, while Invalid then
     * SelfTerm stores SelfTerm.
     */
    var hungUpType = HungUpType.Invalid
        set(value) {
            if (field == HungUpType.Invalid || value == HungUpType.Invalid) {
                field = value
                LogUtil.d("${TAG}_JVIDEO", "setHungUpType:$field")
            } else {
                LogUtil.d("${TAG}_JVIDEO", "setHungUpType:$value,origin value not Invalid,just ignoe")
            }
        }

    //挂断原因信息，error 挂断会有这个
    var stateInfo: String? = null
        set(value) {
            // Assigning null always clears the text, and a value containing the overheating
            // message always replaces what is stored. Any other non-null value is stored only when
            // nothing is stored yet.
            if (field == null || value == null || value!!.contains("温度过高")) {
                field = value
                LogUtil.d("${TAG}_JVIDEO", "setStateInfo:$field")
            } else {
                LogUtil.d("${TAG}_JVIDEO", "setStateInfo:$value,origin not null,just ignore it")
            }
        }

    //call state
    var state: Int? = null
        set(value) {
            field = value
            LogUtil.d("${TAG}_JVIDEO", "setState:$field")
        }

    //对方手表是否在线，不准
    var otherSideSdkOnline = false

    //是否呼出
    var hasCallOut = false
        set(value) {
            field = value
            LogUtil.d("${TAG}_JVIDEO", "hasCallOut:$field")
        }

    //呼叫方向，呼入还是呼出
    var direction = CallDirection.InvalideType.value
        set(value) {
            field = value
            LogUtil.d("${TAG}_JVIDEO", "setDirection:$field")
        }

    /**
     * 是否是视频呼叫，默认是视频呼叫，非视频呼叫需要在监听里面set这个字段
     */
    var isVideo = true
        set(value) {
            field = value
            LogUtil.d("${TAG}_JVIDEO", "set isVideo:$isVideo")
        }


    /**
     * 真是call item
     */
    var theCallItem: JCCallItem? = null
        set(value) {
            LogUtil.d("${TAG}_JVIDEO", "set theCallItem")
            field = value
            // The state mirrors the SDK item, so assigning null also sets state to null.
            state = value?.state
            // The user fields are refreshed from the new item only when userId already holds a
            // non-blank value. In that case, the name and icon are looked up by the item's userId.
            if (!StringUtils.isBlank(userId)) {
                LogUtil.d(
                    "${TAG}_JVIDEO",
                    "userId:$userId,value?.userId:${value?.userId}" +
                            "userName:${FamilyUtils.getUserName(userId)},userProfle:${
                                FamilyUtils.getUserIcon(
                                    userId
                                )
                            }"
                )
                userId = value?.userId
                userName = FamilyUtils.getUserName(userId)
                userProfile = FamilyUtils.getUserIcon(userId)
                reason = value?.reason
            }
        }

    fun clear() {
        LogUtil.d("${TAG}_JVIDEO", "clear")
        userId = null
        userProfile = null
        password = null
        direction = CallDirection.InvalideType.value
        // userId is nulled above first, so this setter skips its user lookup and only nulls state.
        // userName, isValid and isVideo are not reset here.
        theCallItem = null
        state = null
        reason = null
        otherSideSdkOnline = false
        hasCallOut = false
        stateInfo = null
        hungUpType = HungUpType.Invalid
        callEstablish = false
    }
}
