/*
 * Lists contacts for choosing group-chat members, with a check mark on each row. Members already
 * in the group show a forbidden mark on a disabled row. Any other row toggles when tapped. A
 * toggle flips the bean's isCheck flag, updates two parallel selection lists (user ids and Member
 * objects), and reports the new count to the CheckListener. Because the flag lives on the bean, a
 * selection survives scrolling and row reuse.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMemberAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The caller's list is held directly and replaced by setList. It must not be null, because
     * getCount calls size on it.
     */
    private List<ChatContactBean.Member> list;
    /**
     * checkMember and checkData are kept in step by setCheckView, one holding Member objects and
     * the other their userids. The getters hand out these same live lists.
     */
    private List<ChatContactBean.Member> checkMember=new ArrayList<>();
    private List<String> checkData=new ArrayList<>();
    private int choiceNum;
    private ImageLoader imageLoader;
    private CheckListener checkListener;

    public GroupChatMemberAdapter(Context context, List<ChatContactBean.Member> list, CheckListener checkListener) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        choiceNum = -1;
        imageLoader = ImageLoader.getInstance();
        this.checkListener=checkListener;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public void setList(List<ChatContactBean.Member> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatContactBean.Member member = list.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_role, parent, false);
            holder = new ViewHolder();
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.nameTv = (TextView) convertView.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
            holder.selectedIv = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.iv_headpic = (ImageView) convertView.findViewById(R.id.iv_headpic);
            // The head picture is hidden and the icon shown only when the row is inflated.
            // Recycled rows keep that state.
            holder.iv_headpic.setVisibility(View.GONE);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.iv_icon.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Uses role_name, or name when Utils.isEmpty reports role_name as empty.
        holder.nameTv.setText(Utils.isEmpty(member.role_name) ? member.name : member.role_name);
        holder.selectedIv.setImageResource(R.drawable.check_no);
        // The mark is reset on every bind because a recycled row still shows the state of its
        // previous member.
        if (member.isCheck) {
            holder.selectedIv.setImageResource(R.drawable.check_yes);
        } else {
            holder.selectedIv.setImageResource(R.drawable.check_no);
        }
        LogUtil.e("adapter", "member.name=========" + member.role_name + ", member.ifgroupmember====" + member.ifGroupMember);
        // For existing group members, the forbidden icon overrides the check state. The disabled
        // row does not fire clicks, even if a listener from an earlier binding is still attached.
        if (member.ifGroupMember) {
            holder.selectedIv.setImageResource(R.drawable.check_forbidden);
            holder.ll_item.setEnabled(false);
        } else {
            // Captures this row's check image and member, so a tap toggles the right bean. Each
            // bind attaches a new listener, replacing the one from the row's previous position.
            final ImageView  checkIv=holder.selectedIv;
            holder.ll_item.setEnabled(true);
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           setCheckView(checkIv, member);
                                       }
                                   });
        }
        ImageUtil.loadIcon(member.photo, holder.iv_icon, member.role_type);

        return convertView;
    }

    /**
     * Example: tapping an unchecked member "u1" while two are already checked sets isCheck to
     * true, adds u1 to both lists, shows check_yes and calls isCheck(3). Tapping again removes u1
     * and calls unCheck(2). Only this image view changes; the adapter is not refreshed.
     */
    private void setCheckView(ImageView imageView, ChatContactBean.Member member) {
        member.isCheck = !member.isCheck;
        if (member.isCheck) {
            checkData.add(member.userid);
            checkMember.add(member);
            imageView.setImageResource(R.drawable.check_yes);
            checkListener.isCheck(checkData.size());
        } else {
            // Removes the first userid equal to this member's, and the member found by equals.
            checkData.remove(member.userid);
            checkMember.remove(member);
            imageView.setImageResource(R.drawable.check_no);
            checkListener.unCheck(checkData.size());
        }
    }

    public List<String> getCheckData(){
        return checkData;
    }

    public List<ChatContactBean.Member> getCheckMember(){
        return checkMember;
    }

    static class ViewHolder {
        public LinearLayout ll_item;
        public TextView nameTv;
        public ImageView selectedIv;
        public ImageView iv_headpic;
        public ImageView iv_icon;
    }


    /**
     * Both callbacks receive the selection size after the change as their single argument.
     */
    public interface CheckListener {
        void isCheck(Object... params);
        void unCheck(Object... params);
    }
}
