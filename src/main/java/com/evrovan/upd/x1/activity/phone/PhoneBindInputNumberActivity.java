/*
 * Collects the phone number to bind and asks the server to send it a verification code. The submit
 * button starts out not clickable, and a text watcher from ViewUtils ties the input field to that
 * button and to the error label. On submit, the number is checked with Utils.isMobileNO and
 * getVerifyCode sends it along with the token. A reply code of 200 opens
 * PhoneBindInputVerifyCodeActivity with the number as the "PhoneNumber" extra. The loading spinner
 * is shown on submit and hidden when the request completes or the check fails.
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.util.HashMap;

/**
 * Function: 输入要绑定的手机号
 */

public class PhoneBindInputNumberActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar mLoading;
    private TextView mPhoneNumberError;
    private TextViewWithClean mPhoneNumberEt;
    private Button mPhoneNumberBtn;
    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebindinputnumber);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("输入手机号");
        initViews();
    }

    private void initViews() {
        mLoading = (ProgressBar) findViewById(R.id.loading);
        mPhoneNumberBtn = (Button) findViewById(R.id.page_input_phone_number_btn);
        mPhoneNumberBtn.setOnClickListener(this);
        // Not clickable until the watcher attached below enables it.
        mPhoneNumberBtn.setClickable(false);
        mPhoneNumberError = (TextView) findViewById(R.id.page_input_phone_number_error_tv);
        mPhoneNumberEt = (TextViewWithClean) findViewById(R.id.page_input_phone_number_et);
        mPhoneNumberEt.addTextChangedListener(ViewUtils.getNewEditTextListener(mPhoneNumberEt.getEditText(), new EditText[]{
                mPhoneNumberEt.getEditText()
        }, new Button[]{mPhoneNumberBtn}, mPhoneNumberError, 11, 10));
        mPhoneNumberEt.requestFocus();
    }

    /**
     * 获取当前touch对象，在touch外退出键盘，dispatchTouchEvent为调度程序
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press hands the focused view to Utils.hideorviewSoftinput; the event is then
        // always dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            Utils.hideorviewSoftinput(v, ev, this); //将该对象和event对象统一传递给事件操作类处理
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Private overload taking a class: it adds the entered number as "PhoneNumber" and then calls
     * the Activity's startActivity(Intent).
     */
    private void startActivity(Class<?> intentClass) {
        Intent intent = new Intent();
        intent.setClass(this, intentClass);
        intent.putExtra("PhoneNumber", mPhoneNumber);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_input_phone_number_btn:
                if (!NetUtils.hasNet()) {
                    ToastUtil.showShort("网络异常！");
                    break;
                }
                // The spinner is shown before the number is checked; the invalid branch hides it
                // again, and a sent request hides it in onComplete.
                showLoading();
                Editable phoneNumberEtEditable = mPhoneNumberEt.getEditText().getEditableText();
                if (phoneNumberEtEditable == null) {
                    return;
                }
                mPhoneNumber = phoneNumberEtEditable.toString();
                if (Utils.isMobileNO(mPhoneNumber)) {
                    getVerifyCode(mPhoneNumber);
                } else {
                    hideLoading();
                    mPhoneNumberError.setText(R.string.error_phone);
                    mPhoneNumberError.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }

    private void getVerifyCode(String phoneNumber) {
        HashMap map = new HashMap();
        map.put("app_version", "" + Utils.getVersionCode(this));
        map.put("phone", phoneNumber);
        map.put("stamp", String.valueOf(System.currentTimeMillis()));
        map.put("token", LocalVariable.getInstance().getToken());
        HttpPresenter.getInstance().phoneVerify(map, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData model) {
                super.onNext(model);
                int errno = model.getCode();
                // Codes 1902 and 1903 show the server's message under the field; any other code
                // other than 200 leaves the screen as it is.
                if (errno == 200) {
                    mPhoneNumberError.setVisibility(View.INVISIBLE);
                    startActivity(PhoneBindInputVerifyCodeActivity.class);
                } else {
                    switch (errno) {
                        case 1903:
                        case 1902:
                            setErrorMsg(model.getMessage());
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading();
            }
        });
    }

    // 输入手机号的错误信息
    private void setErrorMsg(String msg) {
        // Falls back to the local error_phone text when the server message is blank.
        mPhoneNumberError.setText(R.string.error_phone);
        if (StringUtils.isNotBlank(msg)) {
            mPhoneNumberError.setText(msg);
        }
        mPhoneNumberError.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }
}
