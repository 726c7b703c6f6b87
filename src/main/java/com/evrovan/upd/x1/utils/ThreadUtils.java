/*
 * Keeps tasks off the main thread: on the main looper's thread a task is queued with
 * TaskManager.addBgTask; on any other thread it runs immediately.
 */
package com.evrovan.upd.x1.utils;

import android.os.Looper;

import com.evrovan.upd.x1.manager.TaskManager;

public class ThreadUtils {

	/**
	 * 在主线程调用时转入后台任务队列执行，否则直接在当前线程执行
     */
	public static void runOnWorkThread(Runnable task)
	{
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
		{
			TaskManager.addBgTask(task);
		}
		else
		{
			task.run();
		}
	}
}
