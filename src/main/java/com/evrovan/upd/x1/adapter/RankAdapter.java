/*
 * Shows a step ranking from a list of StepRankBean.Order entries, drawing each row with a rank
 * number, a round head picture, a name and a step count. The first three rows also get a badge
 * image. The badge is chosen by position, not by the order's rank field, so the list must already
 * be sorted for the badges to match the numbers. Rows are recycled through a ViewHolder, so every
 * view is set on each call.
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
import com.evrovan.upd.x1.bean.StepRankBean;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;

import java.util.List;

public class RankAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<StepRankBean.Order> list;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	public RankAdapter(Context context, List<StepRankBean.Order> list) {
		super();
		mInflater = LayoutInflater.from(context);
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		StepRankBean.Order order = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_rank, parent, false);
			holder = new ViewHolder();
			holder.rankIv = (ImageView) convertView.findViewById(R.id.iv_rank);
			holder.rankTv = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.iconIv = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_icon);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.stepTv = (TextView) convertView.findViewById(R.id.tv_step);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows below the top three use INVISIBLE rather than GONE, so the badge keeps its space
		// and every row has the same layout. The reset is needed because a recycled row may still
		// hold a badge.
		if(position < 3) {
			holder.rankIv.setVisibility(View.VISIBLE);
			if(position == 0) {
				holder.rankIv.setImageResource(R.drawable.sport_numone);
			} else if(position == 1) {
				holder.rankIv.setImageResource(R.drawable.sport_numtwo);
			} else if(position == 2) {
				holder.rankIv.setImageResource(R.drawable.sport_numthree);
			}
		} else {
			holder.rankIv.setVisibility(View.INVISIBLE);
		}
		// Adding an empty string turns the numbers into text. Passing an int straight to setText
		// would be read as a string resource id.
		holder.rankTv.setText(order.rank + "");
		// The oval shape is set on every call, so new and recycled rows both draw round heads.
		holder.iconIv.setOval(true);
		imageLoader.displayImage(order.head, holder.iconIv);
		holder.nameTv.setText(order.name);
		holder.stepTv.setText(order.step + "");
		return convertView;
	}

	class ViewHolder {
		ImageView rankIv;
		TextView rankTv;
		SelectableRoundedImageView iconIv;
		TextView nameTv;
		TextView stepTv;
	}

}
