/*
 * Shows Portraits entries as item_role_new rows, each with a tag label and a selected or
 * unselected image. setChoiceNum stores one chosen position and redraws, and getChoiceRole reads
 * that position back as a Portraits or null. setLevel decides whether getView writes the tag
 * labels or blanks them.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean.Portraits;

import java.util.List;

public class RoleChoiceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Portraits> list;
	private int choiceNum;// 角色选择的序号
	/**
	 * Defaults to 0, so labels show until setLevel is given 3 or more.
	 */
	private int level;

	public RoleChoiceAdapter(Context context, List<Portraits> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		choiceNum = -1;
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

	/**
	 * Stores the new list as given. choiceNum is kept, so the same index stays marked in the new
	 * list when it is in range.
	 */
	public void setList(List<Portraits> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Portraits portraits = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_role_new, parent,
					false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView
					.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
			holder.selectedIv = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For example, level 2 shows each portrait's tag, while level 3 or higher writes an empty
		// string so recycled rows lose their old text.
		if (level < 3) {// 等级小于3才显示名字
			holder.nameTv.setText(portraits.tag);
		} else {
			holder.nameTv.setText("");
		}
		holder.selectedIv.setImageResource(R.drawable.role_unselect);
		if (choiceNum == position) {// 选中状态
			holder.selectedIv.setImageResource(R.drawable.role_select);
		} else {
			holder.selectedIv.setImageResource(R.drawable.role_unselect);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView nameTv;
		public ImageView selectedIv;
	}

	/**
	 * 设置选择的序号
	 */
	public void setChoiceNum(int position) {
		choiceNum = position;
		notifyDataSetChanged(); // 重新加载界面
	}

	/**
	 * Returns null for a null or empty list and for the -1 default; otherwise it returns the
	 * portrait at the chosen index.
	 */
	public PortraitPackageBean.Portraits getChoiceRole() {
		if (list == null || list.size() <= 0) {
			return null;
		} else if (choiceNum < 0 || choiceNum >= list.size()) {// 下标错误
			return null;
		}
		return list.get(choiceNum);
	}

	/**
	 * Does not redraw, so the new level only applies at the next getView, such as after setList or
	 * setChoiceNum.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

}
