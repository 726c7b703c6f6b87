/*
 * Callback that receives an ObservableHScrollView's new and previous scroll offsets.
 */
package com.evrovan.upd.x1.views;

/*
* 水平滚动Vew接口
* */
public interface HScrollViewListener {
    void onScrollChanged(ObservableHScrollView scrollView,
                         int x,int y,int oldx,int oldy);
}
