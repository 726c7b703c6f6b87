/*
 * Shows a waiting screen after a request to join a family, with the child's name taken from the
 * launching intent, and listens for local broadcasts that report the outcome. A bind broadcast
 * shows a toast and fetches the user info. It saves the user and family ids, then opens the family
 * view one second later. A login broadcast whose family id is neither empty nor "0" opens the
 * family view at once. The receiver is registered in onCreate; onDestroy removes it along with any
 * pending handler posts.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.AppLoginBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

public class SendApplyActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "SendApplyActivity";

	/**
	 * Carries the delayed move to the family view; onDestroy clears its pending callbacks, so that
	 * move cannot run after the screen is torn down.
	 */
	private Handler mHandler = new Handler();

	// ImageView
		private ImageView headpic;

		private String baby_name;

		private String baby_photo;
		private TextView desc;

		/**
		 * Starts as an empty instance and is replaced only by a successful getUserInfo result.
		 */
		private UserInfo ui = new UserInfo();
		private MyReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendapply);
		Intent intent = super.getIntent();
		if (intent != null) {
			// Either extra may be missing, leaving the field null; baby_name is then joined into
			// the description text as the literal "null".
			baby_photo = intent.getStringExtra("baby_photo");
			baby_name = intent.getStringExtra("baby_name");
		}

		setTitleLeftIv(R.drawable.btn_left,this);
		setTitleTv("进入家庭");

		// initView reads baby_name, so it must run after the extras are read.
		initView();
		mReceiver = new MyReceiver();
		//绑定申请通过的广播
		IntentFilter mIntentFilter1 = new IntentFilter();
		mIntentFilter1.addAction("com.evrovan.x1.tcp.action.BIND");
		mIntentFilter1.addAction("com.evrovan.x1.tcp.action.LOGIN");
		// Only broadcasts sent in-process through LocalBroadcastManager reach this receiver;
		// onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mIntentFilter1);

	}
	
	private void initView(){
		headpic = (ImageView) findViewById(R.id.baby_head);
		Uri uri=Uri.parse("res://drawable/"+R.drawable.sel_touxiang);
		ImageLoader.showImage(this, headpic, uri);
		desc = (TextView)  findViewById(R.id.desc);
		desc.setText(getString(R.string.tv_p_wait)+baby_name+getString(R.string.tv_p_wait_what));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getUserInfo(){
		/*
		 * 用于获取用户信息
		 */
		FamilyHttpManager.getUserInfo(new HttpListener() {
			public void onSuccess(Object... objects) {
				// Only a single non-null result is accepted; any other shape is ignored and the
				// screen keeps waiting.
				if(objects != null && objects.length == 1 && objects[0] != null){
					ui = (UserInfo) objects[0];
					setLocalString("userid", ui.profile.user_id);
					// The family id comes from the shared Constants state, not from the fetched
					// user info.
					setLocalString("familyid", Constants.aui.familyId);
					
					// Navigation waits 1000 ms on mHandler; if the screen closes first, onDestroy
					// removes the pending runnable.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent();
							intent.setClass(SendApplyActivity.this, BindEndFamilyViewActivity.class);
							startActivity(intent);
							finish();
						}
					}, 1000);
				}
			}
			
			public void onFailure(Object... objects) {
				
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		mHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.activity_base_title_left_iv:
				goBack();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and handled by goBack, the same as the title-bar arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void goBack(){
		
		// When the flag is false, the scanning screen is started before this one finishes;
		// otherwise this screen just finishes and returns to whatever is below it.
		if(false == LocalVariable.getInstance().getSetToBind()){
			Intent intent = new Intent(this, StartScanningActivity.class);
			startActivity(intent);
		}

		finish();
	}
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Utils.setLog(TAG + " receive tcp result action===" + action);

			if (action.equals("com.evrovan.x1.tcp.action.BIND")) {// 用户加入家庭
				ToastUtil.showShort(R.string.applythrough);
				getUserInfo();
			}else if (action.equals("com.evrovan.x1.tcp.action.LOGIN")){
				AppLoginBean appLoginBean = (AppLoginBean) intent.getSerializableExtra("applogin");

				String familyId = appLoginBean.getFamily_id();
				Utils.setLog(TAG + " receive tcp result familyid===" + familyId);
				// An empty or "0" family id counts as not yet joined, so nothing happens; for
				// example "123" opens the family view and "0" keeps the screen waiting.
				if (!Utils.isEmpty(familyId) && !"0".equals(familyId)) {// 服务器返回的家庭号不为null或0
					Intent intentFamily = new Intent();
					intentFamily.setClass(SendApplyActivity.this, BindEndFamilyViewActivity.class);
					startActivity(intentFamily);
					finish();
				}
			}
		}
	}
}
