/*
 * Edits either a family member's profile or a watch contact's details, chosen by the intent's
 * "FromWhere" extra: 0 reads a serialized member, and 1 reads a parcelable contact plus the member
 * found for timoId. initData fills the fields inherited from AbsBabyDataActivity, setupView puts
 * them on screen, and the edit screens started with startActivityForResult hand their changes back
 * through onActivityResult. Member changes go out through FamilyHttpManager.updateBabyProfile and,
 * on success, are copied into Constants.aui.members. Contact changes go out through
 * ContactHttpManager.updateTimocontact and are stored with ContactDao. The update flag records
 * that something changed, so that leaving the screen refreshes user and device info and returns
 * RESULT_OK.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.phone.PhoneNumberM1ContactsActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.EyesProtectParam;
import com.evrovan.upd.x1.bean.HealthProfileBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.SystemContactUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/***
 * 设置宝贝信息的Activity
 *
 */
@SuppressLint("NewApi")
public class BabyDataActivity extends AbsBabyDataActivity implements View.OnClickListener {

    /**
     * Mode switch read from "FromWhere", which defaults to 0 when the extra is absent. Only the
     * value 1 gets contact handling; setupView, onActivityResult and onClick treat every other
     * value as member mode.
     */
    private int fromWhere;
    /**
     * 开启电话返回码
     **/
    private static final int PHONE_REQUEST_CODE = 200;
    /**
     * 开启编辑联系人返回码
     **/
    private static final int REQUESTCODE_NUMBER = 203;
    /**
     * 手表端的短号
     **/
    private String shortnum = "";
    /**
     * 资料是否已修改
     **/
    private boolean update = false;
    /**
     * Set to the current time in initData.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Starts as an empty bean so that member mode has a non-null value. It is replaced by the
     * intent's ContactBean in contact mode and by the bean returned for REQUESTCODE_NUMBER.
     */
    private ContactBean contactBean = new ContactBean();
    private String timoId;
    /**
     * Set from the returned "OpValue" before updateContact runs, so that its success handler can
     * tell a delete apart from other changes.
     */
    private PhoneNumberM1ContactsActivity.NumberOpType numberOpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with TracLog.opOut("family") in onDestroy.
        TracLog.opIn("family");
        // Asynchronous; its callback fills the height, weight, name, ID card, area, school, class
        // and identifier views whenever the reply arrives.
        getHealthProfile();
    }

    @Override
    protected void initData() {
        eyesProtectParam = new EyesProtectParam();
        Date curDate = new Date();
        calendar.setTime(curDate);
        // 用户信息
        Intent intent = getIntent();
        if (intent != null) {
            fromWhere = intent.getIntExtra("FromWhere", 0);
            if (fromWhere == 0) {
                mmb = (UserInfo.Member) intent.getSerializableExtra("member");
                if (mmb != null) {
                    photovalue = mmb.photo;
                    memberParam.photo = photovalue;
                    if (photovalue != null) {
                        imageurl = FamilyUtils.getUserIconFromJSONStr(photovalue);
                    }
                    nickname = mmb.name;
                    // Birthdays are kept with "/" separators, so "2015-03-07" becomes
                    // "2015/03/07". setupView splits on "/", and updateProfile converts back to
                    // dashes before sending.
                    birthday = mmb.birthday.replace("-", "/");
                    sex = mmb.gender;
                    user_id = mmb.user_id;
                    isEyeProtectWatch = FamilyUtils.isSunshine(user_id);
                    product_version = mmb.product_version;
                    phonenum = mmb.phone;
                    shortnum = mmb.getShortNum();
                }
            } else if (fromWhere == 1) {
                // In contact mode the member is not passed in; it is looked up by timoId. It
                // supplies only the birthday and the short number.
                contactBean = intent.getParcelableExtra("ContactBean");
                timoId = intent.getStringExtra("timoId");
                mmb = FamilyUtils.getMember(timoId);
                if (contactBean != null) {
                    photovalue = contactBean.photo;
                    if (photovalue != null) {
                        imageurl = FamilyUtils
                                .getUserIconFromJSONStr(photovalue);
                    } else if (!Utils.isEmpty(contactBean.portrait_url)) {
                        imageurl = contactBean.portrait_url;
                    }
                    // Falls back to the role name when the contact has no name of its own.
                    nickname = !Utils.isEmpty(contactBean.name) ? contactBean.name : contactBean.role_name;
                    // Concatenated with "" so that they fit the String fields shared with member
                    // mode.
                    sex = contactBean.gender + "";
                    user_id = contactBean.user_id + "";
                    phonenum = contactBean.phone;
                }
                if (mmb != null) {
                    birthday = mmb.birthday.replace("-", "/");
                    shortnum = mmb.getShortNum();
                }
                // Contact mode takes the product version from the watch id, not from the member.
                product_version = FamilyUtils.getTimoProductVersion(timoId);
            }
        }

    }

    @Override
    protected void doTabSelect(int position) {
        super.doTabSelect(position);
        // Every tab selection pushes the whole profile at once through updateProfile. The change
        // is saved without pressing the title's right button.
        updateProfile();
    }

    @Override
    protected void setupView() {
        super.setupView();
        // Tab 0 stands for sex "1"; any other value, null included, selects tab 1. The equals call
        // covers strings that are equal but not the same instance.
        if (sex == "1" || "1".equals(sex)) {
            mSegmentTab.setCurrentTab(0);
            setTab(0);
        } else {
            mSegmentTab.setCurrentTab(1);
            setTab(1);
        }

        // Only the T1 product version hides the phone and short-number cards.
        if (product_version != Constants.ProductionVersionType.T1.getValue()) {
            mcardPhone.setVisibility(View.VISIBLE);
            mcardShortNum.setVisibility(View.VISIBLE);
        } else {
            mcardPhone.setVisibility(View.GONE);
            mcardShortNum.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(phonenum)) {
            phone.setText(phonenum);
        }
        if (!Utils.isEmpty(shortnum)) {
            etShortnum.setText(shortnum);
        }
        // Contact mode hides the head, birthday and short-number cards and shows up to two
        // extension numbers from contactBean.ext. With ext ["", "123"], only the second row
        // appears and is filled, because the heading and card are made visible only when the first
        // entry is not blank.
        if(fromWhere == 1){
            mCardHead.setVisibility(View.GONE);
            mrlBirthday.setVisibility(View.GONE);
            mcardShortNum.setVisibility(View.GONE);
            if(contactBean != null && contactBean.ext != null && contactBean.ext.size() > 0){
                List<String> phones = contactBean.ext;
                if(!StringUtils.isBlank(phones.get(0))){
                    mtvShortNumPhoneAdded.setVisibility(View.VISIBLE);
                    mcardShortNumPhoneAdded.setVisibility(View.VISIBLE);
                    mrlShortNumPhoneAdded1.setVisibility(View.VISIBLE);
                    et_shortnum1.setText(phones.get(0));
                }
                if(phones.size() > 1 && !StringUtils.isBlank(phones.get(1))){
                    mrlShortNumPhoneAdded2.setVisibility(View.VISIBLE);
                    et_shortnum2.setText(phones.get(1));
                }
            }
        }
        // The birthday must have three numeric parts split by "/". For "2015/03/07" the picker
        // gets year 2015, month index 2 (Calendar months start at 0) and day 7.
        if (birthday != null) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, Integer.parseInt(birthday.split("/")[0]));
            c.set(Calendar.MONTH, Integer.parseInt(birthday.split("/")[1]) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(birthday.split("/")[2]));
            mDatePicker.setDate(c);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing, but super.onActivityResult is still called for every
        // result.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // The request code used when opening UpdateNickNameActivity.
                case NICKNAME_REQUEST_CODE:
                    if (data != null) {
                        update = true;
                        // Contact mode reads the "name" extra into the bean and sends it straight
                        // away through updateContact.
                        if (fromWhere == 1) {
                            contactBean.name = data.getStringExtra("name");
                            nnedit.setText(contactBean.name);
                            updateContact();
                        } else {
                            // Member mode reads "nicknameset" and ignores an empty value. For the
                            // product versions listed below, it also writes the new name into the
                            // system contact.
                            String set = data.getStringExtra("nicknameset");
                            if (!Utils.isEmpty(set)) {
                                nnedit.setText(set);
                                if (product_version == Constants.ProductionVersionType.T2
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.T2B
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.B2
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.E1
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.M1
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.M1D
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.M1C
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.E2
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.E3
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.Plus
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.PLUS2
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.T3
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.M2
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.M2C
                                        .getValue()
                                        || Constants.isJoy2Group(product_version)
                                        || product_version == Constants.ProductionVersionType.M2D
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.JOY
                                        .getValue()
                                        || product_version == Constants.ProductionVersionType.G1
                                        .getValue()) {
                                    try {
                                        SystemContactUtil.setPhoneToContact(
                                                phonenum, set, bitmap,
                                                user_id);
                                    } catch (Exception e) {
                                        // A failure to update the system contact is printed and
                                        // does not stop the flow.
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
                        // Phone and short number both come from the result. The system contact is
                        // rewritten only when the phone is not empty, but the short-number field
                        // is always set.
                        phonenum = data.getStringExtra("phone");
                        shortnum = data.getStringExtra("shortnum");
                        if (!Utils.isEmpty(phonenum)) {
                            phone.setText(phonenum);
                            try {
                                SystemContactUtil.setPhoneToContact(phonenum,
                                        nickname, bitmap, user_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        etShortnum.setText(shortnum);
                    }
                    break;
                case REQUESTCODE_NUMBER:
                    // Unlike the other cases, data is read here without a null check, so this
                    // result must carry an intent with a ContactBean.
                    contactBean = data.getParcelableExtra("ContactBean");
                    int op = data.getIntExtra("OpValue", 0);
                    numberOpType = PhoneNumberM1ContactsActivity.NumberOpType.getByValue(op);
                    phone.setText(contactBean.phone);
                    updateContact();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateContact() {
        // On success, a del operation only shows a toast, and any other operation, null included,
        // stores the bean in ContactDao under timoId. A failure shows the network-error toast.
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                if (PhoneNumberM1ContactsActivity.NumberOpType.del.equals(numberOpType)) {
                    ToastUtil.showShort(getString(R.string.toast_already_delete));
                } else {
                    ContactDao.getInstance().update(contactBean, timoId);
                }
            }

            @Override
            public void onFailure(Object... objects) {
                ToastUtil.showShort(getString(R.string.toast_network_exception));
            }
        };
        ContactHttpManager.updateTimocontact(this, timoId, contactBean, httpListener);
    }

    @Override
    public 	void updateProfile() {
        // Name and birthday are read back from the views rather than from the fields, so the text
        // on screen is what gets sent. An empty name is sent as "".
        nickname = nnedit.getText().toString();
        if (Utils.isEmpty(nickname)) {
            nickname = "";
        }
        birthday = birthdate.getText().toString();
        final UserInfo.Member tempMember = new UserInfo.Member();
        tempMember.user_id = user_id;
        tempMember.birthday = birthday.replace("/", "-");
        tempMember.gender = sex;
        tempMember.name = nickname;
        tempMember.phone = phonenum;
        // The short number is sent in phone_ext.
        tempMember.phone_ext.add(shortnum);

        // Only the 100x100 and 200x200 entries of the photo JSON are kept. If photovalue does not
        // parse, the exception is swallowed and the photo is sent as "{}".
        JSONObject json = new JSONObject();
        try {
            JSONObject o = new JSONObject(photovalue);
            if (o.has("100x100")) {
                json.put("100x100", o.get("100x100"));
            }
            if (o.has("200x200")) {
                json.put("200x200", o.get("200x200"));
            }
        } catch (Exception e) {
        }
        final String photoStr = json.toString();
        tempMember.photo = photoStr;

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // Marks the profile as changed, so that leaving the screen triggers goBack.
                update = true;
                try {
                    SystemContactUtil.setPhoneToContact(
                            phonenum, "", bitmap, user_id);
                    // Copies the sent values into the first cached member with the same user_id.
                    // Because that member's phone_ext is replaced by tempMember's list, the two
                    // share one list.
                    for (UserInfo.Member m : Constants.aui.members) {
                        if (m.user_id.equals(tempMember.user_id)) {
                            m.birthday = tempMember.birthday;
                            m.gender = tempMember.gender;
                            m.name = tempMember.name;
                            m.photo = tempMember.photo;
                            m.phone = tempMember.phone;
                            m.phone_ext = tempMember.phone_ext;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed profile update is ignored without any message to the user.
            @Override
            public void onFailure(Object... objects) {

            }
        };
        // The eyes-protect parameters filled by getHealthProfile are sent together with the
        // member.
        FamilyHttpManager.updateBabyProfile(tempMember, eyesProtectParam, httpListener);
    }

    private void getHealthProfile() {
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // The profile arrives as the callback's first argument.
                HealthProfileBean bean = (HealthProfileBean) objects[0];
                if (bean != null) {
                    eyesProtectParam.setHeight(bean.getHeight());
                    eyesProtectParam.setWeight(bean.getWeight());
                    eyesProtectParam.setIdentifier(bean.getIdentifier());
                    // Height and weight are shown truncated to whole numbers, and the pickers are
                    // set to value minus one. A height of 120.7 shows "120cm" and selects option
                    // 119.
                    if (bean.getHeight() > 0) {
                        etHeight.setText((new Double(bean.getHeight())).intValue() + "cm");
                        mHeightPicker.setSelectOptions((new Double(bean.getHeight())).intValue() - 1);
                    }
                    if (bean.getWeight() > 0) {
                        etWeight.setText((new Double(bean.getWeight())).intValue() + "kg");
                        mWeightPicker.setSelectOptions((new Double(bean.getWeight())).intValue() - 1);
                    }
                    if (!TextUtils.isEmpty(bean.getName())) {
                        etName.setText(bean.getName());
                    }
                    if (!TextUtils.isEmpty(bean.getIdentityCard())) {
                        etIdCard.setText(bean.getIdentityCard());
                    }
                    if (!TextUtils.isEmpty(bean.getDistrictName())) {
                        etArea.setText(bean.getDistrictName());
                    }
                    if (!TextUtils.isEmpty(bean.getSchoolName())) {
                        etSchool.setText(bean.getSchoolName());
                    }
                    if (!TextUtils.isEmpty(bean.getGradeClassName())) {
                        etClass.setText(bean.getGradeClassName());
                        // The show text takes the school field's current text, and only when a
                        // class name was returned.
                        eyesProtectParam.setShowText(etSchool.getText().toString());
                    }
                    if (!TextUtils.isEmpty(bean.getIdentifier())) {
                        etIdentifier.setText(bean.getIdentifier());
                    }

                }
            }

            @Override
            public void onFailure(Object... objects) {
                ToastUtil.showShort(getString(R.string.toast_network_exception));
            }
        };
        // mmb is set by initData, and no profile is requested without it. With FromWhere 1 it
        // comes from FamilyUtils.getMember(timoId), not from the intent.
        if (mmb == null) {
            return;
        }
        FamilyHttpManager.getHealthProfile(mmb.user_id, httpListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mrlNickName:
                // Current field text is read first, so the nickname screen receives what is on
                // screen. type 4 marks contact mode and 1 marks member mode.
                nickname = nnedit.getText().toString();
                phonenum = phone.getText().toString();
                Intent n = new Intent();
                n.putExtra("photovalue", photovalue);
                n.putExtra("role_name", roleName);
                n.putExtra("nickname", nickname);
                n.putExtra("birthday", birthday);
                n.putExtra("gender", sex);
                n.putExtra("user_id", user_id);
                if (fromWhere == 1) {
                    n.putExtra("type", 4);
                } else {
                    n.putExtra("type", 1);
                }
                n.putExtra("phone", phonenum);
                n.putExtra("eyesProtectParam", eyesProtectParam);
                n.setClass(this, UpdateNickNameActivity.class);
                startActivityForResult(n, NICKNAME_REQUEST_CODE);
                break;
            case R.id.mrlPhone:
                // Opens the phone editor with the current values. Its result is handled under
                // PHONE_REQUEST_CODE.
                Intent p = new Intent();
                nickname = nnedit.getText().toString();
                phonenum = phone.getText().toString();
                shortnum = etShortnum.getText().toString();
                p.putExtra("photovalue", photovalue);
                p.putExtra("nickname", nickname);
                p.putExtra("birthday", birthday);
                p.putExtra("gender", sex);
                p.putExtra("user_id", user_id);
                p.putExtra("phone", phonenum);
                p.putExtra("shortnum", shortnum);
                p.setClass(this, BabySetPhoneActivity.class);

                startActivityForResult(p, PHONE_REQUEST_CODE);
                break;
            case R.id.mrlShortNum:
                // The tip appears while getShortNumTipsShowTimes returns 2 or less. The dialog's
                // OK handler raises that count by one and then opens the editor, so the editor is
                // reached either way.
                if(shoudShowShortNumTips()){
                    showShortNumTips();
                }else{
                    go2EditShortPhone();
                }
                break;
            case R.id.outter:
            case R.id.activity_base_title_left_iv:
                // The outer area and the title back icon both close the screen; if anything
                // changed, goBack first refreshes the data and sets RESULT_OK.
                if (update) {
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

    private void goBack() {
        // Clears the flag, requests fresh user info and device info, and reports RESULT_OK to the
        // caller.
        update = false;
        HttpUtils.getUserInfo(this);
        HttpUtils.getDeviceInfo(null);
        setResult(RESULT_OK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the title back icon and is consumed, so super never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (update) {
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

    public void go2EditShortPhone() {
        // Same extras as the phone editor launched from mrlPhone, plus action_type and
        // eyesProtectParam. The result comes back under PHONE_REQUEST_CODE and is handled the same
        // way.
        Intent p = new Intent();
        nickname = nnedit.getText().toString();
        phonenum = phone.getText().toString();
        shortnum = etShortnum.getText().toString();
        p.putExtra("photovalue", photovalue);
        p.putExtra("nickname", nickname);
        p.putExtra("birthday", birthday);
        p.putExtra("gender", sex);
        p.putExtra("user_id", user_id);
        p.putExtra("phone", phonenum);
        p.putExtra("shortnum", shortnum);
        p.putExtra("action_type",2);  // 短号Action
        p.putExtra("eyesProtectParam", eyesProtectParam);
        p.setClass(this, BabySetPhoneActivity.class);
        startActivityForResult(p, PHONE_REQUEST_CODE);
    }
    private boolean shoudShowShortNumTips(){
        return lv.getShortNumTipsShowTimes() <= 2;
    }

    private void showShortNumTips() {
        // The custom layout is set on the dialog's window after show(), replacing the dialog's own
        // content.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_shortnum_desc, null);
        window.setContentView(dialogView);
        dialogView.findViewById(R.id.btn_dialog_shortnum_desc_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The count is read again at click time, incremented and stored before the editor
                // opens.
                int times = TimoActivity.lv.getShortNumTipsShowTimes();
                TimoActivity.lv.setShortNumTipsShowTimes(++times);
                go2EditShortPhone();
            }
        });
    }
}
