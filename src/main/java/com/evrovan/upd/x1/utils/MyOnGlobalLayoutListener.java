/*
 * Layout listener that runs once: after the TextView is laid out, if its text wraps past one line,
 * the text is cut to what fits on the first line and ends with three dots.
 */
package com.evrovan.upd.x1.utils;

import android.view.ViewTreeObserver;
import android.widget.TextView;

class MyOnGlobalLayoutListener implements
        ViewTreeObserver.OnGlobalLayoutListener {


    private TextView textView;
    private String textValue;

    public MyOnGlobalLayoutListener(TextView textView, String textValue) {
        this.textView = textView;
        this.textValue = textValue;
    }

    @Override
    public void onGlobalLayout() {
        // 一定要移除監聽! 否則會進入死循環!!
        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        String value = textValue;
        // 截斷文字
        if (textView.getLineCount() > 1) {
            // The offset just past the first line's last character; with 20, the text keeps 17
            // characters plus "...".
            int lineEndIndex = textView.getLayout().getLineEnd(0);

            // 設定文字與省略符號的文字長度
            if (textValue.length() > lineEndIndex) {
                // ...也算字數, 故-3
                value = textValue.subSequence(0, lineEndIndex - 3) + "...";
            }

            textView.setText(value);
        }

    }

}
