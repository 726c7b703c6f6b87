/*
 * Appends bytes to a file through memory-mapped 10 KB windows. The constructor opens the file and
 * maps a window starting at its current end. write fills the window; when it is full, write
 * advances mPosition, unmaps it and maps the next one. Each new window is first filled with
 * spaces, so the file grows in 10 KB steps and any unwritten tail reads as blanks. close releases
 * the mapping, then the channel and file.
 */
package com.evrovan.tm.commonlib.log.service.log.lib;

import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MmapWriter {

	/**
	 * 10240 bytes; mapping READ_WRITE past the end of the file extends it to this size.
	 */
	private static final int DEFAULT_CACHE_SIZE = 10 * 1024;
	private static final int KB = 1024;
	private static byte[] sPaddingData = null;

	protected File mFile;
	protected RandomAccessFile mRfile = null;
	protected FileChannel mFileChannel = null;
	/**
	 * File offset where the current mapped window begins.
	 */
	protected long mPosition;
	protected MappedByteBuffer mMapBuffer = null;

	public MmapWriter(File f) {
		mFile = f;
		initFile();
		getMappedByteBuffer();
	}

	private void initFile() {
		try {
			mRfile = new RandomAccessFile(mFile, "rw");
			mFileChannel = mRfile.getChannel();
			// Starting at the existing size appends after old content, including any earlier space
			// padding.
			mPosition = mFileChannel.size();

			if (sPaddingData == null) {
				sPaddingData = new byte[DEFAULT_CACHE_SIZE];
				for (int i = 0; i < DEFAULT_CACHE_SIZE; i++)
					sPaddingData[i] = ' ';
			}
		} catch (IOException exp) {
			Log(exp.getLocalizedMessage());
		}
	}

	/**
	 * 新建10K 的mapbuffer
	 *
	 * @return
	 */
	private MappedByteBuffer getMappedByteBuffer() {
		// Thrown when initFile failed to open the channel, and also after close.
		if (null == mFileChannel) {
			throw new NullPointerException("mFileChannel is null");
		}
		try {
			mMapBuffer = mFileChannel.map(FileChannel.MapMode.READ_WRITE, mPosition, DEFAULT_CACHE_SIZE);
			//还原到最开始的位置
			mMapBuffer.rewind();
			//全部写上blank
			if (sPaddingData != null) {
				mMapBuffer.put(sPaddingData);
				mMapBuffer.rewind();
			}
		} catch (IOException exp) {
			exp.printStackTrace();
			Log(exp.getLocalizedMessage());
			// A null buffer makes the next write try mapping again.
			mMapBuffer = null;
		}
		return mMapBuffer;
	}

	public void write(String content) {
		if (content == null) {
			return;
		}

		try {
			// String.getBytes() encodes with the platform default charset.
			write(content.getBytes());
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}


	/**
	 * 写内容，内容放入MappedByteBuffer 超过10K重新开一段mapbuffer
	 *
	 * @param src
	 */
	public void write(byte[] src) {

		if (src == null) return;
		if (mMapBuffer == null && getMappedByteBuffer() == null) return;
		int start = 0;
		int srcLen = src.length;
		int availableRemaining = mMapBuffer.remaining();

		// Example: 100 bytes remain and src is 250. Put 100, leaving srcLen 150 and start 100;
		// mPosition grows by the full 10240 window; a new window is mapped and the final put
		// writes 150.
		while (srcLen > availableRemaining) {
			mMapBuffer.put(src, start, availableRemaining);
			srcLen -= availableRemaining;
			start += availableRemaining;
			mPosition += mMapBuffer.position();

			Log("start：" + start + "，content.len:" + src.length + "," + "mPosition:" + mPosition);
			// The old window is released before the next one is mapped, so mappings do not pile
			// up.
			unmap(mMapBuffer);
			if (getMappedByteBuffer() == null) return;
			availableRemaining = mMapBuffer.remaining();
		}
		mMapBuffer.put(src, start, srcLen);
	}

	// 通过反射释放映射内存
	private void unmap(MappedByteBuffer buffer) {
		if (null == buffer) {
			return;
		}

		// At or below API 23 it calls the buffer's own free method; above, it calls the static
		// unmap on sun.nio.ch.FileChannelImpl. Both go through reflection, and failures are only
		// logged.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			try {
				Method getCleanerMethod = buffer.getClass().getDeclaredMethod("free");
				getCleanerMethod.setAccessible(true);
				getCleanerMethod.invoke(buffer);
			} catch (Exception e) {
				Log(e.getLocalizedMessage());
			}
		} else {
			try {
				Method m = Class.forName("sun.nio.ch.FileChannelImpl").getDeclaredMethod("unmap", new Class[]{MappedByteBuffer.class});
				m.setAccessible(true);
				m.invoke(null, new Object[]{buffer});
			} catch (Throwable e) {
				Log(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Unmaps before closing the channel. Once the fields are nulled, write(byte[]) throws the
	 * NullPointerException from getMappedByteBuffer, while write(String) catches it.
	 */
	public void close() {
		Log("[close]");
		unmap(mMapBuffer);
		close(mFileChannel);
		close(mRfile);
		mMapBuffer = null;
		mFileChannel = null;
		mRfile = null;
	}

	/**
	 * 关闭流资源
	 *
	 * @param object
	 */
	public static void close(final Closeable object) {
		// Null-safe; close exceptions are printed, not thrown.
		if (object == null) {
			return;
		}
		try {
			object.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Log(String info) {
		Log.i("TM_Log", info);
	}


}
