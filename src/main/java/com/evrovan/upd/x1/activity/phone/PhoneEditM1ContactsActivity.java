/*
 * Shows one contact for adding or editing. With no ContactBean extra it starts a blank contact
 * titled as an add; otherwise it fills the phone field, the role field and up to two short-number
 * rows, and offers delete in the title bar. Number and short-number changes happen on
 * PhoneNumberM1ContactsActivity, which receives the current bean and an operation value and
 * returns an updated bean. Role choice goes through the parent's portrait pages. Each returned
 * role or number result is written into contactBean and sent to the server at once through update,
 * which first checks the network and the role.
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.PortraitPackageBean;
import com.evrovan.upd.x1.dataManager.ContactHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

/**
 * M1修改联系人界面
 * 
 */
public class PhoneEditM1ContactsActivity extends PhoneM1ContactsActivity {
    /**
     * Last portrait chosen on the role page; only its tag, id and url are copied into contactBean.
     */
    private PortraitPackageBean.Portraits portrait;

    /**
     * Operation reported back by the number page with its latest result; the success handler in
     * update compares it with del.
     */
    private PhoneNumberM1ContactsActivity.NumberOpType numberOpType;
    /**
     * Request code for every number-page launch; it differs from the parent's three codes (4097 to
     * 4099), so onActivityResult can tell them apart.
     */
    private static final int REQUESTCODE_NUMBER = 4100;

