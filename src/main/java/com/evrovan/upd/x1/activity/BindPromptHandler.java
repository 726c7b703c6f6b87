package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * BindPromptActivity's countdown on the UI thread: 1 shows the seconds left (highlighted as in
 * the first text), 2 means the time ran out and opens the binding failure page.
 */
public class BindPromptHandler extends Handler {
    private final BindPromptActivity activity;

    public BindPromptHandler(BindPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String seconds = String.format("%2d", activity.countdownSeconds);
                activity.countdownText.setText("请在  " + seconds + " 秒内\n完成硬件确认", TextView.BufferType.SPANNABLE);
                Spannable styledText = (Spannable) activity.countdownText.getText();
                styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#2c90e5")), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                Intent intent = new Intent(activity, BindFailActivity.class);
                intent.putExtra("errnum", 0);
                activity.startActivity(intent);
                activity.finish();
                break;
        }
    }
}
