// Stand-in for com.chanven.lib.cptr.PtrClassicFrameLayout (Cube pull-to-refresh library, not
// served): the PtrFrameLayout stand-in (the classic header is not drawn).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
