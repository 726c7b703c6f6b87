/*
 * Builds outgoing video-call signalling messages and queues them for the TCP service thread. Most
 * methods wrap recipient and session ids in a bean through its create factory, stamping it with
 * the adjusted timestamp and, for several of them, the logged-in user as sender. They then pass
 * the bean's TcpSendMessage to sendTcp, which posts a TCP_SEND message with the bytes and message
 * type to TCPService.mServiceHandler. sendCovert2AudioTcp instead assembles its JSON by hand and
 * posts it directly. Sending is asynchronous: each method returns once the message is queued.
 */
package com.evrovan.upd.x1.jvideocall.tcp

import android.os.Message
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoCallOutRequest
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoHungupEndCall
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoOnlineOut
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoReadyOut
import com.evrovan.upd.x1.tcp.TCPService
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.StringUtils
import com.evrovan.upd.x1.utils.TimestampUtils
import com.evrovan.upd.x1.utils.Utils
import com.evrovan.upd.x1.videocall.bean.TcpIReceiveInComingCall
import com.evrovan.upd.x1.videocall.bean.TcpSendMessage
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallOutCancelRequest
import com.evrovan.upd.x1.videocall.manger.X1UserManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

object JVideoCallTcpSender {

    var TAG = "JVideoCallTcpSender"
        private set


    /**
     * The single recipient is wrapped in a list because the bean takes a list; a blank
     * remoteSessionId is replaced by a fixed default trace id.
     */
    fun sendTcpOnline(toUserId: Long, remoteSessionId: String) {
        val toUserIds = ArrayList<Long>()
        toUserIds.add(toUserId)
        val traceId = if (StringUtils.isBlank(remoteSessionId)) "00000000000.12" else remoteSessionId
        val outgoingCall = TcpJVideoOnlineOut.create(X1UserManager.getInstance().loginUserIdLong
                , toUserIds, traceId, TimestampUtils.getAdjustTimeStamp())

        sendTcp(outgoingCall.sendMessage)
    }

    /**
     * Mirrors sendTcpOnline, including the blank-id fallback, but builds a TcpJVideoReadyOut.
     */
    fun sendSdkReady(toUserId: Long, remoteSessionId: String) {
        val toUserIds = ArrayList<Long>()
        toUserIds.add(toUserId)
        val traceId = if (StringUtils.isBlank(remoteSessionId)) "00000000000.12" else remoteSessionId
        val outgoingCall = TcpJVideoReadyOut.create(X1UserManager.getInstance().loginUserIdLong
                , toUserIds, traceId, TimestampUtils.getAdjustTimeStamp())

        sendTcp(outgoingCall.sendMessage)
    }

    /**
     * The sender comes from the caller here rather than from X1UserManager.
     */
    fun sentTcpApply(fromUserId: Long, toUserIds: List<Long>, sessionId: String) {
        val outgoingCall = TcpJVideoCallOutRequest.create(fromUserId, toUserIds, sessionId,
                TimestampUtils.getAdjustTimeStamp())
        sendTcp(outgoingCall.sendMessage)
    }

    fun sendTcpApplyCancel(fromUserId: Long, toUserIds: List<Long>, sessionId: String){
        val outCancelMessage = TcpVideoCallOutCancelRequest.create(fromUserId,toUserIds,TimestampUtils.getAdjustTimeStamp())
        sendTcp(outCancelMessage.sendMessage)
    }

    fun sendTcpReceiveOnNewComingCall(toIds: List<Long>, sessionId: String) {
        // A blank sessionId selects the create overload without a session id, so the blank value
        // is not passed on.
        val incomingCall = if (StringUtils.isBlank(sessionId))
            TcpIReceiveInComingCall.create(X1UserManager.getInstance().loginUserIdLong, toIds, TimestampUtils.getAdjustTimeStamp())
        else
            TcpIReceiveInComingCall.create(X1UserManager.getInstance().loginUserIdLong, toIds, TimestampUtils.getAdjustTimeStamp(), sessionId)

        // !! throws NullPointerException if create returned null.
        sendTcp(incomingCall!!.sendMessage)
    }

    fun sendHunup_endCallTcp(toUserId: Long, sessionId: String, reason: String) {
        val fromUserId = X1UserManager.getInstance().loginUserIdLong
        val toUserIds = ArrayList<Long>()
        toUserIds.add(toUserId)
        val hungupCall = TcpJVideoHungupEndCall.create(fromUserId, toUserIds, sessionId,
                reason, TimestampUtils.getAdjustTimeStamp())
        // A null bean skips sending without any log; a null from getSendMessage() would throw at
        // the !!.
        if (hungupCall != null) {
            sendTcp(hungupCall.getSendMessage()!!)
        }
    }

    /**
     * 转音频通话 tcp信令
     * */
    @Throws(JSONException::class)
    fun sendCovert2AudioTcp(toUserId: Long) {
        // Resulting shape: root {sub_type 29, data: {type "apply", device "Android", data:
        // {from_user_id, to_ids}}}, then wrapped by Utils.createJSONPacket.
        val toUserIds = JSONArray()
        toUserIds.put(toUserId)

        val dataObj = JSONObject()
        dataObj.put("from_user_id",X1UserManager.getInstance().loginUserId)
        dataObj.put("to_ids",toUserIds)

        val messageObj = JSONObject()
        messageObj.put("type", "apply")
        messageObj.put("data", dataObj)
        messageObj.put("device","Android")

        val rootPack = JSONObject()
        rootPack.put("sub_type", 29)
        rootPack.put("data", messageObj)

        LogUtil.d("_JVIDEO","sendCovert2AudioTcp $rootPack")
        val finalArray = Utils.createJSONPacket(123, rootPack)
        // Same TCP_SEND message that sendTcp builds, with arg1 equal to the value given to
        // createJSONPacket; there is no try/catch here, so errors reach the caller.
        val handlerMessage = TCPService.mServiceHandler.obtainMessage()
        handlerMessage.what = TCPService.TCP_SEND
        handlerMessage.arg1 = 123
        handlerMessage.obj = finalArray
        TCPService.mServiceHandler.sendMessage(handlerMessage)
    }

    /**
     * On the handler message, what selects the send action, arg1 carries the message type and obj
     * the serialized bytes. Any exception while obtaining the message or reading the bytes is
     * logged and dropped, so callers get no failure signal.
     */
    fun sendTcp(message: TcpSendMessage) {
        LogUtil.d("$TAG" + "_JVIDEO", "Send_Tcp " + message.tag + ":" + message.jsonStr)
        try {
            val handlerMessage = TCPService.mServiceHandler.obtainMessage()
            val bytes = message.bytes
            handlerMessage.what = TCPService.TCP_SEND
            handlerMessage.arg1 = message.type
            handlerMessage.obj = bytes
            TCPService.mServiceHandler.sendMessage(handlerMessage)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d("$TAG" + "_JVIDEO", "Send_Tcp Error:" + e.localizedMessage)
        }

    }

}
