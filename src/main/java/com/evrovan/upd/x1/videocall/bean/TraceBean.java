/*
 * Builds trace records for video call events, each with a session id, page, op name, tag and an
 * event-specific ext payload. There are two families. The plain factories take session ids from
 * VideoCallManager and tag records "videocall". The J-prefixed ones go through create2, take ids
 * from JCManager and tag records "jvideocall". In both families the call-establish factory stores
 * the manager's establish stamp, and the hang-up factory turns it into a duration and resets it to
 * 0.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;

import java.io.Serializable;

public class TraceBean<T> implements Serializable {

    private static final long serialVersionUID = -1L;
    public static final String j_error_sessionId = "00000000000.22";
    public static final String TYPE_JVIDEO = "2"; //jvideo
    public static final String TYPE_TVIDEO = "1"; //tvideo
    private static String TAG = "TraceBean";

    public String sessionId;
    public String page;
    public String op;
    public String tag;
    /**
     * Holds the event payload: either one of the Ext classes below, or the BaseTcpBean passed in
     * by the receive and push factories.
     */
    public T ext;

    public int trySendTimes;


    /**
     * Uses whatever session id VideoCallManager reports at this moment and never creates a
     * session.
     */
    public static TraceBean create(String page, String op) {
        TraceBean bean = new TraceBean();
        bean.sessionId = VideoCallManager.getInstance().getSessionId();
        bean.page = page;
        bean.op = op;
        bean.tag = "videocall";
        return bean;
    }

    /**
     * Same as create(page, op), but the id comes from getSessionId_DoNotDisturbe; in this class
     * only createLoginSDKBean uses it.
     */
    public static TraceBean create_DoNotDisturbe(String page, String op) {
        TraceBean bean = new TraceBean();
        bean.sessionId = VideoCallManager.getInstance().getSessionId_DoNotDisturbe();
        bean.page = page;
        bean.op = op;
        bean.tag = "videocall";
        return bean;
    }

    public static TraceBean create(String page, String op, String localSession) {
        return create(page, op, localSession, false);
    }

    /**
     * With isSessionIdStatic true, localSession is used verbatim, even if it is empty. Otherwise
     * an active manager session wins. With no active session and a non-empty localSession,
     * createSession(localSession) starts one and its result becomes the id. Example: no session
     * and "abc" leads to createSession("abc"), while an active session ignores "abc". The check is
     * isEmpty, so a string of spaces still creates a session.
     */
    public static TraceBean create(String page, String op, String localSession, boolean
            isSessionIdStatic) {
        TraceBean bean = new TraceBean();
        if (isSessionIdStatic) {
            bean.sessionId = localSession;
        } else {
            if (VideoCallManager.getInstance().hasSession() || StringUtils.isEmpty(localSession)) {
                bean.sessionId = VideoCallManager.getInstance().getSessionId();
            } else {
                bean.sessionId = VideoCallManager.getInstance().createSession(localSession);
            }
        }

        bean.page = page;
        bean.op = op;
        bean.tag = "videocall";
        return bean;
    }

    /**
     * Description 设置数据，发送数据前
     */
    public static TraceBean createSendCallTcpBean(String page, String targetId) {
        // Passing "" sends the overload below down its fallback path, create(page, op), which uses
        // the manager's current session.
        return createSendCallTcpBean(page, targetId, "");
    }

    public static class ExtHungUp extends BaseExt {
        public String reason;
        public String callDuration;
        public long logStamp;
    }

    /**
     * A non-blank localSession is pinned as the session id; otherwise the manager's current id is
     * used. autoaccept is set to -1 here, whereas createSendOnlineBean leaves it at the int
     * default 0.
     */
    public static TraceBean createSendCallTcpBean(String page, String targetId, String
            localSession) {
        TraceBean bean;
        if (!StringUtils.isBlank(localSession)) {
            bean = create(page, "sendCallTcp", localSession, true);
        } else {
            bean = create(page, "sendCallTcp");
        }
        ExtSendCallTcp tExtension = new ExtSendCallTcp();
        tExtension.targetId = targetId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        tExtension.autoaccept = -1;
        bean.ext = tExtension;
        LogUtil.d(TAG, "");
        return bean;
    }

    /**
     * Goes through the three-argument create, so a response carrying a local session can start a
     * manager session when none exists. The request itself becomes ext after its logStamp is
     * overwritten, so the caller's object is changed.
     */
    public static TraceBean createReceiveCallRespBean(String page, BaseTcpBean request) {
        TraceBean bean = create(page, "receiveCallTcp", request.localSession);
        request.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = request;
        return bean;
    }

    /**
     * Description 物理呼叫时，接到对面发来的数据，有人呼过来
     */
    public static TraceBean createReceiveCallInBean(String page, BaseTcpBean tExtension) {
        // Follows the same rule as createReceiveCallRespBean: it may start a session from the
        // bean's localSession, then stamps the bean and stores it as ext.
        TraceBean bean = create(page, "receiveCallTcp", tExtension.localSession);
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Description Push到达时的打点
     */
    public static TraceBean createReceivePushBean(String page, BaseTcpBean tExtension) {
        // Push traces pin the id to the bean's localSession without consulting the manager, and
        // they also overwrite the bean's logStamp.
        TraceBean bean = create(page, "receivePush", tExtension.localSession, true);
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Description 接收到了Push,被唤醒了
     */
    public static TraceBean createClickPushBean(String page, BaseTcpBean tExtension) {
        TraceBean bean = create(page, "clickPush", tExtension.localSession, true);
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Description 监听到有新电话进来的回调
     */
    public static TraceBean createOnNewComingCallBean(String callId) {
        // Uses the manager's current session; the overload below pins the given localSession
        // instead.
        TraceBean bean = create("", "comingCall");
        ExtCallEstablish tExtension = new ExtCallEstablish();
        tExtension.callId = callId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }
	 public static TraceBean createOnNewComingCallBean(String callId, String localSession) {
        TraceBean bean = create("", "comingCall", localSession,true);
        ExtCallEstablish tExtension = new ExtCallEstablish();
        tExtension.callId = callId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * 发出Invite之后的打点
     */
    public static TraceBean createInviteBean(String roomId, String targetId) {
        TraceBean bean = create("", "invite");
        ExtInvite tExtension = new ExtInvite();
        tExtension.roomId = roomId;
        tExtension.targetId = targetId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * 登录音视频SDK之后的回调
     */
    public static TraceBean createLoginSDKBean(String result, String code, String msg) {
        // The id comes from the do-not-disturb getter rather than the active call session.
        TraceBean bean = create_DoNotDisturbe("", "loginSDK");
        ExtLogin tExtension = new ExtLogin();
        tExtension.result = result;
        tExtension.code = code;
        tExtension.msg = msg;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    public static TraceBean createMakeCallBean(String result, String code, String msg) {
        TraceBean bean = create("", "makeCall");
        ExtMakeCall tExtension = new ExtMakeCall();
        tExtension.result = result;
        tExtension.code = code;
        tExtension.msg = msg;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * 打通电话
     */
    public static TraceBean createCallEstablishBean(String callId) {
        TraceBean bean = create("", "callEstablish");
        ExtCallEstablish tExtension = new ExtCallEstablish();
        tExtension.callId = callId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        // Stores the adjusted time of establishment, which createHungUpBean later subtracts.
        VideoCallManager.getInstance().setCallEstablishStamp(TimestampUtils.getAdjustTimeStamp());
        return bean;
    }

    public static TraceBean createHungUpBean(String reason) {
        return createHungUpBean(reason, "");
    }

    /**
     * A blank localSession falls back to the manager's current session; any other value is pinned
     * as the id.
     */
    public static TraceBean createHungUpBean(String reason, String localSession) {
        TraceBean bean;
        if (StringUtils.isBlank(localSession)) {
            bean = create("", "hungUp");
        } else {
            bean = create("", "hungUp", localSession, true);
        }
        ExtHungUp tExtension = new ExtHungUp();
        tExtension.reason = reason;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        // This is read separately from the logStamp set above, so the two values can differ
        // slightly.
        long timeStamp = TimestampUtils.getAdjustTimeStamp();
        long establishStamp = VideoCallManager.getInstance().getCallEstablishStamp();
        // The elapsed value is 0 when no establish stamp is recorded. Otherwise it is now minus
        // the stamp, integer-divided by 1000: an elapsed 65500 gives 65, and 999 gives 0.
        long duration = establishStamp == 0 ? 0 : timeStamp - establishStamp;
        duration = duration / 1000;
        LogUtil.d(TAG + "_Video_Call", "callDuration:" + duration);
        tExtension.callDuration = "" + duration;
        bean.ext = tExtension;
        // Clearing the stamp means a second hang-up trace, with no new establish in between,
        // reports a duration of 0.
        VideoCallManager.getInstance().setCallEstablishStamp(0);
        return bean;
    }

    /**
     * Sets its fields directly instead of going through create, so it never starts a session. With
     * no active session, the id is the fixed constant below.
     */
    public static TraceBean createExceptionBean(String result, String code, String msg) {
        TraceBean bean = new TraceBean();
        if (VideoCallManager.getInstance().hasSession()) {
            bean.sessionId = VideoCallManager.getInstance().getSessionId();
        } else {
            bean.sessionId = "00000000000.2";
        }
        bean.page = "";
        bean.op = "exception";
        bean.tag = "videocall";
        ExtException tExtension = new ExtException();
        tExtension.result = result;
        tExtension.code = code;
        tExtension.msg = msg;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Works like createExceptionBean but with op "offline" and a different fixed id. It reuses
     * ExtException and leaves callId null.
     */
    public static TraceBean createOfflineBean(String result, String code, String msg) {
        TraceBean bean = new TraceBean();
        if (VideoCallManager.getInstance().hasSession()) {
            bean.sessionId = VideoCallManager.getInstance().getSessionId();
        } else {
            bean.sessionId = "000000000000.6";
        }
        bean.page = "";
        bean.op = "offline";
        bean.tag = "videocall";
        ExtException tExtension = new ExtException();
        tExtension.result = result;
        tExtension.code = code;
        tExtension.msg = msg;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Description 发送上线
     */
    public static TraceBean createSendOnlineBean(String page, String targetId, String
            localSession) {
        // Uses the same session rule and op name "sendCallTcp" as createSendCallTcpBean; the only
        // difference is that autoaccept stays 0.
        TraceBean bean;
        if (!StringUtils.isBlank(localSession)) {
            bean = create(page, "sendCallTcp", localSession, true);
        } else {
            bean = create(page, "sendCallTcp");
        }
        ExtSendCallTcp tExtension = new ExtSendCallTcp();
        tExtension.targetId = targetId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        LogUtil.d(TAG, "");
        return bean;
    }

    /**
     * Empty serializable base that every payload class below extends.
     */
    public static class BaseExt implements Serializable {

        private static final long serialVersionUID = -1L;
    }

    public static class ExtLogin extends BaseExt {
        public String result;
        public String code;
        public String msg;
        public long logStamp;
    }

    public static class ExtCallEstablish extends BaseExt {
        public String callId;
        public long logStamp;
    }
    public static class ExtInvite extends BaseExt {
        public String roomId;
        public String targetId;
        public long logStamp;
    }

    public static class ExtMakeCall extends BaseExt {
        public String result;
        public String code;
        public String msg;
        public long logStamp;
    }

    public static class ExtException extends BaseExt {
        public String result;
        public String code;
        public String msg;
        public String callId;
        public long logStamp;
    }

    public static class ExtSendCallTcp extends BaseExt {
        public String targetId;
        public long logStamp;
        public int autoaccept;
    }

    /**
     * Falls back to the constant j_error_sessionId when JCManager reports no session.
     */
    private static String getJSessionId() {
        if (JCManager.INSTANCE.get().hasSession()) {
            return JCManager.INSTANCE.get().getSessionId();
        } else {
            return j_error_sessionId;
        }
    }

    /**
     * A blank jSessionId takes JCManager's session, or the fallback constant if it has none; this
     * includes the "" passed by the login, make-call and exception factories. Any other value is
     * used as is. Unlike create, this never starts a session.
     */
    public static TraceBean create2(String page, String op, String jSessionId) {
        TraceBean bean = new TraceBean();
        if (StringUtils.isBlank(jSessionId)) {
            bean.sessionId = getJSessionId();
        } else {
            bean.sessionId = jSessionId;
        }
        bean.page = page;
        bean.op = op;
        bean.tag = "jvideocall";
        return bean;
    }

    public static class ExtJCallEstablish extends BaseExt {
        public String callId;
        public String sessionId;
        public long logStamp;
        public String msg;

    }

    public static class ExtNetWork extends BaseExt {
        public int status;
        public String type;
        public String callId;
        public String sessionId;
        public long logStamp;
    }

    /**
     * The jvideo counterpart of createSendCallTcpBean, including autoaccept -1.
     */
    public static TraceBean createJSendCallTcpBean(String page, String targetId, String
            localSession) {
        TraceBean bean = create2(page, "sendCallTcp", localSession);
        ExtSendCallTcp tExtension = new ExtSendCallTcp();
        tExtension.targetId = targetId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        tExtension.autoaccept = -1;
        bean.ext = tExtension;
        return bean;
    }

    public static TraceBean createJLoginSDKBean(String result, String code, String msg) {
        TraceBean bean = create2("", "loginSDK", "");
        ExtLogin tExtension = new ExtLogin();
        tExtension.result = result;
        tExtension.code = code;
        tExtension.msg = msg;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Same op and payload as createJSendCallTcpBean, except that autoaccept stays 0.
     */
    public static TraceBean createJSendReadyBean(String page, String targetId, String
            localSession) {
        TraceBean bean = create2(page, "sendCallTcp", localSession);
        ExtSendCallTcp tExtension = new ExtSendCallTcp();
        tExtension.targetId = targetId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    public static TraceBean createJOnNewComingCallBean(String callId, String jSessionId) {
        TraceBean bean = create2("", "comingCall", jSessionId);
        ExtCallEstablish tExtension = new ExtCallEstablish();
        tExtension.callId = callId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    public static TraceBean createJMakeCallBean(String result, String code, String msg) {
        TraceBean bean = create2("", "makeCall", "");
        ExtMakeCall tExtension = new ExtMakeCall();
        tExtension.result = result;
        tExtension.code = code;
        tExtension.msg = msg;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    public static TraceBean createJReceiveCallInBean(String page, BaseTcpBean tExtension) {
        TraceBean bean = create2(page, "receiveCallTcp", tExtension.localSession);
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    public static TraceBean createJCovert2AudioBean(String page, String targetId, String localSession) {
        TraceBean bean = create2(page, "covert2Audio", localSession);
        ExtSendCallTcp tExtension = new ExtSendCallTcp();
        tExtension.targetId = targetId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * One stamp serves both the payload and JCManager's establish stamp, which createJHungUpBean
     * later subtracts.
     */
    public static TraceBean createJCallEstablishBean(String callId, String localSession,
                                                     String msg) {
        TraceBean bean = create2("", "callEstablish", localSession);
        ExtJCallEstablish tExtension = new ExtJCallEstablish();
        tExtension.callId = callId;
        tExtension.sessionId = localSession;
        tExtension.msg = msg;
        long stamp = TimestampUtils.getAdjustTimeStamp();
        tExtension.logStamp = stamp;
        bean.ext = tExtension;
        JCManager.INSTANCE.get().setCallEstablishStamp(stamp);
        return bean;
    }

    public static TraceBean createJNetWorkStateBean(int status, String type, String callId,
                                                    String sessionId) {
        // A non-blank sessionId is used both as the record's id and inside the payload.
        TraceBean bean = create2("", "network", sessionId);
        ExtNetWork tExtension = new ExtNetWork();
        tExtension.status = status;
        tExtension.type = type;
        tExtension.callId = callId;
        tExtension.sessionId = sessionId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Applies the same duration rule as createHungUpBean against JCManager's stamp, then resets
     * that stamp to 0.
     */
    public static TraceBean createJHungUpBean(String reason, String localSession) {
        TraceBean bean = create2("", "hungUp", localSession);
        ExtHungUp tExtension = new ExtHungUp();
        tExtension.reason = reason;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        long timeStamp = TimestampUtils.getAdjustTimeStamp();
        long establishStamp = JCManager.INSTANCE.get().getCallEstablishStamp();
        long duration = establishStamp == 0 ? 0 : timeStamp - establishStamp;
        duration = duration / 1000;
        LogUtil.d(TAG + "_JVIDEO", "callDuration:" + duration);
        tExtension.callDuration = "" + duration;
        bean.ext = tExtension;
        JCManager.INSTANCE.get().setCallEstablishStamp(0L);
        return bean;
    }

    /**
     * The code is copied into callId as well, and result is set to "".
     */
    public static TraceBean createJExceptionBean(String code, String msg) {
        TraceBean bean = create2("", "exception", "");
        ExtException tExtension = new ExtException();
        tExtension.result = "";
        tExtension.code = code;
        tExtension.msg = msg;
        tExtension.callId = code;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Description jvideo 接收到push
     */
    public static TraceBean createJReceivePushBean(String page, BaseTcpBean tExtension) {
        // Overwrites the passed bean's logStamp and stores the bean as ext; the op name carries a
        // "j" prefix, unlike the plain push trace.
        TraceBean bean = create2(page, "jreceivePush", tExtension.localSession);
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Description jvideo 通过push启动
     */
    public static TraceBean createJClickPushBean(String page, BaseTcpBean tExtension) {
        TraceBean bean = create2(page, "jclickPush", tExtension.localSession);
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }

    /**
     * Description jvideo 发送上线
     */
    public static TraceBean createJSendOnlineBean(String page, String targetId, String
            localSession) {
        // Sets the same fields as createJSendReadyBean.
        TraceBean bean = create2(page, "sendCallTcp", localSession);
        ExtSendCallTcp tExtension = new ExtSendCallTcp();
        tExtension.targetId = targetId;
        tExtension.logStamp = TimestampUtils.getAdjustTimeStamp();
        bean.ext = tExtension;
        return bean;
    }
}
