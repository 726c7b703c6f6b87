/*
 * Lets the user pick a relationship role from the locally stored roles filtered by
 * Utils.getRoles1or2 with argument 2, with the role named in the intent preselected. Every exit
 * path returns RESULT_OK with the adapter's chosen RoleBean: tapping a row, the title back icon or
 * the Back key. The caller therefore always gets a role back.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.RoleAdapter;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.util.List;

public class OtherRoleActivity extends BaseActivity implements
		View.OnClickListener {

	private String roleName;
	private LocalVariable lv;
	private List<RoleBean> roleList2;
	private RoleAdapter roleAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_role);
		initData();
		initView();
		setupView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			roleName = intent.getStringExtra("role_name");
		}
		lv = LocalVariable.getInstance();
		// The adapter is built here, before the list view exists; setListView attaches it later.
		roleList2 = Utils.getRoles1or2(lv.getRoles(), 2);
		roleAdapter = new RoleAdapter(this, roleList2);
	}

	@SuppressLint("InflateParams")
	private void initView() {
		listView = (ListView) findViewById(R.id.lv_role);
	}

	private void setupView() {
		setTitleTv(R.string.relationship);
		setTitleLeftIv(R.drawable.btn_left, this);
		setListView();
	}

	private void setListView() {
		// With no role list, the adapter is never attached and the list stays empty.
		if (roleList2 == null) {
			return;
		}
		// Selects the first role whose name matches the incoming one. Preselection passes false to
		// setChoiceNum, while a tap passes true.
		if (!Utils.isEmpty(roleName)) {
			for (int i = 0; i < roleList2.size(); i++) {
				if (roleList2.get(i).role_name.equals(roleName)) {
					roleAdapter.setChoiceNum(i, false);
					break;
				}
			}
		}
		listView.setAdapter(roleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap selects a role and returns at once, with no separate confirm step.
				roleAdapter.setChoiceNum(position, true);
				back();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv: {
			back();
			break;
		}
		}
	}

	private void back() {
		Intent intent = new Intent();
		intent.putExtra("RoleBean", getchoiceRole());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Falls back to an empty RoleBean only when the adapter is null.
	 */
	private RoleBean getchoiceRole() {
		RoleBean rb = new RoleBean();
		if (roleAdapter != null) {
			rb = roleAdapter.getChoiceRole();
		}
		return rb;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
