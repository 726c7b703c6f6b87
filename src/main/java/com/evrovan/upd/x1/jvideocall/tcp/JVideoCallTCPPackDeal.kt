/*
 * Dispatches incoming video-call TCP messages: the message type is read from the type field inside
 * the data object, that data object is deserialized into the bean matching the type, and the bean
 * is posted on RxBus for subscribers. Every received message is logged first. Only the hangup case
 * changes local state, turning off push-triggered wakeup. A type that matches no branch is logged
 * and otherwise dropped.
 */
package com.evrovan.upd.x1.jvideocall.tcp

import com.evrovan.upd.x1.bus.RxBus
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoCallInRequest
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoCallOutResponse
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoHungupEndCall
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoOnlineInRequest
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoReadyInRequest
import com.evrovan.upd.x1.utils.JsonUtils
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils
import org.json.JSONException
import org.json.JSONObject

object JVideoCallTCPPackDeal {
    val TAG = JVideoCallTCPPackDeal::class.java
            .simpleName


    @Throws(JSONException::class)
    fun handleVideoCallMessage(jsonStr: String) {

        // A parse failure here yields an empty string, which matches no branch below.
        val type = parseTCPType(jsonStr)

        // Parsing again here throws JSONException to the caller for malformed input, even though
        // parseTCPType only printed the same error.
        val obj = JSONObject(jsonStr)
        LogUtil.d("${TAG}_JVIDEO", "Receive_Tcp:$obj")

        when (type) {
        //挂断
            "hungup_endcall" -> {
                LogUtil.d("_JVIDEO", "收到hungup_endcall")
                // Each branch deserializes the whole data object, the same one that holds type,
                // into its bean; without data nothing is posted.
                if (obj.has("data")) {
                    val response = JsonUtils.fromJson(obj.getString("data"), TcpJVideoHungupEndCall::class.java)
                    RxBus.getDefault().post(response)
                }
                // This runs even when the hangup carries no data, so push wakeup is always cleared
                // on hangup.
                VideoCallUtils.setWakeupThroughPush(false)//关闭推送状态后台唤醒
            }

            "online" ->
                if (obj.has("data")) {
                    val request = JsonUtils.fromJson(obj.getString("data"), TcpJVideoOnlineInRequest::class.java)
                    request.sendTrace()
                    RxBus.getDefault().post(request)
                }

            "apply_resp" ->
                if (obj.has("data")) {
                    val response = JsonUtils.fromJson(obj.getString("data"), TcpJVideoCallOutResponse::class.java)
                    RxBus.getDefault().post(response)
                }


            "apply" ->
                if (obj.has("data")) {
                    val request = JsonUtils.fromJson(obj.getString("data"), TcpJVideoCallInRequest::class.java)
                    request.sendTrace()
                    RxBus.getDefault().post(request)
                }

            "ready" ->//SDK初始化完毕接收
                if (obj.has("data")) {
                    val request = JsonUtils.fromJson(obj.getString("data"), TcpJVideoReadyInRequest::class.java)
                    request.sendTrace()
                    RxBus.getDefault().post(request)
                }
        }
    }

    /**
     * Returns data.type, or an empty string when the JSON is malformed, data is missing or not an
     * object, or type is absent; such errors are only printed, never thrown.
     */
    fun parseTCPType(message: String): String {
        var type = ""
        try {
            val jsonObj = JSONObject(message)
            if (jsonObj.has("data")) {
                val dataObj = jsonObj.getJSONObject("data")
                if (dataObj.has("type")) {
                    type = dataObj.getString("type")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return type
    }

}
