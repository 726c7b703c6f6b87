// Stand-in for com.chanven.lib.cptr.PtrHandler (Cube pull-to-refresh library, not served).
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
