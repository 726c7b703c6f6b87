/*
 * Builds the hang-up message sent over TCP. create() fills an EndCallRequest and sets
 * localSession, then calls initTcpMessage(). That call wraps the JSON form in a packet with code
 * 123, keeps it for getSendMessage(), and sends a hang-up trace.
 */
package com.evrovan.upd.x1.jvideocall.bean

import com.evrovan.upd.x1.utils.JsonUtils
import com.evrovan.upd.x1.utils.Utils
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean
import com.evrovan.upd.x1.videocall.base.BaseTcpBean
import com.evrovan.upd.x1.videocall.bean.TcpSendMessage
import com.evrovan.upd.x1.videocall.bean.TraceBean
import com.evrovan.upd.x1.videocall.manger.TraceManager

import org.json.JSONObject

class TcpJVideoHungupEndCall : BaseTcpBean() {
    var type: String = "hungup_endcall"

    lateinit var data: EndCallRequest

    @Transient
    private var sendMessage: TcpSendMessage? = null

    fun toJsonStr(): String {
        val jsonObject = JSONObject()
        // The whole bean, not just data, is serialized under "data" next to sub_type 34. An
        // exception from put is swallowed, leaving out the keys not yet added.
        val dataJson = JsonUtils.toJson(this)
        try {
            jsonObject.put("sub_type", 34)
            jsonObject.put("data", dataJson)
        } catch (e: Exception) {
        } finally {

        }

        return jsonObject.toString()
    }

    /**
     * Builds the same content as toJsonStr() but returns the JSONObject, which initTcpMessage()
     * passes to the packet builder.
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        val dataJson = JsonUtils.toJson(this)

        try {
            jsonObject.put("sub_type", 34)
            jsonObject.put("data", dataJson)
        } catch (e: Exception) {
        } finally {

        }
        return jsonObject
    }

    fun getSendMessage(): TcpSendMessage? {
        return sendMessage
    }

    fun setSendMessage(sendMessage: TcpSendMessage) {
        this.sendMessage = sendMessage
    }

    /**
     * The reason string is used only for the trace. create() never sets data.reason or
     * description, so they stay -1 and null.
     */
    fun initTcpMessage(reason: String) {
        val bs: ByteArray = Utils.createJSONPacket(123, toJson())
        sendMessage = TcpSendMessage(123, bs, "hungup_endcall", toJsonStr())
        // JVideo 挂断打点
        TraceManager.getInstance().sendPing(
            TraceBean.createJHungUpBean(reason, localSession)
        )
    }

    companion object {
        fun create(
            from_user_id: Long, to_ids: List<Long>, sessionId: String,
            reason: String, stamp: Long
        ): TcpJVideoHungupEndCall {

            val call = TcpJVideoHungupEndCall()

            val request = EndCallRequest()
            request.from_user_id = from_user_id
            request.to_ids = to_ids
            request.stamp = stamp

            // data and localSession must be assigned before initTcpMessage(), because it
            // serializes this bean and passes localSession to the trace.
            call.data = request
            call.localSession = sessionId
            call.initTcpMessage(reason)

            return call
        }
    }

    class EndCallRequest : BaseSeriableBean() {
        var from_user_id: Long = 0

        var to_ids: List<Long>? = null

        var stamp: Long = 0

        //错误码
        var reason: Int = -1

        var description: String? = null
    }
}
