/*
 * Lets the user set a child's mobile number or short number, with one screen serving both modes.
 * onCreate reads the caller's extras, binds the views, then configures the screen for the mode
 * given by the "action_type" extra. Save and the title delete icon both go through
 * updateProfileBaby. It validates the field, then either returns the phone to the bind-init caller
 * or sends the whole profile to FamilyHttpManager. On success it returns both numbers with result
 * code 200. The profile fields read in initData are sent back unchanged, so they must arrive as
 * extras.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.EyesProtectParam;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.EditTextUtil;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.TextViewWithClean;

/**
 * 二维码绑定-初始化宝贝信息  or  个人设置宝贝手机号或者短号
 */
public class BabySetPhoneActivity extends BaseActivity implements View.OnClickListener {
    private String phone;
    private String shortnum;
    private TextViewWithClean tv_phone;
    private TextViewWithClean tv_shortnum;
    private ImageView iv_phone;
    private TextView tv_error;
    private Button saveBtn;

    private Intent intent;
    private String nickname;
    private String photovalue;
    private String birthday;
    private String gender;
    private String user_id;

    protected EyesProtectParam eyesProtectParam;
    private int actionType;

    private boolean fromBindInit;

    /**
     * Its int values 1 and 2 are compared with the "action_type" extra, which defaults to phone
     * when absent.
     */
    public enum ActionType {
        phone(1),
        shortnum(2);

        private int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public BabySetPhoneActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.babysetphone);
        initData();
        initView();
        setupView();
    }

    /**
     * If getIntent() returns null, every field keeps its default and actionType stays 0. That
     * matches neither mode, so setupView configures neither field.
     */
    private void initData() {
        intent = getIntent();
        if (intent != null) {
            nickname = intent.getStringExtra("nickname");
            photovalue = intent.getStringExtra("photovalue");
            birthday = intent.getStringExtra("birthday");
            gender = intent.getStringExtra("gender");
            user_id = intent.getStringExtra("user_id");
            phone = intent.getStringExtra("phone");
            shortnum = intent.getStringExtra("shortnum");

            // When true, saving skips the server and only hands the number back to the caller.
            fromBindInit = intent.getBooleanExtra("fromBindInit", false);
            actionType = intent.getIntExtra("action_type", ActionType.phone.getValue());
            eyesProtectParam = (EyesProtectParam) intent.getSerializableExtra("eyesProtectParam");
        }
    }

    private void initView() {
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        tv_phone = (TextViewWithClean) findViewById(R.id.tv_phone);
        tv_shortnum = (TextViewWithClean) findViewById(R.id.tv_shortnum);
        tv_error = (TextView) findViewById(R.id.tv_error);

        saveBtn = (Button) findViewById(R.id.btn_save);
    }

    /**
     * Only the field for the current mode is made visible. Each field gets a digits-only filter
     * and a listener that ties its text to the save button and the error view.
     */
    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);

        if (actionType == ActionType.phone.getValue()) {
            iv_phone.setImageResource(R.drawable.initial_telbaby);
            tv_phone.setVisibility(View.VISIBLE);
            tv_shortnum.setVisibility(View.GONE);
            setTitleTv(getString(R.string.tv_modify_phone_num));

            if (!Utils.isEmpty(phone)) {
                tv_phone.setText(phone);
            }
            tv_phone.addTextChangedListener(ViewUtils.getNewEditTextListener(tv_phone.getEditText(), new EditText[]{tv_phone.getEditText()},
                    new TextView[]{saveBtn}, tv_error, 11, 0));
            EditTextUtil.setAllowNumFilter(tv_phone.getEditText());
        } else if (actionType == ActionType.shortnum.getValue()) {
            setTitleTv(getString(R.string.tv_modify_short_phone_num));
            iv_phone.setImageResource(R.drawable.initial_shortnumsign);
            tv_phone.setVisibility(View.GONE);
            tv_shortnum.setVisibility(View.VISIBLE);

            // The delete icon appears only when a short number already exists, so
            // updateProfileBaby(1) can only be reached in that case.
            if (!Utils.isEmpty(shortnum)) {
                setTitleRightIv(R.drawable.btn_delete, this);
                tv_shortnum.setText(shortnum);
            }
            // Save starts disabled when the stored short number is missing or shorter than two
            // characters, for example "5". In phone mode it is not disabled up front.
            if (TextUtils.isEmpty(shortnum) || shortnum.length() < 2) {
                saveBtn.setEnabled(false);
            }
            tv_shortnum.addTextChangedListener(ViewUtils.getNewEditTextListener(tv_shortnum.getEditText(), new EditText[]{tv_shortnum.getEditText()},
                    new TextView[]{saveBtn}, tv_error, 6, 1));
            EditTextUtil.setAllowNumFilter(tv_shortnum.getEditText());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch-down first goes to the soft-input helper with the focused view. Because super
        // is still called, the touch reaches its target as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Utils.hideorviewSoftinput(getCurrentFocus(), ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.activity_base_title_right_iv:
                updateProfileBaby(1);
                break;
            case R.id.btn_save:
                updateProfileBaby(0);
                break;
            default:
                break;
        }
    }

    /**
     * @param type 0修改 1删除
     */
    public void updateProfileBaby(int type) {
        // Only the field for the current mode is read back into its field and validated. On
        // failure an error is shown and nothing is saved. This also applies to delete, so clearing
        // only goes ahead when the field's text passes PhoneUtils.isShortNum.
        if (actionType == ActionType.phone.getValue()) {
            phone = tv_phone.getEditText().getEditableText().toString();
            if (!Utils.isMobileNO(phone)) {
                tv_error.setText(getString(R.string.tv_input_correct_phone_num));
                return;
            }
        } else if (actionType == ActionType.shortnum.getValue()) {
            shortnum = tv_shortnum.getEditText().getEditableText().toString();
            if (!PhoneUtils.isShortNum(shortnum)) {
                tv_error.setText(getString(R.string.tv_input_2_6_short_num));
                return;
            }
        }
        if (fromBindInit) {
            Intent intent = new Intent(this, SetBabyDataActivity.class);
            intent.putExtra("phone", phone);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // For a delete, shortnum is emptied before the member is built. This leaves phone_ext
            // without an entry and shortnum as "" in the result.
            if (type == 1) {
                shortnum = "";
            }
            // The server receives a complete profile: the unchanged extras from initData plus the
            // edited numbers.
            UserInfo.Member member = new UserInfo.Member();
            member.user_id = user_id;
            member.birthday = birthday;
            member.gender = gender;
            member.name = nickname;
            member.photo = photovalue;
            member.phone = phone;
            // An empty short number adds nothing, so phone_ext gains at most one entry.
            if (!Utils.isEmpty(shortnum)) {
                member.phone_ext.add(shortnum);
            }
            HttpListener listener = new HttpListener() {

                @Override
                public void onSuccess(Object... datas) {
                    // Both saved values go back, so the caller shows the one not edited here too.
                    Intent intent = new Intent(BabySetPhoneActivity.this, BabyDataActivityOld.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("shortnum", shortnum);
                    // Result code 200 is what the caller receives on success. RESULT_OK is used
                    // only on the bind-init path.
                    setResult(200, intent);
                    finish();
                }

                @Override
                public void onFailure(Object... datas) {
                }
            };
            // eyesProtectParam is passed as received and may be null if the extra was absent.
            FamilyHttpManager.updateBabyProfile(member,eyesProtectParam, listener);
        }
    }
}
