/*
 * Shows RingBean heads as rows with a name, a picture and a tick on the chosen row, using the same
 * item_role layout as the role list. choiceNum starts at -1. setChoiceNum moves it and redraws,
 * and getChoiceRole maps it back to a bean or null. setLevel decides whether names are printed,
 * but it does not redraw, so it takes effect on the next draw.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.RingBean;

import java.util.List;

/**
 * 手环自定义头像
 */
public class PhoneT2HeadCustomAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<RingBean> list;
	private int choiceNum;
	private ImageLoader imageLoader;
	/**
	 * Defaults to 0, so names are shown until setLevel passes 3 or more.
	 */
	private int level;

	public PhoneT2HeadCustomAdapter(Context context, List<RingBean> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
		choiceNum = -1;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setList(List<RingBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the views stored in the ViewHolder tag, so each view below is set on
		// every call.
		RingBean role = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_role, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.selectedIv = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.iv_headpic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// From level 3 up the name is left blank.
		if (level < 3) {
			holder.nameTv.setText(role.role_name);
		} else {
			holder.nameTv.setText("");
		}
		holder.selectedIv.setImageResource(R.drawable.choice_icon_no);
		// The tick is set on every call because a recycled row keeps the image from its previous
		// position.
		if (choiceNum == position) {
			holder.selectedIv.setImageResource(R.drawable.choice_icon_yes);
		} else {
			holder.selectedIv.setImageResource(R.drawable.choice_icon_no);
		}
		// Uses the loader's default display options, with no rounded shape or placeholder set
		// here.
		imageLoader.displayImage(role.photo, holder.iconIv);
		return convertView;
	}

	public void setChoiceNum(int choiceNum) {
		this.choiceNum = choiceNum;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null when the list is null or empty, or when the index is outside 0 to size-1, as it
	 * is before any choice (-1).
	 */
	public RingBean getChoiceRole() {
		if (list != null && list.size() > 0 && choiceNum >= 0
				&& choiceNum < list.size()) {
			return list.get(choiceNum);
		}
		return null;
	}

	/**
	 * Only stores the value. A caller must trigger a redraw, for example through setList or
	 * setChoiceNum, before the rows change.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	static class ViewHolder {
		public TextView nameTv;
		public ImageView selectedIv;
		public ImageView iconIv;
	}

}
