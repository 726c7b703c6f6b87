/*
 * Edits a child member's profile: nickname, birthday, gender, phone, role portrait and head
 * picture. onCreate runs initData, initView and setupView in that order, because setupView needs
 * both the fields read from the launching intent and the bound views. A head picture goes from
 * camera or gallery to Tools.startCrop, then to FamilyHttpManager.uploadUserPhoto, and the
 * returned bean becomes photovalue before updateProfile pushes it to the server. The shared member
 * object mmb is refilled from the fields before each server call. The next-step button validates
 * the input and calls bindconfirm, which opens BindEndFamilyViewActivity and finishes this screen
 * when the server call succeeds.
 */
package com.evrovan.upd.x1.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.base.utils.DateUtil;
import com.evrovan.upd.x1.bean.HeadPicBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.cropimage.Tools;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.SystemContactUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.DatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SetBabyDataActivityOld extends BaseActivity implements
        View.OnClickListener {

    /* 请求识别码 */
    private static final int CAMERA_REQUEST_CODE = 1;
    /**
     * onActivityResult switches on these codes: 0 is a gallery pick, 1 is a camera photo and 2 is
     * the cropped image.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int RESULT_REQUEST_CODE = 2;

    public static final String ACTION_CROP_IMAGE = "android.intent.action.CROP";


    // 图片
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";


    private RelativeLayout birthlayout;
    private RelativeLayout phoneLayout;
    private ImageView headpic;
    private EditText nnedit;
    private EditText phone;

    private String nickname;
    private EditText birthdate;
    private TextView tv_boy;
    private TextView tv_girl;
    private String imageurl;
    /**
     * "1" selects the boy icon and "0" the girl icon. The default "1" applies when no member
     * arrives in the intent.
     */
    private String sex = "1";
    private String birthday;
    /**
     * Stays "0" only when the intent carries no member.
     */
    private String user_id = "0";
    /**
     * Keeps the crop result so that setHeadView(0) can show the bitmap after the upload succeeds.
     */
    private Intent imgData;
    private Dialog dateDialog;
    private ImageLoader imageLoader;
    private Bitmap bitmap;
    private String phonenum;
    /**
     * JSON form of the head picture. imageurl is derived from it, and it is written to mmb.photo
     * on every save.
     */
    private String photovalue;
    /**
     * The request object shared by updateProfile and bindconfirm. initData replaces it with the
     * intent's member, or with a fresh one if that extra is missing.
     */
    private UserInfo.Member mmb = new UserInfo.Member();
    private GregorianCalendar calendar = new GregorianCalendar();
    final Calendar cd = Calendar.getInstance();
    /**
     * Starts at 1, but initData sets it to 0 when the intent lacks the "product_version" extra.
     */
    private int product_version = 1;
    private ProgressBar uploadProgressbar;
    private PortraitPackageBean.Portraits portrait;
    private EditText et_role;
    private String roleName;
    /**
     * Request code for the portrait choice page opened by setRole and handled in onActivityResult.
     */
    private static final int REQUESTCODE_OTHER_ROLE = 200;
    private List<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setbabydata);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        /* 取得相关信息 */
        Intent intent = super.getIntent();
        if (intent != null) {
            product_version = intent.getIntExtra("product_version", 0);
            mmb = (UserInfo.Member) intent.getSerializableExtra("member");
            if (mmb != null) {
                nickname = mmb.name;
                photovalue = mmb.photo;
                // The display URL is derived from the stored photo JSON, not read as a separate
                // field.
                imageurl = FamilyUtils.getUserIconFromJSONStr(photovalue);
                birthday = mmb.birthday;
                sex = mmb.gender;
                user_id = mmb.user_id;
                phonenum = mmb.phone;
            } else {
                // A fresh member keeps the later field writes and the portrait assignments off a
                // null reference.
                mmb = new UserInfo.Member();
            }
        }

    }


    public void initView() {
        Date date = new Date();
        cd.setTime(date);

        uploadProgressbar = (ProgressBar) findViewById(R.id.upload_progressbar);

        headpic = (ImageView) findViewById(R.id.headpic);
        headpic.setOnClickListener(this);

        nnedit = (EditText) findViewById(R.id.nickname);
        birthdate = (EditText) findViewById(R.id.birthdate);
        birthlayout = (RelativeLayout) findViewById(R.id.birthlayout);

        phone = (EditText) findViewById(R.id.tv_phone);
        tv_boy = (TextView) findViewById(R.id.tv_boy);
        tv_girl = (TextView) findViewById(R.id.tv_girl);
        phoneLayout = (RelativeLayout) findViewById(R.id.layout_phone);

        et_role = (EditText) findViewById(R.id.et_role);
        // With TYPE_NULL no soft keyboard opens. The field's text comes from the portrait choice
        // result in onActivityResult.
        et_role.setInputType(InputType.TYPE_NULL);
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.babyprofile));
        // The remote image loads only when a URL was derived; otherwise the layout's default
        // picture stays.
        if (!Utils.isEmpty(imageurl)) {
            imageLoader.displayImage(imageurl, headpic);
        }
        if (nickname != null) {
            nnedit.setText(nickname);
        }
        if (!Utils.isEmpty(birthday)) {
            birthdate.setText(birthday);
        }
        // Any gender other than "1" takes the girl branch.
        if (sex.equals("1")) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_xuanze_man);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_boy.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_xianze);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_girl.setCompoundDrawables(drawable, null, null, null);
        }
        // For T1 the phone row is hidden, which matches the next-step check that only validates
        // the phone for versions above T1.
        if (product_version == Constants.ProductionVersionType.T1.getValue()) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneLayout.setVisibility(View.VISIBLE);
        }

        // The login phone from Constants.btcb fills the field, not the member's stored phone.
        if (!Utils.isEmpty(Constants.btcb.getPhone())) {
            phone.setText(Constants.btcb.getPhone());
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On each touch-down the soft keyboard is handled against the focused view before normal
        // touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            Utils.hideorviewSoftinput(v, event, this);
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip the switch but still reach super below.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE: // 调用相机拍照
                    // The camera result is read back from the fixed temp file, which needs
                    // external storage permission; without it only a toast appears.
                    if (PermissionUtils.hasExternalPermission()) {
                        File temp = new File(Constants.SAVEPICPATH, IMAGE_FILE_NAME);
                        Tools.startCrop(this, Uri.fromFile(temp));
                    } else {
                        ToastUtil.showShort(AppContext.getInstance().getString(
                                R.string.toast_nopermission_cannot_save_photo));
                    }
                    break;
                case IMAGE_REQUEST_CODE: // 直接从相册获取
                    // The gallery URI is passed straight to the crop step.
                    Tools.startCrop(this, data.getData());
                    break;
                case RESULT_REQUEST_CODE: // 取得裁剪后的图片
                    // The crop returns its Uri in the "data" extra. The progress bar stays visible
                    // until setHeadView(1) runs in either upload callback.
                    if (data != null) {
                        imgData = data;
                        uploadProgressbar.setVisibility(View.VISIBLE);
                        UploadPic(((Uri) data.getParcelableExtra("data")).getPath());
                    }
                    break;
                case REQUESTCODE_OTHER_ROLE:
                    // The chosen portrait's tag fills the role field and roleName. Its id and url
                    // go into mmb, so the next setRole call pre-selects it.
                    portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                    if (portrait != null) {
                        et_role.setText(portrait.tag);
                        roleName = portrait.tag;
                        mmb.portrait_id = portrait.id;
                        mmb.portrait_url = portrait.url;
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击关系布局，打开头像选择页面
     */
    private void setRole() {
        // The current selection is passed so that the choice page can show it.
        Bundle b = new Bundle();
        b.putString("role_name", roleName);
        b.putString("PortraitUrl", mmb.portrait_url);
        b.putString("PortraitId", mmb.portrait_id);
        b.putInt("title", R.string.role_init_title);
        // These four product versions hide the custom role option; every other version shows it.
        if (product_version == Constants.ProductionVersionType.T1.getValue() || product_version == Constants.ProductionVersionType.T2.getValue() ||
                product_version == Constants.ProductionVersionType.T2B.getValue() || product_version == Constants.ProductionVersionType.B2.getValue()) {
            b.putBoolean("is_show_custom_role", false);
        } else {
            b.putBoolean("is_show_custom_role", true);
        }

        EasyPageManager.headPortraitChoice.showMyPage(this, b, REQUESTCODE_OTHER_ROLE);

    }

    /**
     * Uploads the cropped file at path. The callbacks touch views only through setHeadView, which
     * posts to the UI thread whatever thread they run on.
     */
    public void UploadPic(String path) {

        FamilyHttpManager.uploadUserPhoto(new HttpListener() {
            @Override
            public void onFailure(Object... param) {
                setHeadView(1);
            }

            @Override
            public void onSuccess(Object... param) {
                // Once the response is parsed this posts the image display and then hides the
                // progress bar with setHeadView(1).
                try {
                    HeadPicBean de = (HeadPicBean) param[0];

                    // Stores the whole response bean as JSON; updateProfile or bindconfirm then
                    // copy it into mmb.photo.
                    photovalue = new Gson().toJson(de);
                    imageurl = FamilyUtils.getUserIconFromBean(de);
                    setHeadView(0);
                    // The profile is pushed only when the bean yields a non-empty icon URL;
                    // updateProfile also re-reads nickname, birthday and phone from the views.
                    if (imageurl != null && !imageurl.equals("")) {
                        updateProfile();
                    }
                    setHeadView(1);
                } catch (Exception e) {
                    // Any parse or cast failure still hides the progress bar.
                    setHeadView(1);
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 0 成功 其他 失败
     */
    private void setHeadView(final int type) {
        // View changes run on the UI thread, so network callbacks can call this. A type of 0 shows
        // the cropped image; any other value hides the progress bar.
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


    /**
     * Birthday is re-read from its view, but nickname, phonenum and roleName come from the fields
     * set during next-step validation. On success it opens the bind-end screen with the stored
     * token, writes the contact (bitmap is null if no picture was cropped) and finishes even if
     * those steps throw. On failure the screen stays open.
     */
    public void bindconfirm() {
        birthday = birthdate.getText().toString();
        mmb.user_id = user_id;
        mmb.birthday = birthday;
        mmb.gender = sex;
        mmb.name = nickname;
        mmb.photo = photovalue;
        mmb.phone = phonenum;
        mmb.role_name = roleName;
        HttpListener httplistener = new HttpListener() {
            @Override
            public void onFailure(Object... param) {
            }

            @Override
            public void onSuccess(Object... param) {
                try {
                    Intent i = new Intent();
                    i.putExtra("token", getLocalString("token", ""));
                    i.setClass(SetBabyDataActivityOld.this, BindEndFamilyViewActivity.class);
                    startActivity(i);
                    SystemContactUtil.setPhoneToContact(phonenum, nickname, bitmap, user_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        };
        FamilyHttpManager.bindConfirm(mmb, null, httplistener);
    }


    /**
     * Unlike bindconfirm, this re-reads nickname, birthday and phone from the views. roleName
     * comes from the field. It runs after a successful upload and after each valid date pick; on
     * success it writes the contact.
     */
    public void updateProfile() {
        nickname = nnedit.getText().toString();
        birthday = birthdate.getText().toString();
        phonenum = phone.getEditableText().toString();
        mmb.name = nickname;
        mmb.birthday = birthday;
        mmb.phone = phonenum;
        mmb.gender = sex;
        mmb.role_name = roleName;
        mmb.photo = photovalue;
        mmb.user_id = user_id;
        HttpListener httplistener = new HttpListener() {
            @Override
            public void onFailure(Object... param) {
            }

            @Override
            public void onSuccess(Object... param) {
                try {
                    SystemContactUtil.setPhoneToContact(phonenum, nickname, bitmap, user_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        FamilyHttpManager.updateBabyProfile(mmb, null, httplistener);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.headpic:
            case R.id.uploadbtn:
                // Opens the picture source chooser with this activity as context and listener.
                CommonDialog.setPicChooses(this, this, "");
                break;
            case R.id.birthdate:
            case R.id.birthlayout:
                showCustomDatePicker();
                break;
            case R.id.tv_boy:
                // The gender buttons work as a pair: each sets sex and swaps the selected and
                // empty icons on both labels.
                sex = "1";
                Drawable drawable = getResources().getDrawable(R.drawable.ic_xuanze_man);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_boy.setCompoundDrawables(drawable, null, null, null);
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_kong);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                tv_girl.setCompoundDrawables(drawable2, null, null, null);
                break;
            case R.id.tv_girl:
                sex = "0";
                Drawable drawable1 = getResources().getDrawable(R.drawable.ic_kong);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                tv_boy.setCompoundDrawables(drawable1, null, null, null);
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_xianze);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                tv_girl.setCompoundDrawables(drawable3, null, null, null);
                break;
            case R.id.relationshiplayout:
            case R.id.et_role:
                setRole();
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.nextstep:
                // The checks run in order: nickname, birthday, role, then phone. The first empty
                // or invalid one shows its toast and returns without saving.
                nickname = nnedit.getText().toString();
                if (Utils.isEmpty(nickname)) {
                    setToast(R.string.prompt);
                    return;
                }
                birthday = birthdate.getText().toString();
                if (Utils.isEmpty(birthday)) {
                    setToast(R.string.birthnull);
                    return;
                }

                roleName = et_role.getText().toString();
                if (Utils.isEmpty(roleName)) {
                    setToast(R.string.role_empty);
                    return;
                }
                phonenum = phone.getEditableText().toString();

                // The phone is checked only for versions whose value is above T1's. A non-empty
                // invalid number shows phone_wrong, and an empty one shows phone_empty.
                if (product_version > Constants.ProductionVersionType.T1.getValue()) {

                    if (!Utils.isEmpty(phonenum) && !Utils.isMobileNO(phonenum)) {
                        setToast(R.string.phone_wrong);
                        return;
                    }

                    if (Utils.isEmpty(phonenum)) {
                        setToast(R.string.phone_empty);
                        return;
                    }
                }


                String inputPhone = phone.getText().toString();
                // When a login phone exists and differs from the typed one, a dialog asks first.
                // Its ok() saves, and cancel() does nothing so the user can edit. Without a login
                // phone it saves directly.
                if (StringUtils.isNotEmpty(Constants.btcb.getPhone()) && !inputPhone.equals(Constants.btcb.getPhone())) {
                    /**
                     *  输入的手机号和登录使用的手机号不一致，弹窗告警
                     */
                    CommonDialog.showTwoListenerDialog(this, getString(R.string.input_phone_number_mismatch, inputPhone),
                            getString(R.string.modify),
                            getString(R.string.confirm),
                            new CommonDialog.CallBack() {
                                @Override
                                public void ok() {
                                    confirm();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                } else {
                    confirm();
                }


                break;
            default:

                break;
        }
    }

    private void confirm() {
        bindconfirm();
    }

    private void setToast(int src) {
        ToastUtil.showShort(src);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示裁剪后的头像
     */
    private void getImageToView(Intent data) {
        // A null means no crop result is held, so the current picture stays.
        if (data == null) {
            return;
        }
        bitmap = ImageUtil.Uri2Bitmap(this, (Uri) data.getParcelableExtra("data"));
        // 设置显示图片
        headpic.setImageBitmap(bitmap);
    }


    /**
     * date holds year, month and day; each is passed minus one to the builder's selection setters.
     * The maximum is today. A pick after today resets the text to the stored birthday rather than
     * the picked date. A valid pick is written with two-digit month and day (3 and 7 become "03"
     * and "07") and is saved at once.
     */
    private void showDateDialog(final List<Integer> date) {
        final DatePickerDialog.Builder builder = new DatePickerDialog.Builder(SetBabyDataActivityOld.this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                if (date[0] > builder.getMaxYear()) {
                    birthdate.setText(birthday);
                } else if ((date[0] == builder.getMaxYear()) && (date[1] > builder.getMaxMonth())) {
                    birthdate.setText(birthday);
                } else if ((date[0] == builder.getMaxYear()) && (date[1] == builder.getMaxMonth()) && (date[2] > builder.getMaxDay())) {
                    birthdate.setText(birthday);
                } else {
                    birthdate.setText(date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1]) + "-" + (date[2] > 9 ? date[2] : "0" + date[2]));
                    // Saves right away, so a date change reaches the server before the next-step
                    // button is pressed.
                    updateProfile();
                }
            }

            @Override
            public void onCancel() {

            }
        }).setSelectYear(date.get(0) - 1).setSelectMonth(date.get(1) - 1).setSelectDay(date.get(2) - 1);
        // Year, month and day of today cap the selectable date.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));
        dateDialog = builder.create();
        dateDialog.show();
    }

    public void showCustomDatePicker() {
        // Text that fails isFormatted falls back to the fixed default date in the code.
        String date = birthdate.getText().toString();
        if (isFormatted(date)) {
            showDateDialog(DateUtil.getDateForString(date));
        } else {
            showDateDialog(DateUtil.getDateForString("1990-01-01"));
        }
    }

    /**
     * SimpleDateFormat is lenient by default and parse(String) need not consume the whole string,
     * so out-of-range parts or trailing text still return true. An empty or non-date string throws
     * and returns false.
     */
    public boolean isFormatted(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            sdf.parse(date);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


}
