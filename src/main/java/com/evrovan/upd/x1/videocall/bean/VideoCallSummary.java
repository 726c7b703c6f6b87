/*
 * Holds one record of call-event fields stamped with its creation time. The outer object owns five
 * groups of int fields, each group a nested bean. cleanData on the outer object resets its own
 * stamp and session fields, then each group in turn. The groups are non-static inner classes, so
 * each holds a reference to its enclosing summary and can only be created through one.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.utils.TimeUtils;

public class VideoCallSummary extends BaseTcpBean {

    private static final String TAG = "VideoCallSummary";

    /**
     * Starts empty, but the constructor overwrites it at once, so only cleanData leaves it as an
     * empty string. Anything reading it after a clean gets "" rather than a formatted time.
     */
    public String day = "";

    /**
     * The groups are built with the summary rather than lazily, so cleanData can call into each
     * one without a null check, unless outside code sets one of these public fields to null.
     */
    public Home home = new Home();

    public CallOut callOut = new CallOut();
    public CallIn callIn = new CallIn();

    public InviteMe inviteMe = new InviteMe();
    public InviteOther inviteOther = new InviteOther();

    public VideoCallSummary() {
        // Formats the current wall-clock milliseconds through TimeUtils.timeAllFormat, so the
        // stamp is only as fine as that format.
        day = TimeUtils.timeAllFormat(System.currentTimeMillis());
        LogUtil.d(TAG, "create a new VideoCallSummary day:" + day);
    }

    @Override
    public void cleanData() {
        // Also resets inherited fields: logStamp goes to 0 and localSession to the string "0", not
        // to empty, so code testing localSession for emptiness still sees a value after a clean.
        day = "";
        logStamp = 0L;
        localSession = "0";
        home.cleanData();
        callOut.cleanData();
        callIn.cleanData();
        inviteMe.cleanData();
        inviteOther.cleanData();
    }

    public class Home extends BaseSeriableBean {
        public int tcp_home;
        public int tcp_home_resp;
        public int onNewComingCall;
        public int onCallEstablish;
        public int hungup_self;

        @Override
        public void cleanData() {
            tcp_home = 0;
            tcp_home_resp = 0;
            onNewComingCall = 0;
            onCallEstablish = 0;
            hungup_self = 0;
        }
    }

    public class CallOut extends BaseSeriableBean {
        public int tcp_apply;
        public int tcp_apply_resp;

        public int makeCall;
        public int onCallEstablish;
        public int hungup_self;
        public int reject_byother;
        public int hungup_timeout;

        @Override
        public void cleanData() {
            tcp_apply = 0;
            tcp_apply_resp = 0;

            makeCall = 0;
            onCallEstablish = 0;
            hungup_self = 0;
            reject_byother = 0;
            hungup_timeout = 0;
        }
    }

    public class CallIn extends BaseSeriableBean {
        public int tcp_apply;
        public int onNewComingCall;
        public int onCallEstablish;
        public int reject_self;
        public int cancel_byother;
        public int hungup_timeout;

        @Override
        public void cleanData() {
            tcp_apply = 0;
            onNewComingCall = 0;
            onCallEstablish = 0;
            reject_self = 0;
            cancel_byother = 0;
            hungup_timeout = 0;
        }
    }

    public class InviteMe extends BaseSeriableBean {
        public int tcp_invite;
        public int onNewComingCall;
        public int onCallEstablish;
        public int hungup_self;
        public int cancel_byother;
        public int hungup_timeout;

        @Override
        public void cleanData() {
            tcp_invite = 0;
            onNewComingCall = 0;
            onCallEstablish = 0;
            hungup_self = 0;
            cancel_byother = 0;
            hungup_timeout = 0;
        }
    }

    public class InviteOther extends BaseSeriableBean {
        public int tcp_invite;
        public int tcp_invite_resp;
        public int sdkInvite;
        public int onCallEstablish;
        public int hungup_self;
        public int reject_byother;
        public int hungup_timeout;

        @Override
        public void cleanData() {
            tcp_invite = 0;
            tcp_invite_resp = 0;
            sdkInvite = 0;
            onCallEstablish = 0;
            hungup_self = 0;
            reject_byother = 0;
            hungup_timeout = 0;
        }
    }
}
