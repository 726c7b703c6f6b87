/*
 * Handles the bind broadcast by storing its bind-confirm bean in the shared Constants.btcb field
 * and then calling the owning activity's requestBindConfirm.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;

public class BindPromptReceiver extends BroadcastReceiver {
	
	/**
	 * Set once in the constructor.
	 */
	final BindPromptActivity activity;
	
    public BindPromptReceiver(BindPromptActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.evrovan.x1.tcp.action.BIND"))
        {
            // Stored before the callback, so btcb is already set when requestBindConfirm runs.
            Constants.btcb = (BindTimoConfirmBean)intent.getSerializableExtra("bindconfirm");
            activity.requestBindConfirm();
        }
    }
}
