/*
 * A dialog-styled activity with no title bar that shows a message from the launching intent, with
 * an optional title and button text. It ignores touches outside itself and closes only through its
 * button. When the intent's "Type" is 1, the button also starts the home screen before finishing.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.Utils;

public class NoticeDiaolgActivity extends Activity implements View.OnClickListener {
	
	private TextView contentTv;
	private TextView okTv;
	private String msg;
	private TextView tv_title;
	private String title;
	private String btnStr;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.knowdialog);
		setFinishOnTouchOutside(false);
		initData();
		initView();
		setupView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			msg = intent.getStringExtra("msg");
			btnStr = intent.getStringExtra("BtnStr");
			// Defaults to -1 when absent, so only an explicit 1 leads to the home screen.
			type = intent.getIntExtra("Type", -1);
		} 
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		contentTv = (TextView) findViewById(R.id.content);
		

		okTv = (TextView) findViewById(R.id.btn_know);
		okTv.setOnClickListener(this);
		
		// The title row is hidden unless a non-empty title was passed; setupView fills in its
		// text.
		if (!Utils.isEmpty(title)) {
			tv_title.setVisibility(View.VISIBLE);
		} else {
			tv_title.setVisibility(View.GONE);
		}
	}
	
	private void setupView() {
		contentTv.setText(msg);
		
		// Without a button string the layout's own button text remains.
		if(!Utils.isEmpty(btnStr)){
			okTv.setText(btnStr);
		}
		
		if(!Utils.isEmpty(title)){
			tv_title.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_know:{
                if (type == 1) {
                	Intent intent = new Intent();
                	intent.setClass(this, HomeActivity.class);
    				startActivity(intent);
                }
    			finish();
				break;
			}
		}
	}
	
	
}
