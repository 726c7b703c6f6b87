/*
 * Backs a RecyclerView of shortcut names that the user can reorder and remove. The public
 * isSortingMode flag is read at bind time: in sorting mode each row's icon becomes a drag handle
 * that starts an ItemTouchHelper drag on touch down and clicks are disabled; otherwise the icon is
 * a plain more icon and row clicks are forwarded with the current adapter position. onMove and
 * onSwiped, from OnItemTouchListener, change the list in place and notify the RecyclerView.
 */
package com.evrovan.upd.x1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import java.util.Collections;
import java.util.List;

public class ShortCutListAdapter extends RecyclerView.Adapter<ShortCutListAdapter.ViewHolder> implements OnItemTouchListener{
    /**
     * Read only in onBindViewHolder, so a change reaches a row only when it is bound again.
     */
    public boolean isSortingMode;

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView shortCutName;
        public ImageView shortCutIcon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            shortCutName = (TextView) itemView.findViewById(R.id.shortCutTitle);
            shortCutIcon = (ImageView) itemView.findViewById(R.id.shortCutIcon);
        }
    }

    /**
     * Held by reference, so onMove and onSwiped change the caller's list.
     */
    private List<String> shortCutListArray;
    private final LayoutInflater mInflayter;

    public ShortCutListAdapter(Context mContext, List<String> shortCutListArray) {
        this.shortCutListArray = shortCutListArray;
        mInflayter = LayoutInflater.from(mContext);
    }

    @Override
    public void movementFlags(int position) {

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflayter.inflate(R.layout.item_shortcut,null,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if(isSortingMode){
            holder.shortCutIcon.setImageResource(R.drawable.ic_ranking);
            holder.shortCutIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only touch down on the handle starts a drag, and only once
                    // setItemTouchHelper has been called; returning true consumes the touch.
                    if(event.getAction() == MotionEvent.ACTION_DOWN&& touchHelper != null){
                        touchHelper.startDrag(holder);
                    }
                    return true;
                }
            });
            // Clears a click listener left from normal mode, so a tap does not open a shortcut
            // while sorting.
            holder.itemView.setOnClickListener(null);
        }else{
            holder.shortCutIcon.setImageResource(R.drawable.ic_more);
            holder.shortCutIcon.setOnTouchListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time, not the bound one, since rows
                    // may have moved since binding; NO_POSITION rows are ignored.
                    int currentPosition = holder.getAdapterPosition();
                    if(null != onItemClickListener && currentPosition != RecyclerView.NO_POSITION){
                        onItemClickListener.onItemClick(currentPosition);
                    }
                }
            });
        }
        holder.shortCutName.setText(shortCutListArray.get(position));
    }

    private ItemTouchHelper touchHelper;
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        touchHelper = itemTouchHelper;
    }

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return shortCutListArray == null ? 0 : shortCutListArray.size();
    }

    @Override
    public void onMove(int srcPosition, int targetPosition) {
        // Adjacent swaps shift the rows between the two positions. Example: from 1 to 3, swap(1,2)
        // then swap(2,3) puts the moved item at 3 and the old items 2 and 3 at 1 and 2.
        if (srcPosition < targetPosition) {
            for (int index = srcPosition; index < targetPosition; index++) {
                Collections.swap(shortCutListArray, index, index + 1);
            }
        } else {
            for (int index = srcPosition; index > targetPosition; index--) {
                Collections.swap(shortCutListArray, index, index - 1);
            }
        }
        notifyItemMoved(srcPosition, targetPosition);
    }

    @Override
    public void onSwiped(int position) {
        // The swiped entry leaves the backing list before the RecyclerView is told.
        shortCutListArray.remove(position);
        notifyItemRemoved(position);
    }
}
