/*
 * Lists places (Poi) with a name and an address. In nearby-search mode it marks the chosen row
 * with an icon on the right. The type given to the constructor picks the mode, and only
 * TYPE_SEARCH_NEAR shows the mark. choiceNum starts at 0, so the first row is chosen by default.
 * getChoicePoi returns the chosen place and blanks its name when it is the current-location entry
 * at row 0.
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
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.Poi;

import java.util.List;

public class PoiAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Poi> list;
	private int type;
	public static final int TYPE_SEARCH_POI = 0x1002;// 关键字搜索
	public static final int TYPE_SEARCH_TIP = 0x1003;// 输入提示
	public static final int TYPE_SEARCH_NEAR = 0x1001;// 周边搜索
	private int choiceNum;

	public PoiAdapter(Context context, List<Poi> list, int type) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.type = type;
		choiceNum = 0;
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
		return position;
	}

	/**
	 * Unlike setChoiceNum, this does not call notifyDataSetChanged. The rows change only when the
	 * caller triggers a redraw.
	 */
	public void setList(List<Poi> list) {
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Poi poi = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_poi, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.rightIv = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only an exactly empty name is replaced by the unknown-place label. Any other name,
		// including one made only of spaces, is shown as it is.
		if("".equals(poi.name)) {
			holder.tv.setText(AppContext.getContext().getString(R.string.tv_unkown_place));
		} else {
			holder.tv.setText(poi.name);
		}
		holder.addressTv.setText(poi.address);
		// Visibility is set in every branch because a recycled row may still carry the icon state
		// from another position.
		if (type == TYPE_SEARCH_NEAR ) {
			if(choiceNum == position){
				holder.rightIv.setVisibility(View.VISIBLE);
			} else {
				holder.rightIv.setVisibility(View.GONE);
			}
		} else {
			holder.rightIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setChoiceNum(int choiceNum) {
		this.choiceNum = choiceNum;
		this.notifyDataSetChanged();
	}

	public Poi getChoicePoi() {
		if (list != null && list.size() > 0 && choiceNum >= 0
				&& choiceNum < list.size()) {
			//周边搜索第一个记录为当前地址，不需要保存
			if(choiceNum == 0 && list.get(choiceNum).name.equals(AppContext.getContext().getString(R.string.location_current_1))) {//当前地址
				// This changes the bean inside the list, not a copy. After this call, row 0 is
				// drawn with the unknown-place label, and later calls skip the blanking because
				// the name no longer matches.
				list.get(choiceNum).name = "";
			}
			return list.get(choiceNum);
		}
		return null;
	}

	class ViewHolder {
		TextView tv;
		TextView addressTv;
		ImageView rightIv;
	}

}
