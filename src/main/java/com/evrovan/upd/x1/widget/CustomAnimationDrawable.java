/*
 * Wraps an AnimationDrawable by copying its frames and durations into itself, then calls the
 * abstract onAnimationFinish once the summed frame durations have passed after each start. start
 * and stop run the wrapped drawable rather than this one's copied frames, while the timer uses the
 * copied durations.
 */
package com.evrovan.upd.x1.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * 继承AnimationDrawable，复制其帧数据，并添加动画执行完毕的回调函数
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {

    private AnimationDrawable aniDrawable;
    Handler mAnimationHandler;

    public CustomAnimationDrawable(AnimationDrawable aniDrawable){
        this.aniDrawable=aniDrawable;

        //将aniDrawable的数据拷贝到父类中
        for(int i=0;i<aniDrawable.getNumberOfFrames();i++){
            addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
        }
    }

    @Override
    public void start() {
        aniDrawable.start();

        if (mAnimationHandler != null) {
            // Pending callbacks from an earlier start are removed, so a restart never fires the
            // finish callback twice.
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
        // new Handler() binds to the calling thread's Looper, so start must be called on a thread
        // that has one, normally the UI thread.
        mAnimationHandler = new Handler();
        mAnimationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAnimationFinish();
            }
        }, getTotalDuration_2());
    }

    @Override
    public void stop() {
        aniDrawable.stop();
        // Stopping removes the pending callback, so a stopped animation never reports that it
        // finished.
        if (mAnimationHandler != null) {
            mAnimationHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 动画执行结束的回调函数
     */
    public abstract void onAnimationFinish();

    /**
     * 动画的总时间
     */
    public int getTotalDuration_2() {
        // This sums one pass over the frames, e.g. three 100 ms frames give 300 ms; the callback
        // fires after that single pass.
        int iDuration = 0;

        for (int i = 0; i < getNumberOfFrames(); i++) {
            iDuration += getDuration(i);
        }

        return iDuration;
    }
}
