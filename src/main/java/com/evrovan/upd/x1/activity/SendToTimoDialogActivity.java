/*
 * Shows a small title-less overlay for the progress of a transfer and picks an icon and message
 * from an integer state. It closes itself after a timeout. The state and optional content text
 * come from the launching intent, and again through onNewIntent, which re-renders the same
 * instance. Every timeout goes through delay, which cancels any pending close first, so only the
 * most recently scheduled close runs.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

public class SendToTimoDialogActivity extends Activity {
	private ImageView iv_image;
	private TextView tv_content;

	private String content;
	private int state;
	private Handler mHandler;
	
	/**
	 * These are the codes read from the "state" extra; a missing extra yields -1, which matches no
	 * case.
	 */
	public static final int WAIT = 1;//等待传输
	public static final int SIZE = 2;//大小限制
	public static final int RECEIVED = 3;//正在传
	public static final int SUCCESS = 4;//传输成功
	public static final int FINISH = 5;//传输完成
	public static final int T1 = 6;
	public static final int NO_NETWORK = 7;
	public static final int M1 = 8;
	public static final int  M2= 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendtimostory);
		
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.dimAmount = 0.0f;
		
		initData();
        initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		content = intent.getStringExtra("content");
		// Both fields are replaced, so a later state sent without content hides the text in the
		// RECEIVED and SUCCESS cases.
		state = intent.getIntExtra("state",-1);
		setState(state);
	}
	
	 private void initData(){
		 content = getIntent().getStringExtra("content");
		 state = getIntent().getIntExtra("state",-1);
		 mHandler = new Handler();
	 }
	 
	 private void initView(){
		 iv_image = (ImageView) findViewById(R.id.iv_img);
		 tv_content = (TextView) findViewById(R.id.tv_content);
		 tv_content.setText(content);
		 // This default close of 10 seconds is scheduled before setState, so any state with its
		 // own timer overrides it, while WAIT keeps the 10 seconds.
		 delay(10 * 1000);
		 setState(state);
		 
	 }
	 
	 /**
	  * Values with no case, such as M1 or -1, leave the views and the pending close timer as they
	  * were.
	  */
	 private void setState(int state){
		 switch (state) {
		 case WAIT:
			iv_image.setImageResource(R.drawable.ic_transmission);
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(getString(R.string.tv_send_2_timo_tips_1));
			 break;
         case SIZE:
        	 iv_image.setImageResource(R.drawable.ic_limited);
 			 tv_content.setVisibility(View.VISIBLE);
 			tv_content.setText(getString(R.string.tv_send_2_timo_tips_2));
 			// This replaces the pending timer: for example, WAIT followed by SIZE closes 2 s after
 			// SIZE arrives rather than 10 s after launch.
 			delay(2 * 1000);
 			 break;
         case RECEIVED:
        	 iv_image.setImageResource(R.drawable.ic_transmission);
        	 if(content != null){
        		 tv_content.setVisibility(View.VISIBLE);
        		 tv_content.setText(content);
        	 }else{
        		 tv_content.setVisibility(View.GONE);
        	 }
        	 
  			delay(2 * 1000);
 			 break;
         case SUCCESS:
        	 iv_image.setImageResource(R.drawable.ic_success);
        	 if(content != null){
        		 tv_content.setVisibility(View.VISIBLE);
        		 tv_content.setText(content);
        	 }else{
        		 tv_content.setVisibility(View.GONE);
        	 }
        	
  			delay(2 * 1000);
 			 break;
         case FINISH:
        	 // A zero delay still posts, so the activity finishes on the next pass of the main
        	 // looper rather than inside setState.
        	 delay(0);
 			 break;
         case T1:
        	 iv_image.setImageResource(R.drawable.ic_limited);
 			 tv_content.setVisibility(View.VISIBLE);
 			tv_content.setText(getString(R.string.tv_send_2_timo_tips_3));
 			delay(2 * 1000);
 			 break;
         case NO_NETWORK:
        	 iv_image.setImageResource(R.drawable.ic_limited);
			 tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(getString(R.string.tv_send_2_timo_tips_5));
			delay(2 * 1000);
			break;
         case M2:
        	 iv_image.setImageResource(R.drawable.ic_limited);
			 tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(getString(R.string.tv_send_2_timo_tips_4));
			delay(2 * 1000);
			break;
		 }
	 }

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void delay(long time){
		// Passing null removes every pending runnable on this handler, and here those can only be
		// earlier close timers.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SendToTimoDialogActivity.this.finish();
			}
		}, time);
	}
}
