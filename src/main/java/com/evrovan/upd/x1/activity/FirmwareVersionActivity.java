/*
 * Shows one bound device's firmware state: a pending upgrade with its status and tips, plus a list
 * of earlier firmware versions read from saved data. On each resume it shows the cached
 * FirmwareVersionBean for userId at once. It also posts a history timestamp for every device in
 * Constants.aui.deviceBeans and re-reads the cache when the reply has been passed to
 * JsonPackHttpResPonseHandler. The update button sends a firmware update request. Later progress
 * arrives as local broadcasts that MyReceiver turns into button, tips and progress bar changes, or
 * into a new fetch. The Upgrade_Now extra makes refreshView start the update by itself once the
 * bean is in an idle state.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FirmwareVersionBean;
import com.evrovan.upd.x1.bean.FirmwareVersionRespBean;
import com.evrovan.upd.x1.bean.FrimVersionUpgradeBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.manager.WiFiGuideDialogManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FirmwareVersionActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = FirmwareVersionActivity.class.getSimpleName();
	private LinearLayout firmwareversionList;
	private RelativeLayout rl_updateversion; 
	private TextView tv_update_title,tv_update_content,versionnum,tv_update_des,tv_preupdate_tips,tv_progress,tv_empty;
	private Button btn_update;
	private FirmwareVersionBean firmwareVersionBean;
	private RelativeLayout rl_empty;
	/**
	 * Replaced in initData by FamilyUtils.getDeviceBean(userId); setupView and refreshView check
	 * it for null before reading version.
	 */
	private DeviceBean deviceBean=new DeviceBean();
	/**
	 * Saved version history for userId, filled only in initData when the saved map has that key;
	 * refreshView draws its rows in list order.
	 */
	private ArrayList<DeviceBean.FirmWareVersion> fwVersions=new ArrayList<DeviceBean.FirmWareVersion>();
	/**
	 * Comes from the Upgrade_Now extra; refreshView clears it when it fires clickUpdate, so the
	 * automatic update starts at most once per screen instance.
	 */
	private boolean upgrade_now = false;
	private MyReceiver mReceiver;
	private ProgressBar pb_downprogress;
	private WiFiGuideDialogManager wifiGuideDialogManager;
	private int textProcess = 10;

	private String userId;
	private UserInfo.Member member;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be found before setupView writes to them, and initData must
		// run first because setupView reads deviceBean and upgrade_now.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmwareversion);
		initView();
		initData();
		setupView();
		registerReceiver();
	}

	private void initView() {
		this.firmwareversionList = (LinearLayout)findViewById(R.id.fwvlistlayout);
		this.rl_updateversion = (RelativeLayout) findViewById(R.id.rl_updateversion);
		this.tv_update_title = (TextView) findViewById(R.id.tv_update_title);
		this.tv_update_content = (TextView) findViewById(R.id.tv_update_content);
		this.btn_update = (Button)findViewById(R.id.btn_update);
		this.versionnum = (TextView)findViewById(R.id.versionnum);
		this.tv_update_des = (TextView) findViewById(R.id.tv_update_des);
		this.tv_preupdate_tips = (TextView) findViewById(R.id.tv_preupdate_tips);
		this.pb_downprogress = (ProgressBar) findViewById(R.id.pb_downprogress);
		this.tv_progress = (TextView) findViewById(R.id.tv_progress);
		this.rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
		this.tv_empty = (TextView) findViewById(R.id.tv_empty);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent !=null){
			this.upgrade_now = intent.getBooleanExtra("Upgrade_Now", false);
			this.userId = intent.getStringExtra("UserId");
			this.member = (UserInfo.Member) getIntent().getSerializableExtra("member");
			// The saved history map is keyed by user id and loaded with the locally stored token;
			// fwVersions keeps its empty list when this user has no entry.
			if (SaveOrReadUtil.readFirmWareVersionData(FirmwareVersionActivity.this, getLocalString("token", "")).containsKey(userId)) {
				this.fwVersions = SaveOrReadUtil.readFirmWareVersionData(FirmwareVersionActivity.this, getLocalString("token", "")).get(userId);
			}
			deviceBean = FamilyUtils.getDeviceBean(userId);
			wifiGuideDialogManager = WiFiGuideDialogManager.newInstance(this);
			wifiGuideDialogManager.execute(member);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request runs asynchronously, so the cached bean is drawn right away by
		// getFirmVersionInfo and drawn again once the server reply arrives.
		getFrimwareVertion(Constants.aui.deviceBeans);
		getFirmVersionInfo();
		TracLog.opIn("firmwareversion");
	}

	private void setupView() {
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleTv(getString(R.string.tv_firmware_version));
		if (deviceBean!=null){
			versionnum.setText(getString(R.string.tv_base_driver)+deviceBean.version);
		}
		// Disables the button while keeping the update label, so it cannot be tapped before
		// refreshView has seen the bean's state and decided whether to start the update.
		if (upgrade_now) {
			editBtn(R.drawable.btn_pressed,false,getString(R.string.tv_update_now));
		}
	}
	
	/**
	 * register broadcast
	 */
	private void registerReceiver(){
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrovan.x1.tcp.action.appupgrade");
		filter.addAction("com.evrovan.x1.tcp.action.upgrade.progress");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter); 
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to both
	 * the percentage text and the progress bar.
	 */
	private void setUpProgress(int VISIBLE){
		this.tv_progress.setVisibility(VISIBLE);
		this.pb_downprogress.setVisibility(VISIBLE);
	}

	public void getFirmVersionInfo() {
		// Cleared first so an empty or missing cache entry hides the upgrade panel instead of
		// leaving a bean from an earlier load on screen.
		firmwareVersionBean = null;
		String json = LocalVariable.getInstance().getFirmwareVersion(userId);
		if (!Utils.isEmpty(json)) {
			Gson gson = new Gson();
			firmwareVersionBean = gson.fromJson(json,
                    new TypeToken<FirmwareVersionBean>() {
                    }.getType());
		}
		refreshView();

	}

	@SuppressLint("InflateParams")
    private void refreshView(){
		if (firmwareVersionBean != null){
			rl_empty.setVisibility(View.GONE);
			rl_updateversion.setVisibility(View.VISIBLE);
			String version = "";
			if(!Utils.isEmpty(firmwareVersionBean.getVersion())){
				version = firmwareVersionBean.getVersion();
			}
			tv_update_title.setText(getString(R.string.tv_can_update) + version);
			tv_update_content.setText(firmwareVersionBean.getContent());
			tv_preupdate_tips.setText(firmwareVersionBean.getPreupdate_tips());
			// States 1 and 2 disable the button and show the updating tips. 0, -1 and -2 enable
			// it; 0 shows the updating tips and the negative states show the error tips. Any other
			// value leaves the button as it was.
			if(firmwareVersionBean.getState() == 1){
				editBtn(R.drawable.btn_1_dis,false,getString(R.string.tv_on_updating));
				tv_preupdate_tips.setText(firmwareVersionBean.getUpdating_tips());
			}else if(firmwareVersionBean.getState() == 2){
				editBtn(R.drawable.btn_1_dis,false,getString(R.string.tv_downloading));
				tv_preupdate_tips.setText(firmwareVersionBean.getUpdating_tips());
			}else if(firmwareVersionBean.getState() == 0||firmwareVersionBean.getState() == -1||firmwareVersionBean.getState() == -2){
				editBtn(R.drawable.selector_btn_finished,true,getString(R.string.tv_update_now));
				if (firmwareVersionBean.getState() == 0)
					tv_preupdate_tips.setText(firmwareVersionBean.getUpdating_tips());
				else
					tv_preupdate_tips.setText(firmwareVersionBean.getUpdaterror_tips());
			}
			tv_update_des.setText(firmwareVersionBean.getUpdate_des());
			// Example: opened with Upgrade_Now true and a cached state of 0, the update starts
			// here once. With state 2 the flag stays set, so a later refresh that finds an idle
			// state can still start it.
			if(upgrade_now && firmwareVersionBean.getState() != 1 && firmwareVersionBean.getState() != 2){
				upgrade_now = false;
				clickUpdate();
			}
		}else{
			rl_updateversion.setVisibility(View.GONE);
		}
		
		//刷新设备版本信息
		firmwareversionList.removeAllViews();
		if(fwVersions!=null&&fwVersions.size()>0){
			for (int i = 0; i < fwVersions.size(); i++) {
				rl_empty.setVisibility(View.GONE);
				// Inflating with a null parent means the item root's layout_* attributes are not
				// applied, which is what the InflateParams suppression covers.
				View view = LayoutInflater.from(this).inflate(R.layout.firmware_version_item_fragment, null);
				TextView time = (TextView) view.findViewById(R.id.tv_firmware_version_item_time);
				time.setText(getString(R.string.tv_update_time)+TimestampUtils.getDateStr(fwVersions.get(i).firmwareLastStamp));
				TextView title = (TextView) view.findViewById(R.id.tv_firmware_version_item_version);
				title.setText(getString(R.string.tv_app_version)+fwVersions.get(i).firmware_version);
				ExpandableTextView content = (ExpandableTextView) view.findViewById(R.id.etv_firmware_version_item_content);
				content.setText(fwVersions.get(i).firmware_content,i);
				firmwareversionList.addView(view);
			}
		}else {
			// The empty view with the current device version appears only when there is neither a
			// pending upgrade nor any history row.
			if (rl_updateversion.getVisibility() == View.GONE){
				rl_empty.setVisibility(View.VISIBLE);
				tv_empty.setText("当前版本"+(deviceBean != null ? deviceBean.version : ""));
			}
		}
	}
	
	/**
	 * Sets both clickable and enabled, so a disabled button ignores taps and shows its disabled
	 * look.
	 */
	private void editBtn(int resid, boolean enable,String text) {
		btn_update.setText(text);
		btn_update.setBackgroundResource(resid);
		btn_update.setClickable(enable);
		btn_update.setEnabled(enable);
	}

	/**
	 * 			固件信息
	 * @param mBindData
	 */
	private void getFrimwareVertion(final ArrayList<DeviceBean> mBindData) {
		// Builds the request map as the token plus one entry per device, user_id → stamp string.
		// Example: device A with a saved first row stamped 1600 and device B with no history give
		// {token, A:"1600", B:"0"}.
		HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> readFirmWareVersionData = SaveOrReadUtil.readFirmWareVersionData(this, getLocalString("token", ""));
		final HashMap<String, String> map = new HashMap<>();
		map.put("token", LocalVariable.getInstance().getToken());
		for (int i = 0; i < mBindData.size(); i++) {
			long firmwareLastStamp=0;
			if(readFirmWareVersionData != null && readFirmWareVersionData.containsKey(mBindData.get(i).user_id)){
				// Only element 0 of a user's saved list supplies the stamp; a missing key, null
				// list or empty list all send 0.
				if (readFirmWareVersionData.get(mBindData.get(i).user_id) != null && readFirmWareVersionData.get(mBindData.get(i).user_id).size()>0)
					firmwareLastStamp = readFirmWareVersionData.get(mBindData.get(i).user_id).get(0).firmwareLastStamp;
			}
			map.put(mBindData.get(i).user_id,firmwareLastStamp+"");
		}
		HttpPresenter.getInstance().firmwareVersion(map, new SubscriberListener<FirmwareVersionRespBean>() {
			@Override
			public void onNext(FirmwareVersionRespBean firmwareVersionRespBean) {
				super.onNext(firmwareVersionRespBean);
				JsonPackHttpResPonseHandler.parseFirmwareVersionInfo(firmwareVersionRespBean, FirmwareVersionActivity.this);
				// Re-reads the cache for userId, so the screen shows whatever the reply parsing
				// left there; failures below are only logged and the cached view stays.
				getFirmVersionInfo();
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				LogUtil.e(TAG, e.getMessage(), e);
			}
		});
	}

	private void goBack(){
		//重置升级缓存
		LocalVariable.getInstance().saveBoolSP(userId+ Constants.firmwareEndStr,false);

		//重置版本信息缓存
		if(firmwareVersionBean!= null && !Utils.isEmpty(firmwareVersionBean.getVersion())){
			LocalVariable.getInstance().saveFirmwareVersionUpdateDialog(userId,firmwareVersionBean.getVersion(),true);
		}
		// When opened from a push, the user is sent to HomeActivity with the home notify flag set
		// instead of finishing this screen.
		if (getIntent().getBooleanExtra("PUSH", false)) {
			LocalVariable.getInstance().setHomeNotify(true);
			Intent intent = new Intent();
			intent.setClass(FirmwareVersionActivity.this, HomeActivity.class);
			startActivity(intent);
		}else
			finish();
	}

	@Override
	protected void onPause() {
		TracLog.opOut("firmwareversion");
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			goBack();
			break;
		case R.id.btn_update:
			clickUpdate();
			break;
		default:
			break;
		}
	}

	private void clickUpdate(){
		// Without a network only a toast is shown and the button state is left unchanged.
		if (!NetUtils.hasNet()) {
			ToastUtil.showShort(R.string.netfail);
			return;
		}
		// Disabled before the request so repeated taps cannot send several update requests; every
		// failure path below enables it again.
		editBtn(R.drawable.btn_pressed,false,getString(R.string.tv_update_now));
		updateVersion();
	}

	/**
	 * 		  升级固件
	 */
	private void updateVersion() {
		// Sends the token and this user id. Code 200 switches to downloading at 0% and shows the
		// progress bar; any other code, a thrown exception or a network error restores the
		// tappable update button.
		HashMap<String, String> map = new HashMap<>();
		map.put("token", LocalVariable.getInstance().getToken());
		map.put("user_id", userId);
		HttpPresenter.getInstance().firmwareUpdate(map, new SubscriberListener<HttpData>() {
			@Override
			public void onNext(HttpData data) {
				super.onNext(data);
				try {
					int resultStatus = data.getCode();
					if (resultStatus == 200) {
						editBtn(R.drawable.btn_pressed,false,getString(R.string.tv_downloading));
						tv_progress.setText(getString(R.string.tv_downloading)+"0%");
						tv_preupdate_tips.setText(firmwareVersionBean.getUpdating_tips());
						setUpProgress(View.VISIBLE);
					} else {
						if (!TextUtils.isEmpty(data.getMessage())) {
							String message = data.getMessage();
							// For code 1007 on the listed product versions, the low-power string
							// replaces the server message; an empty server message shows no toast
							// at all.
							if(resultStatus == 1007 && (deviceBean.product_version == Constants.ProductionVersionType.M2.getValue()
									|| deviceBean.product_version == Constants.ProductionVersionType.M2C.getValue() || Constants.isJoy2Group(deviceBean.product_version)
									|| deviceBean.product_version == Constants.ProductionVersionType.M2D.getValue() || deviceBean.product_version == Constants.ProductionVersionType.G1.getValue()
									|| deviceBean.product_version == Constants.ProductionVersionType.JOY.getValue()) ) {
								message = getString(R.string.tv_power_too_low_to_update);
							}
							ToastUtil.showShort(message);
						}
						editBtn(R.drawable.btn_normal,true,getString(R.string.tv_update_now));
					}
				} catch (Exception e) {
					e.printStackTrace();
					editBtn(R.drawable.btn_normal,true,getString(R.string.tv_update_now));
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				editBtn(R.drawable.btn_normal,true,getString(R.string.tv_update_now));
				ToastUtil.showShort(R.string.netfail);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	/**
	 * monitor broadcast
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if(actionString.equals("com.evrovan.x1.tcp.action.appupgrade")){
				/*  服务端推送获取app升级后刷新固件版本 */
				getFrimwareVertion(Constants.aui.deviceBeans);
			}
			
			if(actionString.equals("com.evrovan.x1.tcp.action.upgrade.progress")){
                //上报升级状态
				FrimVersionUpgradeBean bean = (FrimVersionUpgradeBean) intent.getSerializableExtra("FrimVersionUpgrade");
				if (bean != null &&  bean.getFrom_user_id().equals(userId)){
					// -1 or -2 means the update failed: the button becomes tappable, the progress
					// views hide, and error tips show when the bean has them.
					if (bean.getUpdate_state() == -1 || bean.getUpdate_state() == -2){
						editBtn(R.drawable.selector_btn_finished,true,getString(R.string.tv_update_now));
						setUpProgress(View.GONE);
						if(firmwareVersionBean!= null && !Utils.isEmpty(firmwareVersionBean.getUpdaterror_tips())){
							tv_preupdate_tips.setText(firmwareVersionBean.getUpdaterror_tips());
						}
					}else if (bean.getUpdate_state() == 2){
						if (textProcess <= 100)
							editBtn(R.drawable.selector_btn_finished,false,getString(R.string.tv_downloading_percent,bean.getDownload_percent()+"%"));
						tv_progress.setText(getString(R.string.tv_downloading)+bean.getDownload_percent()+"%");
						pb_downprogress.setProgress(bean.getDownload_percent());
					}else if (bean.getUpdate_state() == 1){
						editBtn(R.drawable.btn_1_dis,false,getString(R.string.tv_on_updating));
						if (firmwareVersionBean != null) {
							tv_preupdate_tips.setText(firmwareVersionBean.getUpdating_tips());
						}
					}else if(bean.getUpdate_state() == 3){
						getFrimwareVertion(Constants.aui.deviceBeans);
					}
				}
			}
		}
	}
}
