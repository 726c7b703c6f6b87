/*
 * Fires onClick10Times after totalTimes clicks in quick succession. Each click posts CLICK_NUM to
 * a Handler that counts it, cancels the pending reset and schedules a new one 500 ms later, so a
 * pause longer than that sets the count back to zero.
 */
package com.evrovan.upd.x1.jvideocall;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public abstract class ClickTimesListener implements View.OnClickListener {
    private int times = 0;
    private static final int CLICK_NUM = 1;
    private static final int CLICK_CLEAR = 2;
    /**
     * Compared with == after each increment, so a value of 0 or less never matches and the
     * callback never fires.
     */
    private int totalTimes;

    public ClickTimesListener(int totalTimes ) {
        this.totalTimes = totalTimes;
    }

    /**
     * Handler() binds to the Looper of the thread that creates this listener, so it must be built
     * on a Looper thread such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CLICK_NUM) {
                times++;
                // Cancelling the old reset before arming a new one lets the 500 ms window restart
                // on every click.
                removeMessages(CLICK_CLEAR);
                if (times == totalTimes) {
                    times = 0;
                    onClick10Times();
                }
                //每次点击后延迟500毫秒执行
                sendEmptyMessageDelayed(CLICK_CLEAR, 500);
            } else if (msg.what == CLICK_CLEAR) {
                times = 0;
            }
        }
    };

    @Override
    public void onClick(View v) {
        handler.sendEmptyMessage(CLICK_NUM);
    }

    public abstract void onClick10Times();

}
