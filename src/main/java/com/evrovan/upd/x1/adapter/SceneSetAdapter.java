/*
 * Lists the time settings of one SceneBean, each row showing a period, repeat days, a mode label
 * and an on/off switch, with an add-scene row under the last entry. Tapping a switch calls
 * openOrClose. That method flips the setting's state in the shared bean and sends the whole bean
 * through SceneSetHttpManager. On success it saves the bean and redraws; on failure it flips the
 * state back. A setting whose state is not 0 or 1, or whose mode is not 1 or 2, falls back to the
 * scene-level state or mode.
 */
package com.evrovan.upd.x1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.SceneSetDetailActivity;
import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SceneSetHttpManager;
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager;
import com.evrovan.upd.x1.utils.AlarmUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

public class SceneSetAdapter extends BaseAdapter {
	public Context mContext;
	/**
	 * Shared by the rows, the add-scene Intent and the request in openOrClose; setData replaces it
	 * and redraws.
	 */
	public SceneBean sceneBean;
	private LayoutInflater mInflater;
	private String[] weeks;
	private String userid;

	public SceneSetAdapter(Context mContext, SceneBean sceneBean, String userid) {
		this.mContext = mContext;
		this.sceneBean = sceneBean;
		mInflater = LayoutInflater.from(mContext);
		// Day names, indexed by character position in a setting's days string.
		weeks = mContext.getResources().getStringArray(R.array.weeks);
		this.userid = userid;
	}

