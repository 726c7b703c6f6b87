/*
 * Edits a weekly repeat mask held as a string in which '1' marks a selected day, with the first
 * character standing for the first day row. initViews reads up to seven characters into the flags
 * array and the check icons. Each row tap toggles one day through setBtns. Both the title back
 * icon and the back key return the edited string under the "repeat" extra with result code 20.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Arrays;

import com.evrovan.upd.x1.R;

public class SceneRepeatActivity extends BaseActivity implements View.OnClickListener {
	private String scenedays;
	private RelativeLayout day1,day2,day3,day4,day5,day6,day7;
	private ImageView day1btn,day2btn,day3btn,day4btn,day5btn,day6btn,day7btn;
	private char[] dayc;
	private boolean flag1 = false, flag2 = false, flag3 = false, flag4 = false, flag5 = false, flag6 = false, flag7 = false;
	/**
	 * Built from the seven all-false fields; after initViews this array, not those fields, holds
	 * each day's state.
	 */
	private boolean[] flags;
	private ImageView[] btns;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_repeat);
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleTv(getString(R.string.repeat));
		Intent intent = getIntent();
		if(intent != null){
			scenedays = intent.getStringExtra("scenedays");
		}
		dayc = scenedays.toCharArray();
		initViews();
	}

	public void initViews(){
		day1 = (RelativeLayout) findViewById(R.id.day1);
		day1.setOnClickListener(this);
		day2 = (RelativeLayout) findViewById(R.id.day2);
		day2.setOnClickListener(this);
		day3 = (RelativeLayout) findViewById(R.id.day3);
		day3.setOnClickListener(this);
		day4 = (RelativeLayout) findViewById(R.id.day4);
		day4.setOnClickListener(this);
		day5 = (RelativeLayout) findViewById(R.id.day5);
		day5.setOnClickListener(this);
		day6 = (RelativeLayout) findViewById(R.id.day6);
		day6.setOnClickListener(this);
		day7 = (RelativeLayout) findViewById(R.id.day7);
		day7.setOnClickListener(this);

		day1btn = (ImageView) findViewById(R.id.day1btn);
		day2btn = (ImageView) findViewById(R.id.day2btn);
		day3btn = (ImageView) findViewById(R.id.day3btn);
		day4btn = (ImageView) findViewById(R.id.day4btn);
		day5btn = (ImageView) findViewById(R.id.day5btn);
		day6btn = (ImageView) findViewById(R.id.day6btn);
		day7btn = (ImageView) findViewById(R.id.day7btn);

		btns = new ImageView[]{day1btn,day2btn,day3btn,day4btn,day5btn,day6btn,day7btn};
		flags = new boolean[]{flag1,flag2,flag3,flag4,flag5,flag6,flag7};
		int length = dayc.length;
		// Only the first seven characters are read; for example, "110000011" shows days 1 and 2
		// and leaves the last two characters untouched.
		if(length > btns.length){
			length = btns.length;
		}
		for(int i = 0 ; i < length ; i++){
			// Any character other than '1' counts as an unselected day.
			if("1".equals("" + dayc[i])){
				flags[i] = true;
				btns[i].setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv:
			Intent it = new Intent(SceneRepeatActivity.this,SceneSetActivity.class);
			it.putExtra("repeat", String.valueOf(dayc));
			// The caller receives result code 20, not RESULT_OK; the back-key path returns the
			// same.
			setResult(20, it);
			finish();
			break;
		case R.id.day1:
			setBtns(0);
			break;
		case R.id.day2:
			setBtns(1);
			break;
		case R.id.day3:
			setBtns(2);
			break;
		case R.id.day4:
			setBtns(3);
			break;
		case R.id.day5:
			setBtns(4);
			break;
		case R.id.day6:
			setBtns(5);
			break;
		case R.id.day7:
			setBtns(6);
			break;
		}
	}

	public void setBtns(int i){
		// A mask shorter than the tapped day is first padded with '0' to seven characters; for
		// example, "101" with a tap on day 5 becomes "1010000", then "1010100".
		if(i >= dayc.length){
			char[] grown = new char[btns.length];
			Arrays.fill(grown, '0');
			System.arraycopy(dayc, 0, grown, 0, dayc.length);
			dayc = grown;
		}
		flags[i] = !flags[i];
		if(flags[i]){
			dayc[i] = '1';
			btns[i].setVisibility(View.VISIBLE);
		}else{
			dayc[i] = '0';
			btns[i].setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(SceneRepeatActivity.this,SceneSetActivity.class);
			it.putExtra("repeat", String.valueOf(dayc));
			setResult(20, it);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



}
