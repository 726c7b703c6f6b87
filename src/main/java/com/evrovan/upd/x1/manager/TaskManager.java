/*
 * Runs background Runnables on one static pool shared by all callers. The pool keeps no core
 * threads and uses a SynchronousQueue to hand each task straight to a thread. It creates up to 20
 * threads, and idle threads end after 60 seconds. When all 20 are busy, the handler logs the
 * rejection and rethrows, so addBgTask throws.
 */
package com.evrovan.upd.x1.manager;

import com.evrovan.tm.commonlib.log.client.Logu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {

    private static final int MAX_SIZE = 20;
    private static ExecutorService mExecutorService =new ThreadPoolExecutor(0, MAX_SIZE,
            60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new MyDiscardPolicy());

    /**
     * 优先考虑使用此方法执行后台任务
     */
    public static void addBgTask(Runnable task){
        // submit wraps the task in a Future that is discarded. An exception thrown inside the task
        // therefore stays in that Future and is not reported here.
        mExecutorService.submit(task);
    }

    private static class MyDiscardPolicy implements RejectedExecutionHandler {
        public MyDiscardPolicy() { }
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            RejectedExecutionException exception=new RejectedExecutionException("Task " + r.toString() + " rejected from " + e.toString());
            Logu.e(exception);
            throw exception;
        }
    }
}
