/*
 * Tracks video-call state for the app and offers small helpers around it. Most state is static:
 * the one-key-home state, the call busy state, TCP incoming-call timestamps per user, background
 * and offline-call timestamps, and several public flags. The only instance state is a cached
 * offline incoming call, reached through the eagerly created singleton. Volume helpers go to the
 * system AudioManager for a default or a given stream. Screen helpers size the sub-video tiles
 * from the display metrics.
 */
package com.evrovan.upd.x1.videocall.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.videocall.bean.NewIncomingCall;

import java.util.ArrayList;

public class VideoCallUtils {

    /**
     * 只能声音调节方向键的类型
     */
    private static final int StreamType = 0;
    /**
     * 公用TAG
     */
    private static final String CommonTAG = "videoCall";
    private static final String TAG = "VideoCallUtils";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final VideoCallUtils instance = new VideoCallUtils();
    /**
     * Holds one call at a time; each cachedOfflineNewIncomingCall call replaces the previous one.
     */
    private NewIncomingCall cachedNewIncomignCall;
    /**
     * 最后一次离线来电时间戳
     */
    static long mOfflineCallInStamp;


    private VideoCallUtils() {
    }

    public static VideoCallUtils getInstance() {
        return instance;
    }

    /***
     * ===============================================================
     * 一键回家、一键接听状态、一定要走Home进入视频聊天的标识
     * ===============================================================
     */
    static public enum OneKeyHomeSate {
        /**
         * The numeric values follow declaration order, from 0 to 3.
         */
        NotConnected(0), Connecting(1), Connected(2), HasVideo(3);
        int value;

        private OneKeyHomeSate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static OneKeyHomeSate onekeyHomeState = OneKeyHomeSate.NotConnected;

    public static OneKeyHomeSate getOnekeyHomeState() {
        return onekeyHomeState;
    }

    public static void setOnekeyHomeState(
            OneKeyHomeSate onekeyHomeState) {
        VideoCallUtils.onekeyHomeState = onekeyHomeState;
        LogUtil.d(TAG + "_Video_Call", "setOnekeyHomeState:" + onekeyHomeState);
    }

    public enum CallBusyState {
        /**
         * Every state except Idle counts as busy in isInAnVideoCall, including the three offline
         * states.
         */
        Idle(0), OnLineVideoCall(1), OffLineTcpCallIn(2), OffLineOnNewComingCall(3), OffLineAppceted(4);


        private CallBusyState(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return value;
        }

    }

    /**
     * 最后一次SDK通知消息时间戳
     */
    public static long lastSDKNotificationTimeStamp = 0;
    /**
     * 最后一次进入后台的时间
     */
    public static long lastEnterBackgroundStamp = 0;

    /**
     * 是否已注册 一键回家 Receiver
     */
    public static boolean isFaceTimeApplyHomeReceiverRegisterd = false;

    /**
     * Static and unsynchronized, so readers on other threads may see a stale value.
     */
    private static CallBusyState callBusyState = CallBusyState.Idle;

    public static CallBusyState getCallBusyState() {
        LogUtil.e("_Video_Call", "getCallBusyState " + callBusyState);
        return callBusyState;
    }

    public static void setCallBusyState(CallBusyState callBusyState) {
        VideoCallUtils.callBusyState = callBusyState;
        LogUtil.d(TAG, "setCallBusyState:" + callBusyState);
    }

    private static boolean wakeupThroughPush = false;

    public static boolean isWakeupThroughPush() {
        // Reads the flag from CacheVariableUtils, not from a field of this class, so the value is
        // whatever that cache holds.
        return CacheVariableUtils.getInstance().isWakeUpThrouhgPush();
    }

    public static void setWakeupThroughPush(boolean wakeupThroughPush) {
        CacheVariableUtils.getInstance().setWakeUpThroughPush(wakeupThroughPush);
        LogUtil.d(TAG + "_X1_Tcp_Video_Call", "setWakeupThroughPush:" + wakeupThroughPush);
    }

