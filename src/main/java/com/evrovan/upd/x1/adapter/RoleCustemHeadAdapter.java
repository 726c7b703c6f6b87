/*
 * Shows RoleCustemHead avatars, loaded by URL through the universal image loader, and marks the
 * entry whose selected flag is 1. The flags on the entries drive the display. select rewrites
 * every flag and redraws. getView paints the mark and records the flagged row's index, and
 * getSelect returns the entry at that index.
 */
package com.evrovan.upd.x1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.RoleCustemHeadPage.RoleCustemHead;

import java.util.List;

public class RoleCustemHeadAdapter extends BaseAdapter {

	private Context context;
	private List<RoleCustemHead> list;
	/**
	 * Defaults to 0 and is updated by select and when getView draws a row whose selected flag is 1.
	 */
	private int selectIndex;

	public RoleCustemHeadAdapter(Context context,
			List<RoleCustemHead> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null, because it is read without a check.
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
		RoleCustemHead bean = list.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_role_head, parent, false);
			holder = new ViewHolder();
			holder.selectedIv = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			holder.iconIv = (ImageView) convertView
					.findViewById(R.id.iv_headpic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String headUrl = bean.getUrl();
		ImageLoader.getInstance().displayImage(headUrl, holder.iconIv);
		// Any flag value other than 1 gets the ic_kong image instead of the mark.
		if (bean.getSelected() == 1) {
			holder.selectedIv.setVisibility(View.VISIBLE);
			holder.selectedIv.setImageResource(R.drawable.ic_xianze);
			// Drawing records the selected row's index for getSelect.
			selectIndex = position;
		} else {
			holder.selectedIv.setImageResource(R.drawable.ic_kong);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView iconIv;
		public ImageView selectedIv;
	}
	
	/**
	 * Clears the flag on every entry, sets it on index, then redraws; index must be
	 * inside the list or get throws.
	 */
	public void select(int index){
		for (RoleCustemHead head : list) {
			head.setSelected(0);
		}
		selectIndex = index;
		list.get(selectIndex).setSelected(1);
		notifyDataSetChanged();
	}

	/**
	 * Reads selectIndex, so before select is called or a flagged row is drawn it returns the entry
	 * at index 0 of a non-empty list. It returns null for a null or empty list or an out-of-range
	 * index.
	 */
	public RoleCustemHead getSelect(){
		if (list == null || list.size() <= 0) {
			return null;
		} else if (selectIndex < 0 || selectIndex >= list.size()) {
			return null;
		}
		return list.get(selectIndex);
	}
}
