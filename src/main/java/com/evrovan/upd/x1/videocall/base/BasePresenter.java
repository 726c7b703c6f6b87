/*
 * Declares a presenter that exposes its viewer and subscribe and unsubscribe hooks.
 */
package com.evrovan.upd.x1.videocall.base;

public interface BasePresenter {
	BaseViewer getView();

	void unsubscribe();

	void subscribe();
}
