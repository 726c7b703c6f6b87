/*
 * Replaces the stock video root view with one whose closeUserView only writes the id, type and
 * remove flag to the debug log and skips the superclass call, so close requests leave user views
 * in place.
 */
package com.evrovan.upd.x1.videocall.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.evrovan.upd.x1.utils.LogUtil;
import com.tencent.ilivesdk.view.AVRootView;

public class MyAvRootView extends AVRootView {
    private static final String TAG = "MyAvRootView";

    public MyAvRootView(Context context) {
        super(context);
    }

    public MyAvRootView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Only logs the request; the user view is kept open.
     */
    @Override
    public void closeUserView(String id, int type, boolean bRemove) {
        LogUtil.d(TAG, "closeUserView id:" + id + ",type:" + type + ",bRemove:" + bRemove);
    }
}
