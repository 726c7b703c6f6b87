// Stand-in for com.chanven.lib.cptr.PtrDefaultHandler (Cube pull-to-refresh library, not served):
// refresh may start when the content is at its top.
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
