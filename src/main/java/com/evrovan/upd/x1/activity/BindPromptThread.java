package com.evrovan.upd.x1.activity;

/**
 * Counts BindPromptActivity's 60 seconds for the confirmation on the watch: message 1 each second
 * shows the seconds left, message 2 when they are over (unless the screen closed or the binding
 * was confirmed first).
 */
public class BindPromptThread extends Thread {
    private final BindPromptActivity activity;

    public BindPromptThread(BindPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (activity.active && !activity.bindConfirmed && activity.countdownSeconds > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            activity.countdownSeconds--;
            activity.sendHandlerMessage(1);
        }
        if (activity.active && !activity.bindConfirmed) {
            activity.sendHandlerMessage(2);
        }
    }
}
