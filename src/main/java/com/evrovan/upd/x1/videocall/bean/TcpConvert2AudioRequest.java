/*
 * TCP bean with a type string and a data block holding a sender id and numeric call id; sendTrace
 * reports it through TraceManager with the sender id and local session.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;
import com.evrovan.upd.x1.videocall.base.BaseTcpBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;

public class TcpConvert2AudioRequest extends BaseTcpBean {
	public String type;
	public CallInInfo data;
	public class CallInInfo extends BaseSeriableBean {
		public long from_user_id;
		public long call_id;//此call_id是用于标识一次通话的id, 当服务器和客户端收到第一个呼叫事件时会分配个call_id, 通话过程中使用此call_id来唯一标识一次通话
	}

	/**
	 * data must be set first; a null data throws NullPointerException when from_user_id is read.
	 */
	public void sendTrace(){
		TraceBean traceBean=TraceBean.createJCovert2AudioBean(type,data.from_user_id+"",localSession);
		TraceManager.getInstance().sendPing(traceBean);
	}
}
