/*
 * Declares a viewer that exposes its host Activity and its presenter, mirroring
 * BasePresenter.getView.
 */
package com.evrovan.upd.x1.videocall.base;

import android.app.Activity;

/**
 * View层基类
 * 目前是配合Presenter层使用的基类，View根据数据变化做相应的视图操作
 */
public interface BaseViewer {
	Activity getHostActivity();

	BasePresenter getPresenter();
}
