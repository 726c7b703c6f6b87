/*
 * Shows another family member's photo, name and role from a serialized member passed in the
 * intent. When the signed-in user has management rights, it also shows a manage-permission switch
 * and a delete icon. Toggling the switch sends the edited member to the server through
 * updateProfile. On success, the matching entry in the shared Constants.aui member list gets the
 * new permission and the screen closes. Deleting goes through a confirm dialog and returns
 * RESULT_OK on success. Entry and exit are logged in onCreate and onDestroy.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

public class OtherFamilyMemberActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView headpic;
	private TextView nicknametext;
	private String nickname;
	private String photovalue;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView relname;
	private String rolename;
	/**
	 * Member being shown. Its fields are copied into the plain fields below in initData and
	 * written back from them in updateProfile.
	 */
	private UserInfo.Member mmb;
	private String user_id;
	private TextView tv_manage;
	private ImageView iv_choose;
	private LinearLayout ll_permission;
	private boolean allowManage = false;
	/**
	 * Takes "2" without management rights and "1,2" with them, as set by the switch. It stays "2"
	 * unless a member's permission replaces it.
	 */
	private String permission = "2";
	DisplayImageOptions options;
	private String imageurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othermember);
		initData();
		initView();
		setupView();
		TracLog.opIn("family");
	}

	private void initData() {
		mmb = new UserInfo.Member();
		Intent intent = super.getIntent();
		if (intent != null) {
			mmb = (UserInfo.Member) intent
					.getSerializableExtra("member");
			if (mmb != null) {
				nickname = mmb.name;
				photovalue = mmb.photo;
				// The photo field holds a JSON string, and the displayable URL is extracted from
				// it once here.
				imageurl = FamilyUtils.getUserIconFromJSONStr(photovalue);
				user_id = mmb.user_id;
				rolename = mmb.role_name;
				permission = mmb.permission;
			}
		}
	}

	public void initView() {
		headpic = (ImageView) findViewById(R.id.headpic);
		nicknametext = (TextView) findViewById(R.id.nicknametext);
		relname = (TextView) findViewById(R.id.relname);
		tv_manage = (TextView) findViewById(R.id.tv_manage);
		iv_choose = (ImageView) findViewById(R.id.iv_choose);
		ll_permission = (LinearLayout) findViewById(R.id.ll_permission);
	}

	private void setupView() {
		// 设置标题
		setTitleTv(getString(R.string.tv_parents_info));
		setTitleLeftIv(R.drawable.btn_left, this);
		// 设置头像
		if (!Utils.isEmpty(imageurl)) {
			imageLoader.displayImage(imageurl, headpic);
		}
		// 设置姓名
		if (!Utils.isEmpty(nickname)) {
			nicknametext.setText(nickname);
		}
		// 设置角色
		if (!Utils.isEmpty(rolename)) { // 角色非空
			relname.setText(rolename);
		} else { // 角色为空设置为空文字
			// An empty role shows a single space, replacing whatever text the layout had.
			relname.setText(" ");
		}
		// 已登录用户有管理权限时显示权限设置和删除按钮
		if (lv.getManagePermission(lv.getLocalPermission()).equals("1")) {
			// 权限设置显示
			ll_permission.setVisibility(View.VISIBLE);
			setTitleRightIv(R.drawable.selector_btn_delete, this);
			// 管理权限控制
			if (lv.getManagePermission(permission).equals("1")) {
				tv_manage.setTextColor(Color.parseColor("#333333"));
				allowManage = true;
				iv_choose.setImageResource(R.drawable.on);
			}
		} else {
			// 权限设置隐藏
			ll_permission.setVisibility(View.GONE);
			// Non-managers get a placeholder drawable with a null listener, so the right title
			// icon does nothing.
			setTitleRightIv(R.drawable.shdow, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_base_title_left_iv: { // 返回
			finish();
			break;
		}
		case R.id.activity_base_title_right_iv: { // 删除成员
			showDelMemberDialog(OtherFamilyMemberActivity.this,
					R.string.delotherparents, 2);
			break;
		}
		case R.id.iv_choose: {
			// Flips the flag, then updates the switch image, label colour and permission string
			// together, and sends the change at once.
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
			updateProfile();
			break;
		}
		case R.id.btn_save: { // （保存）
			updateProfile();
			break;
		}
		}
	}

	@SuppressLint("InflateParams")
	public void showDelMemberDialog(Context context, int messageRes, int type) {
		CommonDialog.CallBack cb = new CommonDialog.CallBack() {

            @Override
            public void ok() {
                delMember();
            }

            @Override
            public void cancel() {

            }
        };

		// Confirming runs delMember; cancelling does nothing.
		CommonDialog.showTwoListenerDialog(this,getString(R.string.dialog_delete_member),getString(R.string.dialog_btn_no),getString(R.string.dialog_btn_yes),cb);
	}

	private void delMember() {
		HttpListener listener = new HttpListener() {
			@Override
			public void onSuccess(Object... t) {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Object... t) {
			}
		};
		FamilyHttpManager.delMember(user_id, listener);
	}

	private void updateProfile() {
		// Copies the screen's values back into the member before sending. Only the permission can
		// change on this screen; the rest are the values loaded in initData.
		mmb.name = nickname;
		mmb.role_name = rolename;
		mmb.photo = photovalue;
		mmb.permission = permission;

		HttpListener listener = new HttpListener() {
			@Override
			public void onSuccess(Object... t) {
				// 把修改的结果更新到Constants.aui
				for (int i = 0; i < Constants.aui.members.size(); i++) {
					if (user_id.equals(Constants.aui.members.get(i).user_id))
						Constants.aui.members.get(i).permission = permission;
				}
				finish();
			}

			@Override
			public void onFailure(Object... t) {
			}
		};
		FamilyHttpManager.updateProfile(mmb, listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes; it sets no result, unlike a successful delete.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TracLog.opOut("family");
	}
}
