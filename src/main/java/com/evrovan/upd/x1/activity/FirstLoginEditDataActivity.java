/*
 * Lets a user who has just logged in set a nickname, head picture and role, saves them to the
 * server, then opens the next screen chosen by the JumpType extra. initData reads the intent
 * extras that prefill the views, and when a mid avatar is given it builds photovalue as a JSON
 * object holding two sizes. A picked or camera picture is sent to cropping, and the crop result is
 * kept in imgData and uploaded by UploadPic. On a successful upload, photovalue is replaced with
 * the server's description and the crop is shown. Pressing next runs updateProfile, which on
 * success writes the new values into the shared Constants.aui fields before routing on.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.HeadPicBean;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.cropimage.Tools;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次登录后的个人信息编辑页面
 */
public class FirstLoginEditDataActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = FirstLoginEditDataActivity.class.getSimpleName();
	private ImageView headpic;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * picpath is shown as the head picture and stored under "200x200", while mid_avatar is stored
	 * under "100x100". nickname and roleName are read again from the views when next is pressed.
	 */
	private String picpath, nickname, roleName, mid_avatar;
	private EditText nnedit;
	private TextView et_role;
	/**
	 * imageurl is set only from an upload response and is copied to Constants.aui.userIcon only
	 * when it is non-empty. photovalue is the string sent as Member.photo.
	 */
	private String imageurl, photovalue;
	private ProgressBar uploadProgressbar;
	/**
	 * Created in initData on the main thread, so runnables posted to it from network callbacks run
	 * on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Read by runnableUi to choose between the success toast and the failure toast.
	 */
	private boolean upload = false;

	/**
	 * Matched in onActivityResult, so it must differ from the picture request codes 0, 1 and 2.
	 */
	private final int REQUESTCODE_OTHER_ROLE = 200;
	private int jumpType; //跳转类型  0-跳转到邀请码或扫码页面  1-跳转到手机号绑定   2-拉取用户信息后再跳转
	/**
	 * Process-wide holder of the pending invite code and the local phone, which decide the screen
	 * opened after saving.
	 */
	private LocalVariable localVariable = LocalVariable.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must find the views and initData must read the extras before
		// setupView fills those views from picpath and nickname.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstloginedit);
		initData();
		initView();
		setupView();
	}

	private void initData() {
		Intent intent = super.getIntent();
		if (intent != null) {
			nickname = intent.getStringExtra("uniqname");
			picpath = intent.getStringExtra("headicon");
			mid_avatar=intent.getStringExtra("mid_avatar");

			// Defaults to 0 when the extra is absent, which leads to the invite-code or scanning
			// route.
			jumpType = intent.getIntExtra("JumpType", 0);

			Logu.e("jumpType=" + jumpType);
			// Without mid_avatar, photovalue stays null until an upload succeeds, so a save made
			// before then sends no photo.
			if (!Utils.isEmpty(mid_avatar)){
				JSONObject json = new JSONObject();
				try {
					json.put("200x200",picpath);
					json.put("100x100",mid_avatar);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				photovalue =json.toString();
				LogUtil.e(TAG,"oncreate photovalue===="+photovalue);
			}
		}

		handler = new Handler();
	}

	public void initView() {
		uploadProgressbar = (ProgressBar) findViewById(R.id.upload_progressbar);

		headpic = (ImageView) findViewById(R.id.headpic);

		nnedit = (EditText) findViewById(R.id.nickname);
		nnedit.setFocusableInTouchMode(true);
		et_role = (TextView) findViewById(R.id.relname);
		// TYPE_NULL keeps the keyboard from editing the role; the text is set only from the
		// RoleChoiceActivity result.
		et_role.setInputType(InputType.TYPE_NULL);
		findViewById(R.id.relationshiplayout).setVisibility(View.GONE);
		findViewById(R.id.rl_phone).setVisibility(View.GONE);
	}

	private void setupView() {
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleTv(getString(R.string.tv_personal_info));

		if (picpath != null && !"".equals(picpath) && picpath != "") {
			imageLoader.displayImage(picpath, headpic);
		}
		if (nickname != null) {
			nnedit.setText(nickname);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.activity_base_title_left_iv:
				exit(this);
				break;
			case R.id.btn_next:
				// Both values are read fresh at click time. An empty nickname shows a prompt and
				// sends no request.
				nickname = nnedit.getText().toString();
				roleName = et_role.getText().toString();
				if (Utils.isEmpty(nickname)) {
					ToastUtil.showShort(R.string.prompt);
					return;
				}
				updateProfile();
				break;
			case R.id.headpic:
			case R.id.uploadbtn:
				//选择上传方式
				CommonDialog.setPicChooses(this, this, "");
				break;
			case R.id.relname:
			case R.id.relationshiplayout:

				Intent dosomething = new Intent();
				// Sends the current role name along; the chosen RoleBean comes back under
				// REQUESTCODE_OTHER_ROLE.
				dosomething.putExtra("role_name", roleName);
				dosomething.setClass(this, RoleChoiceActivity.class);
				startActivityForResult(dosomething, REQUESTCODE_OTHER_ROLE);
				break;
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Runs on every touch-down to let Utils show or hide the soft keyboard. The event is
			// still dispatched afterwards either way.
			Utils.hideorviewSoftinput(getCurrentFocus(), ev, this);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 上传头像
	 */
	public void UploadPic() {
		// View changes in both callbacks go through runOnUiThread or the main-thread handler.
		FamilyHttpManager.uploadUserPhoto(new HttpListener() {
			@Override
			public void onSuccess(Object... obj) {
				// Shows the cropped image from imgData only after the response is parsed.
				try {
					HeadPicBean headBean = (HeadPicBean) obj[0];
					photovalue = new Gson().toJson(headBean);
					imageurl = FamilyUtils.getUserIconFromBean(headBean);
					// Sequence: show the crop, set the flag from the URL, post the toast, then
					// hide the progress bar. For example, an empty icon URL gives upload false and
					// the failure toast.
					setHeadView(0);
					if (imageurl != null && !"".equals(imageurl)) {
						upload = true;
					} else {
						upload = false;
					}

					handler.post(runnableUi);
					setHeadView(1);
				} catch (Exception e) {
					// If obj[0] is missing or is not a HeadPicBean, the progress bar is still
					// hidden but no toast is shown.
					setHeadView(1);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Object... obj) {
				// photovalue and imageurl keep their earlier values, so a later save sends the
				// previous photo.
				upload = false;
				handler.post(runnableUi);
				setHeadView(1);
			}
		});
	}


	/**
	 * Type 0 draws the cropped picture and any other value hides the progress bar. Both run on the
	 * UI thread.
	 */
	private void setHeadView(final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (type == 0) {
					getImageToView(imgData);
				} else {
					uploadProgressbar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			if (upload) {
				ToastUtil.showShort(R.string.uploadpicsuc);
			} else {
				upload = true;
				ToastUtil.showShort(R.string.uploadpicfail);
			}
		}
	};

	/**
	 * 更新用户的成员头像、昵称和角色
	 */
	public void updateProfile() {
		// Built from the latest field values, so the photo is whatever the last successful upload,
		// or the intent extras, left in photovalue.
		final UserInfo.Member cm = new UserInfo.Member();
		cm.name = nickname;
		cm.photo = photovalue;
		cm.role_name = roleName;
		cm.user_id = Constants.aui.userId;

		FamilyHttpManager.updateProfile(cm, new HttpListener() {
			@Override
			public void onSuccess(Object... obj) {
				if (!Utils.isEmpty(imageurl)) {
					// The icon is replaced only when an upload gave a URL, while the name and role
					// are always overwritten.
					Constants.aui.userIcon = imageurl;
				}
				Constants.aui.userName = nickname;
				Constants.aui.userRoleName = roleName;

				Intent intent = new Intent();
				// 0 opens the invitation screen if an invite code is pending, otherwise scanning;
				// 1 opens phone binding; 2 refreshes user info first. Any other value opens
				// nothing.
				if(jumpType == 0){
					if (!Utils.isEmpty(localVariable.getInviteCode())) {
						intent.setClass(FirstLoginEditDataActivity.this, InputInvitationCodeActivity.class);
						intent.putExtra("InvitationCode", localVariable.getInviteCode());
						startActivity(intent);
						// Cleared after starting so the same code is not offered again.
						localVariable.setInviteCode("");
					} else {
						intent.setClass(FirstLoginEditDataActivity.this, StartScanningActivity.class);
						startActivity(intent);
					}
				}else if(jumpType == 1){
					intent.setClass(FirstLoginEditDataActivity.this, BindPhoneActivity.class);
					intent.putExtra("JumpType", 0);
					startActivity(intent);
				}else if(jumpType == 2 ){
					getUserInfo();
				}

			}

			@Override
			public void onFailure(Object... obj) {

			}
		});
	}

	/**
	 * 拉取用户信息后跳转
	 */
	public void getUserInfo() {
		FamilyHttpManager.getUserInfo(new HttpListener() {
			@Override
			public void onSuccess(Object... obj) {
				Intent intent = new Intent();
				// A stored local phone leads to the same invite-or-scan choice as jumpType 0;
				// without one, the user goes to phone binding.
				if (!Utils.isEmpty(LocalVariable.getInstance().getLocalPhone())) {
					if (!Utils.isEmpty(localVariable.getInviteCode())) {
						intent.setClass(FirstLoginEditDataActivity.this, InputInvitationCodeActivity.class);
						intent.putExtra("InvitationCode", localVariable.getInviteCode());
						startActivity(intent);
						localVariable.setInviteCode("");
					} else {
						intent.setClass(FirstLoginEditDataActivity.this, StartScanningActivity.class);
						startActivity(intent);
					}
				} else {
					intent.setClass(FirstLoginEditDataActivity.this, BindPhoneActivity.class);
					intent.putExtra("JumpType", 0);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(Object... obj) {
			}
		});
	}


	static final int REQUEST_CODE_PIC_CHOOOSE = 0;

	/**
	 * Crop result kept from onActivityResult until the upload callback draws it through
	 * getImageToView.
	 */
	private Intent imgData;

	/**
	 * 提取裁剪之后的图片数据，并设置头像部分的View
	 */
	private void getImageToView(Intent data) {

		// Stays null until a crop result arrives.
		if (data == null) {
			return;
		}
		// Expects the crop result to carry a Uri under the "data" extra, which ImageUtil turns
		// into a bitmap.
		Bitmap photo = ImageUtil.Uri2Bitmap(this,
				(Uri) data.getParcelableExtra("data"));
		headpic.setImageBitmap(photo);
	}

	public static final String ACTION_CROP_IMAGE = "android.intent.action.CROP";
	public static final String IMAGE_URI = "iamge_uri";
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * onActivityResult treats 0 as a picked image, 1 as a camera shot and 2 as the crop result.
	 */
	private static final int RESULT_REQUEST_CODE = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips all handling, including the role chooser's.
		if (resultCode == RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					Uri sourceUri = data.getData();
					Tools.startCrop(this, sourceUri);
				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					// The crop is kept and the progress bar is shown, but the picture appears only
					// once the upload responds.
					imgData = data;
					uploadProgressbar.setVisibility(View.VISIBLE);
					UploadPic();
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (PermissionUtils.hasExternalPermission()) {
					// The camera result's data is ignored; the photo is read from the fixed file
					// in Constants.SAVEPICPATH.
					Uri takeUri = Uri.fromFile(new File(
							Constants.SAVEPICPATH, IMAGE_FILE_NAME));
					Tools.startCrop(this, takeUri);
				} else {
					ToastUtil.showShort(getString(R.string.toast_nosdcard_cannot_save_photo));
				}
				break;
			case REQUESTCODE_OTHER_ROLE:

				if (data != null) {
					RoleBean roleBean = data.getParcelableExtra("RoleBean");
					if (roleBean != null) {
						et_role.setText(roleBean.role_name);
						// Both the text and the field are updated, so the next save sends the
						// chosen role.
						roleName = roleBean.role_name;
					}
				}

				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled like the title's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
