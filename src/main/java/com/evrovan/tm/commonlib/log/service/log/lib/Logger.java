/*
 * Contract for log appenders: appending text or lines, leveled logging, flushing, closing, file
 * checks and clearing.
 */
package com.evrovan.tm.commonlib.log.service.log.lib;

import java.util.List;

public interface Logger {


	void append(String string);

	void append(List<String> stringList);

	void flush();

	void log(int loglever, String content);

	void close();

	/**
	 * 检测文件是否存在，并进行创建
	 *
	 * @return
	 */
	boolean isFileExist(boolean dir);

	boolean try2ClearFile();
}
