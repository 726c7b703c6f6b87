/*
 * A GridView that always measures its height as AT_MOST a very large value, so it reports the full
 * height of every row and can sit inside a scrolling parent. onMeasure does not read the expanded
 * flag.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

    boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使GridView展开显示全部内容
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The size is shifted right by two because the top two bits of a MeasureSpec hold the
        // mode, and a larger size would overflow into them.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
