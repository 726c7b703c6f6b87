/*
 * Lists TMFriendBean friends in a ListView, showing each friend's avatar, name, date added and a
 * gender icon after the name. Rows are reused through a ViewHolder kept in the view's tag. setList
 * swaps in a new list by reference and triggers a refresh.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.TimestampUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
    private List<TMFriendBean> friendList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public FriendAdapter(Context context, List<TMFriendBean> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.friendList = list;

    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows, so getView is never called in that case.
        if (friendList != null && friendList.size() > 0) {
            return friendList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list without copying it, then asks the ListView to rebind.
     */
    public void setList(List<TMFriendBean> data) {
        this.friendList = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TMFriendBean bean = friendList.get(position);
        ViewHolder holder;
        // The holder is created only with a new view and stored in its tag, so reused views skip
        // the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friend, null);
            holder = new ViewHolder();
            holder.iconTv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageUtil.loadIcon(bean.photo, holder.iconTv, 2);

        holder.nameTv.setText(bean.name);
        // The date string from add_time is followed by the tv_add resource text.
        holder.timeTv.setText(TimestampUtils.getDateStr(bean.add_time) + AppContext.getContext().getString(R.string.tv_add));

        Drawable drawable = null;
        // Only a gender of "0" picks ic_girl; any other value picks ic_boy; gender must not be
        // null because equals is called on it.
        if (bean.gender.equals("0"))
            drawable = mContext.getResources().getDrawable(R.drawable.ic_girl);
        else
            drawable = mContext.getResources().getDrawable(R.drawable.ic_boy);
        //这个函数，是设置图片的大小的。
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        //这行也很重要，只有设置了他才能启作用。
        holder.nameTv.setCompoundDrawables(null, null, drawable, null);
        return convertView;
    }

    class ViewHolder {
        public ImageView iconTv;
        public TextView nameTv;
        public TextView timeTv;
    }
}
