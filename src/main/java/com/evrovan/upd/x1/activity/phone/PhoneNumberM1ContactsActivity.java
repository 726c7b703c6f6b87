/*
 * Edits one phone number of a contact, in a mode chosen by the caller: add a number, edit or
 * delete a number, edit the contact's main phone, or show the user's own number read-only. The
 * caller's intent extras pick the mode and prefill the field. Save, and the delete icon, both run
 * back(), which writes the filtered number into the ContactBean, validates it through PhoneUtils
 * and returns the bean with the mode value. In own-number mode, save instead opens
 * BindPhoneActivity and passes its returned number straight back to the caller. Results from the
 * contact picker are handed to setPhoneContactView.
 */
package com.evrovan.upd.x1.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BindPhoneActivity;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

/**
 * 添加或编辑联系人号码
 */
public class PhoneNumberM1ContactsActivity extends PhoneM1ContactsActivity implements View.OnClickListener {

    private TextView tv_contacts_title, tv_phone_contact, tv_error;
    private ImageView iv_clear;
    private Button btn_save;

    /**
     * Received from the caller, changed in place by back() and sent back as the "ContactBean"
     * result.
     */
    private ContactBean contactBean;
    /**
     * Shown only in myPhoneNumberEdit mode.
     */
    private String phone;
    /**
     * Index into contactBean.ext for edit and delete; it defaults to 0 when the extra is absent.
     */
    private int checkedIndex;
    /**
     * Decoded from the "OpValue" extra; the delete icon switches it to del just before back()
     * runs.
     */
    private NumberOpType numberOpType;
    /**
     * Request code for BindPhoneActivity. It must differ from the contact picker's
     * REQUESTCODE_PHONE_CONTACT, because onActivityResult tells the two apart by it.
     */
    private final int REQUESTCODE_PHONE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up first and extras read next, because setupView needs both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_m1_contact_edit);
        initView();
        initData();
        setupView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
        setupView();
    }

    private void initView() {
        phoneEt = (EditText) findViewById(R.id.et_phonenumber_contact);
        tv_phone_contact = (TextView) findViewById(R.id.tv_phone_contact);
        tv_contacts_title = (TextView) findViewById(R.id.tv_contacts_title);
        iv_clear = (ImageView) findViewById(R.id.iv_clear_contact);
        btn_save = (Button) findViewById(R.id.btn_save);
        tv_error = (TextView) findViewById(R.id.tv_error);
    }

    /**
     * The int values travel through the "OpValue" extra, both in the incoming intent and in the
     * result.
     */
    public enum NumberOpType {
        none(0), add(1), edit(2), del(3), phoneNumberEdit(4), myPhoneNumberEdit(5);

        private int value;

        private NumberOpType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans the constants in order; any unknown value, for example 7, yields none, so
         * setupView sets no title and back() changes nothing in the bean.
         */
        public static NumberOpType getByValue(int value) {
            for (NumberOpType item : NumberOpType.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return none;
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            timoId = intent.getStringExtra("timoId");
            contactBean = intent.getParcelableExtra("ContactBean");
            phone = intent.getStringExtra("PhoneNumber");
            // A missing extra reads as 0, which maps to none.
            numberOpType = NumberOpType.getByValue(intent.getIntExtra("OpValue", 0));
            checkedIndex = intent.getIntExtra("checked_index", 0);
        }
    }

    private void setupView() {
        if (NumberOpType.add.equals(numberOpType)) {
            setTitleTv(R.string.phone_title1);
        } else if (NumberOpType.edit.equals(numberOpType)) {
            setTitleTv(R.string.phone_title2);
            // Prefills only when checkedIndex is inside ext; with two entries and index 2 the
            // field stays empty.
            if (!contactBean.ext.isEmpty()
                    && contactBean.ext.size() > checkedIndex) {
                setPhoneNumber(contactBean.ext.get(checkedIndex));
            }
            // Shows the delete icon in the title bar; onClick handles it as
            // activity_base_title_right_iv.
            setTitleRightIv(R.drawable.btn_delete, this);
        }

        // This is a separate if-chain, but the constants differ, so only one branch across both
        // chains can match.
        if (NumberOpType.phoneNumberEdit.equals(numberOpType)) {
            setTitleTv(R.string.phone_title2);
            setPhoneNumber(contactBean.phone);
        } else if (NumberOpType.myPhoneNumberEdit.equals(numberOpType)) {
            setTitleTv(R.string.phonelogin);
            tv_phone_contact.setVisibility(View.GONE);
            tv_contacts_title.setVisibility(View.INVISIBLE);
            iv_clear.setVisibility(View.GONE);
            phoneEt.setEnabled(false);
            // The text is set before the watcher below is attached, so the save button has to be
            // enabled by hand.
            phoneEt.setText(phone);
            btn_save.setEnabled(true);
            btn_save.setText(R.string.phone_change_num);
        }
        // Keeps save and the clear icon in step with the field: both are on only while the text is
        // non-empty after Utils.isEmpty.
        phoneEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    if (!Utils.isEmpty(phoneEt.getText().toString())) {
                        btn_save.setEnabled(true);
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        btn_save.setEnabled(false);
                        iv_clear.setVisibility(View.GONE);
                    }
                } else {
                    btn_save.setEnabled(false);
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Moves the cursor to the end and shows the clear icon. setupView calls it before it adds its
     * watcher, so that watcher does not see this text.
     */
    private void setPhoneNumber(String number) {
        phoneEt.setText(number);
        if (phoneEt instanceof EditText) {
            ((EditText) phoneEt).setSelection(phoneEt.getText().length());
        }
        iv_clear.setVisibility(View.VISIBLE);
    }

    private void choiceContact(int requestCode) {
        PhoneUtils.choiceContact(this, requestCode);
    }

    private void back() {
        // Filters the raw text with PhoneUtils.filterNumber before the length check and before any
        // change to the bean.
        String text = PhoneUtils.filterNumber(phoneEt.getText().toString());
        //检查号码长度
        if (PhoneUtils.ifNumberLong(null, text)) {
            ToastUtil.showShort("超出宇宙号码长度了~");
            return;
        }
        //处理添加或最终的修改和删除
        if (NumberOpType.add.equals(numberOpType)) {
            // The number is appended before checkShortNum runs because the check reads the bean.
            // On failure it is removed again, so ext is left as it was.
            contactBean.ext.add(text);
            if (!PhoneUtils.checkShortNum(contactBean, timoId, tv_error)) {
                contactBean.ext.remove(text);
                return;
            }
        } else if (NumberOpType.edit.equals(numberOpType)) {
            // Overwrites the entry in place before validating. A failed check returns without
            // closing the screen.
            contactBean.ext.set(checkedIndex, text);
            if (!PhoneUtils.checkShortNum(contactBean, timoId, tv_error)) {
                return;
            }
        } else if (NumberOpType.del.equals(numberOpType)) {
            // Removes only when the index is in range; otherwise the bean goes back unchanged.
            if (contactBean.ext != null && contactBean.ext.size() > checkedIndex) {
                contactBean.ext.remove(checkedIndex);
            }
        } else if (NumberOpType.phoneNumberEdit.equals(numberOpType)) {
            contactBean.phone = text;
            if (!PhoneUtils.checkPhone(contactBean, tv_error, timoId)) {
                return;
            }
        }

        Intent intent = new Intent();
        // The bean and mode go into the result only when a bean exists; the result is RESULT_OK
        // either way.
        if (contactBean != null) {
            intent.putExtra("ContactBean", contactBean);
            intent.putExtra("OpValue", numberOpType.getValue());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // Finishes without setResult, so the caller gets a cancelled result and no
                // changes.
                finish();
                break;
            case R.id.activity_base_title_right_iv:
                numberOpType = NumberOpType.del;
                back();
                break;
            case R.id.btn_save:
                // In own-number mode the field is read-only. Save hands the shown number to
                // BindPhoneActivity with JumpType 1 and waits for REQUESTCODE_PHONE.
                if (NumberOpType.myPhoneNumberEdit.equals(numberOpType)) {
                    Intent intent = new Intent();
                    intent.setClass(PhoneNumberM1ContactsActivity.this, BindPhoneActivity.class);
                    intent.putExtra("PhoneNumber", phoneEt.getText().toString());
                    intent.putExtra("JumpType", 1);
                    startActivityForResult(intent, REQUESTCODE_PHONE);
                } else {
                    back();
                }
                break;
            case R.id.iv_clear_contact:
                // Clearing the text also fires the watcher, which disables save.
                phoneEt.setText("");
                iv_clear.setVisibility(View.GONE);
                break;
            case R.id.tv_phone_contact:
                // The request code must match the check in onActivityResult.
                choiceContact(REQUESTCODE_PHONE_CONTACT);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes like the left title icon, returning no result. The bean is only changed
            // inside back(), so nothing typed here is applied.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results from either child screen are ignored, and this screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUESTCODE_PHONE) {
            // Passes BindPhoneActivity's number on as this screen's own result and closes it.
            String phone = data.getStringExtra("PhoneNumber");

            Intent intent = new Intent();
            intent.putExtra("PhoneNumber", phone);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (requestCode == REQUESTCODE_PHONE_CONTACT) {
                setPhoneContactView(requestCode, data);
            }
        }
    }
}
