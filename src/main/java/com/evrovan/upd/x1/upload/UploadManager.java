/*
 * Keeps a process-wide queue of chat image upload tasks and runs one UploadThread at a time to
 * drain it. addTask queues a task and makes sure a live worker exists. The worker pulls tasks
 * oldest-first through getWaitTask and reports back through progress, completed and failed. All
 * three of those send a local broadcast under ACTION with the bean as the "UploadTask" extra.
 */
package com.evrovan.upd.x1.upload;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.Vector;

public class UploadManager {

	/**
	 * Created lazily by getInstance and cleared by destory.
	 */
	private static UploadManager mInstance = null;
	/**
	 * Monitor that addTask notifies after each queued task.
	 */
	private Object obj = null;
	/**
	 * A static field, so at most one worker is referenced across calls. It is replaced once its
	 * stop flag is set.
	 */
	private static UploadThread thread = null;
	
	/**
	 * Queue in insertion order. It is null until the first addTask and again after destory.
	 */
	private static Vector<ChatMsgBean> tasks = null;
	public static final String ACTION = "com.evrovan.upd.x1.chat.upload";
	private Handler handler = null;

	public static UploadManager getInstance() {
		if (mInstance == null) {
			mInstance = new UploadManager();
		}

		return mInstance;
	}

	public void start() {
		if (obj == null) {
			obj = new Object();
		}
		if (handler == null) {
			Looper.prepare();
			handler = new Handler();
		}
		// A worker stops itself when it finds the queue empty, so the next add creates a fresh
		// thread here. A Java thread can be started only once, which is why isAlive is checked
		// before starting.
		if (thread == null || thread.stop) {
			LogUtil.e("UploadManager", "create UploadThread");
			thread = new UploadThread();
		}
		if (!thread.isAlive()) {

			thread.start();
		}
	}

	public static void stop() {
		if (thread != null) {
			thread.stopThread();
			thread = null;
		}
	}

	/**
	 * A null task is not queued but still runs start and the notify.
	 */
	public synchronized void addTask(ChatMsgBean task) {
		if (tasks == null) {
			tasks = new Vector<ChatMsgBean>();
		}
		if (task != null) {
			tasks.add(task);
		}
		start();
		// notify must be called while holding the monitor of obj, hence this block.
		synchronized (obj) {
			obj.notify();
		}
				
	}
	
	public synchronized void progress(ChatMsgBean task) {
		sendBroadcast(task);
	}
	
	public synchronized void completed(ChatMsgBean task) {
		task.setUploadResult("upload success");
		sendBroadcast(task);
	}
	
	public synchronized void failed(ChatMsgBean task) {
		// A message already set, such as the server's error text from UploadThread, is kept. The
		// default text is used only when the result is blank.
		if (StringUtils.isBlank(task.getUploadResult())) {
			task.setUploadResult("upload failed");
		}

		sendBroadcast(task);
	}

	/**
	 * Takes from index 0 so tasks run oldest-first. A null result tells the worker to stop.
	 */
	public synchronized ChatMsgBean getWaitTask() {
		ChatMsgBean wait = null;
		if (tasks != null && tasks.size() > 0) {
			wait = tasks.remove(0);
			return wait;
		}
		return wait;
	}
	
	/**
	 * Only searches tasks still queued, so a task the worker has already taken is not found.
	 */
	public synchronized ChatMsgBean getUploadTask(long id) {
		ChatMsgBean task = null;
		if(tasks != null) {
			for (ChatMsgBean uploadTask : tasks) {
				if (uploadTask.getId().equals(id)) {
					task = uploadTask;
					break;
				}
			}
		}
		
		return task;
	}
	
	private void sendBroadcast(ChatMsgBean task) {
		
		LogUtil.e("UploadManager", "bean.getpoi===" + task.getPoisition() +", result===" + task.getUploadResult());
		
		Intent intent = new Intent(ACTION);
		intent.putExtra("UploadTask", task);
		LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
	}
	
	public boolean isWork() {
		// Returns false when no worker exists.
		return thread != null ? thread.isWork() : false;
	}
	
	public static void destory() {
		stop();
		if(tasks != null) {
			tasks.clear();
			tasks = null;
		}
		mInstance = null;
	}
}