    public static boolean isInAnVideoCall() {
        // Offline call phases also return true here, not only online video calls.
        return (callBusyState != CallBusyState.Idle);
    }

    /***
     * ===============================================================
     * 音量调节
     * ===============================================================
     */
    public static int getMaxVoice() {
        LogUtil.d(TAG + "_Video_Call", "getMaxVoice:" + StreamType);
        // Without a stream argument, the volume helpers all act on StreamType.
        return getMaxVoice(StreamType);
    }

    public static int getMaxVoice(int streamType) {
        AudioManager audioManager = (AudioManager) AppContext.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(streamType);
    }

    public static int getVoice() {
        LogUtil.d(TAG + CommonTAG, "getVoice:" + StreamType);
        return getVoice(StreamType);
    }

    public static int getVoice(int streamType) {
        AudioManager audioManager = (AudioManager) AppContext.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(streamType);
    }

    public static int indextVoice(int indext) {
        return indextVoice(indext, StreamType);
    }

    public static int indextVoice(int indext, int streamType) {
        AudioManager audioManager = (AudioManager) AppContext.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // The flags make the system show its volume UI and play a feedback sound on each change.
        audioManager.setStreamVolume(streamType, indext,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        // The volume is read back after setting it, so callers get the stream's actual level
        // rather than the index they asked for.
        int newInxt = audioManager.getStreamVolume(streamType);
        LogUtil.d(TAG + CommonTAG, "idnexVoice - streamType:" + streamType
                + ",indext:" + indext + ",getMode:" + audioManager.getMode()
                + ",getRignerMode:" + audioManager.getRingerMode() + ",");
        return newInxt;
    }

    /**
     * TCP 来电时间戳集合
     */
    private static ArrayList<String> tcpInCallStamps = new ArrayList<String>();

    /**
     * 获取用户最新一次TCP来电的时间戳
     */
    public static long getTcpInCallStampForUser(String soguo_id) {
        // Returns 0 when the list is empty or when no entry matches the user, so callers cannot
        // tell "never called" from a stored stamp of 0.
        if (tcpInCallStamps.size() == 0) {
            return 0;
        }
        long lastTcpInCallStampForUser = 0;
        for (int t = 0; t < tcpInCallStamps.size(); t++) {
            // Each entry has the form id_stamp; the first token is the user id and the second is
            // parsed as a long.
            String[] intems = tcpInCallStamps.get(t).split("_");
            if (intems[0].equals(soguo_id)) {
                // The loop does not stop at a match, so if a user had several entries, the last
                // one wins.
                lastTcpInCallStampForUser = Long.valueOf(intems[1]);
            }
        }
        return lastTcpInCallStampForUser;
    }

    /**
     * 获取用户最新一次TCP来电的时间戳在列表中的索引
     */
    public static int getTcpInCallStampIndexForUser(String soguo_id) {
        if (tcpInCallStamps.size() == 0) {
            return -1;
        }

        // Same scan as above, but it returns the position of the last match, or -1 if none.
        int index = -1;
        for (int t = 0; t < tcpInCallStamps.size(); t++) {
            String[] intems = tcpInCallStamps.get(t).split("_");
            if (intems[0].equals(soguo_id)) {
                index = t;
            }
        }
        return index;
    }

    /**
     * 设置用户TCP来电时间戳
     */
    public static void setTcpCallStampForUser(String soguo_id, long callStamp) {
        int index = getTcpInCallStampIndexForUser(soguo_id);
        if (index != -1) {
            // Removing and re-appending moves the user to the end. For example, [a_100, b_200]
            // updated with a and 300 becomes [b_200, a_300].
            tcpInCallStamps.remove(index);
            tcpInCallStamps.add(soguo_id + "_" + callStamp);
        } else {
            tcpInCallStamps.add(soguo_id + "_" + callStamp);
        }
        printTcpInCallStamps();
    }

    public static void printTcpInCallStamps() {
        for (int j = 0; j < tcpInCallStamps.size(); j++) {
            String tcpInCallStamp = tcpInCallStamps.get(j);
            LogUtil.d(TAG + "_Video_Call", "tcpInCallStamps:" + tcpInCallStamp);
        }
    }

    /***
     * ===============================================================
     * 获取屏幕尺寸
     * ===============================================================
     */
    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /***
     * ===============================================================
     * 竖屏时自由流子视频框尺寸
     * ===============================================================
     */
    public static int subVideoMarginTop = 12;
    public static int subVideoMarginLeft = 15;
    public static int subVideoDistance = 5;

    /***
     * ===============================================================
     * 横屏时自由流子视频框尺寸
     * ===============================================================
     */
    // 计算出横屏时自由流子视频宽高
    public static int getSubVideoHeightLandScape() {

        DisplayMetrics dm = getScreenSize(AppContext.getContext());
        // Stacks four tiles vertically: two outer margins and three gaps between tiles come off
        // the height first. For example, at density 1 with heightPixels 1080, this gives 1080 - 24
        // - 15 = 1041, and integer division by 4 yields 260.
        int totalHeight = dm.heightPixels - DensityUtil.dip2px(subVideoMarginTop)
                * 2 - DensityUtil.dip2px(subVideoDistance) * 3;
        return totalHeight / 4;
    }

    // 计算出竖屏时自由流子视频宽高
    public static int getSubVideoHeightPortrait() {
        DisplayMetrics dm = getScreenSize(AppContext.getContext());
        // Same layout along the width. The outer margins here also use subVideoMarginTop, not
        // subVideoMarginLeft.
        int totalWidth = dm.widthPixels - DensityUtil.dip2px(subVideoMarginTop)
                * 2 - DensityUtil.dip2px(subVideoDistance) * 3;
        return totalWidth / 4;
    }

    /***
     * 获取底部软引导条域高度
     */
    public static int getNavigationBarHeight(Context context) {
        int ret = 0;
        // Looks up the platform's navigation_bar_height dimension by name in the android package,
        // so the value comes from the device's own resources.
        int rid = context
                .getResources()
                .getIdentifier(
                        "navigation_bar_height",
                        "dimen",
                        "android");
        ret = context.getResources().getDimensionPixelSize(rid);
        LogUtil.d(TAG + "videoCall", "getNavigationBarHeight:" + ret);
        return ret;
    }

    private static boolean interruptedAutoConnect = false;

    /**
     * 判断是否有ringSignalling超时中断了回家操作
     */
    public static boolean isInterruptedAutoConnect() {
        return interruptedAutoConnect;
    }

    /**
     * 设置是否有ringSignalling超时中断了回家操作
     */
    public static void setInterruptedAutoConnect(boolean interruptedAutoConnect) {
        VideoCallUtils.interruptedAutoConnect = interruptedAutoConnect;
    }

    /**
     * 检测进入后台的时间戳 lastEnterBackgroundStamp 距今是否超过阀值（5分钟）
     */
    public static boolean isEnterBackgroundOverTime() {
        // The threshold is 5 * 60 * 1000 = 300000 ms, and the check is strictly greater than.
        // While lastEnterBackgroundStamp is still 0, this returns true.
        return (System.currentTimeMillis() - lastEnterBackgroundStamp > 5 * 60
                * 1000);
    }

    /**
     * 一键回家尝试次数
     */
    public static int autoOneKeyHomeTryTimes = 0;

    public void cachedOfflineNewIncomingCall(NewIncomingCall newIncomingCall) {
        this.cachedNewIncomignCall = newIncomingCall;
    }

    public NewIncomingCall getCachedOfflineNewIncomingCall() {
        return cachedNewIncomignCall;
    }

    /**
     * A public mutable flag; this class never reads it.
     */
    public static boolean holdVideoStream = false;

    public static void setOfflineCallInStamp(long offlineCallInStamp) {
        // The timestamp is static, unlike the cached call beside it, which lives on the singleton
        // instance.
        VideoCallUtils.mOfflineCallInStamp = offlineCallInStamp;
    }

    public static long getOfflineCallInStamp() {
        return mOfflineCallInStamp;
    }

}
