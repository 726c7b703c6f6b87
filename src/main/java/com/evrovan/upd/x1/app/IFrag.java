/*
 * Callbacks a fragment host forwards: back-key handling and view clicks.
 */
package com.evrovan.upd.x1.app;

import android.view.KeyEvent;
import android.view.View;

public interface IFrag {
	/**
	 * 监听返回按钮
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);
	/**
	 * 监听点击事件
	 */
	void onClick(View v);
}
