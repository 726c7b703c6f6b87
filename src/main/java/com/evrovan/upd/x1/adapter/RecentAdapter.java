/*
 * Binds a list of RecentBean call records to item_phone_record rows, and draws one placeholder row
 * with the no-record text when the list is null or empty. setList swaps in a new list and redraws.
 * getView then fills each recycled row through its ViewHolder. For each record it picks the shown
 * name, the duration text, the direction icon and the state line from the record's in code and
 * time. The avatar loads through ImageLoader.loadCircler, and the held context decides which
 * overload is called.
 */
package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.RecentBean;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RecentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Starts empty rather than null. setList may still store null, and getCount and getView treat
	 * null the same as an empty list.
	 */
	private List<RecentBean> list = new ArrayList<RecentBean>();
	private Context context;
	private String timoId;

	public RecentAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns 1 for a null or empty list so that getView still runs once, and that single row
		// becomes the no-record message.
		if (list != null && list.size() > 0)
			return list.size();
		else
			return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so anything needing the record must index the
		// list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the list reference as given and redraws at once, so later changes the caller makes to
	 * that list show on the next redraw.
	 */
	public void setList(List<RecentBean> list, String timoId) {
		this.list = list;
		this.timoId = timoId;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once into a holder kept as the tag. A
		// recycled row reuses that holder instead of searching again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_phone_record, parent,
					false);
			holder = new ViewHolder();
			holder.rl_recordlist = (RelativeLayout) convertView
					.findViewById(R.id.rl_recordlist);
			holder.ivCallDirection = (ImageView) convertView
					.findViewById(R.id.ivCallDirection);
			holder.headpic = (ImageView) convertView
					.findViewById(R.id.iv_headpic);
			holder.tvRoleName = (TextView) convertView
					.findViewById(R.id.roleName);
			holder.tvCallState = (TextView) convertView
					.findViewById(R.id.tvcallState);
			holder.tvLocation = (TextView) convertView
					.findViewById(R.id.tvLocation);
			holder.rlLocation = convertView.findViewById(R.id.rlLocation);
			holder.tvCallDate = (TextView) convertView
					.findViewById(R.id.tvCallDate);
			holder.tv_norecord = (TextView) convertView
					.findViewById(R.id.tv_norecord);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the record layout and the placeholder visibility, because a recycled
		// view may last have been drawn in the other state.
		if (list != null && list.size() > 0) {
			holder.rl_recordlist.setVisibility(View.VISIBLE);
			holder.tv_norecord.setVisibility(View.GONE);
			// Resets the avatar to the default before the load starts, so a recycled row does not
			// keep showing the previous record's picture.
			holder.headpic.setImageResource(R.drawable.default_header_icon);
			RecentBean bean = list.get(position);
			if (StringUtils.isNotBlank(bean.location())) {
				holder.rlLocation.setVisibility(View.VISIBLE);
				holder.tvLocation.setText(bean.location());
			} else {
				holder.rlLocation.setVisibility(View.GONE);
			}
			String time = "";
			// Builds the duration text, rounding any partial minute up. For example, time 45 gives
			// " 45" plus the second unit, 120 gives " 2" minutes and 125 gives 125/60+1 = " 3"
			// minutes.
			if (bean.time / 60 < 1) {
				time = " " + bean.time
						+ AppContext.getContext()
								.getString(R.string.tv_unit_second);
			} else {
				if (bean.time % 60 == 0) {
					time = " " + (bean.time / 60)
							+ AppContext.getContext().getString(
									R.string.tv_unit_minutes);
				} else {
					time = " " + ((bean.time / 60) + 1)
							+ AppContext.getContext().getString(
									R.string.tv_unit_minutes);
				}
			}

			// Falls back to the phone number when the record has no role name.
			if (!Utils.isEmpty(bean.role_name)) {
				holder.tvRoleName.setText(bean.role_name);
			} else {
				holder.tvRoleName.setText(bean.phone);
			}
			// A zero duration replaces the computed text with a fixed literal. The branches below
			// also use time 0 to pick the fail icons.
			if (bean.time == 0) {
				time = "未接通";
			}
			// An Activity context is passed to loadCircler; any other context
			// gives way to the image view's own context.
			if (context instanceof Activity) {
				ImageLoader.loadCircler(context, holder.headpic,
						bean.getPhoto(), R.drawable.default_header_icon);
			} else {
				ImageLoader.loadCircler(holder.headpic, bean.getPhoto(),
						R.drawable.default_header_icon);
			}
			// The in code selects the style. 0 uses the call-out resources, 1 the call-in
			// resources, and 2 the silence-listening text in a blue colour. 3 uses the
			// unknown-number name, a fixed intercept suffix and the intercept avatar. Any other
			// value leaves the direction icon and state text as the recycled row last had them.
			if (bean.in == 0) {
				holder.ivCallDirection.setVisibility(View.VISIBLE);
				holder.ivCallDirection.setImageResource(R.drawable.call_out_icon);
				holder.tvCallState.setVisibility(View.VISIBLE);
				holder.tvCallState.setText(AppContext.getContext().getString(
						R.string.tv_call_out)
						+ "  " + time);
				holder.tvCallState.setTextColor(Color.parseColor("#999999"));
				if(bean.time==0){
					holder.ivCallDirection.setImageResource(R.drawable.call_record_out_fail);
				}else{
					holder.ivCallDirection.setImageResource(R.drawable.call_record_out_suc);
				}
			} else if (bean.in == 1) {
				holder.ivCallDirection.setVisibility(View.VISIBLE);
				holder.ivCallDirection.setImageResource(R.drawable.call_in_icon);
				holder.tvCallState.setVisibility(View.VISIBLE);
				holder.tvCallState.setText(AppContext.getContext().getString(
						R.string.tv_call_in)
						+ "  " + time);
				holder.tvCallState.setTextColor(Color.parseColor("#999999"));
				if(bean.time==0){
					holder.ivCallDirection.setImageResource(R.drawable.call_record_in_fail);
				}else{
					holder.ivCallDirection.setImageResource(R.drawable.call_record_in_suc);
				}
			} else if (bean.in == 2) {
				holder.ivCallDirection.setVisibility(View.VISIBLE);
				holder.ivCallDirection.setImageResource(R.drawable.call_in_icon);
				holder.tvCallState.setVisibility(View.VISIBLE);
				holder.tvCallState.setText(AppContext.getContext().getString(
						R.string.tv_silence_listening)
						+ "  " + time);
				holder.tvCallState.setTextColor(Color.parseColor("#66b6ed"));
				if(bean.time==0){
					holder.ivCallDirection.setImageResource(R.drawable.call_record_in_fail);
				}else{
					holder.ivCallDirection.setImageResource(R.drawable.call_record_in_suc);
				}
			} else if (bean.in == 3) {
				holder.tvRoleName.setText(bean.phone);
				holder.ivCallDirection.setVisibility(View.VISIBLE);
				holder.ivCallDirection.setImageResource(R.drawable.call_in_icon);
				holder.tvRoleName.setText(AppContext.getContext().getString(
						R.string.unknown_number));
				holder.tvCallState.setVisibility(View.VISIBLE);
				holder.tvCallState.setText(AppContext.getContext().getString(
						R.string.tv_call_in)
						+ "  被拦截");
				holder.tvCallState.setTextColor(Color.parseColor("#999999"));
				holder.headpic
						.setImageResource(R.drawable.ic_phone_record_intercept);
				if(bean.time==0){
					holder.ivCallDirection.setImageResource(R.drawable.call_record_in_fail);
				}else{
					holder.ivCallDirection.setImageResource(R.drawable.call_record_in_suc);
				}
			}
			// The stamp is formatted by Utils.viewChatDate for every record row, whatever its in
			// code.
			holder.tvCallDate.setText(Utils.viewChatDate(bean.stamp));
		} else {
			holder.rl_recordlist.setVisibility(View.GONE);
			holder.tv_norecord.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Keeps the row's views found at inflate time, stored as the convertView tag so that recycled
	 * rows skip findViewById.
	 */
	static class ViewHolder {
		public ImageView ivCallDirection;
		public ImageView headpic;
		public TextView tvCallDate;
		public TextView tvCallState;
		public TextView tvRoleName;
		public TextView tv_norecord;
		public TextView tvLocation;
		public View rlLocation;
		public RelativeLayout rl_recordlist;
	}
}
