// Stand-in for com.chanven.lib.cptr.PtrFrameLayout (Cube pull-to-refresh library, not served): a
// FrameLayout around the content. A pull down that the handler allows starts a refresh; with
// load-more enabled, the footer made by the factory sits at the bottom and a pull up at the end
// of the content (or a tap on the footer) loads more. No header is drawn.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.ILoadMoreViewFactory;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {

    private PtrHandler ptrHandler;
    private OnLoadMoreListener loadMoreListener;
    private ILoadMoreViewFactory footerFactory;
    private ILoadMoreViewFactory.ILoadMoreView loadMoreView;
    private boolean loadMoreEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean hasMore = true;
    private final int touchSlop;
    private float downY;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setFooterView(ILoadMoreViewFactory factory) {
        this.footerFactory = factory;
        if (loadMoreEnable) {
            makeFooter();
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
        if (enable && loadMoreView == null && footerFactory != null) {
            makeFooter();
        }
        if (loadMoreView != null) {
            loadMoreView.setFooterVisibility(enable);
        }
    }

    private void makeFooter() {
        loadMoreView = footerFactory.madeLoadMoreView();
        loadMoreView.init(new ILoadMoreViewFactory.FootViewAdder() {
            @Override
            public View addFootView(int layoutId) {
                return addFootView(LayoutInflater.from(getContext()).inflate(layoutId, PtrFrameLayout.this, false));
            }

            @Override
            public View addFootView(View view) {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                addView(view, lp);
                return view;
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    private void loadMore() {
        if (!loadMoreEnable || loadingMore || refreshing || !hasMore) {
            return;
        }
        loadingMore = true;
        if (loadMoreView != null) {
            loadMoreView.showLoading();
        }
        if (loadMoreListener != null) {
            loadMoreListener.loadMore();
        }
    }

    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        if (loadMoreView != null) {
            if (hasMore) {
                loadMoreView.showNormal();
            } else {
                loadMoreView.showNomore();
            }
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                View content = getChildCount() > 0 ? getChildAt(0) : null;
                float dy = ev.getY() - downY;
                if (content != null && dy > touchSlop && !refreshing && !loadingMore && ptrHandler != null
                        && ptrHandler.checkCanDoRefresh(this, content, null)) {
                    refreshing = true;
                    ptrHandler.onRefreshBegin(this);
                } else if (content != null && dy < -touchSlop && !content.canScrollVertically(1)) {
                    loadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
