/*
 * Builds the shared baby-profile screen: it lays out the profile rows, offers pickers for
 * birthday, height and weight, runs the head-picture flow of choose, crop and upload, and fetches
 * an identifier from a second screen. onCreate fixes the order initData, initView, setupView, so
 * fields that an initData override sets (isEyeProtectWatch, product_version, imageurl, nickname,
 * birthday) are read by the later two steps. Picker callbacks and a finished upload call
 * updateProfile, which is empty here, so an override decides what is saved. onActivityResult
 * routes each request code to the next step of the picture flow or to filling the student rows.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DateUtil;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.base.utils.TextViewUtil;
import com.evrovan.upd.x1.bean.EyesProtectParam;
import com.evrovan.upd.x1.bean.HeadPicBean;
import com.evrovan.upd.x1.bean.PickerBean;
import com.evrovan.upd.x1.bean.StudentBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.cropimage.Tools;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.MainMoreFunctionEnum;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract base for the baby data screens; it handles its own clicks and uses instanceof
 * SetBabyDataActivity to choose which cards show and which type code goes to the identifier
 * screen.
 */
abstract class AbsBabyDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Name of the camera output file, read back from Constants.SAVEPICPATH when
     * CAMERA_REQUEST_CODE returns.
     */
    protected static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Request codes told apart in onActivityResult: 0 sends a gallery pick to cropping, 1 crops
     * the camera file, 2 uploads the crop, 40 brings back an identifier; the nickname and phone
     * codes are not handled in this class.
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int RESULT_REQUEST_CODE = 2;
    public static final int NICKNAME_REQUEST_CODE = 20;
    public static final int PHONE_REQUEST_CODE = 30;
    public static final int IDENTIFIER_REQUEST_CODE = 40;

    /**
     * Starts as null; the height and weight listeners call setters on it directly, so it has to be
     * assigned before either picker is used, and it is also put into the identifier Intent.
     */
    protected EyesProtectParam eyesProtectParam = null;
    protected ProgressBar uploadProgressbar;
    protected ImageView headpic;
    protected EditText nnedit;
    protected EditText birthdate;
    protected EditText etHeight;
    protected EditText etWeight;
    protected EditText et_role;
    protected EditText etShortnum;
    protected TextView et_shortnum1;
    protected TextView et_shortnum2;
    protected EditText phone;
    protected EditText etIdentifier;
    protected EditText etName;
    protected EditText etIdCard;
    protected EditText etArea;
    protected EditText etSchool;
    protected EditText etClass;
    protected CardView mCardHead;
    protected CardView mCardNickName;
    protected CardView mcardSchool;
    protected CardView mcardRelationShip;
    protected CardView mcardPhone;
    protected SegmentTabLayout mSegmentTab;
    protected RelativeLayout mrlNickName;
    protected RelativeLayout mrlBirthday;
    protected RelativeLayout mrlIdentifier;
    protected RelativeLayout mrlName;
    protected RelativeLayout mrlIdCard;
    protected RelativeLayout mrlArea;
    protected RelativeLayout mrlSchool;
    protected RelativeLayout mrlClass;
    protected RelativeLayout mrlRelationShip;
    protected RelativeLayout mrlPhone;
    protected RelativeLayout mrlShortNum;

    protected RelativeLayout mrlHeight;
    protected RelativeLayout mrlWeight;

    protected RelativeLayout mrlShortNumPhoneAdded1, mrlShortNumPhoneAdded2;
    protected TextView mtvShortNumPhoneAdded;
    protected CardView mcardOk;
    protected CardView mcardShortNum;
    protected CardView mcardShortNumPhoneAdded;
    protected TimePickerView mDatePicker;
    protected OptionsPickerView mHeightPicker;
    protected OptionsPickerView mWeightPicker;
    protected String nickname;
    protected String roleName;
    protected String birthday;
    protected float height;
    protected float weight;
    /**
     * Gender code sent as "gender": "1" matches tab 0 (boy) and "0" tab 1 (girl); it starts on the
     * boy value.
     */
    protected String sex = "1";

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected boolean isEyeProtectWatch;
    /**
     * Holds the uploaded HeadPicBean as a Gson JSON string once an upload succeeds.
     */
    protected String photovalue;// headpic的值
    protected String imageurl;
    protected String phonenum;
    protected String identifier;
    protected String user_id = "0";
    protected UserInfo.Member mmb = new UserInfo.Member();
    protected UserInfo.Member memberParam = new UserInfo.Member();
    /**
     * Last head bitmap, written both by the image loader listener and by getImageToView.
     */
    protected Bitmap bitmap;
    /**
     * Passed to MainMoreFunctionEnum.isSupportSport in initView to decide whether the height and
     * weight rows show; it must be set before initView runs for a value other than 1 to count.
     */
    protected int product_version = 1;
    private StudentBean studentBean;
    /**
     * Crop result kept from RESULT_REQUEST_CODE so the image can be shown only after the upload
     * response comes back.
     */
    protected Intent imgData;

    protected ConstraintLayout layout_header;
    protected View viewTitleBg;
    protected ImageView view_bg_top;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initData runs first so the
        // flags that initView and setupView branch on are already in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_profile);
        initData();
        initView();
        setupView();
        setTitleVisibility(View.GONE);
        StatusBarUtils.setStatusBar(this,false);
    }

    protected void initData() {
    }

    /**
     * Binds the views, labels every row, marks the student-detail rows read-only, and decides
     * which cards show for the current screen and product.
     */
    protected void initView() {
        layout_header = findViewById(R.id.layout_header);
        // Hides the shared title bar and its line so that only the header's center title is left
        // visible.
        layout_header.findViewById(R.id.rl_title_bar).setVisibility(View.GONE);
        layout_header.findViewById(R.id.title_bar_line).setVisibility(View.GONE);
        ((TextView)layout_header.findViewById(R.id.tv_center_title)).setText(isEyeProtectWatch ? "孩子信息" : "宝贝信息");
        viewTitleBg = findViewById(R.id.viewTitleBg);
        view_bg_top = findViewById(R.id.view_bg_top);
        mCardHead = (CardView) findViewById(R.id.mcardHead);
        mCardNickName = (CardView) findViewById(R.id.mCardNickName);
        mcardSchool = (CardView) findViewById(R.id.mcardSchool);
        mcardRelationShip = findViewById(R.id.mcardRelationShip);
        mcardPhone = (CardView) findViewById(R.id.mcardPhone);
        mcardShortNum = (CardView) findViewById(R.id.mcardShortNum);
        mcardShortNumPhoneAdded = (CardView) findViewById(R.id.mcardShortNumPhoneAdded);
        mcardOk = (CardView) findViewById(R.id.cardOk);

        mrlNickName = (RelativeLayout) findViewById(R.id.mrlNickName);
        mrlBirthday = (RelativeLayout) findViewById(R.id.mrlBirthday);
        mrlHeight = findViewById(R.id.mrlHeight);
        mrlWeight = findViewById(R.id.mrlWeight);
        mrlIdentifier = (RelativeLayout) findViewById(R.id.mrlIdentifier);
        mrlName = (RelativeLayout) findViewById(R.id.mrlName);
        mrlIdCard =  findViewById(R.id.mrlIdCard);
        mrlArea = findViewById(R.id.mrlArea);
        mrlSchool = findViewById(R.id.mrlSchool);
        mrlClass = findViewById(R.id.mrlClass);
        mrlRelationShip = findViewById(R.id.mrlRelationShip);
        mrlPhone = (RelativeLayout) findViewById(R.id.mrlPhone);
        mrlShortNum = (RelativeLayout) findViewById(R.id.mrlShortNum);
        mrlShortNumPhoneAdded1 = (RelativeLayout) findViewById(R.id.mrlShortNumPhoneAdded1);
        mrlShortNumPhoneAdded2 = (RelativeLayout) findViewById(R.id.mrlShortNumPhoneAdded2);
        mSegmentTab = (SegmentTabLayout) findViewById(R.id.mSegmentTab);
        mtvShortNumPhoneAdded = (TextView) findViewById(R.id.mtvShortNumPhoneAdded);


        // Each row layout reuses the ids tvTitle, etSubTitle and ivArrow, so every field is looked
        // up inside its own row and not on the whole activity.
        etShortnum = (EditText) mrlShortNum.findViewById(R.id.etSubTitle);
        et_shortnum1 = (TextView) mrlShortNumPhoneAdded1.findViewById(R.id.etSubTitle);
        et_shortnum2 = (TextView) mrlShortNumPhoneAdded1.findViewById(R.id.etSubTitle);

        ((TextView) mrlNickName.findViewById(R.id.tvTitle)).setText("宝贝昵称");
        ((TextView) mrlBirthday.findViewById(R.id.tvTitle)).setText("宝贝生日");
        ((TextView) mrlHeight.findViewById(R.id.tvTitle)).setText("身高");
        ((TextView) mrlWeight.findViewById(R.id.tvTitle)).setText("体重");
        ((TextView) mrlIdentifier.findViewById(R.id.tvTitle)).setText("识别码");
        ((TextView) mrlName.findViewById(R.id.tvTitle)).setText("姓名");
        ((TextView) mrlIdCard.findViewById(R.id.tvTitle)).setText("身份证");
        ((TextView) mrlArea.findViewById(R.id.tvTitle)).setText("所在地区");
        ((TextView) mrlSchool.findViewById(R.id.tvTitle)).setText("所在学校");
        ((TextView) mrlClass.findViewById(R.id.tvTitle)).setText("所在班级");
        ((TextView) mrlRelationShip.findViewById(R.id.tvTitle)).setText("您与宝贝的关系");
        ((TextView) mrlPhone.findViewById(R.id.tvTitle)).setText("宝贝的糖猫手机号");
        ((TextView) mrlShortNum.findViewById(R.id.tvTitle)).setText("短号码");

        ((TextView) mrlName.findViewById(R.id.etSubTitle)).setTextColor(0xff777583);
        ((TextView) mrlIdCard.findViewById(R.id.etSubTitle)).setTextColor(0xff777583);
        ((TextView) mrlArea.findViewById(R.id.etSubTitle)).setTextColor(0xff777583);
        ((TextView) mrlSchool.findViewById(R.id.etSubTitle)).setTextColor(0xff777583);
        ((TextView) mrlClass.findViewById(R.id.etSubTitle)).setTextColor(0xff777583);

        ((ImageView) mrlName.findViewById(R.id.ivArrow)).setVisibility(View.GONE);
        ((ImageView) mrlIdCard.findViewById(R.id.ivArrow)).setVisibility(View.GONE);
        ((ImageView) mrlArea.findViewById(R.id.ivArrow)).setVisibility(View.GONE);
        ((ImageView) mrlSchool.findViewById(R.id.ivArrow)).setVisibility(View.GONE);
        ((ImageView) mrlClass.findViewById(R.id.ivArrow)).setVisibility(View.GONE);


        uploadProgressbar = findViewById(R.id.upload_progressbar);
        headpic = (ImageView) findViewById(R.id.headpic);
        nnedit = (EditText) mrlNickName.findViewById(R.id.etSubTitle);
        birthdate = (EditText) mrlBirthday.findViewById(R.id.etSubTitle);
        etHeight = mrlHeight.findViewById(R.id.etSubTitle);
        etWeight = mrlWeight.findViewById(R.id.etSubTitle);
        etSchool = mrlSchool.findViewById(R.id.etSubTitle);
        et_role = mrlRelationShip.findViewById(R.id.etSubTitle);
        // TYPE_NULL keeps the soft keyboard from opening on the relationship field.
        et_role.setInputType(InputType.TYPE_NULL);
        phone = (EditText) mrlPhone.findViewById(R.id.etSubTitle);
        etIdentifier = (EditText) mrlIdentifier.findViewById(R.id.etSubTitle);
        etName = (EditText) mrlName.findViewById(R.id.etSubTitle);
        etIdCard = (EditText) mrlIdCard.findViewById(R.id.etSubTitle);
        etArea = (EditText) mrlArea.findViewById(R.id.etSubTitle);
        etSchool = (EditText) mrlSchool.findViewById(R.id.etSubTitle);
        etClass = (EditText) mrlClass.findViewById(R.id.etSubTitle);

        TextViewUtil.Companion.setTypeFaceBarlowMedium(this, birthdate);
        TextViewUtil.Companion.setTypeFaceBarlowMedium(this, etHeight);
        TextViewUtil.Companion.setTypeFaceBarlowMedium(this, etWeight);
        TextViewUtil.Companion.setTypeFaceBarlowMedium(this, phone);
        TextViewUtil.Companion.setTypeFaceBarlowMedium(this, etIdentifier);
        TextViewUtil.Companion.setTypeFaceBarlowMedium(this, etIdCard);
        TextViewUtil.Companion.setTypeFaceBarlowMedium(this, etShortnum);
        // Clicks on nickname, school, relationship, phone, short number and the back area land in
        // this class's onClick default branch, so any action for them has to come from an onClick
        // override.
        layout_header.findViewById(R.id.ll_left).setOnClickListener(this);
        headpic.setOnClickListener(this);
        mrlNickName.setOnClickListener(this);
        mrlBirthday.setOnClickListener(this);
        mrlHeight.setOnClickListener(this);
        mrlWeight.setOnClickListener(this);
        mrlSchool.setOnClickListener(this);
        mrlRelationShip.setOnClickListener(this);
        mrlPhone.setOnClickListener(this);
        mrlShortNum.setOnClickListener(this);
        mrlIdentifier.setOnClickListener(this);

        // The school card shows only for the eye-protect watch, which is why isEyeProtectWatch
        // must be known before this method runs.
        mcardSchool.setVisibility(isEyeProtectWatch ? View.VISIBLE : View.GONE);
        //更新资料界面不需要选择家长关系
        mcardRelationShip.setVisibility((this instanceof SetBabyDataActivity) ? View.VISIBLE : View.GONE);
        mcardShortNum.setVisibility((this instanceof SetBabyDataActivity) ? View.GONE : View.VISIBLE);

        //不支持运动功能时不显示身高体重
        mrlHeight.setVisibility(MainMoreFunctionEnum.isSupportSport(product_version)?View.VISIBLE:View.GONE);
        mrlWeight.setVisibility(MainMoreFunctionEnum.isSupportSport(product_version)?View.VISIBLE:View.GONE);
    }

    /**
     * Maps a tab position to a gender: 0 gives sex "1" and tab 0, any other position gives sex "0"
     * and tab 1; it then recolors through setTab.
     */
    protected void doTabSelect(int position) {
        if (position == 0) {
            sex = "1";
            mSegmentTab.setCurrentTab(0);
        } else {
            sex = "0";
            mSegmentTab.setCurrentTab(1);
        }
        setTab(position);
    }

    /**
     * Fills the views from the fields set in initData and builds the three pickers once, so later
     * clicks only have to show them.
     */
    protected void setupView() {
        this.setTitleLeftIv(R.drawable.btn_left, this);
        // The short-number-added card and rows start hidden in every case here.
        mtvShortNumPhoneAdded.setVisibility(View.GONE);
        mcardShortNumPhoneAdded.setVisibility(View.GONE);
        mrlShortNumPhoneAdded1.setVisibility(View.GONE);
        mrlShortNumPhoneAdded2.setVisibility(View.GONE);
        mSegmentTab.setTabData(new String[]{"男孩", "女孩"});
        mSegmentTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                doTabSelect(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // The head image loads only when imageurl is not empty, and the fade-in listener records
        // the loaded bitmap.
        if (!Utils.isEmpty(imageurl)) {
            imageLoader.displayImage(imageurl, headpic, animateFirstListener);
        }

        nnedit.setText(nickname);
        birthdate.setText(birthday);


        // The chosen date is formatted by DateUtil.getDateStr into the birthday field, then
        // updateProfile is called right away.
        mDatePicker = CommonDialog.newDatePicker(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                birthdate.setText(DateUtil.getDateStr(date));
                updateProfile();
            }
        });
        //height
        final ArrayList<PickerBean> itemsHeight = new ArrayList<>();
        // Options are the integers 1 to 200, so list index n stands for n+1 cm.
        for (int i = 1; i < 201; i++) {
            PickerBean pb = new PickerBean();
            pb.value = i + "";
            itemsHeight.add(pb);
        }
        mHeightPicker = CommonDialog.newHeightPicker(this, itemsHeight, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Example: options1 = 119 gives value "120", the field shows "120cm", and height
                // becomes 120.0 before being copied into eyesProtectParam.
                String pickerViewText = itemsHeight.get(options1).getPickerViewText();
                etHeight.setText(pickerViewText + "cm");
                height = Float.parseFloat(itemsHeight.get(options1).value);
                eyesProtectParam.setHeight(height);
                updateProfile();
            }
        });
        //weight
        final ArrayList<PickerBean> itemsWeight = new ArrayList<>();
        // Options are the integers 1 to 100, so index 29 gives "30", shown as "30kg" and stored as
        // weight 30.0.
        for (int i = 1; i < 101; i++) {
            PickerBean pb = new PickerBean();
            pb.value = i + "";
            itemsWeight.add(pb);
        }

        mWeightPicker = CommonDialog.newWeightPicker(this, itemsWeight, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String pickerViewText = itemsWeight.get(options1).getPickerViewText();
                etWeight.setText(pickerViewText + "kg");
                weight = Float.parseFloat(itemsWeight.get(options1).value);
                eyesProtectParam.setWeight(weight);
                updateProfile();
            }
        });

    }

    /**
     * Recolors the tab indicator and, on Lollipop and later, the title background and top image
     * tint: blue 0xff496ff2 for position 0, pink 0xfff2496c otherwise.
     */
    protected void setTab(int position) {
        if (position == 0) {
            mSegmentTab.setIndicatorColor(0xff496ff2);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewTitleBg.setBackgroundColor(0xff496ff2);
                view_bg_top.setImageTintList(ColorStateList.valueOf(0xff496ff2));
            }
        } else {
            mSegmentTab.setIndicatorColor(0xfff2496c);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewTitleBg.setBackgroundColor(0xfff2496c);
                view_bg_top.setImageTintList(ColorStateList.valueOf(0xfff2496c));
            }
        }
        // The first child of the SegmentTabLayout is taken as the container of the tab views, and
        // each tab's tv_tab_title gets a left icon.
        ViewGroup tabGroup = (ViewGroup) mSegmentTab.getChildAt(0);
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            TextView tab = (TextView) tabGroup.getChildAt(i).findViewById(R.id.tv_tab_title);
            Drawable drawable;
            // Tab 0 always gets a boy icon and every other tab a girl icon; only the selected one
            // uses the select variant, e.g. position 1 gives boy_unselect and girl_select.
            if (i == 0) {
                drawable = getResources().getDrawable(position == 0 ? R.drawable.boy_select : R.drawable.boy_unselect);
            } else {
                drawable = getResources().getDrawable(position == 0 ? R.drawable.girl_unselet : R.drawable.girl_select);
            }
            // Bounds must be set by hand because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, draws nothing without them; the icons are 10 by 20 dp
            // with 5 dp padding.
            drawable.setBounds(0, 0, DensityUtil.dip2px(10), DensityUtil.dip2px(20));
            tab.setCompoundDrawables(drawable, null, null, null);
            tab.setCompoundDrawablePadding(DensityUtil.dip2px(5));
        }
    }

    /*
     * 捕获table事件，隐藏软键盘
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN triggers the keyboard check, and the event still goes on to the
        // superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Utils.hideorviewSoftinput(getCurrentFocus(), event, this);
        }
        return super.onTouchEvent(event);
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Fades an image in over 500 ms the first time its URI is shown through this listener, and on
     * every successful load stores the bitmap in the activity and tags the view with the URI.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs already faded in; the list lives as long as this listener, so a repeat load of the
         * same URI on this screen is shown without animation.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // A null bitmap changes nothing, so the earlier bitmap field stays.
            if (loadedBitmap != null) {
                bitmap = loadedBitmap;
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
    public void onClick(View v) {
        Intent intent = null;
        // Views are told apart by id, and ids not listed fall through to the empty default branch.
        switch (v.getId()) {
            case R.id.uploadbtn:
            case R.id.headpic:
                CommonDialog.setPicChooses(this, this, "");
                break;

            case R.id.mrlBirthday:
                mDatePicker.show();
                break;
            case R.id.mrlHeight:
                mHeightPicker.show();
                break;
            case R.id.mrlIdentifier:
                intent = new Intent();
                // Nickname and phone are read from their fields at click time, so edits made since
                // setupView travel in the Intent.
                nickname = nnedit.getText().toString();
                phonenum = phone.getText().toString();
                intent.putExtra("photovalue", photovalue);
                intent.putExtra("role_name", roleName);
                intent.putExtra("nickname", nickname);
                intent.putExtra("birthday", birthday);
                intent.putExtra("gender", sex);
                intent.putExtra("user_id", user_id);
                intent.putExtra("phone", phonenum);
                intent.putExtra("eyesProtectParam",eyesProtectParam);
                // Type 7 tells SetIdentifierActivity the request comes from SetBabyDataActivity
                // and 8 that it comes from any other subclass; the result comes back as
                // IDENTIFIER_REQUEST_CODE.
                intent.putExtra("type", (this instanceof SetBabyDataActivity) ? 7 : 8);
                intent.setClass(this, SetIdentifierActivity.class);
                startActivityForResult(intent, IDENTIFIER_REQUEST_CODE);
                break;
            case R.id.mrlWeight:
                mWeightPicker.show();
                break;
            default:
                break;
        }
    }

    /**
     * 上传图片到服务器
     */
    public void UploadPic(String path) {
        // The upload callbacks end in setHeadView(1) on success, on an exception while parsing and
        // on failure, so the progress bar shown before the upload is always hidden again.
        FamilyHttpManager.uploadUserPhoto(new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                // Shows the cropped image from imgData only after the response is parsed.
                try {
                    // The first callback value is cast to HeadPicBean; a wrong type or an empty
                    // array lands in the catch, which hides the bar and leaves photovalue and
                    // imageurl as they were.
                    HeadPicBean picBean = (HeadPicBean) values[0];
                    photovalue = new Gson().toJson(picBean);
                    imageurl = FamilyUtils.getUserIconFromBean(picBean);
                    setHeadView(0);

                    // updateProfile is skipped when no icon URL can be derived from the bean,
                    // though the cropped image is still shown.
                    if (imageurl != null && !"".equals(imageurl)) {
                        updateProfile();
                    }
                    setHeadView(1);
                } catch (Exception e) {
                    setHeadView(1);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object... values) {
                setHeadView(1);
            }
        });
    }

    public void updateProfile() {
    }


    /**
     * Posts view changes through runOnUiThread so they happen on the UI thread whichever thread
     * the HTTP listener calls on; type 0 shows the cropped image and any other value hides the
     * progress bar.
     */
    private void setHeadView(int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 0)
                    getImageToView(imgData);
                else
                    uploadProgressbar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @SuppressLint("NewApi")
    private void getImageToView(Intent data) {
        // A missing Intent, as when no crop result was kept, leaves the head view unchanged.
        if (data == null) {
            return;
        }

        // The crop result carries its image as a Uri under the "data" extra, which is turned into
        // a bitmap and shown.
        Uri uri = (Uri) data.getParcelableExtra("data");
        bitmap = ImageUtil.Uri2Bitmap(this, uri);
        headpic.setImageBitmap(bitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result skips every step, so a cancelled pick, capture or crop leaves the
        // current picture and fields as they are.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // A gallery pick goes straight to cropping with the chosen content Uri; its
                    // crop result returns later as RESULT_REQUEST_CODE.
                    Tools.startCrop(this, data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera result is read from the fixed file SAVEPICPATH/faceImage.jpg, so
                    // the capture has to have been written there.
                    File file = new File(Constants.SAVEPICPATH, IMAGE_FILE_NAME);
                    Tools.startCrop(AbsBabyDataActivity.this, Uri.fromFile(file));
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // The Intent is kept in imgData so the upload callback can display the
                        // same crop, and the progress bar stays up until setHeadView(1).
                        imgData = data;
                        uploadProgressbar.setVisibility(View.VISIBLE);
                        UploadPic(((Uri) data.getParcelableExtra("data")).getPath());
                    }
                    break;
                case IDENTIFIER_REQUEST_CODE: {
                    // The identifier screen is expected to return both "identifier" and a
                    // StudentBean "studentBean"; their values fill the identifier row and the five
                    // read-only student rows.
                    identifier = data.getExtras().get("identifier").toString();
                    studentBean = (StudentBean) data.getExtras().get("studentBean");
                    etIdentifier.setText(identifier);

                    etName.setText(studentBean.getName());
                    etIdCard.setText(studentBean.getIdentityCard());
                    etArea.setText(studentBean.getDistrictName());
                    etSchool.setText(studentBean.getSchoolName());
                    etClass.setText(studentBean.getGradeClassName());
                }
                break;


            }

        }
    }

}
