package com.evrovan.upd.x1.widget.waterfall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down past its header and loads more when scrolled to its
 * last item. The header (arrow, loading image, text) and footer (text) are built in code.
 */
public class PullLoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface PullLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** Footer states for setLoadState. */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    private static final float DRAG_RATE = 2f;

    private final LinearLayout headerView;
    private final ImageView headerArrow;
    private final ImageView headerLoading;
    private final TextView headerText;
    private final TextView footerText;
    private final int refreshHeight;

    private IXListViewListener xListener;
    private PullLoadListener pullLoadListener;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener scrollListener;

    private boolean refreshEnable = true;
    private boolean loadEnable;
    private boolean refreshing;
    private boolean loading;
    private float lastY = -1;

    public PullLoadListView(Context context) {
        this(context, null);
    }

    public PullLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerArrow = new ImageView(context);
        headerLoading = new ImageView(context);
        headerLoading.setVisibility(GONE);
        headerText = new TextView(context);
        headerText.setText("下拉刷新");
        headerView.addView(headerArrow);
        headerView.addView(headerLoading);
        headerView.addView(headerText);
        // ListView measures a header of height 0 as unbounded, so the header sits in a holder that keeps it at 0
        LinearLayout headerHolder = new LinearLayout(context);
        headerHolder.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerHolder, null, false);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footerText.setVisibility(GONE);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(android.widget.ListAdapter adapter) {
        if (getFooterViewsCount() == 0) {
            addFooterView(footerText, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        xListener = listener;
    }

    public void setPullLoadListener(PullLoadListener listener) {
        pullLoadListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Pull mode as a bit set: 1 pull-to-refresh, 2 load-more, 0 neither.
     */
    public void setMode(int mode) {
        setPullRefreshEnable((mode & 1) != 0);
        setPullLoadEnable((mode & 2) != 0);
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setRefreshEnabled(boolean enable) {
        setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
        footerText.setText(enable ? "加载更多" : "");
    }

    public void setLoadMoreEnabled(boolean enable) {
        setPullLoadEnable(enable);
    }

    public void setLoadState(int state) {
        loading = state == STATE_LOADING;
        footerText.setText(loading ? "加载中..." : "加载更多");
    }

    public void stopRefresh() {
        refreshing = false;
        headerLoading.setVisibility(GONE);
        headerArrow.setVisibility(VISIBLE);
        headerText.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        setLoadState(STATE_NORMAL);
    }

    public void onRefreshComplete() {
        stopRefresh();
        stopLoadMore();
    }

    /**
     * Shows the footer in the given load state (STATE_NORMAL or STATE_LOADING).
     */
    public void showStoryFooter(int state) {
        footerText.setVisibility(VISIBLE);
        setLoadState(state);
    }

    public void hideFooterText() {
        footerText.setVisibility(GONE);
    }

    public void setFooterViewBg(int color) {
        footerText.setBackgroundColor(color);
    }

    public void setHeaderViewBg(int color) {
        headerView.setBackgroundColor(color);
    }

    public void setHeaderViewArrow(int resId) {
        headerArrow.setImageResource(resId);
    }

    public void setArrowImage(int resId) {
        setHeaderViewArrow(resId);
    }

    public void setHeaderViewLoading(Drawable drawable) {
        headerLoading.setImageDrawable(drawable);
    }

    public void setLoadingDrawable(Drawable drawable) {
        setHeaderViewLoading(drawable);
    }

    public void setHeaderViewText(String color) {
        headerText.setTextColor(Color.parseColor(color));
    }

    public void setHeaderTextColor(String color) {
        setHeaderViewText(color);
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float delta = (ev.getRawY() - lastY) / DRAG_RATE;
                lastY = ev.getRawY();
                int height = headerView.getLayoutParams().height;
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (delta > 0 || height > 0)) {
                    setHeaderHeight((int) (height + delta));
                    headerText.setText(height + delta > refreshHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (refreshEnable && !refreshing && headerView.getLayoutParams().height > refreshHeight) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    headerArrow.setVisibility(GONE);
                    headerLoading.setVisibility(VISIBLE);
                    headerText.setText("正在刷新...");
                    if (xListener != null) {
                        xListener.onRefresh();
                    }
                    if (pullLoadListener != null) {
                        pullLoadListener.onRefresh();
                    }
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        int items = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (loadEnable && !loading && !refreshing && items > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            setLoadState(STATE_LOADING);
            if (xListener != null) {
                xListener.onLoadMore();
            }
            if (pullLoadListener != null) {
                pullLoadListener.onLoadMore();
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }
}
