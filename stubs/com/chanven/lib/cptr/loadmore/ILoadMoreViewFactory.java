// Stand-in for com.chanven.lib.cptr.loadmore.ILoadMoreViewFactory (Cube pull-to-refresh library,
// not served).
package com.chanven.lib.cptr.loadmore;

import android.view.View;

public interface ILoadMoreViewFactory {

    ILoadMoreView madeLoadMoreView();

    interface ILoadMoreView {
        void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener);

        void showNormal();

        void showNomore();

        void showLoading();

        void showFail(Exception e);

        void setFooterVisibility(boolean visible);
    }

    interface FootViewAdder {
        View addFootView(int layoutId);

        View addFootView(View view);
    }
}
