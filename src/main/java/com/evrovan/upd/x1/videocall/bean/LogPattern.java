/*
 * Serializable log settings: an integer level, a modules string and a date string; toString prints
 * them as level:N,date:D,modules:M.
 */
package com.evrovan.upd.x1.videocall.bean;

import com.evrovan.upd.x1.videocall.base.BaseSeriableBean;

/**
 * Description:日志级别及模块参数
 */

public class LogPattern extends BaseSeriableBean {
	public int level;
	public String modules;
	public String date;//日志日期，先留置，UNIX时间戳，精确到秒

	@Override
	public String toString() {
		return "level:" + level + ",date:" + date + ",modules:" + modules;
	}

}
