/*
 * Management screen that shows the local user's profile, one row per bound device member, and
 * badges for pending applications, favourites, feedback and settings, with links to the related
 * screens. Each onResume first redraws everything from shared state (Constants.aui, LocalVariable
 * preferences and the local database), then sends three HTTP requests whose callbacks write back
 * to the database or preferences. Only the bind-status callback redraws the settings dot, by
 * calling refreshSetPoint again. MyReceiver is registered in onCreate and unregistered in
 * onDestroy. While registered, it reacts to TCP broadcasts by rebuilding the member list,
 * recounting applications, showing per-member markers or showing the feedback dot.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AssociatorBean;
import com.evrovan.upd.x1.bean.BaseResponse;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.bean.BindStatusResp;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.DeviceBean.FirmWareVersion;
import com.evrovan.upd.x1.bean.FirmwareListResp;
import com.evrovan.upd.x1.bean.RemoveOrApplyRequestBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.http.ResponseHandler;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreOperateActivity extends BaseActivity implements
        View.OnClickListener {
	final String TAG = MoreOperateActivity.class.getSimpleName();

	private MyReceiver receiver;
	private ImageView setPointView;
	private View feedbackNewView;
	
	/** 用户界面 */
	private ImageView headView;
	private TextView nameView;
	private TextView roleView;
	private View myselfLayout;
	
	private RelativeLayout familyLayout;
	private View collectionLayout;

	private ImageView alarmIcon;
	private ImageView familyIcon;
	private ImageView collectionIcon;
	private ImageView msgIcon;

	private TextView alarmText;
	private TextView chatText;
	private TextView familyText;
	private TextView collectionText;
	private TextView msgText;
	
	private LinearLayout memberContainer;
	
	/**
	 * Shared by every instance and by MyReceiver, which reaches it statically to record new
	 * feedback.
	 */
	static LocalVariable settings = LocalVariable.getInstance();
	/**
	 * One static client serves every request this screen sends; callbacks come back through
	 * ResponseHandler bound to the current activity.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	private DatabaseOperator dbHelper;
	Handler handler;
	/**
	 * Overwritten with null in each onResume and refilled by requestBindStatus, so refreshSetPoint
	 * must handle both the null and the filled case.
	 */
	BindStatusBean mainBindStatus = new BindStatusBean();
	BindStatusBean subBindStatus = new BindStatusBean();
	private TextView applyNumsView;
	private TextView familyBadge;
	private TextView collectionBadge;

	/** key 为 user_id, value 为固件更新标记 */
	HashMap<String, ImageView> memberIconMap = new HashMap<String, ImageView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreoperate);
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleTv("管理");
		
		initData();
		initViews();
		registerReceivers();
	}

	private void initData() {
		// Created on the thread running onCreate (the main thread), so runnables posted by
		// MyReceiver run on the UI queue.
		handler = new Handler();
		dbHelper = DatabaseOperator.getInstance();
	}
	
	private void initViews() {
		headView = (ImageView) findViewById(R.id.iv_head);
		nameView = (TextView) findViewById(R.id.tv_name);
		roleView = (TextView) findViewById(R.id.tv_role);
		
		familyLayout = (RelativeLayout) findViewById(R.id.familylayout);
		familyLayout.setOnClickListener(this);
		applyNumsView = (TextView) findViewById(R.id.applynums);
		collectionLayout = findViewById(R.id.collectionlayout);
		setPointView = (ImageView) findViewById(R.id.iv_set_point);
		setPointView.setVisibility(View.GONE);
		feedbackNewView = findViewById(R.id.iv_feedback_new);
		
		alarmIcon = (ImageView) findViewById(R.id.iv_alarm);
		familyIcon = (ImageView) findViewById(R.id.iv_family);
		collectionIcon = (ImageView) findViewById(R.id.iv_collection);
		
		alarmText = (TextView) findViewById(R.id.tv_alarm);
		familyText = (TextView) findViewById(R.id.tv_family);
		collectionText = (TextView) findViewById(R.id.tv_collection);

		myselfLayout = findViewById(R.id.rl_myself);
		myselfLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		findViewById(R.id.feedbacklayout).setOnClickListener(this);
		findViewById(R.id.questionlayout).setOnClickListener(this);
		findViewById(R.id.setlayout).setOnClickListener(this);
		msgIcon = (ImageView) findViewById(R.id.iv_msg);
		chatText = (TextView) findViewById(R.id.tv_chat);
		msgText = (TextView) findViewById(R.id.tv_msg);
		familyBadge = (TextView) findViewById(R.id.tv_family_badge);
		collectionBadge = (TextView) findViewById(R.id.tv_collection_badge);
		memberContainer = (LinearLayout) findViewById(R.id.ll_members);
	}
	
	private void registerReceivers() {
		// One receiver instance is registered under two filters so FEEDBACK can carry its own
		// priority; onDestroy removes both registrations with one unregisterReceiver call.
		receiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrovan.x1.tcp.action.GROUP");
		filter.addAction("com.evrovan.x1.tcp.action.SHUTDOWN");
		filter.addAction("com.evrovan.x1.tcp.action.NOTICE");
		filter.addAction("com.evrovan.x1.tcp.action.LOW_BATTERY");
		registerReceiver(receiver, filter);
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
		// Priority only affects ordered broadcasts: it lets this receiver run ahead of
		// lower-priority receivers of the same FEEDBACK action.
		filter2.setPriority(1);
		registerReceiver(receiver, filter2);
	}
	
	private void setFeedbackVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift when
		// feedback arrives.
		feedbackNewView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Menu entries are greyed out and made unclickable only when the account is unbound and
		// has no members; having either one enables them.
		if (Constants.aui.isBind == 0
				&& (Constants.aui.members == null || Constants.aui.members.size() == 0)) {
			setMenuEnabled(false);
		} else {
			setMenuEnabled(true);
		}
		
		// Cleared before refreshSetPoint runs, so the fallback branches there evaluate
		// "!SetPointPending" as true on every resume.
		settings.saveBoolSP("SetPointPending", false);
		
		// No copy of the QQ binding states is kept: they are known once requestBindStatus answers.
		mainBindStatus = null;
		subBindStatus = null;
		
		// The collection badge shows for any state of 0 or more; the 0-to-1 step further down
		// happens after this draw, so both 0 and 1 still show it.
		familyBadge.setBackgroundResource(settings.getBoolSP("FamilyBadgeRead") ? R.color.transparent: R.drawable.qqnew);
		collectionBadge.setBackgroundResource(settings.getIntSP("CollectionBadgeState") >=0 ? R.drawable.qqnew: R.color.transparent);
		// Local redraws run first from cached data, then the network requests start; only the
		// bind-status reply redraws the settings dot afterwards.
		refreshApplyCount();
		refreshMemberList();
		refreshSetPoint();
		refreshUserInfo();
		
		requestFamilyInfo();
		requestBindStatus();
		requestNotifyStatus();

		// A state of 0 is moved to 1 once it has been displayed; negative states hide the badge
		// and are left untouched.
		if (settings.getIntSP("CollectionBadgeState") ==0) {
			settings.saveIntSP("CollectionBadgeState", 1);
		}
		
		setFeedbackVisible(settings.hasNewFeedback());
	}
	
	private void setMenuEnabled(boolean enabled) {
		familyLayout.setClickable(enabled);
		myselfLayout.setClickable(enabled);
		collectionLayout.setClickable(enabled);
		
		if (enabled) {
			alarmIcon.setImageResource(R.drawable.accompany_remainder_icon);
			familyIcon.setImageResource(R.drawable.familymanageicon);
			collectionIcon.setImageResource(R.drawable.ic_love);
			msgIcon.setImageResource(R.drawable.ic_msg);
			
			alarmText.setTextColor(Color.BLACK);
			chatText.setTextColor(Color.BLACK);
			familyText.setTextColor(Color.BLACK);
			collectionText.setTextColor(Color.BLACK);
			msgText.setTextColor(Color.BLACK);
		} else {
			alarmIcon.setImageResource(R.drawable.accompany_remainder_icon_unable);
			familyIcon.setImageResource(R.drawable.familymanageicon_unable);
			collectionIcon.setImageResource(R.drawable.ic_love_unable);
			msgIcon.setImageResource(R.drawable.ic_msg_unable);
			
			alarmText.setTextColor(Color.GRAY);
			chatText.setTextColor(Color.GRAY);
			familyText.setTextColor(Color.GRAY);
			collectionText.setTextColor(Color.GRAY);
			msgText.setTextColor(Color.GRAY);
		}
	}
	
	final void refreshApplyCount() {
		// Counts the pending applications stored for the current user and family; a count of 0
		// hides the number while keeping its space.
		int count = dbHelper.queryApplys(settings.getLocalUserId(), settings.getLocalFamilyId()).size();
		if (count > 0) {
			applyNumsView.setText(count + "");
			applyNumsView.setVisibility(View.VISIBLE);
		} else {
			applyNumsView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void refreshUserInfo() {
		// Avatar and name are looked up by local user id through FamilyUtils, and the role comes
		// from the shared Constants.aui record.
		ImageLoader.getInstance().displayImage(FamilyUtils.getUserIcon(settings.getLocalUserId()), headView);
		nameView.setText(FamilyUtils.getUserName(settings.getLocalUserId()));
		roleView.setText(Constants.aui.roleName);
	}
	/*
	 * 用户详情
	 */
	public void requestFamilyInfo() {
		// Fetches the user's families and, for each family, stores the local user's photo in the
		// database, writing "" when the server sends an empty photo.
		RequestParams params = new RequestParams();
		params.put("token", getLocalString(
				"token", ""));

		httpClient.post(URLs.USER_INFO_GET, params,
				new ResponseHandler<UserInfo>(MoreOperateActivity.this, URLs.USER_INFO_GET, true) {

					@Override
					protected void onApiSuccess(UserInfo response) {
						super.onApiSuccess(response);
						for (UserInfo.Family family : response.families)
						for (UserInfo.Member member:family.members) {
							if (member.user_id.equals(settings.getLocalUserId())) {
								String photo = member.photo;
								DatabaseOperator dbHelper = DatabaseOperator.getInstance();
								if (Utils.isEmpty(photo)) {
									dbHelper.updatePhotoByUserId("", member.user_id, family.id);
								} else {
									dbHelper.updatePhotoByUserId(photo, member.user_id, family.id);
								}
								// Exits only the member loop, so the search continues in the next
								// family and the photo is updated once per family the user belongs
								// to.
								break;
							}
						}
					}
				});
	}
	
	private void requestBindStatus() {
		// From here on mainBindStatus is non-null, while subBindStatus stays null until a reply
		// carries a SUB entry.
		mainBindStatus = new BindStatusBean();
		RequestParams params = new RequestParams();
		params.put("token", settings.getToken());
		httpClient.post(URLs.QQ_BIND_STATUS, params,
				new ResponseHandler<BindStatusResp>(MoreOperateActivity.this,
			URLs.QQ_BIND_STATUS, true) {

			@Override
			protected void onApiSuccess(BindStatusResp response) {
				super.onApiSuccess(response);

				// Only the first two entries are examined; an entry whose type is neither MAIN nor
				// SUB is ignored, and a second entry of the same type replaces the first.
				if (response.info != null && response.info.size() > 0) {
					switch (response.info.get(0).getType()) {
					case BindStatusBean.TYPE_MAIN:
						mainBindStatus = response.info.get(0);
						break;
					case BindStatusBean.TYPE_SUB:
						subBindStatus = response.info.get(0);
						break;
					}
					if (response.info.size() > 1) {
						switch (response.info.get(1).getType()) {
						case BindStatusBean.TYPE_MAIN:
							mainBindStatus = response.info.get(1);
							break;
						case BindStatusBean.TYPE_SUB:
							subBindStatus = response.info.get(1);
							break;
						}
					}
				}
				refreshSetPoint();
			}
		});
	}
	
	private void requestNotifyStatus() {
		RequestParams params = new RequestParams();
		params.put("token", settings.getToken());
		httpClient.post(URLs.TIMO_NEWS_PUSH_INFO, params,
				new ResponseHandler<BaseResponse>(MoreOperateActivity.this, URLs.TIMO_NEWS_PUSH_INFO, true) {

					@Override
					protected void onApiSuccess(BaseResponse response) {
						super.onApiSuccess(response);
						// Stores whether the server reports the main push switch on, which is a
						// response value of exactly 1.
						settings.saveBoolSP("MainOn", response.beMainOn == 1);
					}
				});
	}
	
	/** 
	 * 会员列表
	 */
	@SuppressLint("InflateParams")
	public void refreshMemberList() {
		// Rebuilds the device rows from Constants.aui.members, adding a row only for members whose
		// binded value is "1". The firmware-marker map is cleared first so that it holds only the
		// rows now on screen.
		memberIconMap.clear();
		memberContainer.removeAllViews();
		
		if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
			for (int i=0; i<Constants.aui.members.size();i++) {
				UserInfo.Member member = Constants.aui.members.get(i);
				if (member.binded == "1" || "1".equals(member.binded)) {
					View view = LayoutInflater.from(this).inflate(
							R.layout.timobindlistitem, null);
					ImageView timoItemIcon = (ImageView) view
							.findViewById(R.id.timoitemicon);
					TextView itemTitle = (TextView) view
							.findViewById(R.id.itemtitle);
					TextView powerOrOnline = (TextView) view
							.findViewById(R.id.poweroronline);
					TextView servDateDesc = (TextView) view
							.findViewById(R.id.servdatedesc);
					TextView servDate = (TextView) view
							.findViewById(R.id.servdate);
					ImageView powerView = (ImageView) view
							.findViewById(R.id.powerview);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_firmware_new);
					memberIconMap.put(member.user_id, iv);
					if (!Utils.isEmpty(member.photo)) { // 加载头像
						ImageLoader.getInstance().displayImage(FamilyUtils.getUserIconFromJSONStr(member.photo), timoItemIcon);
					}
					DeviceBean device = null;
					// Finds the device record with the same user_id. On a match it fills the
					// online or battery view and the service date, then stops searching; members
					// without a device keep the layout's defaults.
					for (int j = 0; j < Constants.aui.deviceBeans.size(); j++) {
						device = Constants.aui.deviceBeans.get(j);
						if (member.user_id.equals(device.user_id)) {
							if (device.online == 0) {
								powerOrOnline.setText("(未连网)");
								powerView.setVisibility(View.GONE);
								powerOrOnline.setVisibility(View.VISIBLE);
								powerOrOnline.setTextColor(getResources()
										.getColor(R.color._f2496c));
							} else {
								powerView.setVisibility(View.VISIBLE);
								ViewUtils.setBattery(device.status_power, device.status_power_percent, powerView, powerOrOnline);
								powerOrOnline.setVisibility(View.GONE);
							}

							// An expired value of -1 hides the service-date label, but setServDate
							// is still called with the device.
							if (device.expired == -1) {
								servDateDesc.setVisibility(View.GONE);
							}else {
								servDateDesc.setVisibility(View.VISIBLE);
							}
							ViewUtils.setServDate(device, servDate);
							break;
						}
						device = null;
					}
					
					// The marker's visibility is set from the stored firmware flag only when the
					// AvatarCached flag is false; otherwise it stays as inflated.
					if (!settings.getBoolSP("AvatarCached" + member.user_id)) {
						iv.setVisibility(settings.getBoolSP(member.user_id + Constants.firmwareEndStr) ? View.VISIBLE : View.GONE);
					}
					
					String memberTitle = member.name;
					int memberTitleCount = memberTitle.length();
					// Names longer than 9 characters are cut to 8 plus "...", so a 10-character
					// name becomes 11 characters, while a 9-character name stays whole.
					if (memberTitleCount > 9) {
						memberTitle = memberTitle.substring(0, 8) + "...";
					}
					itemTitle.setText(memberTitle+"的糖猫");
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MoreOperateActivity.this,
									TimoDataActivity.class);
							// The member captured for this row is sent to the detail screen, so
							// each row opens its own member.
							intent.putExtra("member", member);
							startActivity(intent);
						}
					});
					memberContainer.addView(view);
				}
			}
		}
	}
	
	final void refreshSetPoint() {
		// Decides whether the settings dot shows. Offline mode always hides it; otherwise the
		// sub-binding block runs after the main block, so when it sets visibility its result
		// replaces the main block's. After onResume nulls both statuses, both fallbacks are true
		// because SetPointPending was just cleared, and the dot shows.
		if (!settings.getBoolSP("OfflineMode")) {
			boolean connected = TCPService.isTcpConnected();
			if (mainBindStatus != null) {
					if (mainBindStatus.getBinded() == 1) {
						// For a bound main account in connection state 1 or 2, the dot shows if
						// TCP is connected, if the main side is on standby and not pending, or if
						// the sub side is pending and not on standby.
						if (mainBindStatus.getConnected() == 1 || mainBindStatus.getConnected() == 2) {
							setViewVisible(connected || (!settings.getBoolSP("MainPending") && settings.getBoolSP("MainStandby")) 
									|| (!settings.getBoolSP("SubStandby") && settings.getBoolSP("SubPending")), setPointView);
						}else if (mainBindStatus.getConnected() == 0){
							// Connection state 0 records that a reconnect is wanted and leaves the
							// dot as it was.
							settings.saveBoolSP("MainReconnect", true);
						}
					}else {
						setViewVisible(connected || !settings.getBoolSP("SetPointPending") || !settings.getBoolSP("SetPointEnabled"), setPointView);
					}
			}else {
				setViewVisible(connected || !settings.getBoolSP("SetPointPending") || !settings.getBoolSP("SetPointEnabled"), setPointView);
			}
			if (subBindStatus != null) {
					if (subBindStatus.getBinded() == 1) {
						// For a bound sub account only state 1 changes the dot, and state 0 flags
						// a sub reconnect; any other sub state leaves the main block's result in
						// place.
						if (subBindStatus.getConnected() == 1) {
							setViewVisible(connected || (!settings.getBoolSP("MainPending") && settings.getBoolSP("MainStandby")) 
									|| (!settings.getBoolSP("SubStandby")), setPointView);
						}else if(subBindStatus.getConnected() == 0){
							settings.saveBoolSP("SubReconnect", true);
						}
					}
			}else {
				setViewVisible(connected || !settings.getBoolSP("SetPointPending") || !settings.getBoolSP("SetPointEnabled") || !settings.getBoolSP("MainPending"), setPointView);
			}
		} else {
			setViewVisible(false, setPointView);
		}
	}
	private void setViewVisible(boolean isNew, ImageView view) {
		view.setVisibility(isNew ? View.VISIBLE: View.INVISIBLE);
	}
	/*
	 * 固件更新
	 */
	public void requestFirmwareStamps(final ArrayList<DeviceBean> deviceBeans){
		// For each device, sends the last firmware stamp from the cached version list (the first
		// entry), or 0 when nothing is cached for that user_id.
		HashMap<String, ArrayList<FirmWareVersion>> firmwareCache = SaveOrReadUtil.readFirmWareVersionData(this, getLocalString("token", ""));
		RequestParams params = new RequestParams();
		params.put("token", LocalVariable.getInstance().getToken());
		long timeStamp;
		for(int i=0;i<deviceBeans.size();i++){
			timeStamp = 0;
			if (firmwareCache != null && firmwareCache.containsKey(deviceBeans.get(i).user_id)) {
				ArrayList<FirmWareVersion> list = firmwareCache.get(deviceBeans.get(i).user_id);
				if (list != null && list.size()>0) {
					timeStamp = firmwareCache.get(deviceBeans.get(i).user_id).get(0).firmwareLastStamp;
				}
			}
			// Device user ids are used directly as parameter names, one per device, beside the
			// token.
			params.put(deviceBeans.get(i).user_id, timeStamp+"");
		}
		
		httpClient.post(URLs.FIRMWARE_VERSION, params,
				new ResponseHandler<FirmwareListResp>(MoreOperateActivity.this, URLs.FIRMWARE_VERSION, true) {

					@Override
					protected void onApiSuccess(final FirmwareListResp response) {
						super.onApiSuccess(response);
						// Attaches each returned firmware list to every device in the caller's
						// list with the same user_id, changing those DeviceBean objects in place.
						for (int i=0;i<response.info.size();i++) {
							for (int j=0;j<deviceBeans.size();j++) {
								if (response.info.get(i).getMember().getUser_id().equals(deviceBeans.get(j).user_id)) {
									deviceBeans.get(j).fwVersions = response.info.get(i).getFirmwareVersion();
								}
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			finishWithSave();
			break;
		// The title's right icon and the settings row behave the same: both mark settings as
		// opened and open SetActivity.
		case R.id.activity_base_title_right_iv:{
			settings.saveBoolSP("SettingsOpened", true);
			openActivity(SetActivity.class);
		}
			
			break;
		case R.id.familylayout:
			StatisticsUtils.onEvent("setting", "settingfamily");
			openActivity(FamilyManagerActivity.class);
			break;
		case R.id.rl_myself: {
			Intent intent = new Intent();
			intent.putExtra("member", FamilyUtils.getMember(settings.getLocalUserId()));
			intent.setClass(this, MyDataActivity.class);
			// Request code 1 is matched in onActivityResult to redraw the profile when the profile
			// screen returns RESULT_OK.
			startActivityForResult(intent, 1);
		}
			break;
		case R.id.collectionlayout:
			StatisticsUtils.onEvent("setting", "settingfavorite");
			openActivity(MyCollectionDatasActivity.class);
			break;
		case R.id.feedbacklayout:
			StatisticsUtils.onEvent("setting", "settingfeedback");
			openActivity(FeedBackActivity.class);
			break;
		case R.id.questionlayout: {
			StatisticsUtils.onEvent("setting", "settingqalist");
			Intent intent = new Intent(this, HowDownAppActivity.class);
			intent.putExtra("url", "http://help.example/web/faqnew/question.html");
			intent.putExtra("title", "常见问题列表");
			startActivity(intent);
		}
			break;
		case R.id.setlayout:
			settings.saveBoolSP("SettingsOpened", true);
			openActivity(SetActivity.class);
			break;
		}
	}

	private void openActivity(Class<?> clazz) {
		Intent intent = new Intent();
		intent.setClass(MoreOperateActivity.this, clazz);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Marks ExitPending and finishes; the call then still goes to the base implementation
			// with the same key.
			finishWithSave();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishWithSave() {
		// The flag is saved before finish so that it is already stored while the activity is
		// closing.
		settings.saveBoolSP("ExitPending", true);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				refreshUserInfo();
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver for both filters registered in registerReceivers; no broadcast
		// reaches this activity after destruction.
		unregisterReceiver(receiver);
	}
	
	/**
	 * Posted by MyReceiver through the handler, so the count query runs as a separate main-thread
	 * task after the current onReceive returns.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshApplyCount();
		}
	};

	/**
	 * Static class holding an explicit reference to the activity, through which it calls refresh
	 * methods and reads the member marker map.
	 */
	public static class MyReceiver extends BroadcastReceiver {
		final MoreOperateActivity activity;
		public MyReceiver(MoreOperateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			String data;
			// A shutdown payload is JSON in the DATA extra; the member list is rebuilt only when
			// it contains user_id, and malformed JSON is only logged.
			if (action.equals("com.evrovan.x1.tcp.action.SHUTDOWN")) {
				data = intent.getStringExtra("DATA");
				JSONObject object;
				try {
					object = new JSONObject(data);
					if (object.has("user_id")) {
						activity.refreshMemberList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (action.equals("com.evrovan.x1.tcp.action.GROUP")) {
				ChatMsgBean b = new ChatMsgBean();
				b = (ChatMsgBean) intent.getSerializableExtra("groupnotice");
				// Only an unbind notice triggers a reload, both through HttpUtils and this
				// screen's own family request.
				if ("userUnbind".equals(b.getNotice_type())) {
					HttpUtils.getUserInfo(activity);
					activity.requestFamilyInfo();
				}
			}
			if (action.equals("com.evrovan.x1.tcp.action.NOTICE")) {
				RemoveOrApplyRequestBean b = (RemoveOrApplyRequestBean) intent
						.getSerializableExtra("removeorapply");

				// An applyBind notice schedules a recount of pending applications; the associator
				// extra is checked separately, so one intent can do both.
				if (b != null && "applyBind".equals(b.getNotice_type())) {
					activity.handler.post(activity.refreshTask);
				}

				AssociatorBean bean = (AssociatorBean) intent.getSerializableExtra("associator");
				// Shows the marker only when the sender has a row on screen; senders without a row
				// are ignored.
				if (bean != null && activity.memberIconMap.get(bean.getFrom_user_id()) != null) {
					activity.memberIconMap.get(bean.getFrom_user_id()).setVisibility(View.VISIBLE);
				}
			}
			if (action.equals("com.evrovan.x1.tcp.action.LOW_BATTERY")) {
				// The low-battery message is read from an extra whose key is the action name
				// itself.
				ChatMsgBean msg = (ChatMsgBean) intent.getSerializableExtra("com.evrovan.x1.tcp.action.LOW_BATTERY");
				if (msg != null && activity.memberIconMap.get(msg.getUserid()) != null) {
					activity.memberIconMap.get(msg.getUserid()).setVisibility(View.VISIBLE);
				}
			}
			if (action.equals("com.evrovan.x1.tcp.action.FEEDBACK")) {
				// The flag is saved before the dot is shown, so onResume restores the dot through
				// hasNewFeedback.
				MoreOperateActivity.settings.setNewFeedback(true);
				activity.setFeedbackVisible(true);
			}
		}
	}
}
