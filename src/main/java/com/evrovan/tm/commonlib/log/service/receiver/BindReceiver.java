/*
 * Starts LogService whenever any broadcast is delivered to this receiver, logging the broadcast's
 * action first. It makes no check of which action arrived.
 */
package com.evrovan.tm.commonlib.log.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrovan.tm.commonlib.log.service.LogService;

public class BindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TM_LogService", intent.getAction() + "");
        Intent i = new Intent(context, LogService.class);
        context.startService(i);
    }

}
