/*
 * Static helpers over the call list from JCManager.INSTANCE.get(): lookups for active, pending
 * incoming and talking calls, mapping of a MyCallItem's direction, state and reason code to
 * Chinese status or end-of-call text, network-quality labels, audio routing among wired headset,
 * Bluetooth SCO and speaker, and bit tests on a video-call flag word. The one shared state is
 * suggestReason, a static one-shot text: setCallEndSuggestReason stores it, and the next
 * getCallEndToastInfo returns it in place of the computed text and clears it.
 */
package com.evrovan.upd.x1.jvideocall;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;

import com.juphoon.cloud.JCCallItem;
import com.evrovan.upd.x1.jvideocall.bean.MyCallItem;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.videocall.base.CallDirection;

import java.util.List;

/**
 * Description: JCCallUtils contains everything useful for JCCall
 */

public class JCCallUtils {
    public static final String TAG = "JCCallUtils";
    /**
     * Process-wide rather than per call, so a suggestion set during one call is shown at the next
     * end toast, whichever call that is.
     */
    private static String suggestReason;

    /**
     * Returns the first non-null item whose getActive() is true, in list order; an empty list or
     * no active item gives null.
     */
    public static JCCallItem getActiveCall() {
        List<JCCallItem> callItems = JCManager.INSTANCE.get().getCallItems();
        for (JCCallItem item : callItems) {
            if (item != null && item.getActive()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only an empty list counts as idle; an item in any state makes this false.
     */
    public static boolean isIdle() {
        List<JCCallItem> callItems = JCManager.INSTANCE.get().getCallItems();
        return callItems.size() == 0;
    }

    /**
     * Needs all three of incoming direction, STATE_PENDING and not active; the first match in list
     * order wins, otherwise null.
     */
    public static JCCallItem getNeedAnswerNotActiveCall() {
        List<JCCallItem> callItems = JCManager.INSTANCE.get().getCallItems();
        for (JCCallItem item : callItems) {
            if (!item.getActive() && (item.getDirection() == JCCallItem.DIRECTION_IN) && item.getState() == JCCallItem.STATE_PENDING) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same test as getNeedAnswerNotActiveCall without the active check, so a pending incoming call
     * that is already active is also returned.
     */
    public static JCCallItem getIncomingCall() {
        List<JCCallItem> callItems = JCManager.INSTANCE.get().getCallItems();
        for (JCCallItem item : callItems) {
            if (item.getDirection() == JCCallItem.DIRECTION_IN && item.getState() == JCCallItem.STATE_PENDING) {
                return item;
            }
        }
        return null;
    }

    public static boolean isTalking() {
        boolean isTalking = false;
        List<JCCallItem> list = JCManager.INSTANCE.get().getCallItems();
        // True if any item is STATE_TALKING; an empty list gives false.
        for (JCCallItem item : list) {
            if (item.getState() == JCCallItem.STATE_TALKING) {
                isTalking = true;
            }
        }
        LogUtil.d(TAG + "_JVIDEO", "isTalking:" + isTalking);
        return isTalking;
    }

    /**
     * Checks run in a fixed order: an invalid direction wins first, then a missing JCCallItem is
     * judged by direction and reason, and only then does the MyCallItem state pick the text. For
     * example, an outgoing call with no item and reason 3 gives 呼叫超时, and with reason 0 gives
     * 取消呼叫.
     */
    public static String genCallInfo(MyCallItem callItem) {
        if (callItem.getDirection() == CallDirection.InvalideType.getValue()) {
            return "状态异常";
        }
        int callDirection = callItem.getDirection();
        JCCallItem item = callItem.getTheCallItem();
        // A null reason is read as 0, which matches none of the codes 3, 6 or 9 tested below.
        int reason = 0;
        if (callItem.getReason() != null) {
            reason = callItem.getReason();
        }
        String res;
        // The detail string feeds only the log line below.
        res = item != null ? ExtensionKt.detail(item) : null;
        LogUtil.d(TAG + "_JVIDEO", "getCallInfo - callDirection:" + callDirection + ",state:" + callItem.getState() + ",reason:" + callItem.getReason() + ",item:" + res);

        if (item == null) {
            if (callDirection == JCCallItem.DIRECTION_IN) {
                return "对方取消呼叫";        //其次为对方取消,比如视频界面时对方中途挂断
            } else {
                if (reason == 3) {
                    return "呼叫超时";
                } else {
                    return "取消呼叫";    //自己取消呼叫
                }
            }
        }
        // The switch reads the state held in MyCallItem, not in the JCCallItem; the item is
        // consulted only for its hold and held flags.
        switch (callItem.getState()) {
            case JCCallItem.STATE_INIT:
                return "呼叫中";
            case JCCallItem.STATE_PENDING:
                return "振铃中";
            case JCCallItem.STATE_CONNECTING:
                return "连接中";
            // A talking call that is neither holding nor held reads as in call.
            case JCCallItem.STATE_TALKING:
                if (item.getHold()) {
                    return "挂起";
                } else if (item.getHeld()) {
                    return "被挂起";
                }
                return "通话中";
            case JCCallItem.STATE_OK:
                return "通话结束";
            case JCCallItem.STATE_CANCEL:
                // Reason 6 gives 取消呼叫; any other reason, including a defaulted 0, gives 通话结束.
                if (reason == 6) {
                    return "取消呼叫";
                } else {
                    return "通话结束";
                }
            case JCCallItem.STATE_CANCELED:
                return "对方拒接";
            case JCCallItem.STATE_MISSED:
                // Reason 9 is tested before 3; any other value, including a defaulted 0, gives
                // 对方取消.
                if (reason == 9) {
                    return "挂断通话";  //挂断通话，也要展示在通话记录中
                } else if (reason == 3) {
                    return "呼叫超时";      //呼叫过程中超时断开
                } else {
                    return "对方取消";
                }
            default:
                return "异常";
        }
    }

    /**
     * Stores text for the next getCallEndToastInfo; that method passes an empty string here to
     * clear it after use.
     */
    public static void setCallEndSuggestReason(String suggestReason) {
        JCCallUtils.suggestReason = suggestReason;
        LogUtil.d(TAG + "_JVIDEO", "setCallEndSuggestReason:" + JCCallUtils.suggestReason);
    }

    public static String getCallEndToastInfo(MyCallItem callItem) {

        // A suggestion overrides everything below, even an invalid direction, and is consumed by
        // this one call.
        if (!StringUtils.isBlank(suggestReason)) {
            String reason = JCCallUtils.suggestReason;
            // Cleared before returning, so the following end toast falls back to the state
            // mapping.
            setCallEndSuggestReason("");
            LogUtil.d(TAG + "_JVIDEO", "getCallEndToastInfo just use suggestReason:" + reason);
            return reason;
        }

        if (callItem.getDirection() == CallDirection.InvalideType.getValue()) {
            return "状态异常";
        }
        int callDirection = callItem.getDirection();
        JCCallItem item = callItem.getTheCallItem();
        int reason = 0;
        if (callItem.getReason() != null) {
            reason = callItem.getReason();
        }
        String res = null;
        res = item != null ? ExtensionKt.detail(item) : null;
        LogUtil.d(TAG + "_JVIDEO", "getCallEndToastInfo - callDirection:" + callDirection + ",state:" + callItem.getState() + ",reason:" + callItem.getReason() + ",item:" + res);

        // Unlike genCallInfo, an outgoing call with no item and a reason matching none of the
        // checks below does not return here; it continues into the state switch, where for example
        // STATE_OK gives 通话结束.
        if (item == null) {
            if (callDirection == JCCallItem.DIRECTION_IN) {
                return "对方取消呼叫";        //其次为对方取消,比如视频界面时对方中途挂断
            } else {
                if (reason == 3) {
                    return "呼叫超时";
                } else if (reason == JCManager.REASON_TCP_OFFLINE) {
                    return "对方不在线,请稍后再试";
                } else if (reason == JCManager.REASON_KICK_OFF) {
                    return "被踢下线";
                }
            }
        }

        // Only STATE_OK to STATE_MISSED have end texts here; the earlier states and any other value
        // give the fallback.
        switch (callItem.getState()) {
            case JCCallItem.STATE_OK:
                return "通话结束";    //正常接通后挂断
            case JCCallItem.STATE_CANCEL:
                if (reason == 6) {
                    return "取消呼叫";    //自己取消呼叫
                } else if (reason == 3) {
                    return "呼叫超时";
                } else if (reason == JCManager.REASON_TCP_TIMEOUT) {
                    return "网络异常";
                } else if (reason == JCManager.REASON_KICK_OFF) {
                    return "被踢下线";
                }
                // falls through
            case JCCallItem.STATE_CANCELED:
                // STATE_CANCEL reasons not matched above land here too, so they show as not logged in
                // or refused.
                if (reason == 1) {
                    return "未登录";        //未登录
                } else {
                    return "对方拒接";
                }
            case JCCallItem.STATE_MISSED:
                if (reason == 9) {
                    return "挂断通话";  //挂断通话，也要展示在通话记录中
                } else if (reason == 3) {
                    return "呼叫超时";      //呼叫过程中超时断开
                } else {
                    return "对方取消";
                }
            default:
                return "异常";
        }
    }

    public static String genNetStatus(JCCallItem item) {
        // Quality text is given only for STATE_TALKING. Any other state, or a level outside -3 to 2,
        // yields an empty string.
        if (item.getState() != JCCallItem.STATE_TALKING) {
            return "";
        }
        switch (item.getNetStatus()) {
            case -3:
                return "无网络";
            case -2:
                return "很差";
            case -1:
                return "差";
            case 0:
                return "一般";
            case 1:
                return "好";
            case 2:
                return "非常好";
            default:
                return "";
        }
    }

    /**
     * True only for BluetoothHeadset.STATE_CONNECTED on the headset profile; a headset that is
     * still connecting or disconnecting counts as absent.
     */
    public static boolean isBlueToothHeadSetPlugin() {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean blueToothConnected = (mAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED);
        LogUtil.d(TAG + "_JVIDEO", "isBlueToothPlugin:" + blueToothConnected);
        return blueToothConnected;
    }

    /**
     * Picks one route in fixed priority: a wired headset beats Bluetooth, and the speaker is used
     * only when neither is present.
     */
    public static void checkHeadSet(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LogUtil.d(TAG + "_JVIDEO", "checkHeadSet isSpeakerphoneOn:" + audioManager.isSpeakerphoneOn() + ",isBluetoothA2dpOn:" + audioManager.isBluetoothScoOn());
        if (isWireHeadPlugIn(context)) {
            change2WireHeadSet(context);
        } else if (isBlueToothHeadSetPlugin()) {
            changeToBlueToothHeadset(context);
        } else {
            changeToSpeaker(context);
        }

    }

    public static Boolean isWireHeadPlugIn(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isWireHeadsetOn = mAudioManager.isWiredHeadsetOn();
        LogUtil.d(TAG + "_JVIDEO", "isWireHeadPlugIn:" + isWireHeadsetOn);
        return isWireHeadsetOn;
    }

    /**
     * Mode is MODE_IN_COMMUNICATION while a Bluetooth headset is connected, otherwise MODE_NORMAL;
     * SCO is stopped and switched off before the speakerphone goes on, so voice leaves the
     * headset.
     */
    public static void changeToSpeaker(Context context) {
        // isBlueToothHeadSetPlugin is queried once for this log and again for the mode, and each
        // query writes its own log line.
        LogUtil.d(TAG + "_JVIDEO", "change2Speaker - blueToothConnected:" + JCCallUtils.isBlueToothHeadSetPlugin());
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(JCCallUtils.isBlueToothHeadSetPlugin() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);//蓝牙连接时启用。
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Starts SCO and routes voice to it in communication mode, with the speakerphone off so the
     * headset carries the audio.
     */
    public static void changeToBlueToothHeadset(Context context) {
        LogUtil.d(TAG + "_JVIDEO", "change2BlueToothHeadset");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);//启用
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Turns off both SCO and the speakerphone in communication mode, leaving output on the default
     * route, which a plugged-in wired headset takes.
     */
    public static void change2WireHeadSet(Context context) {
        LogUtil.d(TAG + "_JVIDEO", "change2WireHeadSet");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * True only when the adjusted current timestamp exceeds timeStamp by more than 60000; a
     * difference of exactly 60000, or a timeStamp in the future, gives false.
     */
    public static boolean isOfflineCallOverDued(long timeStamp) {
        return TimestampUtils.getAdjustTimeStamp() - timeStamp > 60000L;
    }

    /**
     * Tests bit value 2: flags 2 or 3 give true, flags 1 gives false.
     */
    public static boolean canUseJVideoCallSDK(int videoCallFlags) {
        return (videoCallFlags & 2) > 0;
    }

    /**
     * Tests bit value 1: flags 1 or 3 give true, flags 2 gives false.
     */
    public static boolean canUseTecentVideoCallSDK(int videoCallFlags) {
        return (videoCallFlags & 1) > 0;
    }

    /**
     * Mask 3 accepts either SDK bit: flags 1, 2 or 3 give true, while 0 or 4 give false.
     */
    public static boolean canVideoCall(int videoCallFlags) {
        return (videoCallFlags & 3) > 0;
    }
}
