/*
 * Plain holder pairing an incoming-call notification with an integer call type and call id.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.tencent.callsdk.ILVIncomingNotification;

public class NewIncomingCall {
	public ILVIncomingNotification notification;
	public int callType;
	public int callId;
}
