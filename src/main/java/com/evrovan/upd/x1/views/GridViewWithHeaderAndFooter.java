package com.evrovan.upd.x1.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header and footer rows. Each header or footer takes one whole row:
 * the first cell holds the view stretched over the grid's width, the other cells stay empty.
 * Item clicks report the position in the wrapped adapter (headers not counted).
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private ListAdapter original;
    private DataSetObserver originalObserver;
    private OnItemClickListener itemClickListener;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View v) {
        headers.add(v);
        refresh();
    }

    public void addFooterView(View v) {
        footers.add(v);
        refresh();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (original != null && originalObserver != null) {
            original.unregisterDataSetObserver(originalObserver);
        }
        originalObserver = null;
        original = adapter;
        final HeaderFooterAdapter wrapper = new HeaderFooterAdapter();
        if (adapter != null) {
            originalObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    wrapper.notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    wrapper.notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(originalObserver);
        }
        super.setAdapter(wrapper);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
        super.setOnItemClickListener(l == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int pos = position - headers.size() * columns();
                if (pos >= 0) {
                    itemClickListener.onItemClick(parent, view, pos, id);
                }
            }
        });
    }

    private void refresh() {
        if (getAdapter() instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /** Holds a header or footer and measures it over the whole width of the grid. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {

        private int itemCells() {
            int n = original == null ? 0 : original.getCount();
            int cols = columns();
            return (n + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            return (headers.size() + footers.size()) * columns() + itemCells();
        }

        /** The header or footer view a row starts with, else null. */
        private View fixedView(int position) {
            int cols = columns();
            int headerCells = headers.size() * cols;
            if (position < headerCells) {
                return headers.get(position / cols);
            }
            int footerStart = headerCells + itemCells();
            if (position >= footerStart) {
                return footers.get((position - footerStart) / cols);
            }
            return null;
        }

        private int itemPosition(int position) {
            int p = position - headers.size() * columns();
            return original != null && p >= 0 && p < original.getCount() ? p : -1;
        }

        @Override
        public Object getItem(int position) {
            int p = itemPosition(position);
            return p >= 0 ? original.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = itemPosition(position);
            return p >= 0 ? original.getItemId(p) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = itemPosition(position);
            return p >= 0 && original.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            return (original == null ? 1 : original.getViewTypeCount()) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int p = itemPosition(position);
            if (p >= 0) {
                return original.getItemViewType(p);
            }
            // Headers and footers are never recycled; empty cells share one type.
            return fixedView(position) != null && position % columns() == 0
                    ? IGNORE_ITEM_VIEW_TYPE : getViewTypeCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = itemPosition(position);
            if (p >= 0) {
                return original.getView(p, convertView, parent);
            }
            View fixed = fixedView(position);
            if (fixed != null && position % columns() == 0) {
                ViewGroup old = (ViewGroup) fixed.getParent();
                if (old instanceof FullWidthLayout) {
                    return old;
                }
                if (old != null) {
                    old.removeView(fixed);
                }
                FullWidthLayout holder = new FullWidthLayout(getContext());
                holder.addView(fixed);
                return holder;
            }
            // An empty cell beside a header or footer, or after the last item of a row. It
            // takes the height of the row's first cell so the grid lays the row out evenly.
            View empty = convertView != null ? convertView : new View(getContext());
            empty.setVisibility(INVISIBLE);
            int h = fixed != null && fixed.getParent() != null ? ((View) fixed.getParent()).getHeight() : 0;
            empty.setMinimumHeight(h);
            return empty;
        }
    }
}
