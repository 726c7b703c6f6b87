package com.evrovan.upd.x1.videocall.base;

import java.io.Serializable;

public class BaseTcpBean implements Serializable
{
	//统计用字段
	public String localSession;
	public long logStamp;
	/**
	 * Every TCP bean inherits these statistics fields; device is Android unless a caller
	 * overwrites it.
	 */
	public String device = "Android";
	private static final long serialVersionUID = -1;

	/**
	 * Resets the statistics fields; beans that keep counters override it.
	 */
	public void cleanData() {
	}
}
