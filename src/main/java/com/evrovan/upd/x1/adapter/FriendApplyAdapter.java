/*
 * Lists pending friend requests in a ListView, showing each request's avatar, name and optional
 * source. A row whose is_friend is 1 shows an already-added label; any other row shows an accept
 * button. The button sends the request through TimoFriendHttpManager.dealTMFriendsApply; on
 * success the bean in the list is marked as a friend and the list rebinds, so the row switches to
 * the label. Rows are reused through a ViewHolder kept in the view's tag, and setList replaces the
 * list by reference.
 */
package com.evrovan.upd.x1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TMFriendBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.TimoFriendHttpManager;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类功能：好友申请适配器
 */
public class FriendApplyAdapter extends BaseAdapter {
    private List<TMFriendBean> friendList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private String babyId;

    public FriendApplyAdapter(Context context, String babyId, List<TMFriendBean> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.babyId = babyId;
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

    public void setList(List<TMFriendBean> data) {
        this.friendList = data;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TMFriendBean bean = friendList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_friend_apply, null);
            holder = new ViewHolder();
            holder.iconTv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            holder.btnApply = (TextView) convertView.findViewById(R.id.btn_apply);
            holder.tvAlreadyAdd = (TextView) convertView.findViewById(R.id.tv_already_add);
            holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageUtil.loadIcon(bean.photo, holder.iconTv, 2);

        holder.nameTv.setText(bean.name);
        // The source row is hidden and its text is cleared when the source is blank, so a reused
        // view does not keep a previous request's source.
        if (!StringUtils.isBlank(bean.source)) {
            holder.tv_from.setVisibility(View.VISIBLE);
            holder.tv_from.setText(bean.source);
        } else {
            holder.tv_from.setVisibility(View.GONE);
            holder.tv_from.setText("");
        }

        // Only a value of exactly 1 counts as already added; 0 or any other value shows the
        // button.
        if (bean.is_friend == 1) {
            holder.tvAlreadyAdd.setVisibility(View.VISIBLE);
            holder.btnApply.setVisibility(View.GONE);

        } else {
            holder.tvAlreadyAdd.setVisibility(View.GONE);
            holder.btnApply.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so it captures this row's bean; rows with
            // is_friend 1 hide the button, so an older listener on that view cannot be tapped.
            holder.btnApply.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The literal 1 is passed through unchanged along with the request's user_id,
                    // request_id and name.
                    TimoFriendHttpManager.dealTMFriendsApply(mContext, bean.user_id, babyId, bean.request_id, 1, bean.name, new HttpListener() {
                        @Override
                        public void onSuccess(Object... objects) {
                            // Updates the bean inside the shared list in place, so the rebind
                            // takes the is_friend == 1 branch and shows the label.
                            bean.is_friend = 1;
                            notifyDataSetChanged();
                        }

                        // Failure leaves the bean and row unchanged, so the button stays visible
                        // and can be tapped again.
                        @Override
                        public void onFailure(Object... objects) {

                        }
                    });
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView iconTv;
        public TextView nameTv;
        public TextView btnApply;
        public TextView tvAlreadyAdd;
        public TextView tv_from;
    }

}
