/*
 * Runnable that passes LoopView.getSelectItem(loopView) to the view's loopListener, which must be
 * set before it runs.
 */
package com.evrovan.upd.x1.widget;

final class LoopRunnable implements Runnable {

    final LoopView loopView;

    LoopRunnable(LoopView loopview) {
        loopView = loopview;
    }

    @Override
    public final void run() {
        loopView.loopListener.onItemSelect(LoopView.getSelectItem(loopView));
    }
}
