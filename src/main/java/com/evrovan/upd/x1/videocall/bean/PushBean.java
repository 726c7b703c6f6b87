/*
 * TCP bean with statistics fields that adds one string payload.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseTcpBean;

public class PushBean extends BaseTcpBean{
	public String payload;
}
