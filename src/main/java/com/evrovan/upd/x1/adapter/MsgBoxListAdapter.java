/*
 * Shows a list of SMSBoxBean entries. Each row is either a warning tip or a message with a sender
 * and content, and it can carry a formatted timestamp. Senders that exactly match one of three
 * short numbers get a separate icon from all others. Rows are recycled through a ViewHolder tag,
 * so every visibility is set on each bind.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.SMSBoxBean;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class MsgBoxListAdapter extends BaseAdapter {

	private List<SMSBoxBean> listArray;
	private final LayoutInflater mInflayter;

	public MsgBoxListAdapter(Context mContext, List<SMSBoxBean> listArray) {
		mInflayter = LayoutInflater.from(mContext);
		this.listArray = listArray;
	}

	@Override
	public int getCount() {
		return listArray.size();
	}

	@Override
	public Object getItem(int position) {
		return listArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View listItem, ViewGroup parent) {
		ViewHolder holderView;
		SMSBoxBean entity = listArray.get(position);
		if (listItem == null) {
			holderView = new ViewHolder();
			listItem = mInflayter.inflate(R.layout.msgbox_msg_cell, null);
			// msgStamp_Iv and msgStamp are both bound to R.id.msgStamp_Iv, so the visibility and
			// text set below act on the same TextView.
			holderView.msgStamp_Iv = (TextView) listItem.findViewById(R.id.msgStamp_Iv);
			holderView.msgStamp = (TextView) listItem.findViewById(R.id.msgStamp_Iv);
			holderView.msg_layout = (RelativeLayout) listItem.findViewById(R.id.msg_Layout);
			holderView.profile = (ImageView) listItem.findViewById(R.id.iv_userhead);
			holderView.senderPhoneNum = (TextView) listItem.findViewById(R.id.senderPhoneNum);
			holderView.msgContent = (TextView) listItem.findViewById(R.id.msgContentTv);
			holderView.msgWarning_Tv = (TextView) listItem.findViewById(R.id.msgWarning_Tv);
			listItem.setTag(holderView);
		} else {
			holderView = (ViewHolder) listItem.getTag();
		}
		// Both branches set both views, so a recycled row never keeps the previous entry's tip or
		// message state.
		if(entity.isTipsMessage){
			holderView.msg_layout.setVisibility(View.GONE);
			holderView.msgWarning_Tv.setVisibility(View.VISIBLE);
		}else{
			holderView.msg_layout.setVisibility(View.VISIBLE);
			holderView.msgWarning_Tv.setVisibility(View.GONE);
		}
		if (entity.showTimeStamp) {
			holderView.msgStamp_Iv.setVisibility(View.VISIBLE);
			// Utils.viewChatDate turns the stored stamp into display text. The text is set only
			// when the stamp is visible, so a hidden stamp may still hold old text.
			String stampText = Utils.viewChatDate(entity.stamp);
			holderView.msgStamp.setText(stampText);
		} else {
			holderView.msgStamp_Iv.setVisibility(View.GONE);
		}
		// The icon is reset on every bind, so a recycled operator row falls back to the normal
		// icon.
		if (isMsgFromCommunicationsOperators(entity.phone)) {
			holderView.profile.setImageResource(R.drawable.ic_boxoperator);
		} else {
			holderView.profile.setImageResource(R.drawable.ic_box_normal);
		}

		// Phone and content are set even for tip rows, where they sit inside the hidden message
		// layout.
		holderView.senderPhoneNum.setText(entity.phone);
		holderView.msgContent.setText(entity.content);
		return listItem;
	}

	/**
	 * 判断该信息是否是运营商信息
	 */
	public boolean isMsgFromCommunicationsOperators(String phoneNum) {
		// A null number counts as not from an operator. Otherwise the match is exact, so "10086"
		// matches but "+8610086" or "10086 " does not.
		if (phoneNum == null) {
			return false;
		}
		return phoneNum.equals("10010") || phoneNum.equals("10086") || phoneNum.equals("10000");
	}

	public class ViewHolder {
		RelativeLayout msg_layout;
		ImageView profile;
		TextView senderPhoneNum;
		TextView msgContent;
		TextView msgStamp_Iv;
		TextView msgStamp;
		TextView msgWarning_Tv;
	}

}
