/*
 * Turns push-channel events into broadcasts restricted to this app's package, and de-duplicates
 * messages by the push_id field of their JSON payload. A private preferences file maps each seen
 * push id to the time it was first recorded. checkPushId both tests and records an id, so the
 * receive and click paths share that memory. removeExpiredPushId prunes entries older than
 * PushConstant.ExpiredTime at most once per process.
 */
package com.evrovan.teemo.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrovan.teemo.pushlibrary.PushActionManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {

    private static final String TAG = "PushHelper";

    private static final String SP_NAME = "pushId"; //sharedPreferences name

    /**
     * Static, so it resets with each new process, and it is set only after the pruning commit.
     */
    private static boolean removedExpiredPushId; //只需要启动时删除一次

    /**
     * Finds this process's name by matching its pid against the running processes and compares it
     * with the package name. If no entry matches, the name stays empty and the result is false.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApp = activityManager.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        String currentProcess = "";
        for (ActivityManager.RunningAppProcessInfo appProcess : runningApp) {
            if (appProcess.pid == pid) {
                currentProcess = appProcess.processName;
                break;
            }
        }
        return currentProcess.equals(context.getPackageName());
    }

    public static void sendBroadcastDeviceToken(Context context, String from, String token) {
        // from must be the exact name of a PushType constant, because valueOf throws
        // IllegalArgumentException otherwise. The token is saved before the broadcast goes out.
        PushLogUtils.i(TAG + PushConstant.PUSH_TAG, "sendBroadcastDeviceToken"
                + "|from=" + from + ", token=" + token);
        //保存token
        PushActionManager.getInstance().saveDeviceToken(context, PushActionManager.PushType.valueOf(from), token);
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(PushConstant.BROADCAST_ACTION_DEVICE_TOKEN);
        intent.putExtra(PushConstant.KEY_PUSH_FROM, from);
        intent.putExtra("device_token", token);
        context.sendBroadcast(intent);
    }

    /**
     * Returns true when the payload's push id was already recorded, and false for a new id or a
     * payload without one. The broadcast is sent either way, so the caller decides how to treat a
     * duplicate. Example: a first {"push_id":"a1"} stores a1 and returns false, and a second one
     * returns true.
     */
    public static boolean sendBroadcastMessageReceive(Context context, String from, String msgId, String msg) {
        boolean ret;
        //pushId
        String pushId = PushHelper.getPushIdFromPayload(msg);
        if (pushId != null && PushHelper.checkPushId(context, pushId)) {
            ret = true;
        } else {
            ret = false;
        }

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(PushConstant.BROADCAST_ACTION_RECEIVE_MESSAGE);
        intent.putExtra(PushConstant.KEY_PUSH_FROM, from);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("msg", msg);
        PushLogUtils.i(TAG + PushConstant.PUSH_TAG, "sendBroadcastMessageReceive"
                + " from=" + from + ", msg=" + msg
                + ", ret=" + ret);
        context.sendBroadcast(intent);
        return ret;
    }

    public static void sendBroadcastMessageClick(Context context, String from, String msgId, String msg) {
        PushLogUtils.i(TAG + PushConstant.PUSH_TAG, "sendBroadcastMessageClick"
                + " from=" + from + ", msg=" + msg);
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(PushConstant.BROADCAST_ACTION_CLICK_MESSAGE);
        intent.putExtra(PushConstant.KEY_PUSH_FROM, from);
        intent.putExtra("msg_id", msgId);
        // The click broadcast carries the payload under KEY_PUSH_CONTENT, while the receive
        // broadcast uses "msg", so listeners must read the key that matches the action.
        intent.putExtra(PushConstant.KEY_PUSH_CONTENT, msg);
        context.sendBroadcast(intent);

        // Recording the id on click makes a later receive of the same push report it as a
        // duplicate.
        String pushId = PushHelper.getPushIdFromPayload(msg);
        if (StringUtils.isNotBlank(pushId)) {
            PushHelper.checkPushId(context, pushId);
        }
    }

    /**
     * 从payload中取出push_id
     */
    public static String getPushIdFromPayload(String payload) {
        if (StringUtils.isNotBlank(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);
                // optString yields an empty string for a missing key, which the blank check turns
                // into null. Blank payloads and text that is not a JSON object also end in null.
                String pushId = jsonObject.optString(PushConstant.KEY_PUSH_ID);
                if (StringUtils.isNotBlank(pushId)) {
                    return pushId;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * true推过、false没推过
     */
    public static boolean checkPushId(Context context, String pushId) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Test-and-set: an unseen id is stored with the current time and committed synchronously
        // before false is returned, so the next call with it returns true.
        if (sp.contains(pushId)) {
            return true;
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(pushId, System.currentTimeMillis());
            editor.commit();
            return false;
        }
    }

    /**
     * 删除过期的pushId，每个进程只执行一次
     */
    public static void removeExpiredPushId(Context context) {
        PushLogUtils.i(TAG + PushConstant.PUSH_TAG, "removeExpiredPushId removedExpiredPushId=" + removedExpiredPushId);
        if (removedExpiredPushId) return;
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long nowTime = System.currentTimeMillis();
        for (Map.Entry entry : sp.getAll().entrySet()) {
            // checkPushId stores every value with putLong, and this cast relies on that.
            Long timestamp = (Long) entry.getValue();
            PushLogUtils.i(TAG + PushConstant.PUSH_TAG, "removeExpiredPushId [" + entry.getKey() + "," + timestamp + "]");
            // Example: an id stored 25 hours ago gives 90,000,000 ms, which is above 86,400,000,
            // so it is removed. Removals collect in the editor and apply in the single commit
            // after the loop.
            if (nowTime - timestamp > PushConstant.ExpiredTime) {
                editor.remove((String) entry.getKey());
            }
        }
        editor.commit();
        removedExpiredPushId = true;
    }

}
