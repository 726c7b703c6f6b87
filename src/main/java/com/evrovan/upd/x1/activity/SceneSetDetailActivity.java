/*
 * Edits one time interval of a scene for a device user. The SceneBean, the userid and an index
 * into its setting list come in through the Intent. makeData either picks that Setting or appends
 * a default one. The start and end minutes, the day string and the mode live in fields that the
 * views and pickers change. On save they are written back into that Setting, and the whole bean is
 * sent through SceneSetHttpManager. On success the bean is marked modified, stored through
 * TimoActivity.lv and the screen closes. initView must run before initData and setupView, because
 * refreshView needs the views and the weeks array.
 */
package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SceneSetHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

public class SceneSetDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = SceneSetDetailActivity.class.getSimpleName();
	private static final int TIME_DIALOG_ID = 0;
	/**
	 * Hour and minute last given to or returned by the picker, seeded from the start or end
	 * minutes in showTimeDialog.
	 */
	private int mHour;
	private int mMinute;
	private ImageView choiceIv1;
	private ImageView choiceIv2;

	/**
	 * Read from the Setting, but sceneControl always writes state 1 on save.
	 */
	private int scenestate = 1;

	/**
	 * Per-day selection, index-aligned with dayc and weekTvs.
	 */
	private boolean[] flags;
	private String[] weeks;
	/**
	 * Minutes since midnight: 480 shows as hour 8, minute 0, and 990 as hour 16, minute 30.
	 */
	private int scenestart = 480;
	private int sceneend = 990;
	/**
	 * One character per day, where '1' means selected; the default selects the first five of seven
	 * entries.
	 */
	private String scenedays = "1111100";
	/**
	 * 1表示静音，2表示免打扰，缺省为1
	 * **/
	private int watch_mode = 1;
	/**
	 * Character form of scenedays; setBtns edits it in place and then rebuilds scenedays from it.
	 */
	private char[] dayc = { '1', '1', '1', '1', '1', '0', '0' };
	/**
	 * These only seed the flags array with false; later toggles change flags, not these fields.
	 */
	private boolean flag1 = false;
	private boolean flag2 = false;
	private boolean flag3 = false;
	private boolean flag4 = false;
	private boolean flag5 = false;
	private boolean flag6 = false;
	private boolean flag7 = false;
	private TextView weekTv1;
	private TextView weekTv2;
	private TextView weekTv3;
	private TextView weekTv4;
	private TextView weekTv5;
	private TextView weekTv6;
	private TextView weekTv7;
	private TextView[] weekTvs;
	private SceneBean sceneBean;
	private SceneBean.Setting currentSetting;
	private TextView tv_scene_start;
	private TextView tv_scene_end;
	private TextView tv_content;
	private TextView tv_scene_desc;
	/**
	 * Index into sceneBean.setting; -1 means a new interval is being added.
	 */
	private int position = -1;
	private String userid;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_detail);
		initView();
		initData();
		setupView();
	}

	private void initView() {
		tv_scene_start = (TextView) findViewById(R.id.tv_scene_start);
		tv_scene_end = (TextView) findViewById(R.id.tv_scene_end);
		weekTv1 = (TextView) findViewById(R.id.tv_week_1);
		weekTv2 = (TextView) findViewById(R.id.tv_week_2);
		weekTv3 = (TextView) findViewById(R.id.tv_week_3);
		weekTv4 = (TextView) findViewById(R.id.tv_week_4);
		weekTv5 = (TextView) findViewById(R.id.tv_week_5);
		weekTv6 = (TextView) findViewById(R.id.tv_week_6);
		weekTv7 = (TextView) findViewById(R.id.tv_week_7);
		weekTvs = new TextView[] { weekTv1, weekTv2, weekTv3, weekTv4,
				weekTv5, weekTv6, weekTv7 };
		choiceIv1 = (ImageView) findViewById(R.id.iv_choice_1);
		choiceIv2 = (ImageView) findViewById(R.id.iv_choice_2);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_scene_desc = (TextView) findViewById(R.id.tv_scene_desc);
	}

	private void initData() {
		flags = new boolean[] { flag1, flag2, flag3, flag4, flag5, flag6,
				flag7 };
		weeks = getResources().getStringArray(R.array.weeks);
		Intent intent = getIntent();
		if(intent != null){
			userid = intent.getStringExtra("userid");
			sceneBean = (SceneBean) intent
					.getSerializableExtra("sceneBean");
			position = intent.getIntExtra("position", -1);
		}
		makeData();
	}

	/**
	 * A valid position reuses that Setting. Otherwise a default Setting is appended to
	 * sceneBean.setting, so a later save sends the list with the new entry. Example: with two
	 * settings and position 2, the new one lands at index 2.
	 */
	private void makeData() {
		if (sceneBean.setting != null && sceneBean.setting.size() > position && position != -1) {
			currentSetting = sceneBean.setting.get(position);
		}
		if (currentSetting != null) {
			watch_mode = currentSetting.watch_mode;
			scenestate = currentSetting.state;
			scenedays = currentSetting.days;
			scenestart = currentSetting.start;
			sceneend = currentSetting.end;
		} else {
			currentSetting = new SceneBean.Setting();
			currentSetting.start = scenestart;
			currentSetting.end = sceneend;
			currentSetting.state = 1;
			currentSetting.watch_mode = 1;
			currentSetting.days = "1111100";
			sceneBean.setting.add(currentSetting);
		}
		// An empty day string keeps the default dayc.
		if (!Utils.isEmpty(scenedays)) {
			dayc = scenedays.toCharArray();
		}
	}

	/**
	 * The title depends on whether an existing index was passed. tv_scene_desc keeps its layout
	 * text when no device check matches.
	 */
	private void setupView() {
		setTitleLeftIv(R.drawable.btn_left, this);
		if(position != -1){
			setTitleTv(getString(R.string.tv_edit_time_interval));
		}else{
			setTitleTv(getString(R.string.tv_add_time_interval));
		}
		if(FamilyUtils.isT1(userid)){//id为T1,则显示如下文字描述
			tv_content.setText(R.string.timo_scence_t1);
		}else{
			tv_content.setText(R.string.timo_scence);
		}
		if(FamilyUtils.isT2BTimo(userid) || FamilyUtils.isB2Timo(userid)){
			tv_scene_desc.setText(R.string.timo_scence_t2b);
		}else if(FamilyUtils.isM2SeriesTeemo(userid)){
			tv_scene_desc.setText(R.string.timo_scence_m2);
		}else if(FamilyUtils.isTimoOverE1(userid)){
			tv_scene_desc.setText(R.string.timo_scence_e1);
		}
		refreshView();
	}

	/**
	 * Splits minutes into hour and minute for display, for example 990 gives Utils.pad(16) and
	 * Utils.pad(30).
	 */
	private void refreshView() {
		if (watch_mode == 1) {
			choiceIv1.setVisibility(View.VISIBLE);
			choiceIv2.setVisibility(View.GONE);
		} else {
			choiceIv1.setVisibility(View.GONE);
			choiceIv2.setVisibility(View.VISIBLE);
		}
		tv_scene_start.setText(Utils.pad(scenestart / 60) + ":"
				+ Utils.pad(scenestart % 60));
		tv_scene_end.setText(Utils.pad(sceneend / 60) + ":"
				+ Utils.pad(sceneend % 60));
		if (dayc != null) {
			int length = dayc.length;
			// Clamps to the weeks array so a longer day string can't index past the views; a
			// shorter one leaves the remaining days unset.
			if (length > weeks.length) {
				length = weeks.length;
			}
			for (int i = 0; i < length; i++) {
				// Compares the character as a one-character string.
				if ("1".equals(dayc[i] + "")) {
					flags[i] = true;
					weekTvs[i].setBackgroundResource(R.drawable.m_s_green_week);
					weekTvs[i].setTextColor(getResources().getColor(
							R.color.white));
				} else {
					flags[i] = false;
					weekTvs[i].setBackgroundResource(R.drawable.m_s_white_week);
					weekTvs[i]
							.setTextColor(getResources().getColor(
									R.color.color_7d7d7d));
				}
			}
		}
	}

	/*
	 * 对话框显示前更新为当前选择的时间
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// Syncs a dialog created under TIME_DIALOG_ID to the current mHour/mMinute before it
		// shows.
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_base_title_left_iv:
				finish();
				break;
			case R.id.tv_week_1:
				setBtns(0);
				break;
			case R.id.tv_week_2:
				setBtns(1);
				break;
			case R.id.tv_week_3:
				setBtns(2);
				break;
			case R.id.tv_week_4:
				setBtns(3);
				break;
			case R.id.tv_week_5:
				setBtns(4);
				break;
			case R.id.tv_week_6:
				setBtns(5);
				break;
			case R.id.tv_week_7:
				setBtns(6);
				break;
			case R.id.layout_mute:
				watch_mode = 1;
				choiceIv1.setVisibility(View.VISIBLE);
				choiceIv2.setVisibility(View.GONE);
				break;
			case R.id.layout_no_disturb:
				// No-disturb mode is only allowed when the device supports it. Otherwise an
				// upgrade dialog appears and watch_mode stays as it was.
				if(!FamilyUtils.supportNoDisturbScene(userid)){
					CommonDialog.showTwoDialog(this, getString(R.string.tv_firmware_toolow_to_use_the_funtion),
							getString(R.string.dialog_btn_ignore), getString(R.string.tv_upgrade_now), userid);
					return;
				}
				watch_mode = 2;
				choiceIv1.setVisibility(View.GONE);
				choiceIv2.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_scene_start:
				showTimeDialog(1);
				break;
			case R.id.tv_scene_end:
				showTimeDialog(2);
				break;
			case R.id.rl_del:
				sceneControl(SceneControlType.SAVE.getValue());
				break;
			case R.id.activity_base_title_right_iv:
				sceneControl(SceneControlType.SAVE.getValue());
				break;
		}
	}

	private Dialog dateDialog;

	// flag: 1 开始时间，2 结束时间
	private void showTimeDialog(final int flag) {
		// Defaults to the start time and switches to the end time when flag is 2.
		mHour = scenestart / 60;
		mMinute = scenestart % 60;
		if(flag == 2){
			mHour = sceneend / 60;
			mMinute = sceneend % 60;
		}

		com.evrovan.upd.x1.widget.TimePickerDialog.Builder builder = new com.evrovan.upd.x1.widget.TimePickerDialog.Builder(this);
		builder.setOnTimeSelectedListener(new com.evrovan.upd.x1.widget.TimePickerDialog.OnTimeSelectedListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onTimeSelected(int[] time) {
				LogUtil.e("times[0]=====" + time[0] + ", time[1]====" + time[1]);
				mHour = time[0];
				mMinute = time[1];
				if (flag == 1) {
					// The start must be strictly before the end. With end 990, picking 16:30 gives
					// 990, which is rejected with a toast and leaves scenestart unchanged.
					if (mHour * 60 + mMinute < sceneend) {
						scenestart = mHour * 60 + mMinute;
						tv_scene_start.setText(Utils.pad(mHour) + ":"
								+ Utils.pad(mMinute));
					} else {
						ToastUtil.showShort("开始时间不得大于结束时间");
					}
				} else if (flag == 2) {
					// The end must be strictly after the start.
					if (mHour * 60 + mMinute > scenestart) {
						sceneend = mHour * 60 + mMinute;
						tv_scene_end.setText(Utils.pad(mHour) + ":"
								+ Utils.pad(mMinute));
					} else {
						ToastUtil.showShort("结束时间必须大于起始时间");
					}
				}
			}
		})
				.setSelecHour(mHour)
				.setSelectSecond(mMinute)
				.setTitle((flag == 1) ? "开始时间" : "结束时间");
		dateDialog = builder.create();
		dateDialog.show();
	}
	/**
	 * SAVE writes the fields into currentSetting, the same object held in sceneBean.setting, so
	 * sending sceneBean carries the edit. DEL sends a new bean holding every setting except the
	 * one at position, and leaves sceneBean untouched until the server succeeds.
	 */
	private void sceneControl(int type) {
		SceneBean bean = new SceneBean();
		if(type == SceneControlType.SAVE.getValue()){
			currentSetting.start = scenestart;
			currentSetting.end = sceneend;
			// Falls back to the default day string so a Setting is never saved with empty days.
			if (Utils.isEmpty(scenedays)) {
				scenedays = "1111100";
			}
			currentSetting.days = scenedays;
			currentSetting.watch_mode = watch_mode;
			currentSetting.state = 1;
			bean = sceneBean;
		}else if(type == SceneControlType.DEL.getValue()){
			if(sceneBean.setting != null && sceneBean.setting.size() > position){
				bean.setting.addAll(sceneBean.setting);
				bean.setModified(sceneBean.getModified());
				bean.setScenedays(sceneBean.getScenedays());
				bean.setScenestate(1);
				bean.setWatch_mode(sceneBean.getWatch_mode());
				bean.setHolidays_exclude(sceneBean.getHolidays_exclude());
				bean.setting.remove(position);
			}
		}
		SceneSetHttpManager.sceneControlNewVersion(SceneSetDetailActivity.this, userid, bean, new HttpListener() {

			@Override
			public void onSuccess(Object... values) {
				// Mirrors the server-side deletion locally only after success. Then it marks the
				// bean modified, stores it and closes; a failure keeps the screen open unchanged.
				if(type == SceneControlType.DEL.getValue()){
					if(sceneBean.setting != null && sceneBean.setting.size() > position){
						sceneBean.setting.remove(position);
					}
				}
				sceneBean.setModified(1);
				TimoActivity.lv.saveScene(userid, sceneBean);
				finish();
			}

			@Override
			public void onFailure(Object... values) {

			}
		});
	}

	/**
	 * Toggles day i and rebuilds scenedays. When dayc is shorter than i+1 it is padded with '0' to
	 * the number of views; for example "11" with i=4 becomes "1100000" before the toggle.
	 */
	public void setBtns(int i) {
		if (i >= dayc.length) {
			dayc = (String.valueOf(dayc) + "0000000").substring(0, weekTvs.length).toCharArray();
		}
		flags[i] = !flags[i];
		if (flags[i]) {
			dayc[i] = '1';
			weekTvs[i].setBackgroundResource(R.drawable.m_s_green_week);
			weekTvs[i].setTextColor(getResources().getColor(R.color.white));
		} else {
			dayc[i] = '0';
			weekTvs[i].setBackgroundResource(R.drawable.m_s_white_week);
			weekTvs[i].setTextColor(getResources()
					.getColor(R.color.color_7d7d7d));
		}
		scenedays = String.valueOf(dayc);
	}

	/**
	 * Values compared against the type argument of sceneControl: 1 saves the current Setting and 2
	 * deletes it.
	 */
	public enum SceneControlType {
		SAVE(1),
		DEL(2);

		private int value = 0;

		private SceneControlType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
