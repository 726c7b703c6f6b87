package com.evrovan.upd.x1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four boxes for a numeric code typed on the page's own keypad: focusText() fills the next box,
 * backFocus() clears the last filled one. The listener hears of a complete code and of each
 * deletion, with the code typed so far.
 */
public class VerificationCodeInput extends LinearLayout {

    private static final int BOX_COUNT = 4;

    public interface Listener {
        void onComplete(String pwd);

        void ondel(String pwd);
    }

    private final TextView[] boxes = new TextView[BOX_COUNT];
    private final StringBuilder code = new StringBuilder();
    private Listener listener;

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BOX_COUNT; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(24);
            addView(boxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    public void focusText(String digit) {
        if (code.length() >= BOX_COUNT) {
            return;
        }
        boxes[code.length()].setText(digit);
        code.append(digit);
        if (code.length() == BOX_COUNT && listener != null) {
            listener.onComplete(code.toString());
        }
    }

    public void backFocus() {
        if (code.length() == 0) {
            return;
        }
        code.deleteCharAt(code.length() - 1);
        boxes[code.length()].setText("");
        if (listener != null) {
            listener.ondel(code.toString());
        }
    }
}
