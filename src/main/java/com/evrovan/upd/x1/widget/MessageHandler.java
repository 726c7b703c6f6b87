/*
 * Runs LoopView callbacks on the thread of this Handler: message 1000 redraws the view, 2000
 * reports a finished scroll, and 3000 reports the selected item.
 */
package com.evrovan.upd.x1.widget;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    final LoopView loopView;

    MessageHandler(LoopView loopview) {
        loopView = loopview;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1000) {
            loopView.invalidate();
        }
        if (message.what == 2000) {
            LoopView.onScrollFinished(loopView);
        }
        else if (message.what == 3000) {
            loopView.onItemSelected();
        }
        super.handleMessage(message);
    }
}
