/*
 * Fills a grid of chat member tiles from a list of ChatContactBean.Member, showing an icon and a
 * name for each. A match from FamilyUtils.getMember on the entry's userid takes priority over the
 * entry's own photo and names. An entry whose userid is "add" becomes an add-member button. Rows
 * are recycled through a ViewHolder stored in the view's tag.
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
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class MemberGridAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<ChatContactBean.Member> list;
	/**
	 * Passed unchanged to ImageUtil.loadIcon for every icon this adapter loads.
	 */
	private int type;//image type
	private Context mContext;
	
	public MemberGridAdapter(Context context,List<ChatContactBean.Member> list, int type){
		mInflater =LayoutInflater.from(context);
		this.list = list;
		this.type = type;
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A negative position returns before the list is read, so it cannot throw an index
		// exception.
		if(position < 0)
			return null;
		ChatContactBean.Member im = list.get(position);
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_chat_detail_member, null);
			viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The family lookup wins whenever it finds a member. In either branch, a non-empty
		// role_name is shown in place of name.
		UserInfo.Member member = FamilyUtils.getMember(im.userid);
		if(member!=null){
			ImageUtil.loadIcon(member.photo, viewHolder.iconIv,type);
			viewHolder.nameTv.setText(Utils.isEmpty(member.role_name) ? member.name : member.role_name);
		} else {
			// The "add" placeholder shows a fixed drawable and clears the text, because a recycled
			// tile may still hold an earlier member's name.
			if(im!=null&&!Utils.isEmpty(im.userid)&&im.userid.equals("add")){
				viewHolder.iconIv.setImageResource(R.drawable.btn_add_groupmember);
				viewHolder.nameTv.setText("");
			} else {
				ImageUtil.loadIcon(im.photo, viewHolder.iconIv,type);
				viewHolder.nameTv.setText(Utils.isEmpty(im.role_name) ? im.name : im.role_name);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView nameTv;
		ImageView iconIv;
	}

}
