/*
 * Timing values and distinct int codes for video calls.
 */
package com.evrovan.upd.x1.videocall.constant;

public class VideoCallConstant {

    public static final long CALL_TCP_TIMEOUT_DELAY = 10 * 1000;
    public static final long CALL_INVITE_TIMEOUT_DELAY = 60 * 1000;

    public static final long CALL_TIMEOUT = 60L;

    /**
     * These are five distinct consecutive codes, 100 to 104. A new code needs a value outside this
     * run to stay distinct.
     */
    public static final int CALL_TCP_TIMEOUT = 100;
    public static final int CALL_INVITE_TIMEOUT = 101;
    public static final int CALL_MIC_CHAGNGE = 102;
    public static final int CALL_MAKE = 103;
    public static final int ONEKEY_HOME_TIMEOUT = 104;

    public static final int MaxChatTimeLength = 300;
    /**
     * Derived at compile time as 300 - 10 = 290, so it moves with MaxChatTimeLength.
     */
    public static final int Time2ShowMaxtChatTimeTips = MaxChatTimeLength - 10;

    public static final int CALL_MAKE_DELAY = 1000;

    public static final int TCP_OFFLINE_DELAY = 5 * 1000;

    public static final int ONEKEY_HOME_DELAY = 60 * 1000;
}
