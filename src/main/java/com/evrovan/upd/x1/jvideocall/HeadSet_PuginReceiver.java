package com.evrovan.upd.x1.jvideocall;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovan.upd.x1.utils.LogUtil;

/**
 * 耳机插拔（有线、蓝牙）监听：变化时重新选择通话音频输出
 */
public class HeadSet_PuginReceiver extends BroadcastReceiver {

    public static void registerBroadCastReceiver(Context context, HeadSet_PuginReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterBroadCastReceiver(Context context, HeadSet_PuginReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(JCCallUtils.TAG + "_JVIDEO", "headset changed:" + intent.getAction());
        JCCallUtils.checkHeadSet(context);
    }
}
