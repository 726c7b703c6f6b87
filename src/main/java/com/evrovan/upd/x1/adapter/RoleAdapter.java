/*
 * Shows RoleBean entries as rows holding a name, a photo loaded through the shared universal image
 * loader, and a selection mark. setChoiceNum stores one chosen position and redraws. getView
 * compares each row to that position to pick the yes or no mark, and getChoiceRole returns the
 * matching bean or null.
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
import com.evrovan.upd.x1.bean.RoleBean;

import java.util.List;

public class RoleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RoleBean> list;
	/**
	 * -1 means nothing is chosen, and getChoiceRole turns that into null.
	 */
	private int choiceNum;// 角色选择的序号

	private ImageLoader imageLoader;

	public RoleAdapter(Context context, List<RoleBean> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		choiceNum = -1;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, because it is read here without a
		// check.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		RoleBean bean = list.get(position);
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_role, parent, false);
			holder = new ViewHolder();
			// This id comes from the push library's R class, so item_role must contain a view with
			// that id.
			holder.nameTv = (TextView) convertView
					.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
			holder.selectedIv = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.iv_headpic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTv.setText(bean.role_name);
		// Only the chosen row is made visible explicitly; every other row just gets the no image.
		if (choiceNum == position) {
			holder.selectedIv.setVisibility(View.VISIBLE);
			holder.selectedIv.setImageResource(R.drawable.choice_icon_yes);
		} else {
			holder.selectedIv.setImageResource(R.drawable.choice_icon_no);
		}
		imageLoader.displayImage(bean.photo, holder.iconIv);
		return convertView;
	}

	static class ViewHolder {
		public TextView nameTv;
		public ImageView iconIv;
		public ImageView selectedIv;
	}

	/**
	 * 设置选择的序号
	 */
	public void setChoiceNum(int position, boolean isMove) {
		// Any int is stored. A value outside the list matches no row and makes getChoiceRole
		// return null.
		choiceNum = position;
		notifyDataSetChanged(); // 重新加载界面
	}

	public RoleBean getChoiceRole() {
		// Returns null for an empty or null list, and for the -1 default or any out-of-range
		// index; otherwise it returns the chosen bean.
		if (list == null || list.size() <= 0) {
			return null;
		} else if (choiceNum < 0 || choiceNum >= list.size()) {// 下标错误
			return null;
		}
		return list.get(choiceNum);
	}

}
