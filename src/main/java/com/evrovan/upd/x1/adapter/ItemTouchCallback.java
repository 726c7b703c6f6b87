/*
 * Decides which drag and swipe gestures a RecyclerView item may make, and passes finished moves
 * and swipes on to an OnItemTouchListener. Grid and staggered-grid layouts allow dragging in all
 * four directions with no swiping. Any other layout allows only vertical dragging and a rightward
 * swipe. Long-press dragging is off, so a drag must be started explicitly, for example through
 * ItemTouchHelper.startDrag.
 */
package com.evrovan.upd.x1.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private static final String TAG = "drag";
    /**
     * getMovementFlags checks this for null, but onMove and onSwiped call it directly, so it must
     * be set before any drag or swipe can finish.
     */
    private OnItemTouchListener onItemTouchListener;

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        onItemTouchListener = listener;
    }


    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means holding a finger on an item never starts a drag by itself.
        return false;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Log.i(TAG, "getMovementFlags");
        //如果是GridLayoutManager或StaggeredGridLayoutManager布局，支持全方向拖拽
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager
                || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            //如果是GridView样式的RecyclerView，则支持上下左右的拖动。
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            // makeMovementFlags packs the drag bits and swipe bits into one int. With swipe bits
            // of 0, grid items cannot be swiped away.
            int movementFlags = makeMovementFlags(dragFlags, swipeFlags);
            // The listener is told the flags each time the helper asks for them, not just once.
            if (onItemTouchListener != null) onItemTouchListener.movementFlags(movementFlags);
            return movementFlags;
        } else {
            //如果是ListView样式的RecyclerView，只支持上下的拖动，向右滑动。
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // Only RIGHT is set, so a leftward swipe on a list row is not treated as a swipe.
            final int swipeFlags = ItemTouchHelper.RIGHT;
            int movementFlags = makeMovementFlags(dragFlags, swipeFlags);
            if (onItemTouchListener != null) onItemTouchListener.movementFlags(movementFlags);
            return movementFlags;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        Log.i(TAG, "onMove");
        //得到当拖拽的viewHolder的Position
        int fromPosition = viewHolder.getAdapterPosition();
        //拿到当前拖拽到的item的Position
        int toPosition = target.getAdapterPosition();
        // The two adapter positions go straight to the listener, which is expected to reorder its
        // data. Returning true tells the helper the move was accepted.
        onItemTouchListener.onMove(fromPosition, toPosition);
        return true;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Log.i(TAG, "onSwiped");
        // The direction is not passed on, because in list mode RIGHT is the only swipe direction
        // allowed.
        int position = viewHolder.getAdapterPosition();
        onItemTouchListener.onSwiped(position);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        Log.i(TAG, "onSelectedChanged");
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Log.i(TAG, "clearView");
        super.clearView(recyclerView, viewHolder);
    }


}
