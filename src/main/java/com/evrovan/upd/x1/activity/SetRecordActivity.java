/*
 * Shows a guide to recording permission by reusing the push settings layout with a single possible
 * step for the phone's manufacturer. initView swaps in the record texts and hides both bind
 * sections, setSoftware hides the app list, and setupView fills the device row from the map that
 * ImageUtil.checkDevice returns. That map's "result" entry gives the row label and the guide
 * title, and its "device" entry gives the guide page key opened from onClick.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetRecordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView deviceIv;
	private TextView checkPushTv;
	private RelativeLayout deviceLayout;
	private TextView deviceTv;
	private LinearLayout deviceCheckLayout;
	private TextView deviceStepTv;
	private LinearLayout softwareLayout;
	private LinearLayout layout_qq_bind;
	private LinearLayout layout_phone_bind;
	private TextView softwareStepTv;
	private TextView tv_device_desc;
	private TextView tv_desc_software;

	/**
	 * Holds at most one entry here, since setDevice is the only code that adds a step.
	 */
	private List<Integer> viewLayoutarray = new ArrayList<Integer>();
	@SuppressLint("UseSparseArrays") 
	private HashMap<Integer,TextView> hashMap = new HashMap<Integer,TextView>();
	private HashMap<String, String> hashMapDevice = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_push);
		initView();
		setupView();
	}

	private void initView() {
		deviceIv = (ImageView) findViewById(R.id.iv_device_icon);
		
		tv_device_desc = (TextView) findViewById(R.id.tv_device_desc);
		tv_device_desc.setText(getString(R.string.tv_record_error_tips));
		
		checkPushTv = (TextView) findViewById(R.id.tv_check_push);
		checkPushTv.setText(R.string.recordcontent);

		deviceStepTv = (TextView) findViewById(R.id.tv_step_device);
		deviceLayout = (RelativeLayout) findViewById(R.id.layout_click_device);
		deviceCheckLayout = (LinearLayout) findViewById(R.id.layout_check_device);
		deviceTv = (TextView) findViewById(R.id.tv_device);

		softwareStepTv = (TextView) findViewById(R.id.tv_step_software);
		softwareLayout = (LinearLayout) findViewById(R.id.layout_softwares);
		
		tv_desc_software = (TextView) findViewById(R.id.tv_desc_software);
		tv_desc_software.setText(getString(R.string.tv_record_error_tips));
		
			
		layout_qq_bind = (LinearLayout) findViewById(R.id.layout_qq_bind);
		layout_qq_bind.setVisibility(View.GONE);
		layout_phone_bind = (LinearLayout) findViewById(R.id.layout_phone_bind);
		layout_phone_bind.setVisibility(View.GONE);
	}

	private void setupView() {
		setTitleLeftIv(R.drawable.btn_left,this);
		setTitleTv(getString(R.string.tv_record_privilege_guide));

		// Must run after initView, since it receives deviceIv.
		hashMapDevice = ImageUtil.checkDevice(deviceIv);
		
		setDevice(hashMapDevice.get("result"));
		setSoftware();
		setUpContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setViewSize(int layoutId,TextView stepTextView){
		// Always records the device check layout and its step view; setDevice is the only caller
		// and passes those same views.
		viewLayoutarray.add(R.id.layout_check_device);
		stepTextView.setText(viewLayoutarray.size() + "");
		hashMap.put(R.id.layout_check_device,deviceStepTv);
	}

	private void setDevice(String deviceName) {
		// An empty result hides the device row, which leaves no steps.
		if (!deviceName.equals("")) {
			deviceTv.setText(deviceName + getString(R.string.tv_phone));
			deviceLayout.setOnClickListener(this);
			setViewSize(R.id.layout_check_device,deviceStepTv);
		} else {
			deviceStepTv.setVisibility(View.GONE);
			deviceCheckLayout.setVisibility(View.GONE);
		}
	}

	private void setSoftware(){
			softwareStepTv.setVisibility(View.GONE);
			softwareLayout.setVisibility(View.GONE);
	}

	private void setUpContent(){
		// With no step, the header text set in initView is replaced by the no-steps text.
		if(viewLayoutarray.size() == 0){
			checkPushTv.setText(R.string.recordcontent_no);
		}else if(viewLayoutarray.size() == 1){
			hashMap.get(viewLayoutarray.get(0)).setText("1");
		}
	}
	
	/**
	 * Opens the record guide page named by the key plus ".html", titled with the detected maker's
	 * label.
	 */
	private void startActivity(String device){
		Intent intent = new Intent();
		intent.setClass(this, HowDownAppActivity.class);
		intent.putExtra("title",hashMapDevice.get("result"));
		intent.putExtra("url", "http://app.example/web/record/"+device+".html");
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			finish();
			break;
		case R.id.layout_click_device:
			startActivity(hashMapDevice.get("device"));
			break;
		}
	}
}
