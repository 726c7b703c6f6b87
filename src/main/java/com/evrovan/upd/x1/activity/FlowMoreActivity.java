/*
 * Shows FlowMoreFragment for the baby id passed in the intent, and closes on the title's left
 * button or the back key.
 */
package com.evrovan.upd.x1.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.fragment.FlowMoreFragment;

public class FlowMoreActivity extends TimoActivity implements View.OnClickListener {

	public static final String BABY_ID = "baby";

	private String babyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_more);

		// A missing extra passes null to getInstance.
		babyId = getIntent().getStringExtra(BABY_ID);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
				FlowMoreFragment.getInstance(babyId)).commit();

		findViewById(R.id.btn_title_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_left:
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen directly and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
