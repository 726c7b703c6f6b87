// Stand-in for com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter (Cube pull-to-refresh
// library, not served): a plain GridView (the footer is placed by the PtrFrameLayout stand-in).
package com.chanven.lib.cptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
