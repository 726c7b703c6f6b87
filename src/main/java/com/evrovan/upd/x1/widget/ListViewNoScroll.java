/*
 * ListView that measures itself with a huge AT_MOST height, so it sizes to all its rows.
 */
package com.evrovan.upd.x1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewNoScroll extends ListView{

    public ListViewNoScroll(Context context ,AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        // 以最大可用高度测量，使列表展开显示全部条目
        super.onMeasure(widthMeasureSpec,View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,View.MeasureSpec.AT_MOST));
    }

}
