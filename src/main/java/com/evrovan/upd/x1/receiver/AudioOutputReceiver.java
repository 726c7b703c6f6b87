package com.evrovan.upd.x1.receiver;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovan.upd.x1.jvideocall.JCCallUtils;

/**
 * Follows headsets (wired or Bluetooth) being plugged in or out while a video call is on, and
 * moves the call's sound to the headset or the speaker.
 */
public class AudioOutputReceiver extends BroadcastReceiver {

    public static void registerBroadCastReceiver(Context context, AudioOutputReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterBroadCastReceiver(Context context, AudioOutputReceiver receiver) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JCCallUtils.isIdle()) {
            JCCallUtils.checkHeadSet(context);
        }
    }
}
