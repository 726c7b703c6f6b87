/*
 * Settings screen for a parent member, opened with a serialized member and a "RoleType" extra.
 * With RoleType 0, the delete icon leads to exitFamily; with any other value, it leads to
 * delMember for the passed member's id. Both paths go through a confirm dialog and return
 * RESULT_OK when the server call succeeds. For RoleType 0 the switch is shown on, half transparent
 * and disabled. Otherwise it toggles the member's permission between "1,2" and "2" and saves it
 * immediately.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

public class ParentsInfoSetActivity extends BaseActivity implements
		View.OnClickListener {

	private UserInfo.Member mmb;
	private TextView tv_manage;
	private ImageView iv_choose;
	private String userId;
	private int roleType;
	private boolean allowManage = false;
	private String permission = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentsinfo_set);
		initData();
		initView();
		setupView();
		TracLog.opIn("family");
	}

	private void initData() {
		mmb = new UserInfo.Member();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra defaults to 0, which takes the exit-family path.
			roleType = intent.getIntExtra("RoleType", 0);
			mmb = (UserInfo.Member) intent.getSerializableExtra("member");
			userId = mmb.user_id;
			permission = mmb.permission;
		}
	}

	private void initView() {
		iv_choose = (ImageView) findViewById(R.id.iv_choose);
		tv_manage = (TextView) findViewById(R.id.tv_manage);
	}

	private void setupView() {
		setTitleRightIv(R.drawable.selector_btn_delete, this);
		if (roleType == 0) {
			iv_choose.setImageResource(R.drawable.on);
			// setAlpha(int) takes 0 to 255, so 125 is about half opacity.
			iv_choose.setAlpha(125);
			iv_choose.setEnabled(false);
		} else { // 管理权限控制
			// The switch stays off, with allowManage false, unless the member's permission maps to
			// "1".
			if (lv.getManagePermission(permission).equals("1")) {
				tv_manage.setTextColor(Color.parseColor("#333333"));
				allowManage = true;
				iv_choose.setImageResource(R.drawable.on);
				iv_choose.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_base_title_left_iv: {
				finish();
				break;
			}
			case R.id.activity_base_title_right_iv: { // 退出
				if (roleType == 0){
					// With RoleType 0 the message depends on FamilyUtils.getParents(). More than
					// one parent gives one confirm text. Exactly one parent with isBind 1 shows
					// only an alert and no exit; with isBind 0 it shows a different confirm. Any
					// other combination, such as zero parents, does nothing.
					if (FamilyUtils.getParents() > 1) {
						showExitOrDelDialog(R.string.quitfamilynotonly);
					} else if (FamilyUtils.getParents() == 1) {
						if (Constants.aui.isBind == 1) {
							alert(this, R.string.quitfamilytonly);
						} else if (Constants.aui.isBind == 0) {
							showExitOrDelDialog(R.string.quitfamilynoteemo);
						}
					}
				} else {
					showExitOrDelDialog(R.string.delotherparents);
				}
				break;
			}
			case R.id.iv_choose: {
				allowManage = !allowManage;
				if (allowManage) {
					iv_choose.setImageResource(R.drawable.on);
					tv_manage.setTextColor(Color.parseColor("#333333"));
					permission = "1,2";
				} else {
					iv_choose.setImageResource(R.drawable.off);
					tv_manage.setTextColor(Color.parseColor("#999999"));
					permission = "2";
				}
				// Writes the new permission into the member first, because updateProfile sends mmb
				// as it is.
				mmb.permission = permission;
				updateProfile();
				break;
			}
		}
	}

	@SuppressLint("InflateParams")
	public void showExitOrDelDialog(int messageRes) {
		// The custom layout is set on the dialog window after show(), and both buttons are looked
		// up from that window.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.handledialog, null);
		TextView content = (TextView) convertView.findViewById(R.id.content);
		content.setText(messageRes);
		window.setContentView(convertView);
		TextView positive = (TextView) window.findViewById(R.id.btn_enter);
		positive.setText(R.string.dialog_btn_yes);

		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming starts the request and dismisses the dialog at once. The screen
				// finishes only if the request succeeds; otherwise a network toast appears.
				exitOrDel();
				dlg.dismiss();
			}

		});
		TextView btn_cancel = (TextView) window.findViewById(R.id.btn_cancel);
		btn_cancel.setText(R.string.dialog_btn_no);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	private void exitOrDel() {
		HttpListener listener = new HttpListener() {
			@Override
			public void onSuccess(Object... t) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Object... t) {
				ToastUtil.showShort(getString(R.string.toast_network_exception));
			}
		};
		if (roleType == 0){
			FamilyHttpManager.exitFamily(listener);
		} else {
			FamilyHttpManager.delMember(userId, listener);
		}
	}

	private void updateProfile() {
		HttpListener listener = new HttpListener() {

			@Override
			public void onFailure(Object... t) {
				ToastUtil.showShort(getString(R.string.toast_network_exception));
			}

			// Success does nothing, since the switch already shows the new state; failure only
			// shows a toast.
			@Override
			public void onSuccess(Object... t) {
			}
		};
		FamilyHttpManager.updateProfile(mmb, listener);
	}
}
