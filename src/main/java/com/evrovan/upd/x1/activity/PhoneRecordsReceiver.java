package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;

public class PhoneRecordsReceiver extends BroadcastReceiver {
		final PhoneRecordsActivity activity;

		/**
		 * isRinging records whether the current call started as incoming. An outgoing call clears
		 * it.
		 */
		private boolean isRinging = false;
		private String incomingNumber = null;

		public PhoneRecordsReceiver(PhoneRecordsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(PhoneRecordsActivity.TAG, "intent.getstr ===" + intent.getAction());
			// 如果是拨打电话
			if (intent.getAction().equals(
					"android.intent.action.NEW_OUTGOING_CALL")) {
				isRinging = false;
				String phonenumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				LogUtil.d(PhoneRecordsActivity.TAG, "call OUT:" + phonenumber);
			} else {

				// 如果是来电
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				// The state is read from TelephonyManager, not from the intent. This branch also
				// runs for the monitor and contact-add actions, where it only logs.
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					isRinging = true;
					incomingNumber = intent
							.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					LogUtil.i(PhoneRecordsActivity.TAG, "RINGING :" + incomingNumber);
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (isRinging) {
						LogUtil.i(PhoneRecordsActivity.TAG, "incoming ACCEPT :" + incomingNumber);

					}
					break;

				case TelephonyManager.CALL_STATE_IDLE:

					if (isRinging) {
						LogUtil.i(PhoneRecordsActivity.TAG, "incoming IDLE");

					}
					break;
				}
			}
			// When monitoring starts, any open popup is closed and a dialog shows the selected
			// device's phone number.
			if(intent.getAction().equals("com.evrovan.x1.tcp.action.monitor")){//收到监听指令
				activity.monitorActive=true;
				activity.dismissPopup();
				activity.showMonitorDialog(activity.devices.get(activity.selectedIndex).phone);
			}
			if(intent.getAction().equals("com.evrovan.x1.tcp.action.contactadd")){
				String shortNum = intent
						.getStringExtra("shortnum");
				// The prompt is marked shown and the pending number is cleared, so onPostCreate
				// will not offer the same number again.
				LocalVariable.getInstance().saveShortNumShow(true);
				LocalVariable.getInstance().saveShortNum("");
				PhoneRecordsActivity.showAddContactDialog(activity, shortNum);
			}
		}
	}
