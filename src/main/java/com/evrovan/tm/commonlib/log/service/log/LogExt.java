/*
 * Housekeeping for the log directories runs at most once every ten minutes. Each pass first asks
 * every registered logger to clear its file. It then deletes the oldest archives until the zip
 * directory is within 5 MB, and picks the oldest finished logs that push the log directory past 10
 * MB. When free storage drops under 2 MB, it also picks every finished log. The picked files are
 * packed into one timestamped archive and deleted once packing succeeds. getLogFiles lists the
 * archives plus the log files whose hyphen-free names contain a given date.
 */
package com.evrovan.tm.commonlib.log.service.log;

import android.text.TextUtils;
import android.util.Log;

import com.evrovan.tm.commonlib.log.client.LogServiceManager;
import com.evrovan.tm.commonlib.log.service.log.lib.Logger;
import com.evrovan.tm.commonlib.log.service.log.utils.GzipUtils;
import com.evrovan.tm.commonlib.log.service.log.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LogExt {
	private static final String TAG = "TM_" + LogExt.class.getSimpleName();
	/**
	 * Wall-clock millis of the last pass that ran; starting at 0 lets the first call always pass
	 * the throttle.
	 */
	private static long mLastTimeCheck = 0;

	/**
	 * In megabytes, scaled to bytes where compared.
	 */
	private static long LOG_MAX_SIZE = 10; // 10M
	private static final long LOG_ZIP_MAX_SIZE = 5; // 5M

	/**
	 * SimpleDateFormat is not thread-safe; it is only used inside the class-synchronized cleanup
	 * method.
	 */
	private static SimpleDateFormat LOG_ZIP_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss");
	private static final long KEEP_FREE_STORE = 2; // 2M

	/**
	 * Returns false when skipped by the throttle, true after a pass; class-level synchronization
	 * serializes passes and the shared timestamp and formatter.
	 */
	public static synchronized boolean deleteByOverdueAndDisk(final HashMap<String, Logger> loggers) {

		long delta = System.currentTimeMillis() - mLastTimeCheck;
		// 10 * 60 * 1000 = 600000 ms.
		if (delta > (10 * 60 * 1000)) { // 10min
			Log.i(TAG, "deleteByOverdue");
		} else {
			return false;
		}
		// Stamped before the work, so a pass that throws still holds off the next one for ten
		// minutes.
		mLastTimeCheck = System.currentTimeMillis();

		Set<String> keyset = loggers.keySet();
		for (String type : keyset) {
			Logger logger = loggers.get(type);
			if (logger != null) {
				logger.try2ClearFile();
			}
		}

		long delSize = 0;
		//1. 收集日志目录下除当前日志外的文件，按修改时间升序排列
		ArrayList<File> logFileList = new ArrayList<File>();
		Utils.searchFile(new File(LogServiceManager.LOG_FILE_DIR), logFileList, new FilenameFilter() {
			@Override
			public boolean accept(File f, String s) {
				//排除当前日志文件
				return !s.endsWith(".tm");
			}
		});
		// Oldest first, so size trimming picks the oldest files.
		sortAscByLastModified(logFileList);

		List<File> willDelFiles = new ArrayList<>();
		//2.	处理log_zip日志
		long logZipDirSize = Utils.getFolderSize(LogServiceManager.LOG_ZIP_FILE_DIR);
		// Example: a 7 MB zip dir gives 7340032 - 5242880 = 2097152 bytes, so the oldest archives
		// are deleted until at least 2 MB is freed.
		delSize = logZipDirSize - 1024 * 1024 * LOG_ZIP_MAX_SIZE;
		Log.i(TAG, "zip size logZipDirSize:" + (logZipDirSize / 1024) + "k,delSize:" + delSize);
		if (delSize > 0) {
			ArrayList<File> zipLogFileList = new ArrayList<File>();
			Utils.searchFile(new File(LogServiceManager.LOG_ZIP_FILE_DIR), zipLogFileList, null);
			sortAscByLastModified(zipLogFileList);
			deleteFilesBylimitSize(zipLogFileList, delSize, true);
		}

		//日志目录超过限定大小时，挑出最旧的文件待压缩
		long logTotalDirSize = Utils.getFolderSize(LogServiceManager.LOG_FILE_DIR);
		Log.i(TAG, "logTotalDirSize:" + (logTotalDirSize / 1024) + "k");
		long limitSize = LOG_MAX_SIZE * 1024 * 1024;
		if (logTotalDirSize > limitSize) {
			delSize = logTotalDirSize - limitSize;

			if (delSize > 0) {
				// delete=false: the oldest files covering the excess are only collected here, to
				// be compressed below.
				List<File> temp = deleteFilesBylimitSize(logFileList, delSize, false);
				willDelFiles.addAll(temp);
			}
			logFileList.removeAll(willDelFiles);
		} else {
			Log.e(TAG, "Not over the limit ");
		}
		//3. 处理剩余磁盘空间,并删除超过size大小的日志文件
		long availableSize = Utils.getSDAvailableSize();
		long avaiableSizeM = availableSize / 1024 / 1024;
		Log.e(TAG, "getSDAvailableSize:" + avaiableSizeM);
		// Under 2 MB free, every non-.tm file in the log dir is added to the compression list, on
		// top of any already chosen.
		if (avaiableSizeM < KEEP_FREE_STORE) {
			//小于就需要处理
			Utils.searchFile(new File(LogServiceManager.LOG_FILE_DIR), willDelFiles, new FilenameFilter() {
				@Override
				public boolean accept(File f, String s) {
					//排除当前日志文件
					if (!s.endsWith(".tm")) {
						return true;
					}
					return false;
				}
			});
		}
		//压缩日志
		if (willDelFiles.size() > 0) {
			// Name follows tmlogzip_yyyyMMdd-HHmmss.tar, so archives from passes in different
			// seconds do not share a name.
			String zipName = "tmlogzip_"
					+ LOG_ZIP_FORMAT.format(new Date()) + ".tar";

			String zipPath = LogServiceManager.LOG_ZIP_FILE_DIR;
			File output = new File(zipPath, zipName);
			boolean result = GzipUtils.compressedGzip(willDelFiles, output.getAbsolutePath(), false);
			if (output.exists()) {
				output.delete();
			}
			Log.e(TAG, "GzipUtils zip log:" + result);
			//成功后删除 源文件
			if (result) {
				int index = 0;
				for (File fileF : willDelFiles) {
					if (fileF != null && fileF.exists()) {
						fileF.delete();
						Log.e(TAG, "index:" + index + ",delete willDelFiles byMaxSize f:" + fileF.getName());
						index++;
					}
				}
			}

		}

		return true;
	}

	/**
	 * 删除limitSize大小以外的文件，并返回删除的文件列表
	 *
	 * @param files
	 * @param delete
	 * @return
	 */
	private static List<File> deleteFilesBylimitSize(List<File> files, long delSize, boolean delete) {
		Log.e(TAG, "deleteFilesBylimitSize del:" + delete + ",delSize:" + delSize);
		List<File> delFiles = new ArrayList<>();
		if (delSize <= 0) {
			return delFiles;
		}
		for (File lastf : files) {
			if (lastf != null && lastf.exists()) {
				long fSize = lastf.length();
				delSize -= fSize;
				// Collected even when not deleted, so the caller can compress them.
				delFiles.add(lastf);//先保存，因为有可能不删除
				if (delete) {
					lastf.delete();
					Log.e(TAG, "delete byMaxSize f:" + lastf.getName() + ",delSize:" + delSize);
				}
			}
			if (delSize <= 0) {
				break;
			}
		}
		return delFiles;
	}

	/**
	 * 最后修改日志升序排列
	 *
	 * @param files
	 */
	private static void sortAscByLastModified(List<File> files) {
		// 对文件进行排序，以进行清理
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				// File.lastModified returns 0 for a missing file, so such files sort first.
				long f1Time = f1.lastModified();
				long f2Time = f2.lastModified();
				// Compares the values without subtracting, so large gaps cannot overflow the int
				// result.
				return Long.valueOf(f1Time).compareTo(Long.valueOf(f2Time));
			}
		});
	}

	/**
	 * 根据时间过滤
	 *
	 * @param date yyyyMMdd
	 * @return
	 */
	public static ArrayList<File> getLogFiles(final String date) {
		// Archives are listed unfiltered; only the log dir is filtered by date, and there current
		// .tm files are included.
		ArrayList<File> list = new ArrayList<File>();
		Utils.searchFile(new File(LogServiceManager.LOG_ZIP_FILE_DIR), list, null);
		Utils.searchFile(new File(LogServiceManager.LOG_FILE_DIR), list, new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				if (TextUtils.isEmpty(filename)) return false;

				if (!TextUtils.isEmpty(date)) {
					// Hyphens are stripped, so a name with a yyyy-MM-dd stamp matches a yyyyMMdd
					// argument by substring; an empty or null date accepts every file.
					String t = filename.replaceAll("-", "");
					if (t.contains(date)) {
						return true;
					} else {
						return false;
					}
				} else {
					return true;
				}
			}
		});
		return list;
	}
}
