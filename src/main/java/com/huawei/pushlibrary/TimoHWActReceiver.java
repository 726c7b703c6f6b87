/*
 * Handles taps on notifications posted by TimoHWMessageReceiver. It first cancels a notification
 * by id when one is given. Then, for a notification_clicked action carrying a non-blank msg, it
 * rebroadcasts that payload and a click acknowledgement to the package and actions defined in
 * TimoHWMessageReceiver.
 */
package com.huawei.pushlibrary;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimoHWActReceiver extends BroadcastReceiver {

	private static final String TAG = TimoHWActReceiver.class.getName();

	public static final String TYPE = "type";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The type extra is a notification id; -1 is the sentinel meaning nothing should be
		// cancelled.
		int type = intent.getIntExtra(TimoHWActReceiver.TYPE, -1);
		if (type != -1) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(type);
		}
		if (action.equals("notification_clicked")) {
			String msg = intent.getStringExtra("msg");
			String msgId = intent.getStringExtra("msg_id");
			// A blank payload sends neither broadcast, so no click acknowledgement goes out for
			// it.
			if (StringUtils.isNotBlank(msg)) {
				Log.i(TAG, "onReceive|notification_clicked|" + action + "|" + msg);
				sendBroadcastMessage(context, msg);
				sendBroadcastActClick(context, msgId);
			}
		}
	}

	/**
	 * 发送message值
	 */
	private void sendBroadcastMessage(Context context, String msg) {
		Intent intent = new Intent();
		intent.setPackage(TimoHWMessageReceiver.BROADCAST_PACKAGE_NAME);
		intent.setAction(TimoHWMessageReceiver.BROADCAST_ACTION_MESSAGE);
		intent.putExtra("from", "huawei");
		intent.putExtra("message", msg);
		context.sendBroadcast(intent);
	}

	/**
	 * ack ：点击
	 */
	private void sendBroadcastActClick(Context context, String msgId) {
		Intent intent = new Intent();
		intent.setPackage(TimoHWMessageReceiver.BROADCAST_PACKAGE_NAME);
		intent.setAction(TimoHWMessageReceiver.BROADCAST_ACTION_ACT);
		intent.putExtra("from", "huawei");
	    // ack_type 2 marks a click, distinguishing it from the receive acknowledgement of 1 sent
	    // by TimoHWMessageReceiver.
	    intent.putExtra("ack_type", 2);//点击
	    intent.putExtra("msg_id", msgId);
		context.sendBroadcast(intent);
	}
	
}
