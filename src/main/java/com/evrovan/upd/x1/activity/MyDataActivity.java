/*
 * Shows and edits a family member's profile (avatar, nickname, relation name, phone), seeded from
 * a Member in the launching intent and the locally stored phone. Taps open pickers or other
 * screens through startActivityForResult, and onActivityResult writes their answers back into the
 * fields. A changed relation name is posted to the server at once through updateProfile. Avatar
 * changes run as a chain of results: a picked or captured image is passed to CropImageUtils, and a
 * crop result carrying a Uri starts a background upload thread. The title's right button shows a
 * dialog chosen by family size and bind state.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.RoleBean;
import com.evrovan.upd.x1.bean.UserInfo.Member;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.cropimage.CropImageUtils;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.TracLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends BaseActivity implements View.OnClickListener {

	final String logTag = MyDataActivity.class.getSimpleName();

	private SelectableRoundedImageView headPic;
	private ImageView uploadButton;
	private EditText nicknameEdit;
	private EditText relationNameEdit;
	private EditText phoneEdit;
	private TextView manageText;
	private ImageView chooseImage;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One HTTP client, created in the static block, is shared by every instance of this activity
	 * for the profile-update and quit-family posts.
	 */
	private static AsyncHttpClient httpClient;
	private Member member = new Member();
	String avatarUrl;
	String photo;
	private String roleName;
	private String nickname;
	private String phoneNumber;

	DatabaseOperator database;

	ProgressBar uploadProgress;

	String iconPath = "";

	boolean hasChanges = false;
	/**
	 * Set when the nickname screen returns any non-cancelled result; on leaving, it triggers a
	 * user-info refresh and RESULT_OK, then is cleared.
	 */
	boolean nicknameChanged = false;

	/**
	 * These request codes double as case labels in onActivityResult, so they must stay
	 * compile-time constants distinct from 0, 1, 2 and 20.
	 */
	private final int roleRequestCode = 200;
	private final int phoneRequestCode = 100;

	static {
		httpClient = new AsyncHttpClient();
	}

	// 供同包的辅助类调用
	static void showCroppedAvatar(MyDataActivity activity, Intent intent) {
		activity.showCroppedAvatar(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydata);
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleRightIv(R.drawable.selector_btn_delete, this);
		setTitleTv("我的资料");
		// Fields are read from the intent before views are bound, and refreshViews needs both.
		loadMemberFromIntent();
		bindViews();
		refreshViews();
		TracLog.opIn("family");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TracLog.opOut("family");
	}

	private void loadMemberFromIntent() {
		database = DatabaseOperator.getInstance();
		Intent intent = getIntent();
		if (intent != null) {
			// If the extra is missing, member becomes null and every profile field stays null;
			// refreshViews skips null or empty values.
			member = (Member) intent.getSerializableExtra("member");

			if (member != null) {
				nickname = member.name;
				photo = member.photo;
				try {
					// photo holds a JSON object of size-keyed URLs; the 200x200 entry is read last
					// so it wins: with both keys avatarUrl takes the 200x200 value, with only
					// 100x100 it takes that one.
					if (!Utils.isEmpty(photo)) {
						JSONObject json = new JSONObject(photo);
						if (json.has("100x100")) {
							avatarUrl = json.getString("100x100");
						}
						if (json.has("200x200")) {
							avatarUrl = json.getString("200x200");
						}

					}
				} catch (JSONException e) {
					// A malformed photo string leaves avatarUrl null, so no avatar is loaded.
					e.printStackTrace();
				}
				roleName = member.role_name;
				phoneNumber = LocalVariable.getInstance().getLocalPhone();
			}
		}
	}

	private void bindViews() {
		uploadProgress = (ProgressBar) findViewById(R.id.upload_progressbar);
		headPic = (SelectableRoundedImageView) findViewById(R.id.headpic);
		uploadButton = (ImageView) findViewById(R.id.uploadbtn);
		nicknameEdit = (EditText) findViewById(R.id.nickname);
		relationNameEdit = (EditText) findViewById(R.id.relname);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		manageText = (TextView) findViewById(R.id.tv_manage);
		chooseImage = (ImageView) findViewById(R.id.iv_choose);
		headPic.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		nicknameEdit.setOnClickListener(this);
		relationNameEdit.setOnClickListener(this);
		phoneEdit.setOnClickListener(this);
	}

	private void refreshViews() {
		headPic.setOval(true);
		if (!Utils.isEmpty(avatarUrl)) {
			imageLoader.displayImage(avatarUrl, headPic);
		}
		if (nickname != null) {
			nicknameEdit.setText(nickname);
		}

		if (!Utils.isEmpty(roleName)) {
			relationNameEdit.setText(roleName);

		}
		if (!Utils.isEmpty(phoneNumber)) {
			phoneEdit.setText(phoneNumber);
		}
		uploadButton.setVisibility(View.VISIBLE);
		// The flag is stored per user under "switch_state" plus the local user id; "1" shows the
		// on icon dimmed to alpha 125 of 255, anything else, including a missing key, shows off.
		if (LocalVariable.getInstance().getStrSP("switch_state" + LocalVariable.getInstance().getLocalUserId(), "").equals("1")) {
			chooseImage.setImageResource(R.drawable.on);
			chooseImage.setAlpha(125);
		} else {
			chooseImage.setImageResource(R.drawable.off);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0:// 图片选择
				CropImageUtils.startCrop(this, data.getData());
				break;
			case 1:// 拍照
				if (CropImageUtils.hasSdCard()) {
					// The capture case crops the file faceImage.jpg in the external storage root.
					Uri uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + "/faceImage.jpg"));
					CropImageUtils.startCrop(this, uri);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}

				break;
			case 2:
				// The cropped image arrives as a Uri under the "data" extra; the spinner is shown
				// before the upload thread starts.
				if (data != null) {
					pickedIntent = data;
					uploadProgress.setVisibility(View.VISIBLE);
					uploadAvatar(((Uri) (data.getParcelableExtra("data")))
							.getPath());
				}
				break;

			case 20:// 修改昵称返回
				// Flagged even if the returned nickname is empty, so leaving still refreshes user
				// info.
				nicknameChanged = true;
				String nike = data.getStringExtra("nicknameset");
				if (!Utils.isEmpty(nike)) {
					nicknameEdit.setText(nike);
				}
				break;
			case phoneRequestCode:
				String phoneNum = data.getStringExtra("PhoneNumber");
				if (!Utils.isEmpty(phoneNum)) {
					phoneEdit.setText(phoneNum);
					phoneNumber = phoneNum;
				}
				break;
			case roleRequestCode:
				RoleBean roleBean = data.getParcelableExtra("RoleBean");
				if (roleBean != null) {
					// The server is updated only when the chosen role differs from the one shown,
					// so an unchanged pick sends no post.
					if (!roleBean.role_name.equals(relationNameEdit.getText().toString())) {
						relationNameEdit.setText(roleBean.role_name);
						roleName = roleBean.role_name;
						updateProfile();
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Intent pickedIntent;

	// 获取头像本地路径
	public void uploadAvatar(String localPath) {
		// The upload source is the fixed file getFilesDir's parent plus /files/icon.jpg, e.g.
		// /data/data/pkg/files gives /data/data/pkg/files/icon.jpg; AvatarUploadTask runs on a new
		// thread with the activity and that file.
		iconPath = AppContext.getInstance().getFilesDir().getParent() + "/files/";
		iconPath += "icon.jpg";
		File uploadFile = new File(iconPath);
		if (uploadFile != null) {
			Thread thread = new Thread(new AvatarUploadTask(this, uploadFile));
			thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headpic:

			showAvatarPicker();

			break;
		case R.id.uploadbtn:

			showAvatarPicker();

			break;
		case R.id.nickname:
		case R.id.nicknamelayout:
			// The local Intent named nickname shadows the field, so the field is written through
			// this.nickname; current text, photo and role go to the nickname screen, whose result
			// returns as case 20.
			nickname = nicknameEdit.getText().toString();
			Intent nickname = new Intent();
			nickname.putExtra("photovalue", photo); // 头像值
			nickname.putExtra("role_name", roleName); // 关系名称
			nickname.putExtra("nickname", this.nickname); // 昵称
			nickname.putExtra("babyset", false);
			nickname.setClass(this, UpdateNickNameActivity.class);
			startActivityForResult(nickname, 20);

			break;
		case R.id.activity_base_title_left_iv:
			// Same exit logic as the back key in onKeyDown: refresh user info and return RESULT_OK
			// only after a nickname edit.
			if (nicknameChanged) {
				nicknameChanged = false;
				HttpUtils.getUserInfo(MyDataActivity.this);
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.activity_base_title_right_iv: {
			// More than one parent gets a confirm dialog; exactly one gets a plain alert when
			// isBind is 1 or a confirm dialog when it is 0; zero parents or another bind value
			// shows nothing.
			if (FamilyUtils.getParents() > 1) {// 不只一个亲友
				showHandleDialog(this, R.string.quitfamilynotonly, 1);
			} else if (FamilyUtils.getParents() == 1) {
				// 只有一个亲友
				if (Constants.aui.isBind == 1) {
					alert(MyDataActivity.this, R.string.quitfamilytonly);
				} else if (Constants.aui.isBind == 0) {// 未绑定
					showHandleDialog(this, R.string.quitfamilynoteemo, 1);
				}
			}
		}
			break;
		case R.id.relationshiplayout:
		case R.id.relname: {
			Intent roleIntent = new Intent();
			roleIntent.putExtra("role_name", roleName);
			roleIntent.setClass(this, RoleChoiceActivity.class);
			startActivityForResult(roleIntent, roleRequestCode);

		}
			break;
		case R.id.rl_phone:
		case R.id.et_phone:
			Intent phoneIntent = new Intent();
			phoneIntent.setClass(this, BindPhoneActivity.class);
			phoneIntent.putExtra("PhoneNumber", phoneNumber);
			// The current number and JumpType 1 go to the phone screen; its PhoneNumber result is
			// handled under phoneRequestCode.
			phoneIntent.putExtra("JumpType", 1);
			startActivityForResult(phoneIntent, phoneRequestCode);
			break;
		default:
			break;
		}
	}

	final void updateProfile() {
		// Nickname and role are re-read from the fields so the request matches what is displayed;
		// an empty nickname stops with a prompt toast.
		nickname = nicknameEdit.getText().toString();
		if (Utils.isEmpty(nickname)) {
			Toast.makeText(this, R.string.prompt, Toast.LENGTH_SHORT).show();
		} else {
			roleName = relationNameEdit.getText().toString();

			RequestParams params = new RequestParams();
			params.put("app_version", "" + Utils.getVersionCode(this));
			params.put("name", nickname);
			// photo and role_name are sent only when non-empty; name, app_version, a millisecond
			// stamp and the stored token are always sent.
			if (!Utils.isEmpty(photo)) {
				params.put("photo", photo);
			}
			if (!Utils.isEmpty(roleName)) {
				params.put("role_name", roleName);
			}
			params.put("stamp", String.valueOf(System.currentTimeMillis()));
			params.put("token", getLocalString("token", ""));
			httpClient.post(this,
					URLs.USER_PROFILE_UPDATE, params,
					new ProfileUpdateCallback(this, this, URLs.USER_PROFILE_UPDATE, true));

		}
	}

	/**
	 * 退出家庭弹出框context:上下文 index:显示内容的下标 iswhich:进行哪个点击事件
	 * 
	 * @param context
	 * @param index
	 */
	@SuppressLint("InflateParams")
	public void showHandleDialog(Context context, final int index,
			final int iswhich) {

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// Shown before the content is replaced, since AlertDialog installs its own layout when
		// first shown and would overwrite one set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		View view = LayoutInflater.from(context).inflate(R.layout.handledialog,
				null);
		TextView text = (TextView) view.findViewById(R.id.content);
		// index is a string resource id, not a position.
		text.setText(index);
		window.setContentView(view);
		// 确认按钮
		TextView ExitApp = (TextView) window.findViewById(R.id.btn_ok);
		ExitApp.setText(R.string.dialog_btn_yes);
		ExitApp.setOnClickListener(new ConfirmClickListener(this, dlg));

		// 关闭alert对话框
		TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		cancel.setText(R.string.dialog_btn_no);
		cancel.setOnClickListener(new CancelClickListener(this, dlg));

	}

	public void quitFamily() {
		RequestParams params = new RequestParams();
		params.put("app_version", "" + Utils.getVersionCode(this));
		// Family id and token come from local storage, empty when absent; the response goes to
		// QuitFamilyCallback.
		params.put("family_id", getLocalString("familyid", ""));
		params.put("stamp", String.valueOf(System.currentTimeMillis()));
		params.put("token", getLocalString("token", ""));
		httpClient.post(this,
				URLs.FAMILY_MEMBERS_QUIT, params,
				new QuitFamilyCallback(this, this, URLs.FAMILY_MEMBERS_QUIT, true));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (nicknameChanged) {
				nicknameChanged = false;
				HttpUtils.getUserInfo(MyDataActivity.this);
				setResult(RESULT_OK);
			}
			finish();
			// Returning true consumes the back key so the default handling does not also run.
			result = true;
		} 
		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@SuppressLint("NewApi")
	private void showCroppedAvatar(Intent data) {
		if (data != null) {
			// The local photo shadows the JSON photo field, which stays unchanged; only the
			// displayed bitmap is replaced.
			Uri uri = (Uri) data.getParcelableExtra("data");
			Bitmap photo = ImageUtil.Uri2Bitmap(this, uri);
			headPic.setImageBitmap(photo);

		}
	}

	private void showAvatarPicker() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// Full width, wrapped height, centred; touching outside dismisses it, and each option
		// listener receives the activity and this dialog.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.pop_set_portrait);
		window.setGravity(Gravity.CENTER);

		RelativeLayout option1 = (RelativeLayout) window
				.findViewById(R.id.layout1);
		RelativeLayout option2 = (RelativeLayout) window
				.findViewById(R.id.layout2);

		option1.setOnClickListener(new CameraOptionListener(this, dlg));
		option2.setOnClickListener(new GalleryOptionListener(this, dlg));

	}

}
