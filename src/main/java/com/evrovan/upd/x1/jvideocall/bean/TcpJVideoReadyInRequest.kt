/*
 * Carries the TCP ready notice for a call. It holds a type and a CallInInfo payload with the
 * caller's id, name, head URL, source, password and both stamps. sendTrace() reports the notice
 * through the same receive-call-in trace builder as the other incoming beans.
 */
package com.evrovan.upd.x1.jvideocall.bean

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean
import com.evrovan.upd.x1.videocall.base.BaseTcpBean
import com.evrovan.upd.x1.videocall.bean.TraceBean
import com.evrovan.upd.x1.videocall.manger.TraceManager

/**
 * TCP 准备好咯 bean
 */
class TcpJVideoReadyInRequest : BaseTcpBean() {
    var type: String? = null

    var data: CallInInfo? = null

    /**
     * 打点
     */
    fun sendTrace() {
        val bean =
            TraceBean.createJReceiveCallInBean(type, this)
        TraceManager.getInstance().sendPing(bean)
    }

    class CallInInfo : BaseSeriableBean() {
        var from_user_id: Long = 0

        var from_head_url: String? = null

        var from_name: String? = null

        var source: String? = null

        var stamp: Long = 0

        //服务器时间戳
        var server_stamp: Long = 0

        /**
         * 密码
         */
        var password: String? = null
    }
}
