/*
 * Shows and edits one child member's profile (photo, name, gender, birthday, phone and short
 * number), or one device contact's name and numbers, depending on the "FromWhere" extra. initData
 * copies intent extras into fields, initView binds the views, and setupView fills them and hides
 * rows by source and product version. Each edit goes through a picker or a child activity started
 * for result; onActivityResult stores what comes back and calls either updateProfile, which posts
 * the member and patches the cached member list, or updateContact. The update flag records that
 * something changed, so leaving through goBack refreshes user and device info and returns
 * RESULT_OK.
 */
package com.evrovan.upd.x1.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.phone.PhoneNumberM1ContactsActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DateUtil;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.HeadPicBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.cropimage.Tools;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.SystemContactUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.DatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick handles every tappable view; the activity
 * itself is passed as the listener to the title bar and to the picture choice dialog.
 */
public class BabyDataActivityOld extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for BabySetPhoneActivity, shared by the phone row and go2EditShortPhone, so one
	 * result branch stores both the phone and the short number.
	 */
	private static final int PHONE_REQUEST_CODE = 200;
	/**
	 * Result branch for this code expects a "ContactBean" parcelable and an "OpValue" int in the
	 * returned intent.
	 */
	private static final int REQUESTCODE_NUMBER = 203;
	private ImageView headpic;
	private EditText nnedit, birthdate, phone;
	private TextView sextext;
	/**
	 * Camera results are read from this file under Constants.SAVEPICPATH and then passed to the
	 * crop step.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * JSON text of photo URLs keyed by size; updateProfile forwards only its "100x100" and
	 * "200x200" entries.
	 */
	private String photovalue;
	private String nickname;
	private String birthday;
	/**
	 * "1" marks boy as selected; any other value, null included, shows girl as selected.
	 */
	private String sex = "0";
	/**
	 * Head image last shown, set by the image loader listener or by the cropped result, and passed
	 * to SystemContactUtil.setPhoneToContact.
	 */
	private Bitmap bitmap;
	/**
	 * Kept crop result, so the upload success callback can show the cropped image later on the UI
	 * thread.
	 */
	private Intent imgData;
	// 用来标识请求照相功能的activity
	private static final int CAMERA_REQUEST_CODE = 1;
	// 用来标识请求gallery的activity
	private static final int IMAGE_REQUEST_CODE = 0;
	// 用来标识请求裁剪图片后的activity
	private static final int RESULT_REQUEST_CODE = 2;
	private RelativeLayout headpiclayout, birthlayout,phoneLayout;
	public static final String IMAGE_URI = "iamge_uri";
	public static final String ACTION_CROP_IMAGE = "android.intent.action.CROP";
	DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private String user_id;
	private String imageurl;// 头像地址
	/**
	 * Request code for UpdateNickNameActivity; the result branch treats contacts and members
	 * differently.
	 */
	private static final int NICKNAME_REQUEST_CODE = 20;
	private Dialog dateDialog;
	private LinearLayout ll_sex;

	private TextView tv_boy;
	private TextView tv_girl;
	private ProgressBar uploadProgressbar;

	/**
	 * Set once any edit reaches the server or returns from a child screen; back navigation checks
	 * it to decide whether to call goBack.
	 */
	private boolean update = false;
	private String phonenum;
	/**
	 * 0 means a family member passed as "member", 1 means a contact passed as "ContactBean";
	 * missing extra defaults to 0.
	 */
	private int fromWhere ;
	private String rolename;
	private LinearLayout ll_addnum;
	private EditText tv_shortnum;//短号框
	private TextView et_shortnum1;//短号框1
	private TextView et_shortnum2;//短号框2
	private RelativeLayout rl_shortnum1;//短号行布局1
	private RelativeLayout rl_shortnum2;//短号行布局2
	private RelativeLayout layout_shortnum;//短号总布局
	private String shortnum ="";//短号
	private String timoId;
	private UserInfo.Member mmb = new UserInfo.Member();
	
	private final Calendar cd = Calendar.getInstance();
	private ContactBean contactBean = new ContactBean();
	
	/**
	 * Stays null until a REQUESTCODE_NUMBER result arrives, so updateContact's success branch
	 * treats earlier calls as an update, not a delete.
	 */
	private PhoneNumberM1ContactsActivity.NumberOpType numberOpType;
	
	/**
	 * Chooses whether the phone rows are shown (hidden for T1) and whether a nickname change is
	 * also written to the system contact.
	 */
	private int product_version = 1;
	
	/**
	 * initData must run before setupView, which reads the fields it fills, and initView before
	 * setupView, which uses the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babydata);
		initData();
		initView();
		setupView();
		checkCameraPermission();
		// Paired with TracLog.opOut in onDestroy.
		TracLog.opIn("family");
	}

	/**
	 * Asks for camera permission on every creation; the grant result goes to
	 * onRequestPermissionsResult, not to the CAMERA_REQUEST_CODE branch of onActivityResult.
	 */
	private void checkCameraPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
	}

	private void initData() {
		Date date = new Date();
		cd.setTime(date);

		Intent intent = getIntent();
		if (intent != null) {
			fromWhere = intent.getIntExtra("FromWhere", 0);
			if(fromWhere ==0){
				// A missing or null "member" extra leaves every field at its default, so the
				// screen opens empty with girl selected.
				mmb = (UserInfo.Member) intent.getSerializableExtra("member");
				if (mmb != null) {
					photovalue = mmb.photo;
					if (photovalue != null) {
						imageurl = FamilyUtils.getUserIconFromJSONStr(photovalue);
					}
					nickname = mmb.name;
					birthday = mmb.birthday;
					// Replaces the "0" default; a null gender falls into setupView's girl branch.
					sex = mmb.gender;
					user_id = mmb.user_id;
					product_version = mmb.product_version;
					phonenum = mmb.phone;
					shortnum = mmb.getShortNum();
				}
			}else if(fromWhere ==1){
				
				contactBean = (ContactBean) intent.getParcelableExtra("ContactBean");
				timoId = intent.getStringExtra("timoId");
				// Contacts carry no birthday or short number, so both are taken from the member
				// found by timoId when one exists.
				mmb = FamilyUtils.getMember(timoId);
				if(contactBean != null){
					photovalue = contactBean.photo;
					if(photovalue != null){
						imageurl = FamilyUtils.getUserIconFromJSONStr(photovalue);
					}else if(!Utils.isEmpty(contactBean.portrait_url)){
						imageurl = contactBean.portrait_url;
					}
					// Falls back to the role name when the contact name is empty.
					nickname = !Utils.isEmpty(contactBean.name)?contactBean.name:contactBean.role_name;
					// Appending "" turns gender and user_id into strings, so setupView's
					// comparison with "1" and the later requests get text values.
					sex = contactBean.gender+"";
					user_id = contactBean.user_id+"";
					phonenum = contactBean.phone;
				}
				
				if(mmb != null){
					birthday = mmb.birthday;
					shortnum = mmb.getShortNum();
				}
				// Product version comes from the device id, not from the contact, and still drives
				// the row visibility in setupView.
				product_version = FamilyUtils.getTimoProductVersion(timoId);
			}
		}
	}

	public void initView() {
		uploadProgressbar =  (ProgressBar) findViewById(R.id.upload_progressbar);
		headpic = (ImageView) findViewById(R.id.headpic);
		headpic.setOnClickListener(this);
		nnedit = (EditText) findViewById(R.id.nickname);
		birthdate = (EditText) findViewById(R.id.birthdate);
		phone = (EditText) findViewById(R.id.tv_phone);
		tv_boy = (TextView)findViewById(R.id.tv_boy);
		tv_girl = (TextView)findViewById(R.id.tv_girl);
		phoneLayout = (RelativeLayout) findViewById(R.id.layout_phone);
		headpiclayout = (RelativeLayout) findViewById(R.id.headpiclayout);
		birthlayout = (RelativeLayout) findViewById(R.id.birthlayout);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
		layout_shortnum = (RelativeLayout)findViewById(R.id.layout_shortnum);
		tv_shortnum = (EditText)findViewById(R.id.tv_shortnum);
		ll_addnum = (LinearLayout) findViewById(R.id.ll_addnum);
		rl_shortnum1 = (RelativeLayout)findViewById(R.id.rl_shortnum1);		
		rl_shortnum2 = (RelativeLayout)findViewById(R.id.rl_shortnum2);
		et_shortnum1 = (TextView)findViewById(R.id.et_shortnum1);
		et_shortnum2= (TextView)findViewById(R.id.et_shortnum2);
	}

	/**
	 * Only the selected gender gets its marker drawable; the other option keeps the drawable given
	 * by the layout.
	 */
	private void setupView() {
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleTv(getString(R.string.tv_baby_info));
		// Extra-number rows start hidden and are shown only below for a contact whose ext list has
		// non-blank entries.
		ll_addnum.setVisibility(View.GONE);
		rl_shortnum1.setVisibility(View.GONE);		
		rl_shortnum2.setVisibility(View.GONE);
		
		if(!Utils.isEmpty(imageurl)){
			imageLoader.displayImage(imageurl, headpic, animateFirstListener);
		}
		if (nickname != null) {
			nnedit.setText(nickname);
		}
		if (sex == "1" || "1".equals(sex)) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_xuanze_man);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_boy.setCompoundDrawables(drawable, null, null, null);
			
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_xianze);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_girl.setCompoundDrawables(drawable, null, null, null);
		}
		if(!Utils.isEmpty(birthday)){
			birthdate.setText(birthday);
		}
		// T1 devices hide both the phone and the short-number rows.
		if(product_version!=Constants.ProductionVersionType.T1.getValue()){
			phoneLayout.setVisibility(View.VISIBLE);
			layout_shortnum.setVisibility(View.VISIBLE);
		}else{
			phoneLayout.setVisibility(View.GONE);
			layout_shortnum.setVisibility(View.GONE);
		}
		if(!Utils.isEmpty(phonenum)){
			phone.setText(phonenum);
		}
		if(!Utils.isEmpty(shortnum)){
			tv_shortnum.setText(shortnum);
		}
		// Contacts hide photo, birthday, gender and short-number rows even when the product
		// version check showed the short-number row.
		if(fromWhere == 1){// 来源于联系人
			headpiclayout.setVisibility(View.GONE);
			birthlayout.setVisibility(View.GONE);
			ll_sex.setVisibility(View.GONE);
			layout_shortnum.setVisibility(View.GONE);
			
			// At most the first two ext entries are shown; a blank entry keeps its row hidden.
			if(contactBean!=null && contactBean.ext!=null && contactBean.ext.size()>0){
				List<String> exts = contactBean.ext;
				if(!StringUtils.isBlank(exts.get(0))){
					ll_addnum.setVisibility(View.VISIBLE);
					rl_shortnum1.setVisibility(View.VISIBLE);
					et_shortnum1.setText(exts.get(0));
				}
				
				if(exts.size()>1){
					if(!StringUtils.isBlank(exts.get(1))){
						rl_shortnum2.setVisibility(View.VISIBLE);
						et_shortnum2.setText(exts.get(1));
					}
				}
			}
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 	
		// Cancelled results are ignored in every branch, but super is still called below.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					// The gallery Uri goes straight to the crop step; the crop result comes back
					// under RESULT_REQUEST_CODE.
					Tools.startCrop(this, data.getData());
				}
				break;
			case CAMERA_REQUEST_CODE:
				// Reading the saved camera file needs external storage permission; without it only
				// a toast is shown.
				if (PermissionUtils.hasExternalPermission()) {
					Tools.startCrop(this, Uri.fromFile(new File(Constants.SAVEPICPATH, IMAGE_FILE_NAME)));
				} else {
					ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
				}
				break;
			case RESULT_REQUEST_CODE:
				// 获取裁剪后的图片在进行显示
				if (data != null) {
					imgData = data;
					// The progress bar stays visible until UploadPic ends in setHeadView(1),
					// whether it succeeds or fails.
					uploadProgressbar.setVisibility(View.VISIBLE);
					// The crop screen returns the image as a Uri in the "data" extra, and its file
					// path is uploaded.
					UploadPic(((Uri) data.getParcelableExtra("data")).getPath());
				}
				break;
			case NICKNAME_REQUEST_CODE:
				// 显示修改后的昵称
				if (data != null) {
					update = true;
					// For a contact the new name is stored in contactBean and sent at once through
					// updateContact.
					if (fromWhere == 1) {// 联系人更新昵称在这里
						contactBean.name = data.getStringExtra("name");
						nnedit.setText(contactBean.name);
						updateContact();
					} else {
						String nickname = data.getStringExtra("nicknameset");
						if (!Utils.isEmpty(nickname)) {
							nnedit.setText(nickname);
							// For these product versions, and the Joy2 group, the new name is also
							// written to the phone's system contact; any failure there is only
							// printed.
							if (product_version == Constants.ProductionVersionType.T2.getValue()
									|| product_version == Constants.ProductionVersionType.T2B.getValue()
									|| product_version == Constants.ProductionVersionType.B2.getValue()
									|| product_version == Constants.ProductionVersionType.E1.getValue()
									|| product_version == Constants.ProductionVersionType.M1.getValue()
									|| product_version == Constants.ProductionVersionType.M1D.getValue()
									|| product_version == Constants.ProductionVersionType.M1C.getValue()
									|| product_version == Constants.ProductionVersionType.E2.getValue()
									|| product_version == Constants.ProductionVersionType.E3.getValue()
									|| product_version == Constants.ProductionVersionType.Plus.getValue()
									|| product_version == Constants.ProductionVersionType.PLUS2.getValue()
									|| product_version == Constants.ProductionVersionType.T3.getValue()
									|| product_version == Constants.ProductionVersionType.M2.getValue()
									|| product_version == Constants.ProductionVersionType.M2C.getValue()
									|| Constants.isJoy2Group(product_version)
									|| product_version == Constants.ProductionVersionType.M2D.getValue()
									|| product_version == Constants.ProductionVersionType.JOY.getValue()
									|| product_version == Constants.ProductionVersionType.G1.getValue()) {

								try {
									SystemContactUtil.setPhoneToContact(phonenum, nickname, bitmap, user_id);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				break;
			case PHONE_REQUEST_CODE:
				if (data != null) {
					update = true;
					// The phone is stored even when empty, but the system contact is updated only
					// for a non-empty phone; the short number is shown in every case.
					phonenum = data.getStringExtra("phone");
					shortnum = data.getStringExtra("shortnum");
					if (!Utils.isEmpty(phonenum)) {
						phone.setText(phonenum);
						try {
							SystemContactUtil.setPhoneToContact(phonenum, nickname, bitmap, user_id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					tv_shortnum.setText(shortnum);
				}
				break;
			case REQUESTCODE_NUMBER:
				// Replaces contactBean with the copy returned by the number screen and records
				// whether that screen deleted or edited, then pushes the result.
				contactBean = (ContactBean) data.getParcelableExtra("ContactBean");
				numberOpType = PhoneNumberM1ContactsActivity.NumberOpType.getByValue(data.getIntExtra("OpValue",0));
				phone.setText(contactBean.phone);
				updateContact();
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends contactBean for timoId; on success a delete only shows a toast, and any other
	 * operation writes the contact to the local ContactDao.
	 */
	private void updateContact() {
		HttpListener listener = new HttpListener() {
			
			@Override
			public void onSuccess(Object... result) {
					if (PhoneNumberM1ContactsActivity.NumberOpType.del.equals(numberOpType)) {
						ToastUtil.showShort(getString(R.string.toast_already_delete));
					} else {
						ContactDao.getInstance().update(contactBean, timoId);
					}

			}
			
			@Override
			public void onFailure(Object... result) {
				ToastUtil.showShort(getString(R.string.toast_network_exception));
			}
		};
		
		ContactHttpManager.updateTimocontact(this, timoId, contactBean, listener);
		
	}

	/**
	 * On success result[0] is taken as a HeadPicBean, stored as photovalue JSON and turned into
	 * imageurl. The cropped image is shown first, the profile is saved only when a URL came back,
	 * and the progress bar is then hidden on every path, exceptions and failures included.
	 */
	public void UploadPic(String path) {
		FamilyHttpManager.uploadUserPhoto(new HttpListener() {

			@Override
			public void onSuccess(Object... result) {
				try {
					HeadPicBean hpb = (HeadPicBean) result[0];
					photovalue = new Gson().toJson(hpb);
					imageurl = FamilyUtils.getUserIconFromBean(hpb);
					BabyDataActivityOld.this.setHeadView(0);
					if(imageurl != null && !"".equals(imageurl)){
						updateProfile();
					}
					BabyDataActivityOld.this.setHeadView(1);
				} catch (Exception e) {
					BabyDataActivityOld.this.setHeadView(1);
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Object... result) {
				BabyDataActivityOld.this.setHeadView(1);
			}
		});

	}
	
	/**
	 * Callbacks may arrive off the main thread, so view changes are posted with runOnUiThread;
	 * type 0 shows the cropped image, any other value hides the progress bar.
	 */
	private void setHeadView(final int type){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (type==0) {
					getImageToView(imgData);
				} else {
					uploadProgressbar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Builds a fresh member from the current fields and views, so a save always sends the full
	 * profile, not just the changed field.
	 */
	public void updateProfile() {
		nickname = nnedit.getText().toString();
		if (Utils.isEmpty(nickname)) {
			nickname = "";
		}
		birthday = birthdate.getText().toString();
		final UserInfo.Member tempMember = new UserInfo.Member();
		tempMember.user_id = user_id;
		tempMember.birthday = birthday;
		tempMember.gender = sex;
		tempMember.name = nickname;
		tempMember.phone = phonenum;
		// The new member gets the short number as its only extension entry, even when it is empty.
		tempMember.phone_ext.add(shortnum);
		JSONObject object = new JSONObject();
		try {
			// A null or non-JSON photovalue throws here; the exception is swallowed, and finally
			// still stores the empty object, so photo becomes "{}". For example
			// {"100x100":"a","50x50":"c"} becomes {"100x100":"a"}.
			JSONObject jo = new JSONObject(photovalue);
			if (jo.has("100x100")) {
				object.put("100x100", jo.get("100x100"));
			}
			if (jo.has("200x200")) {
				object.put("200x200", jo.get("200x200"));
			}
		} catch (Exception e) {
		} finally{
			tempMember.photo = object.toString();
		}

		// Failure is ignored, so the views keep the edited values even though the server did not
		// accept them.
		FamilyHttpManager.updateBabyProfile(tempMember, null, new HttpListener() {
			@Override
			public void onSuccess(Object... result) {

				update = true;

				try {
					// The system contact is refreshed with an empty name here, unlike the nickname
					// and phone branches.
					SystemContactUtil.setPhoneToContact(phonenum, "", bitmap, user_id);
					// Patches the first cached member with the same user_id, so other screens see
					// the change before the next refresh; a null user_id throws and is only
					// printed.
					for (UserInfo.Member member : Constants.aui.members) {
						if (member.user_id.equals(tempMember.user_id)) {
							member.birthday = tempMember.birthday;
							member.gender = tempMember.gender;
							member.name = tempMember.name;
							member.photo = tempMember.photo;
							member.phone=tempMember.phone;
							member.phone_ext=tempMember.phone_ext;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Object... result) {

			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Only ACTION_DOWN is forwarded to toggle the soft keyboard; the event still goes to
            // super in every case.
            Utils.hideorviewSoftinput(getCurrentFocus(),event,this);
            break;
        }
        return super.onTouchEvent(event);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headpic:
		case R.id.uploadbtn:
			// Shows the photo source chooser; its gallery or camera result comes back through
			// onActivityResult.
			CommonDialog.setPicChooses(this, this, "");
			break;
		case R.id.nickname: {
			String photo;
			nickname = nnedit.getText().toString();
			phonenum = phone.getText().toString();
			Intent intent = new Intent();
			photo = photovalue;
			intent.putExtra("photovalue", photo);
			intent.putExtra("role_name", rolename);
			intent.putExtra("nickname", nickname);
			intent.putExtra("birthday", birthday);
			intent.putExtra("gender", sex);
			intent.putExtra("user_id", user_id);
			// Type 4 marks a contact name edit and type 1 a member name edit for
			// UpdateNickNameActivity.
			if (fromWhere == 1) {
				intent.putExtra("type", 4);
			} else {
				intent.putExtra("type", 1);
			}
			intent.putExtra("phone", phonenum);
			intent.setClass(this, UpdateNickNameActivity.class);
			startActivityForResult(intent, NICKNAME_REQUEST_CODE);
			break;
		}

		case R.id.birthdate:
		case R.id.birthlayout:
			showCustomDatePicker();
			break;
		case R.id.layout_shortnum:
		case R.id.tv_shortnum:
			// The short-number tip is shown before the editor for the first three visits; after
			// that the editor opens directly.
			if (shoudShowShortNumTips()) {
				showShortNumTips();
			} else {
				go2EditShortPhone();
			}
			break;
		case R.id.layout_phone:
		case R.id.tv_phone:
			Intent intent = new Intent();
			String photo;
			nickname = nnedit.getText().toString();
			phonenum = phone.getText().toString();
			shortnum = tv_shortnum.getText().toString();
			photo = photovalue;
			intent.putExtra("photovalue", photo);
			intent.putExtra("nickname", nickname);
			intent.putExtra("birthday", birthday);
			intent.putExtra("gender", sex);
			intent.putExtra("user_id", user_id);
			intent.putExtra("phone", phonenum);
			intent.putExtra("shortnum", shortnum);
			intent.setClass(this, BabySetPhoneActivity.class);
			startActivityForResult(intent, PHONE_REQUEST_CODE);
			break;
		case R.id.tv_boy:
			// Selecting a gender swaps both markers and saves right away, without waiting for the
			// save button.
			sex = "1";
			Drawable drawable = getResources().getDrawable(R.drawable.ic_xuanze_man);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_boy.setCompoundDrawables(drawable, null, null, null);
			
			Drawable drawable2 = getResources().getDrawable(R.drawable.ic_kong);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
			tv_girl.setCompoundDrawables(drawable2, null, null, null);
			updateProfile();
			break;
		case R.id.tv_girl:
			sex = "0";
			Drawable drawable3 = getResources().getDrawable(R.drawable.ic_kong);
			drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
			tv_boy.setCompoundDrawables(drawable3, null, null, null);
			Drawable drawable4 = getResources().getDrawable(R.drawable.ic_xianze);
			drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
			tv_girl.setCompoundDrawables(drawable4, null, null, null);
			updateProfile();
			break;
		case R.id.activity_base_title_left_iv:
			// Back arrow behaves like the hardware back key in onKeyDown.
			if(update){
				goBack();
			}
			finish();
			break;
		case R.id.activity_base_title_right_iv:
			updateProfile();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the flag, starts refreshes of family and device info, and sets RESULT_OK so the
	 * caller knows to reload; the caller still has to finish.
	 */
	private void goBack() {
		
		update = false;
		// 更新一下family信息 、设备信息
		HttpUtils.getUserInfo(this);
		HttpUtils.getDeviceInfo(null);

		setResult(RESULT_OK);
	}

	@SuppressLint("NewApi")
	private void getImageToView(Intent data) {
		if (data == null) {
			return;
		}
		bitmap = ImageUtil.Uri2Bitmap(this, (Uri) data.getParcelableExtra("data"));
		headpic.setImageBitmap(bitmap);
	}
	/**
	 * Fades an image in over 500 ms only the first time its URI is shown through this listener,
	 * and keeps each loaded bitmap for the contact sync calls. The list is synchronized because
	 * loader callbacks may come from different threads.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {

				bitmap = loadedImage;
				view.setTag(imageUri);
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default handling never runs; goBack is called
		// only when something changed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(update){
				goBack();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TracLog.opOut("family");
	}
	/**
	 * Opens the same phone screen as the phone row, with action_type 2 added, and its result also
	 * arrives under PHONE_REQUEST_CODE.
	 */
	public void go2EditShortPhone() {
		Intent intent = new Intent();
		nickname = nnedit.getText().toString();
		phonenum = phone.getText().toString();
		shortnum = tv_shortnum.getText().toString();
		intent.putExtra("photovalue", photovalue);
		intent.putExtra("nickname", nickname);
		intent.putExtra("birthday", birthday);
		intent.putExtra("gender", sex);
		intent.putExtra("user_id", user_id);
		intent.putExtra("phone", phonenum);
		intent.putExtra("shortnum", shortnum);
		intent.putExtra("action_type", 2);
		intent.setClass(this, BabySetPhoneActivity.class);
		startActivityForResult(intent, PHONE_REQUEST_CODE);
	}
	
	/**
	 * Stored counts 0, 1 and 2 give true and anything higher gives false, so the tip appears at
	 * most three times.
	 */
	private boolean shoudShowShortNumTips() {
		boolean should_show_tips = false;

		int show_times = TimoActivity.lv.getShortNumTipsShowTimes();
		if (show_times > 2) {// 显示3次后，就都不显示了
			should_show_tips = false;
		} else {
			should_show_tips = true;
		}

		return should_show_tips;
	}
	/**
	 * The dialog is shown before its window content is replaced with the custom layout. The count
	 * rises, and the editor opens, only when "know" is tapped; dismissing the dialog any other way
	 * does neither.
	 */
	private void showShortNumTips() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_shortnum_desc, null);
		window.setContentView(view);

		TextView know = (TextView) view.findViewById(R.id.tv_know);
		know.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();

				int show_times = TimoActivity.lv.getShortNumTipsShowTimes();
				TimoActivity.lv.setShortNumTipsShowTimes(show_times + 1);
				
				go2EditShortPhone();
			}
		});
	}
	
	
    /**
     * mNumList holds year, month and day. The maximum is set to today, so a date after today
     * resets the text to the last saved birthday without saving. A valid date is written
     * zero-padded and saved, for example 2015, 3, 7 becomes "2015-03-07".
     */
    private void showDateDialog(List<Integer> mNumList){
	    final DatePickerDialog.Builder builder = new DatePickerDialog.Builder(BabyDataActivityOld.this);
		builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {

			@Override
			public void onDateSelected(int[] date) {
				if(date[0] > builder.getMaxYear()){
					birthdate.setText(birthday);
				} else if (date[0] == builder.getMaxYear() && date[1] > builder.getMaxMonth()) {
					birthdate.setText(birthday);
                } else if (date[0] == builder.getMaxYear() && date[1] == builder.getMaxMonth() && date[2] > builder.getMaxDay()) {
					birthdate.setText(birthday);
				} else {
					birthdate.setText(date[0] + "-" + ((date[1] > 9) ? date[1] : "0" + date[1]) + "-" + ((date[2] > 9) ? date[2] : "0" + date[2]));
					updateProfile();
				}
			}
			@Override
			public void onCancel() {
			}
		})
    	.setSelectYear(mNumList.get(0) - 1)
    	.setSelectMonth(mNumList.get(1) - 1)
		.setSelectDay(mNumList.get(2) - 1);
    	builder.setMaxYear(DateUtil.getYear());
    	builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
		builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
    	dateDialog = builder.create();
    	dateDialog.show();
	}
    
    /**
     * Opens the picker at the date in the field, or at 1990-01-01 when the text does not parse.
     */
    public void showCustomDatePicker() {
		String date = birthdate.getText().toString();
		if(isFormatted(date)) {
			showDateDialog(DateUtil.getDateForString(date));
		}
		else {
			showDateDialog(DateUtil.getDateForString("1990-01-01"));
		}
	}
    
	/**
	 * SimpleDateFormat is lenient and ignores trailing text, so "2020-13-01" and "2020-01-01x"
	 * both count as formatted; empty or null input is caught and returns false.
	 */
	public boolean isFormatted(String date1) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			simpleDateFormat.parse(date1);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
}