    /**
     * The layout must be set before initView looks up views, and initData must fill contactBean
     * before setupView decides between add and edit mode.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_m1_contact_edit);
        initView();
        initData();
        setupView();
    }

    private void initView() {
        phoneEt = (TextView) findViewById(R.id.et_phonenumber_contact);
        roleEt = (TextView) findViewById(R.id.et_role_contact);
        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        rl_short_num = (LinearLayout) findViewById(R.id.rl_short_num);
    }

    private void initData() {
        if (getIntent() != null) {
            timoId = getIntent().getStringExtra("timoId");
            // Both extras may be missing; a null contactBean is what selects add mode in
            // setupView.
            contactBean = getIntent().getParcelableExtra("ContactBean");
        }
    }

    private void setupView() {
        if (null == contactBean) {
            contactBean = new ContactBean();
            setTitleTv(R.string.phone_add_contact);
        } else {
            // Clears any existing rows so that the short-number rows below are built only from
            // contactBean.ext.
            rl_short_num.removeAllViews();
            setTitleTv(R.string.phone_edit_contact);
            // The delete icon appears only for an existing contact, so in add mode the right title
            // button, which opens the delete dialog, is never set up.
            setTitleRightIv(R.drawable.btn_delete, this);
            phoneEt.setText(contactBean.phone);
            setroleEt();
            if (contactBean.ext != null && contactBean.ext.size() > 0) {
                for (int i = 0; i < contactBean.ext.size(); i++) {
                    // Empty entries in ext are skipped, so a list like ["", "123"] yields one row;
                    // addShortNumberView also stops adding once two rows exist.
                    if (!Utils.isEmpty(contactBean.ext.get(i))) {
                        addShortNumberView(contactBean.ext.get(i));
                    }
                }
            }
        }
        setTitleLeftIv(R.drawable.btn_left, this);
    }

    private void setroleEt() {
        // An empty name shows the hint in grey; a set name is shown in black.
        if (Utils.isEmpty(contactBean.name)) {
            roleEt.setTextColor(getResources().getColorStateList(R.color._999999));
            roleEt.setHint(R.string.phone_addcontact_role);
        } else {
            roleEt.setTextColor(getResources().getColorStateList(R.color.black));
            roleEt.setText(contactBean.name);
        }
    }

    private void goToEditPhoneNumberPage() {
        Intent intent = new Intent(this, PhoneNumberM1ContactsActivity.class);
        // Unlike the two short-number launches, this one uses FLAG_ACTIVITY_SINGLE_TOP. All three
        // launches share REQUESTCODE_NUMBER and are told apart on return by the OpValue the number
        // page sends back.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("timoId", timoId);
        intent.putExtra("OpValue", PhoneNumberM1ContactsActivity.NumberOpType.phoneNumberEdit.getValue());
        intent.putExtra("ContactBean", contactBean);
        startActivityForResult(intent, REQUESTCODE_NUMBER);
    }

    private void goToAddShortNumberPage() {
        Intent intent = new Intent(this, PhoneNumberM1ContactsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("timoId", timoId);
        intent.putExtra("OpValue", PhoneNumberM1ContactsActivity.NumberOpType.add.getValue());
        intent.putExtra("ContactBean", contactBean);
        startActivityForResult(intent, REQUESTCODE_NUMBER);
    }

    private void goToEditShortNumberPage(int p) {
        Intent intent = new Intent(this, PhoneNumberM1ContactsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("timoId", timoId);
        intent.putExtra("OpValue", PhoneNumberM1ContactsActivity.NumberOpType.edit.getValue());
        intent.putExtra("ContactBean", contactBean);
        // checked_index is the row's position in rl_short_num, captured when the row was added.
        intent.putExtra("checked_index", p);
        startActivityForResult(intent, REQUESTCODE_NUMBER);
    }

    @SuppressLint("InflateParams")
    private void addShortNumberView(String shortNumberValue) {
        // Row count before adding, which is also the new row's index. The click listener captures
        // it, so the first row edits index 0 and the second edits index 1.
        final int count = rl_short_num.getChildCount();
        if (count < SHORT_NUMS) {
            View view = LayoutInflater.from(this).inflate(R.layout.phone_m1_add_shortnum_item, null);
            // The view is appended to views, and the last element of views is then what gets added
            // to the layout.
            views.add(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToEditShortNumberPage(count);
                }
            });
            TextView eitText = (TextView) view.findViewById(R.id.et_short_number);
            eitText.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // An empty value leaves the row blank rather than setting empty text.
            if (!Utils.isEmpty(shortNumberValue)) {
                eitText.setText(shortNumberValue);
            }
            rl_short_num.addView(views.get(views.size() - 1));

            // With two rows, which is the SHORT_NUMS limit, the add button is hidden; with fewer
            // rows it stays visible.
            if (rl_short_num.getChildCount() == 2) {
                rl_add.setVisibility(View.GONE);
            } else {
                rl_add.setVisibility(View.VISIBLE);
            }
        }
    }

    // *******************业务检验**********************
    private boolean confirm() {
        // Checking stops at the first failure, shows a toast and returns false, so update sends
        // nothing.
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return false;
        }
        if (null == contactBean) {
            contactBean = new ContactBean();
        }

        // A role made only of spaces counts as missing.
        if (null == roleEt.getText() || Utils.isEmpty(roleEt.getText().toString().trim())) {
            ToastUtil.showShort("请输入称呼");
            return false;
        }

        String role_name = roleEt.getText().toString();
        // Every space is removed, not just those at the ends, so "Big Sis" is stored as "BigSis".
        role_name = role_name.replaceAll(" ", "");
        contactBean.name = role_name;
        // The phone text is passed through PhoneUtils.filterNumber before being stored, and synced
        // is reset to 0 on each saved change.
        contactBean.phone = PhoneUtils.filterNumber(phoneEt.getText().toString());
        contactBean.synced = 0;

        return true;
    }

    private void update() {
        if (!confirm()) {
            return;
        }
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... values) {
                // On success the page stays open in every case. A failure only shows a toast and
                // leaves contactBean as already changed locally by confirm.
                if (PhoneNumberM1ContactsActivity.NumberOpType.del.equals(numberOpType)) {
                    return;
                }
            }

            @Override
            public void onFailure(Object... values) {
                ToastUtil.showShort("联系人设置失败");
            }
        };
        ContactHttpManager.updateTimocontact(this, timoId, contactBean, listener);
    }

    // *********************回调**********************
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.activity_base_title_right_iv:
                // Reachable only in edit mode, where setupView set the right title icon.
                showDelContactDialog(R.string.phone_del_title);
                break;
            case R.id.layout_phonenumber:
                goToEditPhoneNumberPage();
                break;
            case R.id.layout_role: {
                goToChooseRole();
                break;
            }
            case R.id.rl_add: {
                // The explanation dialog comes first while its show count is at most 2; its OK
                // button then continues to the add page.
                if (shoudShowShortNumTips()) {
                    showShortNumTips();
                } else {
                    goToAddShortNumberPage();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving contactBean and the fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Codes 1 and 2 are contact-picker results for a short-number row;
                // setPhoneContactView writes into row requestCode - 1.
                case 1: {
                    setPhoneContactView(requestCode, data);
                    break;
                }
                case 2: {
                    setPhoneContactView(requestCode, data);
                    break;
                }
                default: {
                    switch (requestCode) {
                        // A result for REQUESTCODE_ROLE is accepted but changes nothing.
                        case REQUESTCODE_ROLE:
                            break;
                        case REQUESTCODE_PHONE_CONTACT:
                            setPhoneContactView(requestCode, data);
                            break;
                        case REQUESTCODE_OTHER_ROLE:
                            portrait = (PortraitPackageBean.Portraits) data.getSerializableExtra("Portraits");
                            if (null != portrait) {
                                roleEt.setText(portrait.tag);
                                // M2-series devices keep the portrait url in photo, and other
                                // devices keep it as portrait_id and portrait_url. In both cases
                                // the tag becomes the shown role and the contact name.
                                if (FamilyUtils.isM2SeriesTeemo(timoId)) {
                                    contactBean.photo = portrait.url;
                                } else {
                                    contactBean.portrait_id = portrait.id;
                                    contactBean.portrait_url = portrait.url;
                                }
                                contactBean.name = portrait.tag;
                            }
                            // update runs even if no portrait came back, saving the contact as it
                            // stands.
                            update();
                            break;
                        case REQUESTCODE_NUMBER:
                            // The bean returned by the number page replaces the local one, so the
                            // phone field and the rows are rebuilt from it before it is sent to
                            // the server.
                            contactBean = data.getParcelableExtra("ContactBean");
                            numberOpType = PhoneNumberM1ContactsActivity.NumberOpType.getByValue(data.getIntExtra("OpValue", 0));
                            phoneEt.setText(contactBean.phone);

                            // Rows are rebuilt from scratch so the screen matches the returned ext
                            // list exactly.
                            rl_short_num.removeAllViews();
                            if (contactBean.ext != null && contactBean.ext.size() > 0) {
                                for (int i = 0; i < contactBean.ext.size(); i++) {
                                    if (!Utils.isEmpty(contactBean.ext.get(i))) {
                                        addShortNumberView(contactBean.ext.get(i));
                                    }
                                }
                            }
                            update();
                            break;
                    }
                    break;
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
        }
        // Back both finishes the page through goBack and is still passed on to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // The keyboard is hidden from phoneEt before the page finishes.
        Utils.hideSoftInput(phoneEt, this);
        finish();
    }

    // *******************业务相关***********************

    private boolean shoudShowShortNumTips() {
        // True while the count from getShortNumTipsShowTimes is 0, 1 or 2. The count rises only
        // when OK is pressed, so a count starting at 0 shows the tip before each of the first
        // three additions.
        if (lv.getShortNumTipsShowTimes() <= 2) {

            return true;
        }
        return false;
    }

    private void showShortNumTips() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_shortnum_desc, null);
        window.setContentView(layout);

        TextView ok = (TextView) layout.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The stored count is incremented before moving on, so once it reaches 3 the tip
                // is no longer shown.
                int showTimes = lv.getShortNumTipsShowTimes();
                lv.setShortNumTipsShowTimes(++showTimes);
                goToAddShortNumberPage();
            }
        });

    }
}
