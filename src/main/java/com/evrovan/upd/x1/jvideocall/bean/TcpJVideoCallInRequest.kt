/*
 * Carries an incoming call notice received over TCP. It holds a type and a CallInInfo payload with
 * the caller's id, name, head URL, source, password, stamp and server stamp. sendTrace() reports
 * the notice through the receive-call-in trace builder.
 */
package com.evrovan.upd.x1.jvideocall.bean

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean
import com.evrovan.upd.x1.videocall.base.BaseTcpBean
import com.evrovan.upd.x1.videocall.bean.TraceBean
import com.evrovan.upd.x1.videocall.manger.TraceManager

/**
 * 收到呼叫来电
 */
class TcpJVideoCallInRequest : BaseTcpBean() {
    var type: String? = null

    var data: CallInInfo? = null


    /**
     * data is dereferenced with !!, so it must be set before this is called, or a
     * NullPointerException is thrown.
     */
    override fun toString(): String {
        return "from_user_id:" + data!!.from_user_id + ",from_name:" + data!!.from_name + ",source:" + data!!.source + ",stamp:" + data!!.stamp
    }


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
