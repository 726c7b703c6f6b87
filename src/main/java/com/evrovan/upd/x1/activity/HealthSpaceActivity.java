/*
 * Shows one child's sport profile (height, weight, BMI status, step target) and a grid of medals.
 * The profile is taken from HealthDataManager's map under the intent's UserId or, when there is no
 * id, from the ProfileBean parcelled into the intent. The height, weight and target rows open
 * HealthSetActivity or HealthSetTargetActivity for a result under one shared request code.
 * onActivityResult applies any returned profile or target and redraws through showProfile. The
 * medical report is requested once at creation, and health info on every resume when a network is
 * available.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.GridImageAdapter;
import com.evrovan.upd.x1.bean.MedalBean;
import com.evrovan.upd.x1.bean.MedicalReportBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthSpaceActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView heightText,weightText,physiqueText,targetText,titleText;
	ProfileBean profile;
	List<MedalBean> medals=new ArrayList<MedalBean>();
	/**
	 * Both the profile editor and the target screen use this code, so their results are handled by
	 * the same branch in onActivityResult.
	 */
	private final int setInfoRequestCode=257;//startActivityForResult的requestcode，用来标识返回状态
	private ExpandableHeightGridView medalGrid;
	private GridImageAdapter medalAdapter;
	String userId;
	Map<String, ProfileBean> profileMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_sapce);
		initData();
		initView();
		initContent();
	}

	private void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			userId = getIntent().getStringExtra("UserId");
			if(!Utils.isEmpty(userId)){
				// Without a cached map the profiles are requested and profile stays unset here.
				// With a map, profile is whatever the map holds for that id, possibly null.
				profileMap=HealthDataManager.getProfileMap();
				if(profileMap==null){
					loadProfiles(1);
				}else{
					profile=profileMap.get(userId);
				}
			}else{
				profile = getIntent().getParcelableExtra("ProfileBean");
			}
		}
		medalAdapter = new GridImageAdapter(this);
		medals.clear();
		// Medals come from HealthDataManager's cache for this user; the list reaches the adapter
		// only later, in showProfile.
		if(HealthDataManager.getMedals(profile.user_id)!=null){
			medals.addAll(HealthDataManager.getMedals(profile.user_id));
		}
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.tv_title);
		heightText = (TextView) findViewById(R.id.tv_height_value);
		weightText = (TextView) findViewById(R.id.tv_weight_value);
		physiqueText = (TextView) findViewById(R.id.tv_physique_value);
		targetText = (TextView)findViewById(R.id.tv_baby_target);
		medalGrid = (ExpandableHeightGridView)findViewById(R.id.gridview);
		medalGrid.setAdapter(medalAdapter);
		medalGrid.setEnabled(true);
		medalGrid.setOnItemClickListener(new MedalItemClickListener(this));
	}

	private void initContent() {
		String name = UserInfoUtils.getName(profile.user_id);
		if (name != null && name.length() > 6) {
			setTitleTv(name.substring(0, 6) + "..." + "的运动信息");
		} else {
			setTitleTv((name != null ? name : "") + "的运动信息");
		}
		setTitleLeftIv(R.drawable.btn_left,this);
		// The profile fields are drawn at creation only when Utils.isForeground reports this
		// activity class; otherwise they stay empty until showProfile runs again.
		if(Utils.isForeground(this,HealthSpaceActivity.class)){
			showProfile();
		}
		loadMedicalReport();
	}
	private void loadProfiles(int i) {
		ProfileLoadCallback profileLoadCallback = new ProfileLoadCallback(this);
		HealthRequestManager.loadProfiles(this, i, HealthDataManager.getUserIds(profileMap), profileLoadCallback);
	}
	/**
	 * Package-visible. It skips the text fields when profile is null but always pushes the current
	 * medal list to the adapter.
	 */
	final void showProfile() {
		if(profile!=null){
			heightText.setText("" +profile.height);
			weightText.setText(""+profile.weight);
			physiqueText.setText(profile.bmi_status);
			targetText.setText(""+profile.target_step);
		}
		medalAdapter.setData(medals);
		titleText.requestFocus();
	}
	private void loadMedicalReport(){
		MedicalReportCallback medicalReportCallback = new MedicalReportCallback(this);
		HealthRequestManager.loadMedicalReport(this, profile.user_id, medicalReportCallback);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_base_title_left_iv:
			finish();
			break;
		case R.id.rl_height:
			openHealthSet("FromSpaceH");
			break;
		case R.id.rl_weight:
			openHealthSet("FromSpaceW");
			break;
		case R.id.rl_baby_target:
			openSetTarget(profile.user_id,profile.height,profile.weight);
			break;
		case R.id.rl_physique:
			Intent intents = new Intent();
			intents.setClass(this, HealthReportActivity.class);
			intents.putExtra("UserId", profile.user_id);//用户的id
			intents.putExtra("From", "FromSpaceShow");//表明是从首页跳转过来还是从空间跳转过来
			intents.putExtra("weight", profile.weight);
			startActivity(intents);
			break;
		default:
			break;
		}

	}

	/**
	 * HealthSetTargetActivity reads Target, suggest_step, height and weight from this intent. No
	 * MaxStep or MinStep is sent, so that screen uses 1000 to 20000. A missing report leaves
	 * suggest_step at 0, which that screen replaces with 10000. Because From is FromSpace, it
	 * sends 0 for height and weight when saving.
	 */
	private void openSetTarget(String userId,float height,float weight) {
		Intent intent = new Intent();
		intent.setClass(this, HealthSetTargetActivity.class);
		intent.putExtra("UserId",userId);
		intent.putExtra("height",height);
		intent.putExtra("weight",weight);
		MedicalReportBean medicalReportBean = HealthDataManager.getMedicalReport(userId);
		if(medicalReportBean!=null){
			intent.putExtra("Suggestion",medicalReportBean.suggestion);
		}
		intent.putExtra("Target", profile.target_step);
		if(medicalReportBean!=null){
			intent.putExtra("suggest_step", medicalReportBean.suggest_step);
		}
		intent.putExtra("From", "FromSpace");//表明是从首页跳转过来还是从空间跳转过来
		this.startActivityForResult(intent,setInfoRequestCode);
	}
	/**
	 * The From tag differs between the height row (FromSpaceH) and the weight row (FromSpaceW);
	 * the other extras are the same for both.
	 */
	private void openHealthSet(String str) {
		Intent intent = new Intent();
		intent.setClass(this, HealthSetActivity.class);
		intent.putExtra("UserId",profile.user_id);//用户的id
		intent.putExtra("Height", profile.height);
		intent.putExtra("Weight", profile.weight);
		intent.putExtra("Target", profile.target_step);
		intent.putExtra("From", str);
		this.startActivityForResult(intent,setInfoRequestCode);
	}
	@Override
	protected void onResume(){
		super.onResume();
		StatisticsUtils.onPageStart("sportinfo");
		// Runs on every return to the page, including after the child screens close, and uses the
		// profile's current height and weight.
		loadHealthInfo();
	}
	protected void onPause(){
		super.onPause();
		StatisticsUtils.onPageEnd("sportinfo");
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; any other result leaves the profile untouched.
		if(resultCode==-1&&requestCode==setInfoRequestCode){
			// A returned ProfileBean replaces the whole profile. The MyTarget check below runs
			// after it, so when both extras are present the target from MyTarget wins.
			ProfileBean profileBean=data.getParcelableExtra("ProfileBean");//设置完基本信息所用的返回值
			if(profileBean!=null){
				profile=profileBean;
				showProfile();
			}
			// The "MyTarget" value is stored into profile and triggers a redraw.
			int suggest = data.getIntExtra("MyTarget", -1);
			if(suggest!=-1){
				profile.target_step = suggest;
				showProfile();
			}
		}
	}
	private void openMedal(MedalBean medalBean){
		Intent intent = new Intent();
		intent.setClass(HealthSpaceActivity.this, HealthMedalActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("MedalBean",medalBean);
		intent.putExtras(bundle);
		intent.putExtra("UserId",profile.user_id);
		startActivity(intent);
	}
	private void loadHealthInfo(){
		if(NetworkUtils.isNetworkAvailable()){
			HealthInfoCallback healthInfoCallback = new HealthInfoCallback(this);
			HealthRequestManager.loadHealthInfo(this, profile.user_id, profile.height, profile.weight, healthInfoCallback);
		}
	}
}
