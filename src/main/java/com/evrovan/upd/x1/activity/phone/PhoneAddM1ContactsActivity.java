/*
 * Adds or edits one contact for the device named by timoId. With no ContactBean extra the screen
 * starts empty in add mode; otherwise it fills the phone, role and up to two short-number rows
 * from the bean, which is edit mode. Text watchers and picker results in onActivityResult
 * recompute ifCanClick and the save button's enabled state from the role and phone fields. On
 * save, confirm copies the fields into contactBean and runs PhoneUtils checks, then add sends the
 * bean through ContactHttpManager and finishes with RESULT_OK on success. phoneEt, roleEt, views,
 * rl_short_num and the request-code constants come from the parent class.
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

public class PhoneAddM1ContactsActivity extends PhoneM1ContactsActivity {

    private Button btn_save;
    private PortraitPackageBean.Portraits portrait;
    /**
     * Kept equal to btn_save's enabled state; onClick checks it again before calling confirm.
     */
    private boolean ifCanClick = false;
    /**
     * True only in edit mode, where it lets the title's right icon open the delete dialog.
     */
    private boolean canDel = false;
    private ImageView iv_clear;
    /**
     * A short number passed in by the caller; setupView shows it as an extra row.
     */
    private String shortNum;
    private boolean isChanged;
    private String defaultPhoneNumber;//如果有默认号码，就显示默认号码

    private boolean numError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setupView, which uses the looked-up views. initData must run
        // first too, because a null contactBean selects add mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_m1_contact_add);
        initView();
        initData();
        setupView();
    }

    private void initView() {
        phoneEt = (EditText) findViewById(R.id.et_phonenumber_contact);
        roleEt = (TextView) findViewById(R.id.et_role);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_clear = (ImageView) findViewById(R.id.iv_clear_contact);
        btn_save = (Button) findViewById(R.id.btn_save);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        rl_short_num = (LinearLayout) findViewById(R.id.rl_short_num);
    }

    private void initData() {
        isChanged = false;
        // When an extra is absent, getStringExtra and getParcelableExtra give null, and a null
        // contactBean means a new contact.
        if (getIntent() != null) {
            timoId = getIntent().getStringExtra("timoId");
            contactBean = getIntent().getParcelableExtra("ContactBean");
            shortNum = getIntent().getStringExtra("shortnum");
            defaultPhoneNumber = getIntent().getStringExtra("defaultPhoneNumber");
        }
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        if (contactBean == null) {//add
            contactBean = new ContactBean();
            ifCanClick = false;
            canDel = false;
            // Save stays disabled until the watchers see a non-empty role and phone.
            btn_save.setEnabled(false);
            setTitleTv(R.string.phone_add_contact);
            if (defaultPhoneNumber != null && !defaultPhoneNumber.equals("")) {
                // This runs before the phone watcher is attached at the end of setupView, so the
                // watcher does not react to the pre-filled number.
                phoneEt.setText(defaultPhoneNumber);
            }
        } else {//edit
            // Clears any short-number rows first, so the rows rebuilt from contactBean.ext are the
            // only ones shown.
            rl_short_num.removeAllViews();
            btn_save.setEnabled(true);
            ifCanClick = true;
            canDel = true;

            setTitleTv(R.string.phone_edit_contact);
            setTitleRightIv(R.drawable.btn_delete, this);
            // The watcher is not attached yet, so the clear icon is made visible by hand just
            // below.
            phoneEt.setText(contactBean.phone);
            if (phoneEt instanceof EditText)
                ((EditText) phoneEt).setSelection(phoneEt.getText().length());
            iv_clear.setVisibility(View.VISIBLE);
            // Shows the role and sets the save state: an empty role_name disables save even when a
            // phone number is present.
            setroleEt();
            // Empty ext entries are skipped. addShortNumberView adds nothing once two rows exist,
            // so a third non-empty entry is not shown.
            if (contactBean.ext != null && contactBean.ext.size() > 0) {
                for (int i = 0; i < contactBean.ext.size(); i++) {
                    if (!Utils.isEmpty(contactBean.ext.get(i))) {
                        addShortNumberView(contactBean.ext.get(i));
                    }
                }
            }
        }

        roleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed role text in the bean. Save is enabled only if both the role
                // and the phone field are non-empty.
                if (s != null) {
                    contactBean.role_name = s.toString().trim();
                }

                if (Utils.isEmpty(contactBean.role_name)) {
                    ifCanClick = false;
                    btn_save.setEnabled(false);
                } else {
                    if (Utils.isEmpty(phoneEt.getText().toString())) {
                        ifCanClick = false;
                        btn_save.setEnabled(false);
                    } else {
                        ifCanClick = true;
                        btn_save.setEnabled(true);
                    }
                }
            }
        });
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides an earlier error message.
                tv_error.setVisibility(View.INVISIBLE);
                if (s != null && s.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                    // contactBean is never null here, since setupView creates one in add mode. A
                    // non-empty number still keeps save disabled while role_name is empty.
                    if (contactBean != null && Utils.isEmpty(contactBean.role_name)) {
                        ifCanClick = false;
                        btn_save.setEnabled(false);
                    } else {
                        ifCanClick = true;
                        btn_save.setEnabled(true);
                    }
                    if (isChanged) {
                        return;
                    }
                    isChanged = false;
                } else {
                    // Clearing the number hides the clear icon and disables save, whatever the
                    // role is.
                    iv_clear.setVisibility(View.GONE);
                    btn_save.setEnabled(false);
                    ifCanClick = false;
                }
            }
        });
        // This runs after any rows rebuilt from ext, so in edit mode it shows only if fewer than
        // two rows exist.
        if (!TextUtils.isEmpty(shortNum)) {
            addShortNumberView(shortNum);//有传过来的短号码时直接展示此短号码
        }

    }

    private void setroleEt() {
        if (Utils.isEmpty(contactBean.role_name)) {
            ifCanClick = false;
            btn_save.setEnabled(false);
            // The placeholder is written as real text in grey, not as a hint. The role watcher is
            // not attached yet, so role_name stays empty.
            roleEt.setTextColor(getResources().getColorStateList(R.color._999999));
            roleEt.setText(R.string.phone_addcontact_role);
        } else {
            tv_error.setVisibility(View.INVISIBLE);
            ifCanClick = true;
            btn_save.setEnabled(true);
            roleEt.setTextColor(getResources().getColorStateList(R.color.black));
            roleEt.setText(contactBean.role_name);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the role and phone-picker views that onClick disabled before launching a
        // picker, including when the picker returned no result.
        setClickable(true);
    }

    private void setClickable(boolean clickable) {
        findViewById(R.id.layout_role).setClickable(clickable);
        findViewById(R.id.iv_phone_contact).setClickable(clickable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.activity_base_title_right_iv:
                if (canDel) {
                    showDelContactDialog(R.string.phone_del_title);
                }
                break;
            case R.id.layout_role:
                // Disabled so a second tap cannot open the chooser twice; onResume enables them
                // again.
                setClickable(false);
                goToChooseRole();
                break;
            case R.id.iv_phone_contact:
                setClickable(false);
                // The phone-number picker; its result is handled in onActivityResult.
                choiceContact(REQUESTCODE_PHONE_CONTACT);
                break;
            case R.id.iv_clear_contact:
                phoneEt.setText("");
                iv_clear.setVisibility(View.GONE);
                break;
            case R.id.btn_save:
                if (ifCanClick) {
                    confirm();
                }
                break;
            case R.id.rl_add:
                // The tips dialog appears while the stored counter is 0, 1 or 2. Only the dialog's
                // usage button raises the counter, so dismissing the dialog any other way shows it
                // again on the next tap.
                if (shoudShowShortNumTips()) {
                    showShortNumTips();
                } else {
                    addShortNumberView("");
                }
                break;
            default:
                break;
        }

    }

    /**
     * 增加添加短号码选项框
     */
    @SuppressLint("InflateParams")
    private void addShortNumberView(String number) {
        // At most two rows; with two present the call does nothing.
        if (rl_short_num.getChildCount() < 2) {
            final View view = LayoutInflater.from(this).inflate(R.layout.phone_add_shortnum_item, null);
            // views keeps the rows in the same order as rl_short_num's children, and setExt relies
            // on this when it reads them by index.
            views.add(view);
            ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
            iv_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is removed from both the layout and the list, so they stay in step,
                    // and the add button comes back because fewer than two rows remain.
                    rl_short_num.removeView(view);
                    views.remove(view);
                    rl_add.setVisibility(View.VISIBLE);
                }
            });
            final ImageView ic_clears = (ImageView) view.findViewById(R.id.iv_clear);
            final EditText et_short_number = (EditText) view.findViewById(R.id.et_short_number);
            et_short_number.setHint(R.string.inputnum);
            et_short_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Editing a short number also hides the shared error message.
                    tv_error.setVisibility(View.INVISIBLE);
                    if (s != null && s.length() > 0) {
                        ic_clears.setVisibility(View.VISIBLE);
                    } else {
                        ic_clears.setVisibility(View.GONE);
                    }
                }
            });
            ic_clears.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    et_short_number.setText("");
                    ic_clears.setVisibility(View.GONE);
                }
            });
            TextView tvPhoneContact = (TextView) view.findViewById(R.id.tv_phone_contact);
            tvPhoneContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request code is the tapped row's position plus one, so 1 or 2. This
                    // matches cases 1 and 2 in onActivityResult.
                    int count = rl_short_num.indexOfChild(view) + 1;
                    choiceContact(count);
                }
            });
            if (!Utils.isEmpty(number)) {
                // The row's watcher is already attached, so this setText also runs it.
                et_short_number.setText(number);
                ic_clears.setVisibility(View.VISIBLE);
            }
            // The last element of views is the row just inflated.
            rl_short_num.addView(views.get(views.size() - 1));
            if (rl_short_num.getChildCount() == 2) {
                // The second row hides the add button until a row is deleted.
                rl_add.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选择联系人
     */
    private void choiceContact(int phoneIconRequestCode) {
        // The picker's result returns to onActivityResult with this request code.
        PhoneUtils.choiceContact(this, phoneIconRequestCode);
    }

    /**
     * 添加联系人
     */
    private void confirm() {
        // Checked first: with no network, a toast appears and nothing is written to the bean.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(R.string.netfail);
            return;
        }
        if (contactBean == null) {
            contactBean = new ContactBean();
        }
        if (roleEt.getText() == null || Utils.isEmpty(roleEt.getText().toString().trim())) {
            ToastUtil.showShort("请输入称呼");
            return;
        }
        // Removes every space, not only the ends: "Big Sis" becomes "BigSis".
        String name = roleEt.getText().toString().replaceAll(" ", "");
        contactBean.name = name;
        contactBean.phone = PhoneUtils.filterNumber(phoneEt.getText().toString());
        contactBean.synced = 0;
        // Short numbers are copied into ext before the checks, so the checks can see them.
        setExt();
        // The duplicate and length checks stop the save. A possible-error result only asks for
        // confirmation, and "确定" still calls add.
        if (PhoneUtils.checkPhoneOrShortNumRepeat(contactBean, timoId)) {//表示号码重复
            return;
        }
        if (PhoneUtils.ifNumberLong(contactBean, null)) {
            ToastUtil.showShort("超出宇宙号码长度了~");
            return;
        }
        if (PhoneUtils.checkPhoneOrShortNumError(contactBean, timoId)) {
            CommonDialog.showTwoListenerDialog(PhoneAddM1ContactsActivity.this, "该手机号或短号有可能不存在，确定要保存吗？",
                    "取消", "确定", new CommonDialog.CallBack() {

                        @Override
                        public void ok() {
                            add();
                        }

                        // Cancelling leaves the screen open with the entered data unchanged.
                        @Override
                        public void cancel() {

                        }
                    });
        } else {
            add();
        }
    }

    /**
     * 添加号码Http请求
     */
    private void add() {
        HttpListener callBack = new HttpListener() {

            @Override
            public void onSuccess(Object... objects) {
                // On success the caller gets RESULT_OK and this screen closes. On failure a toast
                // appears and the user can save again.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Object... objects) {
                ToastUtil.showShort("联系人设置失败");
            }
        };
        ContactHttpManager.addTimocontact(this, timoId, contactBean, callBack);
    }

    private void setExt() {
        // Rebuilds ext from the visible rows in order. An empty row shows a toast but is skipped,
        // and saving continues. For example, with rows "123" and "", ext ends up as ["123"].
        if (views != null && views.size() > 0) {
            contactBean.ext.clear();
            for (int i = 0; i < views.size(); i++) {
                View view = rl_short_num.getChildAt(i);
                EditText et_short_number = (EditText) view.findViewById(R.id.et_short_number);
                String text = et_short_number.getText().toString();
                if (!Utils.isEmpty(text)) {
                    contactBean.ext.add(PhoneUtils.filterNumber(et_short_number.getText().toString()));
                } else {
                    ToastUtil.showShort("短号码/亲情号不能为空");
                }
            }
        } else {
            contactBean.ext.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Codes 1 and 2 come from the first and second short-number rows and
                // REQUESTCODE_PHONE_CONTACT from the main phone icon. All three go to
                // setPhoneContactView with their own code.
                case 1:
                    setPhoneContactView(requestCode, data);
                    break;
                case 2:
                    setPhoneContactView(requestCode, data);
                    break;
                case REQUESTCODE_PHONE_CONTACT:
                    setPhoneContactView(requestCode, data);
                    break;
                case REQUESTCODE_OTHER_ROLE:
                    portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                    if (portrait != null) {
                        // setText runs the role watcher, which also updates role_name and the save
                        // state.
                        roleEt.setText(portrait.tag);
                        contactBean.name = portrait.tag;
                        // M2-series devices store the portrait URL in photo; other devices store
                        // its id and URL in the portrait fields.
                        if(FamilyUtils.isM2SeriesTeemo(timoId)) {
                            contactBean.photo = portrait.url;
                        } else {
                            contactBean.portrait_id = portrait.id;
                            contactBean.portrait_url = portrait.url;
                        }
                        // Turns save on only when a phone number is present, which matches the
                        // watchers' rule.
                        if (phoneEt.getText() != null && !Utils.isEmpty(phoneEt.getText()
                                .toString())) {
                            ifCanClick = true;
                            btn_save.setEnabled(true);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // goBack finishes the activity, and the key is still passed to super, whose result is
            // returned.
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回上一页
     */
    private void goBack() {
        // Hides the keyboard before closing, while phoneEt is still attached.
        Utils.hideSoftInput(phoneEt, this);
        finish();
    }

    private boolean shoudShowShortNumTips() {
        // lv is a static field on BaseActivity that holds the counter.
        return BaseActivity.lv.getShortNumTipsShowTimes() <= 2;
    }

    private void showShortNumTips() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // default AlertDialog content.
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_shortnum_desc, null);
        window.setContentView(view);
        TextView tv_usage = (TextView) view.findViewById(R.id.tv_usage);
        tv_usage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The counter goes up only from this button, and the tap then adds an empty
                // short-number row.
                int times = BaseActivity.lv.getShortNumTipsShowTimes();
                BaseActivity.lv.setShortNumTipsShowTimes(times + 1);
                addShortNumberView("");
            }
        });
    }
}
