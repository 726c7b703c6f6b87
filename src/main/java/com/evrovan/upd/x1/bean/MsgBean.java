/*
 * Plain message record of phone number, content and a long stamp; no constructor sets
 * showTimeStamp, so it starts false.
 */
package com.evrovan.upd.x1.bean;

public class MsgBean {
	
	public boolean showTimeStamp;

	public long stamp;
	
	public String phoneNum;

	public String msgContent;
	
	public MsgBean() {
	}
	
	public MsgBean(long stamp) {
		this.stamp = stamp;
	}
	
	public MsgBean(String phoneNum, String msgContent, long stamp){
		this.phoneNum = phoneNum;
		this.msgContent = msgContent;
		this.stamp = stamp;
	}
}
