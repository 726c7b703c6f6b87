/*
 * Lets the user pick a daily step target on a seek bar spanning minStep to maxStep, which are read
 * from the launching intent along with the current target, the suggested steps, height and weight.
 * onCreate reads the extras and measures the track image. It then draws both bars, the number and
 * the floating label through updateProgress. Each drag turns the bar position back into a step
 * count rounded to the nearest 1000 and redraws through the same method, and isInitializing blocks
 * that feedback during the first draw. The confirm click sends the chosen target through
 * HealthRequestManager, but only when a network is available.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppNavigator;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;

import java.util.Map;

public class HealthSetTargetActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	private TextView targetText;
	private SeekBar suggestSeekBar,targetSeekBar;
	/**
	 * All step-to-position arithmetic uses this fixed scale rather than the bar's pixel width: a
	 * position p stands for minStep plus p/100000 of the span.
	 */
	private final int maxProgress = 100000;//seekbar的最大进度值
	AppConfig appConfig;
	String userId;
	private int suggestStep;
	String report,from;
	private float height,weight;
	int targetStep;
	private LinearLayout thumbLayout;//目标部分的布局
	private String name;
	private int maxStep;//最大值可选
	private int minStep;//最小值可选
	/**
	 * Measured once in initView with unspecified specs, so this is the image's natural width in
	 * pixels rather than its laid-out width; the label margin is computed against it.
	 */
	private int bgWidth;//专门测量后得到的目标seekbar的宽度
	/**
	 * True only during the first updateProgress, so the onProgressChanged fired by its setProgress
	 * calls does not call updateProgress again.
	 */
	private boolean isInitializing;//用来标记当前是否在onCreate中处理进度变化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_set_target);
		initData();
		initView();
		initContent();
	}

	private void initData() {
		appConfig = AppConfig.getInstance();
		userId = getIntent().getStringExtra("UserId");
		name = UserInfoUtils.getName(userId);
		from = getIntent().getStringExtra("From");
		height = getIntent().getFloatExtra("height", 0f);
		weight = getIntent().getFloatExtra("weight", 0f);
		targetStep = getIntent().getIntExtra("Target", 0);
		suggestStep = getIntent().getIntExtra("suggest_step", 0);
		// When the caller sends no limits, as HealthSpaceActivity does, the range is 1000 to 20000
		// steps.
		maxStep = getIntent().getIntExtra("MaxStep", 20000);
		minStep = getIntent().getIntExtra("MinStep", 1000);
		report=getIntent().getStringExtra("Report");
	}
	
	private void initView() {
		targetText =(TextView) findViewById(R.id.tv_target);
		targetSeekBar = (SeekBar) findViewById(R.id.sb_target);
		suggestSeekBar = (SeekBar) findViewById(R.id.sb_target_0);
		thumbLayout= (LinearLayout)findViewById(R.id.layout_thumb);
		ImageView imageView = (ImageView)findViewById(R.id.bg_target);
		// Measuring by hand gives a width already in onCreate, before any layout pass has run.
		imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bgWidth = imageView.getMeasuredWidth();
	}
	
	private void initContent() {
		//注册监听
		setTitleLeftIv(R.drawable.btn_left,this);
		targetSeekBar.setMax(maxProgress);
		suggestSeekBar.setMax(maxProgress);
		targetSeekBar.setOnSeekBarChangeListener(this);
		initProgress();
		//根据不同的名字设置顶部文字信息
		if(name.length()>6){
			setTitleTv(name.substring(0,6)+"..."+"的运动目标");
		}else {
			setTitleTv(name+"的运动目标");
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		StatisticsUtils.onPageStart("sporttarget");
	}
	protected void onPause(){
		super.onPause();
		StatisticsUtils.onPageEnd("sporttarget");
	}
	
	private void initProgress() {
		isInitializing = true;
		updateProgress();
	}
	
	/**
	 * Maps suggestStep and targetStep to bar positions and places the label over the target thumb.
	 * The products are int, so step minus minStep must stay below 21475 to fit. With the defaults,
	 * suggestStep 10000 gives 100000*9000/19000 = 47368.
	 */
	private void updateProgress(){
		if(maxStep!=0&&minStep!=0){
			// An out-of-range suggestion is replaced by 10000, and so is the 0 used when the extra
			// is missing.
			if(suggestStep<minStep||suggestStep>maxStep){
				suggestStep = 10000;
			}
			int pointValue0 = maxProgress*(suggestStep-minStep)/(maxStep-minStep);//计算对应seekbar的进度值
			suggestSeekBar.setProgress(pointValue0);
			int pointValue = maxProgress*(targetStep-minStep)/(maxStep-minStep);//计算对应seekbar的进度值
			// If this changes the progress, onProgressChanged runs first and replaces targetStep
			// with its value rounded to 1000, so the text below shows the rounded number.
			targetSeekBar.setProgress(pointValue);
			targetText.setText(targetStep+"");
			//确定seekbar_thumb和轴承之间的位置关系
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			thumbLayout.measure(widthSpec, heightSpec);
			int layoutWidth = thumbLayout.getMeasuredWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Centres the label on the thumb's pixel position. With pointValue 47368, bgWidth 600
			// and a 100 px label this gives 47368*600/100000 - 50 = 234. The branches below clamp
			// the margin so the label stays within 0..bgWidth.
			int leftMargin = pointValue*bgWidth/maxProgress - layoutWidth/2;
			if(leftMargin>=0&&leftMargin+layoutWidth<=bgWidth){
				//位于轴承中间
				params.setMargins(leftMargin, 60, 0, 0);
				thumbLayout.setLayoutParams(params);
			}else if(leftMargin+layoutWidth>bgWidth){
				//位于最右侧
				params.setMargins(bgWidth-layoutWidth, 60, 0, 0);
				thumbLayout.setLayoutParams(params);
			}else{
				//位于最左侧
				params.setMargins(0, 60, 0, 0);
				thumbLayout.setLayoutParams(params);
			}
		}
		isInitializing = false;
	}
	
	private void saveTarget() {
		if(!NetworkUtils.isNetworkAvailable()){
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, ProfileBean> profileMapKeys = HealthDataManager.getProfileMap();
			SetTargetCallback setTargetCallback = new SetTargetCallback(this);
			// When opened from the space screen, the request carries 0 for height and weight
			// instead of the values that were passed in.
			if(from.equals("FromSpace")){
				HealthRequestManager.setTarget(this, userId, HealthDataManager.getUserIds(profileMapKeys), targetStep, 0, 0, setTargetCallback);
			}else{
				HealthRequestManager.setTarget(this, userId, HealthDataManager.getUserIds(profileMapKeys), targetStep, height, weight, setTargetCallback);
			}
		}
	}
	/**
	 * Opens HealthActivity with an empty intent that carries no user id.
	 */
	final void startHealthActivity(){
		Intent intent = new Intent();
		intent.setClass(HealthSetTargetActivity.this, HealthActivity.class);
		HealthSetTargetActivity.this.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			// The title back button and the hardware back key in onKeyDown both go through
			// AppNavigator with the original intent.
			AppNavigator.getInstance().goBack(this,getIntent(),userId);
			break;
		case R.id.nextimg:
			StatisticsUtils.onEvent("sportset", "sportsetcomplete");
			saveTarget();
			break;
		default:
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppNavigator.getInstance().goBack(this,getIntent(),userId);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Converts a position back to steps and rounds to the nearest 1000. With the defaults,
		// progress 47368 gives 47368/100000*19000+1000 ≈ 9999.9; divided by 1000 this rounds to
		// 10, so the result is 10000.
		targetStep = Math.round((progress/(float)maxProgress*(maxStep-minStep)+minStep)/1000f)*1000;
		if(!isInitializing && targetStep==targetStep/1000*1000){
			// The redraw sets the bar to the position of the rounded value, which moves the thumb
			// onto a 1000-step mark and refreshes the label.
			updateProgress();
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
