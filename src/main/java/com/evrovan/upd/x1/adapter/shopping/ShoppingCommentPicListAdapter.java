package com.evrovan.upd.x1.adapter.shopping;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.imageprocess.ImageLoader;

import java.util.List;

/**
 * Picture strip of a goods comment.
 */
public class ShoppingCommentPicListAdapter extends RecyclerView.Adapter<ShoppingCommentPicListAdapter.ViewHolder> {

    private final Context mContext;
    private final List<String> picList;
    private OnItemClickLitener mOnItemClickLitener;

    public ShoppingCommentPicListAdapter(Context context, List<String> picList) {
        this.mContext = context;
        this.picList = picList;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_detail_comment_pic_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ImageLoader.showImage(mContext, holder.ivPic, picList.get(position), R.drawable.icon_photo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return picList.size();
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_detail_comment_pic);
        }
    }
}