	@Override
	public int getCount() {
		// A null or empty setting list gives zero rows, so getView and its size checks only run
		// when at least one entry exists.
		if (sceneBean.setting != null && sceneBean.setting.size() > 0) {
			return sceneBean.setting.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return sceneBean.setting.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void setData(SceneBean sceneBean) {
		this.sceneBean = sceneBean;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is inflated fresh rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_sceneset, parent,
					false);
			holder.tv_period = (TextView) convertView.findViewById(R.id.tv_period);
			holder.tv_watch_mode = (ImageView) convertView.findViewById(R.id.tv_watch_mode);
			holder.tv_repeatdays = (TextView) convertView
					.findViewById(R.id.tv_repeatdays);
			holder.iv_switch = (ImageView) convertView
					.findViewById(R.id.iv_switch);
			holder.rl_add_scene = (RelativeLayout) convertView
					.findViewById(R.id.rl_add_scene);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SceneBean.Setting setting = sceneBean.setting.get(position);
		// A null entry leaves the recycled views as they were, and only the add-scene logic below
		// still runs.
		if (setting != null) {

			StringBuilder period = new StringBuilder();
			// Start and end are split into an hour part (value/60) and a minute part (value%60),
			// each passed through Utils.pad. For example, start 510 and end 1080 give 8:30 - 18:00
			// in padded form. An end of 0 adds no end part.
			if (setting.start >= 0) {
				period.append(Utils.pad(setting.start / 60));
				period.append(":");
				period.append(Utils.pad(setting.start % 60));
			}
			if (setting.end > 0) {
				period.append(" - ");
				period.append(Utils.pad(setting.end / 60));
				period.append(":");
				period.append(Utils.pad(setting.end % 60));
			}
			holder.tv_period.setText(period.toString());
			// A setting-level watch_mode of 2 or 1 picks the disturb or silence label, greyed
			// unless its state is 1. Any other mode uses the scene's watch mode and scene state
			// instead.
			if(setting.watch_mode==2){
				holder.tv_watch_mode.setImageResource(setting.state==1?R.drawable.label_disturb_normal:R.drawable.label_disturb_disable);
			}else{
				if(setting.watch_mode==1){
					holder.tv_watch_mode.setImageResource(setting.state==1?R.drawable.label_silence_normal:R.drawable.label_silence_disable);
				}else{
					if(sceneBean.getWatch_mode()==2){
						holder.tv_watch_mode.setImageResource(sceneBean.getScenestate()==1?R.drawable.label_disturb_normal:R.drawable.label_disturb_disable);	
					}else{
						holder.tv_watch_mode.setImageResource(sceneBean.getScenestate()==1?R.drawable.label_silence_normal:R.drawable.label_silence_disable);
					}
				}
			}
			StringBuilder type = new StringBuilder();
			char[] days = null;
			// Each '1' at index i adds weeks[i] and a space, so "0110000" yields the second and
			// third day names. The days string must not be longer than the weeks array.
			if (!Utils.isEmpty(setting.days)) {
				days = setting.days.toCharArray();
				if (days != null && days.length > 0) {
					for (int i = 0; i < days.length; i++) {
						if ("1".equals("" + days[i])) {
							type.append(weeks[i] + " ");
						}
					}
				}
			}
			// days stays null when the setting has no days string, and it is passed to
			// AlarmUtils.getDayView together with the built names.
			holder.tv_repeatdays.setText(AlarmUtils.getDayView(1, days,
					type.toString()));

			// State 1 draws the row as on and 0 as off; any other state uses the scene state,
			// matching the flip rule in openOrClose.
			if (setting.state == 1) {
				setStyle(holder, 1);
			} else if (setting.state == 0) {
				setStyle(holder, 0);
			}else{
				if (sceneBean.getScenestate() == 1) {
					setStyle(holder, 1);
				} else {
					setStyle(holder, 0);
				}
			}
			// A new listener is set on every bind, so a recycled view toggles the position it now
			// shows.
			holder.iv_switch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOrClose(position);
				}
			});
		}

		// The add row appears only under the last entry while there are fewer than 15 settings.
		// For example, with 3 settings it shows under position 2, and with 15 it is hidden.
		if (position == sceneBean.setting.size() - 1 && sceneBean.setting.size() < 15) {
			holder.rl_add_scene.setVisibility(View.VISIBLE);
			holder.rl_add_scene.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent();
					it.putExtra("userid", userid);
					// The Intent carries the user id and the current whole bean for the detail
					// screen.
					it.putExtra("sceneBean", sceneBean);
					it.setClass(mContext, SceneSetDetailActivity.class);
					mContext.startActivity(it);
				}
			});
		} else {
			holder.rl_add_scene.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setStyle(ViewHolder holder, int i) {
		if (i == 1) {
			holder.tv_period.setTextColor(Color.parseColor("#333333"));
			holder.tv_repeatdays.setTextColor(Color.parseColor("#333333"));
			holder.iv_switch.setImageResource(R.drawable.on);
		} else {
			holder.tv_period.setTextColor(Color.parseColor("#999999"));
			holder.tv_repeatdays.setTextColor(Color.parseColor("#999999"));
			holder.iv_switch.setImageResource(R.drawable.off);
		}
	}

	class ViewHolder {
		public TextView tv_period;
		public TextView tv_repeatdays;
		public ImageView iv_switch;
		public ImageView tv_watch_mode;
		public RelativeLayout rl_add_scene;
	}

	private void openOrClose(final int num) {
		if(sceneBean.setting!=null&&sceneBean.setting.size()>num){
			// Flips the effective state shown by the switch. State 0 becomes 1. State 1 becomes 0.
			// Any other state becomes 1 when the scene state is not 1, and 0 otherwise.
			if(sceneBean.setting.get(num).state==0||(sceneBean.setting.get(num).state!=1&&sceneBean.getScenestate()!=1)){
				sceneBean.setting.get(num).state=1;
			}else{
				sceneBean.setting.get(num).state=0;
			}
		}
		// The bean holding the flipped state is sent as a whole, and the change is already applied
		// in memory before the response arrives.
		SceneSetHttpManager.sceneControlNewVersion(mContext, userid, sceneBean,
				new HttpListener() {
					@Override
					public void onSuccess(Object... objects) {
						// Saves the updated bean locally under userid, then redraws through
						// setData.
						LocalVariable.getInstance().saveScene(userid, sceneBean);
						setData(sceneBean);
					}

					@Override
					public void onFailure(Object... objects) {
						// Flips the state again to undo the change made before the request.
						if(sceneBean.setting.get(num).state==0){
							sceneBean.setting.get(num).state=1;
						}else{
							sceneBean.setting.get(num).state=0;
						}
						// objects[0] is read as an Integer code and objects[1] as the message. A
						// code in CODE_NOT_SUPPORT opens the firmware dialog, which requires
						// mContext to be an Activity.
						if (objects != null && objects.length > 1) {
							int ret = (Integer) objects[0];
							String http_msg = objects[1].toString();
							if(Constants.CODE_NOT_SUPPORT.contains(ret)){
								FirmwareLowDialogManager.newInstance(
										(Activity) mContext).execute(http_msg);
							}
						}
					}
				});
	}
}
