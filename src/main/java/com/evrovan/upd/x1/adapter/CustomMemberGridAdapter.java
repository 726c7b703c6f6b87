/*
 * Feeds a grid of chat members followed by two extra cells at the end, which become add or delete
 * controls for the group. Member cells take photo and name from the local family record when
 * FamilyUtils has one, else from the member bean. The two trailing cells are chosen by comparing
 * the member count with the group-chat member count for the local user. Call setChatIdandType
 * before the controls are tapped: their handlers read chatId at click time, and a chatType of 2
 * stops the controls being drawn at all.
 */
package com.evrovan.upd.x1.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class CustomMemberGridAdapter extends BaseAdapter {
    private List<ChatContactBean.Member> list;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Passed to ImageUtil.loadIcon for every member; when equal to Constants.CHATFEEDBACK_TYPE,
     * neither trailing control is drawn.
     */
    private int type;
    private String chatId;
    /**
     * A value of 2 also stops both trailing controls being drawn; it stays 0 until
     * setChatIdandType is called.
     */
    private int chatType;
    /**
     * Passed as the last argument of showMyPage when opening the member page to add (3) or delete
     * (4) members; the bundle's JumpType carries 1 or 2 for the same choice.
     */
    public static int GROUP_ADD_MEMBER = 3;
    public static int GROUP_DEL_MEMBER = 4;

    public CustomMemberGridAdapter(Context mContext, List<ChatContactBean.Member> list, int type) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Two slots always follow the members, so a null or empty list still yields 2 cells and
        // three members yield 5.
        if (list != null && list.size() > 0)
            return list.size() + 2;
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // Trailing slots have no backing member and return null; list must be non-null here.
        if (position < list.size())
            return list.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setChatIdandType(String chatId,int chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    public void setList(List<ChatContactBean.Member> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position < 0)
            return null;

        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_chat_detail_member, null);
            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null) {
            // Reset to visible because a recycled cell may have been hidden as the last trailing
            // slot.
            holder.iconIv.setVisibility(View.VISIBLE);
            if (position < list.size()) {
                ChatContactBean.Member member = list.get(position);
                // Drops a click handler left on a recycled cell that last showed an add or delete
                // control.
                holder.iconIv.setOnClickListener(null);
                // Not clickable, so a tap on the icon reaches the grid's item click.
                holder.iconIv.setClickable(false);
                UserInfo.Member member1 = FamilyUtils.getMember(member.userid);
                if (member1 != null) {
                    ImageUtil.loadIcon(member1.photo, holder.iconIv, type);
                    // A role name, when present, wins over the plain name.
                    holder.nameTv.setText(Utils.isEmpty(member1.role_name) ? member1.name : member1.role_name);
                } else {
                    ImageUtil.loadIcon(member.photo, holder.iconIv, type);
                    holder.nameTv.setText(Utils.isEmpty(member.role_name) ? member.name : member.role_name);
                }
            } else if (position == list.size() && type != Constants.CHATFEEDBACK_TYPE && chatType != 2) {
                // Example: with 3 members and a group-chat list of 5 for the local user, 3 - 1 = 2
                // is not 5, so this slot shows add; with a list of 2 the counts match and it shows
                // delete instead. A null list also shows add.
                if (FamilyUtils.getGroupChatMembers(LocalVariable.getInstance().getLocalUserId()) == null || list.size() - 1 != FamilyUtils.getGroupChatMembers(LocalVariable.getInstance().getLocalUserId()).size()) {
                    holder.iconIv.setVisibility(View.VISIBLE);
                    holder.iconIv.setImageResource(R.drawable.btn_add_groupmember);
                    // Setting a listener makes the icon clickable, so taps on this slot go to this
                    // handler rather than the grid's item click.
                    holder.iconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ChatId", chatId);
                            bundle.putInt("JumpType", 1);
                            // mContext must be an Activity for this cast.
                            EasyPageManager.groupChatMember.showMyPage((Activity) mContext, bundle, GROUP_ADD_MEMBER);
                            TracLog.opClick("sessionprofile", "sessionaddmember");
                        }
                    });
                } else {
                    holder.iconIv.setVisibility(View.VISIBLE);
                    holder.iconIv.setImageResource(R.drawable.btn_del_groupmember);
                    holder.iconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ChatId", chatId);
                            bundle.putInt("JumpType", 2);
                            EasyPageManager.groupChatMember.showMyPage((Activity) mContext, bundle, GROUP_DEL_MEMBER);
                            TracLog.opClick("sessionprofile", "sessiondeletemember");
                        }
                    });
                }
                // Clears a name left over from a recycled member cell.
                holder.nameTv.setText("");
            } else if (position == list.size() + 1 && type != Constants.CHATFEEDBACK_TYPE && chatType != 2) {
                // Hidden when only one member is listed or when the previous slot already shows
                // delete; in the 3-member, 5-entry example it shows delete beside the add button.
                if (list.size() == 1 || (FamilyUtils.getGroupChatMembers(LocalVariable.getInstance().getLocalUserId()) != null && list.size() - 1 == FamilyUtils.getGroupChatMembers(LocalVariable.getInstance().getLocalUserId()).size())) {
                    holder.iconIv.setVisibility(View.GONE);
                } else {
                    holder.iconIv.setVisibility(View.VISIBLE);
                    holder.iconIv.setImageResource(R.drawable.btn_del_groupmember);
                    holder.iconIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ChatId", chatId);
                            bundle.putInt("JumpType", 2);
                            EasyPageManager.groupChatMember.showMyPage((Activity) mContext, bundle, GROUP_DEL_MEMBER);
                            TracLog.opClick("sessionprofile", "sessiondeletemember");
                        }
                    });
                }
                holder.nameTv.setText("");
            }
        }
        // When list is null the cell is returned as inflated or recycled, without binding.
        return convertView;
    }
}
