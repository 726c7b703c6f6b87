/*
 * Collects a child's profile during first binding and sends it to the server. initData reads the
 * product version and a serialized member from the launching intent and copies the member's fields
 * into the shared page fields. initView and setupView hide the rows that binding does not need,
 * pick the gender tab and prefill the phone. The nickname, relationship and phone rows open child
 * pages, and their results come back through onActivityResult by request code. The OK button
 * validates the inputs, may ask the user to confirm a phone mismatch, and then calls bindconfirm,
 * which posts mmb with FamilyHttpManager.bindConfirm.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.EyesProtectParam;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.SystemContactUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 设置宝贝资料页面
 */
public class SetBabyDataActivity extends AbsBabyDataActivity implements View.OnClickListener {

    /**
     * Request code for the portrait chooser opened by setRole; its result is handled in the
     * REQUESTCODE_OTHER_ROLE case of onActivityResult.
     */
    private static final int REQUESTCODE_OTHER_ROLE = 200;

    private Button mbtnOk;
    /**
     * Last portrait returned by the role chooser; it stays null until a result carrying one
     * arrives.
     */
    private PortraitPackageBean.Portraits portrait;
    final Calendar cd = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        Intent intent = super.getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent. product_version later decides eye-protect
            // mode, phone row visibility, the custom role option and phone validation.
            product_version = intent.getIntExtra("product_version", 0);
            isEyeProtectWatch = FamilyUtils.isSunshine(product_version);
            // If the member extra is missing, a new Member is created so later code can write into
            // mmb directly.
            mmb = (UserInfo.Member) intent.getSerializableExtra("member");
            if (mmb != null) {
                nickname = mmb.name;
                photovalue = mmb.photo;
                imageurl = FamilyUtils.getUserIconFromJSONStr(photovalue);
                birthday = mmb.birthday;
                sex = mmb.gender;
                user_id = mmb.user_id;
                phonenum = mmb.phone;
            } else {
                mmb = new UserInfo.Member();
            }
        }
        // Always created empty here. It is filled with height, weight and identifier on OK only
        // for eye-protect watches, and is sent with bindConfirm either way.
        eyesProtectParam = new EyesProtectParam();
    }

    @Override
    public void initView() {
        Date date = new Date();
        // cd is set to the current moment before super.initView is called.
        cd.setTime(date);

        super.initView();

        mbtnOk = (Button) findViewById(R.id.btnOk);
        mbtnOk.setOnClickListener(this);

        //初次绑定时，隐藏一些不必要的项
        mrlName.setVisibility(View.GONE);
        mrlIdCard.setVisibility(View.GONE);
        mrlArea.setVisibility(View.GONE);
        mrlSchool.setVisibility(View.GONE);
        mrlClass.setVisibility(View.GONE);
    }

    @Override
    protected void setupView() {
        super.setupView();

        mcardRelationShip.setVisibility(View.VISIBLE);
        mcardOk.setVisibility(View.VISIBLE);

        // Only "1" selects tab 0; any other value, such as "2" or "", selects tab 1.
        if (sex.equals("1")) {
            doTabSelect(0);//男孩
        } else {
            doTabSelect(1);//女孩
        }

        //T1 没有手机模块
        if (product_version == Constants.ProductionVersionType.T1.getValue()) {
            mcardPhone.setVisibility(View.GONE);
        } else {
            mcardPhone.setVisibility(View.VISIBLE);
        }
        // A non-empty phone in Constants.btcb prefills the field. The same value is later compared
        // on OK to decide whether the mismatch dialog is shown.
        if (!Utils.isEmpty(Constants.btcb.getPhone())) {
            phone.setText(Constants.btcb.getPhone());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result but RESULT_CANCELED is applied, so a cancelled child page leaves every field
        // unchanged.
        if (resultCode != RESULT_CANCELED) {
            // Each case copies the returned value into both the field and its view, so OK and
            // updateProfile read the new value.
            switch (requestCode) {
                case NICKNAME_REQUEST_CODE:
                    nickname = data.getStringExtra("name");
                    nnedit.setText(nickname);
                    break;
                case PHONE_REQUEST_CODE:
                    phonenum = data.getStringExtra("phone");
                    phone.setText(phonenum);
                    break;
                case IDENTIFIER_REQUEST_CODE:
                    identifier = data.getExtras().get("identifier").toString();
                    etIdentifier.setText(identifier);
                    break;
                case REQUESTCODE_OTHER_ROLE:
                    portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                    // A null portrait leaves the role text and mmb's portrait id and URL
                    // unchanged.
                    if (null != portrait) {
                        et_role.setText(portrait.tag);
                        roleName = portrait.tag;
                        mmb.portrait_id = portrait.id;
                        mmb.portrait_url = portrait.url;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the portrait chooser with the current role name, mmb's portrait URL and id, and the
     * init title.
     */
    private void setRole() {
        Bundle bundle = new Bundle();
        bundle.putString("role_name", roleName);
        bundle.putString("PortraitUrl", mmb.portrait_url);
        bundle.putString("PortraitId", mmb.portrait_id);
        bundle.putInt("title", R.string.role_init_title);
        // The custom role option is hidden for T1, T2, T2B and B2, and shown for every other
        // version, including the default 0.
        if (product_version == Constants.ProductionVersionType.T1.getValue() || product_version == Constants.ProductionVersionType.T2.getValue()
                || product_version == Constants.ProductionVersionType.T2B.getValue() || product_version == Constants.ProductionVersionType.B2.getValue()) {
            bundle.putBoolean("is_show_custom_role", false);
        } else {
            bundle.putBoolean("is_show_custom_role", true);
        }
        EasyPageManager.headPortraitChoice.showMyPage(this, bundle, REQUESTCODE_OTHER_ROLE);
    }

    /**
     * Only birthday is re-read from its view here. Nickname, role and phone come from the fields
     * that the OK branch of onClick has just validated.
     */
    public void bindconfirm() {
        birthday = birthdate.getText().toString();
        mmb.user_id = user_id;
        // Slashes become dashes, so "a/b/c" is stored as "a-b-c".
        mmb.birthday = birthday.replace("/", "-");
        mmb.gender = sex;
        mmb.name = nickname;
        mmb.photo = photovalue;
        mmb.phone = phonenum;
        mmb.role_name = roleName;

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("token", getLocalString("token", ""));
                    intent.setClass(SetBabyDataActivity.this, BindEndFamilyViewActivity.class);

                    startActivity(intent);
                    // The contact is written after the next page starts. An exception here is
                    // caught so that finish below still runs.
                    SystemContactUtil.setPhoneToContact(phonenum, nickname, bitmap, user_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onFailure(Object... error) {
            }
        };
        // Sends mmb with eyesProtectParam. On failure the listener does nothing, so the page stays
        // open for another try.
        FamilyHttpManager.bindConfirm(mmb, eyesProtectParam, listener);
    }

    @Override
    public void updateProfile() {
        // Unlike bindconfirm, this re-reads nickname and phone from the views. An empty nickname
        // is stored as "".
        nickname = nnedit.getText().toString();
        if (Utils.isEmpty(nickname)) {
            nickname = "";
        }
        birthday = birthdate.getText().toString();
        phonenum = phone.getEditableText().toString();
        mmb.name = nickname;
        mmb.birthday = birthday.replace("/", "-");
        mmb.phone = phonenum;
        mmb.gender = sex;
        mmb.role_name = roleName;
        mmb.photo = photovalue;
        mmb.user_id = user_id;
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                try {
                    SystemContactUtil.setPhoneToContact(phonenum, nickname, bitmap, user_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object... param) {
            }
        };
        // Passes null instead of eyesProtectParam. On success it only updates the contact and does
        // not close the page.
        FamilyHttpManager.updateBabyProfile(mmb, null, listener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mrlNickName:
                Intent intent = new Intent();
                // Sends type 6 and the current phone to the nickname page.
                intent.putExtra("type", 6);
                intent.putExtra("phone", phonenum);
                intent.setClass(this, UpdateNickNameActivity.class);
                // NICKNAME_REQUEST_CODE matches the name case in onActivityResult.
                startActivityForResult(intent, NICKNAME_REQUEST_CODE);
                break;
            case R.id.mrlRelationShip:
                setRole();
                break;
            case R.id.mrlPhone:
                intent = new Intent();
                intent.putExtra("fromBindInit", true);
                intent.putExtra("action_type", BabySetPhoneActivity.ActionType.phone.getValue());
                intent.setClass(this, BabySetPhoneActivity.class);
                // PHONE_REQUEST_CODE matches the phone case in onActivityResult.
                startActivityForResult(intent, PHONE_REQUEST_CODE);
                break;
            case R.id.btnOk:
                // Checks run in the order nickname, birthday, role, phone and identifier. The
                // first failure shows a toast and returns without any network call.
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
                // Phone is checked only for versions above T1. A non-empty value must be a valid
                // mobile number, and an empty value is then rejected, so the phone is required.
                if (product_version > Constants.ProductionVersionType.T1.getValue()) {
                    if ((!Utils.isEmpty(phonenum)) && !Utils.isMobileNO(phonenum)) {
                        setToast(R.string.phone_wrong);
                        return;
                    }

                    if (Utils.isEmpty(phonenum)) {
                        setToast(R.string.phone_empty);
                        return;
                    }
                }
                // Read again with getText for the mismatch check against the bound phone.
                String inputPhone = phone.getText().toString();

                //护眠手表相关
                if (isEyeProtectWatch) {
                    if (Utils.isEmpty(identifier)) {
                        setToast(R.string.identifier_prompt);
                        return;
                    }

                    // height and weight are sent only when the identifier check passes.
                    eyesProtectParam.setHeight(height);
                    eyesProtectParam.setWeight(weight);
                    eyesProtectParam.setIdentifier(identifier);
                }

                //电话不一致
                if (StringUtils.isNotEmpty(Constants.btcb.getPhone()) && !inputPhone.equals(Constants.btcb.getPhone())) {
                    String tips = SetBabyDataActivity.this.getString(R.string.input_phone_number_mismatch, inputPhone);
                    CommonDialog.showTwoListenerDialog(SetBabyDataActivity.this, tips,
                            getString(R.string.modify), getString(R.string.confirm), new CommonDialog.CallBack() {
                                @Override
                                public void ok() {
                                    bindconfirm();
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                } else {
                    bindconfirm();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void setToast(int str_id) {
        // Shows the string resource as a short toast.
        ToastUtil.showShort(str_id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the page directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
