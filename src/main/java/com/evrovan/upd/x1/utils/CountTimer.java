package com.evrovan.upd.x1.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed: onTick every interval with the time left and the
 * percent elapsed, onFinish at the end. Callbacks run on the main thread.
 */
public abstract class CountTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private long mMillisLeft;
    private boolean mRunning;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mRunning = false;
                onFinish();
            } else {
                onTick(left, (int) ((mMillisInFuture - left) * 100 / mMillisInFuture));
                mHandler.postDelayed(this, Math.min(left, mCountdownInterval));
            }
        }
    };

    public CountTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mMillisLeft = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished, int percent);

    public abstract void onFinish();

    public synchronized void start() {
        mMillisLeft = mMillisInFuture;
        resume();
    }

    public synchronized void pause() {
        if (mRunning) {
            mRunning = false;
            mHandler.removeCallbacks(mTick);
            mMillisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
        }
    }

    public synchronized void resume() {
        if (!mRunning) {
            mRunning = true;
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, Math.min(mMillisLeft, mCountdownInterval));
        }
    }

    public synchronized void cancel() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
