/*
 * Binds a list of shop reviews into comment rows of a RecyclerView. onBindViewHolder casts each
 * entry to ShoppingCommentItem and fills avatar, name, time, review text and seller reply, with
 * fallbacks for blank fields. It also builds a nested horizontal picture strip whose taps open
 * GalleryViewActivity at the tapped index. MyViewHolder looks up each row's views once, and
 * setList swaps the whole list and redraws every row.
 */
package com.evrovan.upd.x1.adapter.shopping;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.GalleryViewActivity;
import com.evrovan.upd.x1.bean.shopping.ShoppingCommentItem;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCommentListAdapter extends RecyclerView.Adapter<ShoppingCommentListAdapter.MyViewHolder> {


    private Context mContext;
    /**
     * Entries are typed as Object, but every entry must be a ShoppingCommentItem because
     * onBindViewHolder casts without checking, and any other type throws ClassCastException.
     */
    private List<Object> listDatas;

    public ShoppingCommentListAdapter(Context context, List<Object> list) {
        mContext = context;
        listDatas = list;
    }

    /**
     * Keeps the caller's list by reference, and notifyDataSetChanged rebinds every visible row
     * rather than diffing.
     */
    public void setList(List<Object> list) {
        listDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fragment_comment_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        // Declared final so the picture click listeners created below can capture it.
        final ShoppingCommentItem infoBean = (ShoppingCommentItem) listDatas.get(i);
        String url;
        // Prefers the small avatar and falls back to the full-size one when the small URL is
        // blank; the fallback is passed on even if it is blank too.
        if (!StringUtils.isBlank(infoBean.getSmall_fans_picture())) {
            url = infoBean.getSmall_fans_picture();
        } else {
            url = infoBean.getFans_picture();
        }
        ImageLoader.loadCircler(mContext, holder.iv_detail_comment_header, url);
        if (!StringUtils.isBlank(infoBean.getFans_nickname())) {
            holder.tv_detail_comment_username.setText(infoBean.getFans_nickname());
        } else {
            holder.tv_detail_comment_username.setText(StringUtils.getString(R.string.anonymous));
        }
        holder.tv_detail_comment_time.setText(infoBean.getCreated_time());
        String reviewStr = infoBean.getReview();
        // A blank review is replaced with a fixed placeholder sentence, so the content line is
        // never empty.
        if (StringUtils.isBlank(reviewStr)) {
            reviewStr = "此用户没有填写评价。";
        }
        holder.tv_detail_comment_content.setText(reviewStr);
        // Visibility is set on both branches because holders are recycled; without GONE, a reply
        // bound for an earlier row would stay visible.
        if (!StringUtils.isBlank(infoBean.getSeller_comment())) {
            holder.tv_detail_comment_reply.setVisibility(View.VISIBLE);
            holder.tv_detail_comment_reply.setText(infoBean.getSeller_comment());
        } else {
            holder.tv_detail_comment_reply.setVisibility(View.GONE);
        }
        // Only non-blank URLs are kept, so the strip's positions count the filtered entries.
        List<String> picList = new ArrayList<>();
        // Small pictures take priority; the full pictures are used only when the small list is
        // null or empty, and the strip is hidden when both are.
        if (infoBean.getSmall_picture() != null && infoBean.getSmall_picture().size() > 0) {
            holder.rv_piclist.setVisibility(View.VISIBLE);
            List<String> small_pic = infoBean.getSmall_picture();
            for (String small : small_pic) {
                if (!StringUtils.isBlank(small)) {
                    picList.add(small);
                }
            }
            // A new adapter and layout manager are built on every bind, so the strip carries no
            // state over from the row this holder showed before.
            ShoppingCommentPicListAdapter adapter = new ShoppingCommentPicListAdapter(mContext, picList);
            LinearLayoutManager imageLayoutManager = new LinearLayoutManager(mContext);
            imageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rv_piclist.setLayoutManager(imageLayoutManager);
            adapter.setOnItemClickLitener(new ShoppingCommentPicListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), GalleryViewActivity.class);
                    intent.putExtra("ImageFrom", 3);
                    intent.putExtra("CurrentPosition", position);
                    // The large-image paths reach GalleryViewActivity through a static setter
                    // rather than the intent, so they are set before startActivity launches it.
                    GalleryViewActivity.setPaths(infoBean.getLargeItems());
                    view.getContext().startActivity(intent);
                }
            });
            holder.rv_piclist.setAdapter(adapter);
        } else if (infoBean.getPicture() != null && infoBean.getPicture().size() > 0) {
            holder.rv_piclist.setVisibility(View.VISIBLE);
            List<String> picture = infoBean.getPicture();
            for (String pic : picture) {
                if (!StringUtils.isBlank(pic)) {
                    picList.add(pic);
                }
            }
            ShoppingCommentPicListAdapter adapter = new ShoppingCommentPicListAdapter(mContext, picList);
            LinearLayoutManager imageLayoutManager = new LinearLayoutManager(mContext);
            imageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.rv_piclist.setLayoutManager(imageLayoutManager);
            adapter.setOnItemClickLitener(new ShoppingCommentPicListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), GalleryViewActivity.class);
                    intent.putExtra("ImageFrom", 3);
                    intent.putExtra("CurrentPosition", position);
                    GalleryViewActivity.setPaths(infoBean.getLargeItems());
                    view.getContext().startActivity(intent);
                }
            });
            holder.rv_piclist.setAdapter(adapter);
        } else {
            // Hiding the strip matters for recycled holders that showed pictures for an earlier
            // row.
            holder.rv_piclist.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // listDatas must be non-null, since size() is called without a check.
        return listDatas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_detail_comment_header;
        TextView tv_detail_comment_username;
        TextView tv_detail_comment_time;
        TextView tv_detail_comment_content;
        RecyclerView rv_piclist;
        TextView tv_detail_comment_reply;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_detail_comment_header = (ImageView) itemView
                    .findViewById(R.id.iv_detail_comment_header);
            tv_detail_comment_username = (TextView) itemView
                    .findViewById(R.id.tv_detail_comment_username);

            tv_detail_comment_time = (TextView) itemView
                    .findViewById(R.id.tv_detail_comment_time);
            tv_detail_comment_content = (TextView) itemView
                    .findViewById(R.id.tv_detail_comment_content);

            tv_detail_comment_reply = (TextView) itemView.findViewById(R.id.tv_detail_comment_reply);
            rv_piclist = (RecyclerView) itemView.findViewById(R.id.rv_piclist);
        }
    }

}
