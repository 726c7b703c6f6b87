package com.evrovan.upd.x1.cropimage;

import android.app.Activity;

/**
 * 裁剪界面的基类
 */
public class MonitoredActivity extends Activity {
}
