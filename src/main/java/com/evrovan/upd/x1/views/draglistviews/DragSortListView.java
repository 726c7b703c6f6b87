package com.evrovan.upd.x1.views.draglistviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows the user reorders: a long press picks a row up, moving the finger chooses the
 * new place, and lifting it reports the move to the DropListener.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragFrom = position - getHeaderViewsCount();
                dragTo = dragFrom;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (pos != INVALID_POSITION) {
                    dragTo = Math.max(0, Math.min(pos - getHeaderViewsCount(), getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(1f);
                }
                int from = dragFrom;
                dragFrom = INVALID_POSITION;
                if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null && from != dragTo) {
                    dropListener.drop(from, dragTo);
                }
                return true;
            default:
                return true;
        }
    }
}
