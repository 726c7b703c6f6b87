/*
 * Gathers fixed protocol values for the TCP link: a one-byte version, int message-type codes
 * grouped by send, receive and server direction, and log tag suffixes. It also holds a few mutable
 * static settings.
 */
package com.evrovan.upd.x1.videocall.constant;

public class TcpConstants {

    public static final String TAG = "TcpConstants";

    /**
     * Typed as byte, unlike the int codes below, so it can be written into a byte array without a
     * cast.
     */
    public static final byte TCPVersion = 0x04;

    /**
     * These are non-final and shared across the process. They hold 0 and false until assigned, and
     * unlike the final constants, which are inlined into callers, a change here is seen by every
     * reader at run time.
     */
    public static int logLevel;
    public static boolean encryptTcp;

    private static String ip;
    private static int port;

    public static final String HTTP_TAG = "_X1_Http";
    public static final String HTTP_TIMEOUT_TAG = "_Http_TimeOut";
    public static final String CRASH_TAG = "_CRASH";
    public static final String TCP_CANCEL_TAG = "_TcpCancel_";
    public static final String TCP_TAG = "_X1_Tcp";

    public static final int PING = 0x1;
    public static final int PONG = 0x2;

    //send
    public static final int CHAT_ACK = 0x3;
    public static final int SHUT_DOWN = 0x4;

    //recv
    public static final int KICKOFF = 0x5;

    public static final int ERROR = 0x0;
    public static final int BIND = 0x16;
    public static final int UNBIND = 0x1c;

    public static final int WATCH_CONFIG = 0x15;

    public static final int QUERY_APP = 0x7;

    public static final int LOGIN = 0x40;
    public static final int PERMISSION = 0x3e;
    public static final int CHAT = 0x7a;
    public static final int COMMON = 0x7b;

    public static final int TM_ASSISTANT = 0x23;

    public static final int FAT = 0x2a;

    //servers
    public static final int GROUPSTATUS = 0x1f;
    public static final int NOTICE = 0x22;

    public static final int CHAT_NUM = 0x42;
    public static final int SOCIAL_MESSAGE = 0x3b;

    public static final int WEATHER = 0x30;
    public static final int USER_PROFILE = 0x31;

}
