/*
 * Flattens a list of feed items into ListView rows. computeCount gives each FeedItemBean a row
 * range from startPosition up to, but not including, endPosition. An item with view_type 1 takes
 * one picture row. Any other item takes five rows plus one per comment: head, tagged image,
 * like-top, likes, its comments, then a closing line. getFeedItem maps a row back to its item,
 * getItemViewType picks the row kind from its offset, and getView builds or reuses the matching
 * FeedDataView, unbinding it before binding the new data. The ranges are written into the beans,
 * so both notify methods recompute them before the list re-reads rows.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.views.FeedDataView;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared with the caller. computeCount writes startPosition and endPosition into each bean in
     * it.
     */
    private List<FeedItemBean> mList;
    /**
     * The total row count. It is only correct as of the last computeCount.
     */
    private int count = 0;// 总数
    private FeedDataView.CommmentListener mListener;

    public static final int TYPE_HEAD = 0;// 头部
    public static final int TYPE_IMAGE = 1;// 中间加tag的大图
    public static final int TYPE_LIKE = 2;// 中间喜欢的小图
    public static final int TYPE_COMMENT = 3;// 评论
    public static final int TYPE_LINE = 4;// 分割线
    public static final int TYPE_LIKE_TOP = 5;// 头上的正在喜欢的小图
    public static final int TYPE_FIND_PIC = 6;// 发现里的大图

    public HomeAdapter(Context context, List<FeedItemBean> list, FeedDataView.CommmentListener listener) {
        this.mContext = context;
        this.mList = list;
        computeCount();
        this.mListener = listener;
    }

    /**
     * Covers all seven TYPE_ constants, 0 to 6. The ListView therefore recycles each row kind
     * separately, which keeps the casts in getView valid.
     */
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        FeedItemBean bean = getFeedItem(position);
        return getItemViewType(bean, position);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedItemBean bean = getFeedItem(position);
        int itemViewType = getItemViewType(bean, position);
        if (convertView == null) {
            switch (itemViewType) {
                case TYPE_HEAD:
                    convertView = new FeedDataView.HeadView(mContext, mListener);
                    break;
                case TYPE_IMAGE:
                    convertView = new FeedDataView.TagImageView(mContext, mListener);
                    break;
                case TYPE_LIKE:
                    convertView = new FeedDataView.LikeView(mContext, mListener);
                    break;
                case TYPE_COMMENT:
                    convertView = new FeedDataView.CommentView(mContext, mListener);
                    break;
                case TYPE_LINE:
                    convertView = new FeedDataView.LineView(mContext);
                    break;
                case TYPE_LIKE_TOP:
                    convertView = new FeedDataView.LikeTopView(mContext);
                    break;
                case TYPE_FIND_PIC:
                    convertView = new FeedDataView.FindPicView(mContext, mListener);
                    break;
                default:
                    break;
            }
        } else {
            // A recycled view always matches itemViewType, so the cast holds. unbindModel drops
            // the previous binding before the new one.
            switch (itemViewType) {
                case TYPE_HEAD:
                    ((FeedDataView.HeadView) convertView).unbindModel();
                    break;
                case TYPE_IMAGE:
                    ((FeedDataView.TagImageView) convertView).unbindModel();
                    break;
                case TYPE_LIKE:
                    ((FeedDataView.LikeView) convertView).unbindModel();
                    break;
                case TYPE_COMMENT:
                    ((FeedDataView.CommentView) convertView).unbindModel();
                    break;
                case TYPE_LINE:
                    ((FeedDataView.LineView) convertView).unbindModel();
                    break;
                case TYPE_LIKE_TOP:
                    ((FeedDataView.LikeTopView) convertView).unbindModel();
                    break;
                case TYPE_FIND_PIC:
                    ((FeedDataView.FindPicView) convertView).unbindModel();
                    break;
                default:
                    break;
            }
        }
        switch (itemViewType) {
            case TYPE_HEAD:
                // Finds the item's index by equals. The first item gets a null predecessor; any
                // other gets the item just before it.
                int index = mList.indexOf(bean);
                FeedItemBean beforeItem = null;
                if (index != 0) {
                    beforeItem = mList.get(index - 1);
                }
                ((FeedDataView.HeadView) convertView).bindModel(bean, beforeItem, index);
                break;
            case TYPE_IMAGE:
                ((FeedDataView.TagImageView) convertView).bindModel(bean);
                break;
            case TYPE_LIKE:
                ((FeedDataView.LikeView) convertView).bindModel(position, bean);
                break;
            case TYPE_COMMENT:
                ((FeedDataView.CommentView) convertView).bindModel(position, bean, bean.comments.get(position - (bean.startPosition + 4)));
                break;
            case TYPE_LINE:
                ((FeedDataView.LineView) convertView).bindModel(position);
                break;
            case TYPE_LIKE_TOP:
                ((FeedDataView.LikeTopView) convertView).bindModel(bean);
                break;
            case TYPE_FIND_PIC:
                ((FeedDataView.FindPicView) convertView).bindModel(bean);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes before notifying, so getCount and the ranges are current when the list
        // re-queries rows.
        computeCount();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        computeCount();
        super.notifyDataSetInvalidated();
    }

    private FeedItemBean getFeedItem(int position) {
        // A linear scan returning the first range that contains position, or null if none does.
        for (FeedItemBean item : mList) {
            if (position >= item.startPosition && position < item.endPosition) {
                return item;
            }
        }
        return null;
    }

    /**
     * Example: items with 2 comments, view_type 1, and 0 comments get rows 0–6, row 7 and rows
     * 8–12, giving count 13.
     */
    private void computeCount() {
        count = 0;
        for (FeedItemBean item : mList) {
            item.startPosition = count;
            count += getCount(item);
            item.endPosition = count;
        }
    }

    /**
     * A null bean takes no rows.
     */
    public static int getCount(FeedItemBean bean) {
        if (bean == null) {
            return 0;
        }
        if (bean.view_type == 1) {
            return 1;
        }
        return 5 + bean.getComments().size();
    }

    public static int getItemViewType(FeedItemBean bean, int position) {
        if (bean.view_type == 1) {
            return TYPE_FIND_PIC;
        }
        // p is the row's offset inside its item. Offsets 0–3 are checked first, so the line always
        // comes after them. With no comments, p == 4 equals endPosition - startPosition - 1 and
        // becomes the line.
        int p = position - bean.startPosition;
        if (p == 0) {
            return TYPE_HEAD;
        } else if (p == 1) {
            return TYPE_IMAGE;
        } else if (p == 2) {
            return TYPE_LIKE_TOP;
        } else if (p == 3) {
            return TYPE_LIKE;
        } else if (p == bean.endPosition - bean.startPosition - 1) {
            return TYPE_LINE;
        } else {
            return TYPE_COMMENT;
        }
    }
}
