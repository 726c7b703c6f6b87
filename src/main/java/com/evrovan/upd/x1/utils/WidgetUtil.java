/*
 * Sets a TextView's text and adds a MyOnGlobalLayoutListener, built from that view and text, to
 * its view tree observer, through an eagerly created shared instance.
 */
package com.evrovan.upd.x1.utils;

import android.widget.TextView;

/**
 * 目的: 用来处理和UI相关的工具类
 */
public class WidgetUtil {

    private static WidgetUtil wt = new WidgetUtil();

    public static WidgetUtil getInstance() {
        return wt;
    }

    public void handleTextView(TextView tv, String text) {
        tv.setText(text); // 设置文本
        MyOnGlobalLayoutListener listener = new MyOnGlobalLayoutListener(tv, text);
        tv.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

}
