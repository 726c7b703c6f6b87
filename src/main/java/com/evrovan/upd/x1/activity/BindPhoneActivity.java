/*
 * Lets the user bind or change a phone number by requesting an SMS verification code and then
 * submitting the number with that code. Button clicks go through onClick to sendCode or
 * sendToBind. Each of these checks the network and the input before calling HttpPresenter, and the
 * callbacks then update the error label, the loading bar and the countdown. The countdown lives in
 * mRetrieveDelay and is driven by mHandler, one message per second. The JumpType extra chooses the
 * title and, after a successful bind, where the screen goes next, while is_login makes back
 * navigation call exit instead of finish.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar mLoading;

    private Button mPhoneNumberBtn;
    private Button mRetrieveBtn;

    private TextView mPhoneNumberError;

    private TextViewWithClean mPhoneNumberEt;
    private TextViewWithClean mVerifyCodeEt;

    private String mPhoneNumber;
    private String mVerifyCode;

    /**
     * Countdown state read by mHandler: -1 shows the send-code label, 0 shows the resend label,
     * and a positive value is the seconds still to count down.
     */
    private int mRetrieveDelay = 0;
    private final int MSG_RETRIEVETIME = 0;
    private int jumpType;
    private LocalVariable localVariable = LocalVariable.getInstance();
    private boolean isLogin = false;
    /*
     * 发送验证码按钮倒计时
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_RETRIEVETIME) {
                if (mRetrieveDelay > 0) {
                    mRetrieveDelay--;
                    mRetrieveBtn.setClickable(false);
                    mRetrieveBtn.setText(mRetrieveDelay + "s");
                    mHandler.sendEmptyMessageDelayed(MSG_RETRIEVETIME, 1000);
                } else if (mRetrieveDelay < 0) {
                    mRetrieveBtn.setClickable(true);
                    mRetrieveBtn.setText(getString(R.string.tv_send_verification_code));
                } else {
                    mRetrieveBtn.setClickable(true);
                    mRetrieveBtn.setText(getString(R.string.tv_resend_verification_code));
                }
            }
        }
    };

    /**
     * initViews must run first so the fields exist; initData then reads the extras that setupView
     * needs for the title and the prefilled number.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bindphone);

        initViews();
        initData();
        setupView();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // Setting -1 and posting one message makes the handler show the initial send-code label.
        mRetrieveDelay = -1;
        mHandler.sendEmptyMessage(MSG_RETRIEVETIME);
        if (null != intent) {
            // Missing extras fall back to JumpType 0 and is_login false, and PhoneNumber stays
            // null.
            jumpType = intent.getIntExtra("JumpType", 0);
            isLogin = intent.getBooleanExtra("is_login", false);
            Logu.e("isLogin=" + isLogin);
            mPhoneNumber = intent.getStringExtra("PhoneNumber");
        }
    }

    private void initViews() {
        mLoading = (ProgressBar) findViewById(R.id.pb_top_tip);

        mPhoneNumberBtn = (Button) findViewById(R.id.page_input_phone_number_btn);
        mPhoneNumberBtn.setOnClickListener(this);
        // The finish button starts unclickable; it is handed to the verification-code field's text
        // listener below.
        mPhoneNumberBtn.setClickable(false);
        mPhoneNumberError = (TextView) findViewById(R.id.page_input_phone_number_error_tv);

        mPhoneNumberEt = (TextViewWithClean) findViewById(R.id.page_input_phone_number_et);
        mPhoneNumberEt.setBackgroundResource(R.drawable.rounded_grey_bg);
        mPhoneNumberEt.addTextChangedListener(ViewUtils.getNewEditTextListener(mPhoneNumberEt.getEditText(),
                new EditText[]{mPhoneNumberEt.getEditText()}, new Button[]{}, mPhoneNumberError, 11, 10));

        mVerifyCodeEt = (TextViewWithClean) findViewById(R.id.page_input_verifycode_et);
        mVerifyCodeEt.setBackgroundResource(R.drawable.rounded_grey_bg);
        mVerifyCodeEt.addTextChangedListener(ViewUtils.getNewEditTextListener(mVerifyCodeEt.getEditText(),
                new EditText[]{mVerifyCodeEt.getEditText()}, new TextView[]{mPhoneNumberBtn}, mPhoneNumberError, 6));
        mVerifyCodeEt.setShowCleanView(false);

        mPhoneNumberEt.requestFocus();
        mRetrieveBtn = (Button) findViewById(R.id.page_input_verifycode_retrieve_btn);
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        // JumpType 0 and 2 get the bind title, and every other value gets the edit title.
        setTitleTv(jumpType == 0 || jumpType == 2 ? "绑定手机号" : "编辑手机号");
        // This is the same view as mPhoneNumberBtn, looked up again by its id to set the finish
        // label.
        Button rightBtn = (Button) findViewById(R.id.page_input_phone_number_btn);
        rightBtn.setText(getString(R.string.tv_btn_finish));
        if (!Utils.isEmpty(mPhoneNumber)) {
            mPhoneNumberEt.setText(mPhoneNumber);

        }
    }

    /**
     * On each touch-down, the focused view and the event go to Utils.hideorviewSoftinput, and the
     * event is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Utils.hideorviewSoftinput(getCurrentFocus(), event, BindPhoneActivity.this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued countdown message so the handler does not touch the button after the
        // activity is gone.
        mHandler.removeMessages(MSG_RETRIEVETIME);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // With is_login set, the title back icon calls exit rather than finish, matching
                // onKeyDown.
                if (isLogin) {
                    exit(this);
                } else {
                    finish();
                }
                break;
            case R.id.page_input_phone_number_btn:
                // 点击 发送绑定
                sendToBind();
                break;
            case R.id.page_input_verifycode_retrieve_btn:
                // 重新获取验证码
                sendCode();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @Nullable KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logu.d("back key pressed");
            // Only the logged-in case is consumed here; otherwise the back key takes the default
            // path.
            if (isLogin) {
                exit(BindPhoneActivity.this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validates the typed number with Utils.isMobileNO and either requests a code or shows the
     * phone error. The loading bar is shown before validation and hidden on the invalid path; on
     * the valid path it is hidden by the request's onComplete.
     */
    private void sendCode() {
        if (NetUtils.hasNet() == false) {
            ToastUtil.showShort(getString(R.string.toast_network_exception));
            return;
        }
        showLoading();
        Editable phoneNumberEdt = mPhoneNumberEt.getEditText().getEditableText();
        if (phoneNumberEdt == null) {
            return;
        }
        mPhoneNumber = phoneNumberEdt.toString();

        if (Utils.isMobileNO(mPhoneNumber)) {

            getVerifyCode(mPhoneNumber);
        } else {
            hideLoading();
            mPhoneNumberError.setText(R.string.error_phone);
            mPhoneNumberError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取短信验证码
     *
     * @param phoneNumber
     */
    private void getVerifyCode(String phoneNumber) {
        // The request carries the app version code, the number, the current time in milliseconds
        // and the stored token.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_version", "" + Utils.getVersionCode(this));
        params.put("phone", phoneNumber);
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", LocalVariable.getInstance().getToken());

        // Pending countdown messages are removed before the request, so a fresh countdown started
        // on success does not run alongside an older chain and tick twice per second.
        mHandler.removeMessages(MSG_RETRIEVETIME);
        HttpPresenter.getInstance().phoneVerify(params, new SubscriberListener<HttpData>() {
            public void onNext(HttpData httpResult) {
                super.onNext(httpResult);
                int code = httpResult.getCode();
                if (code == 200) {
                    mPhoneNumberError.setVisibility(View.INVISIBLE);
                    // Success starts a 60-second countdown and hides any earlier error.
                    mRetrieveDelay = 60;
                    mHandler.sendEmptyMessage(MSG_RETRIEVETIME);
                } else if (code == 1902 || code == 1903) {
                    setErrorMsg(httpResult.getMessage());
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Hides the loading bar once the request completes, whatever code came back.
                hideLoading();
            }
        });
    }

    /**
     * Checks the network, then the phone number, then a non-empty verification code, stopping at
     * the first failure before sendBind. A bad number shows the phone error label and an empty
     * code shows a toast, both after hiding the loading bar.
     */
    private void sendToBind() {
        if (NetUtils.hasNet() == false) {
            ToastUtil.showShort(getString(R.string.toast_network_exception));
            return;
        }
        showLoading();

        Editable phoneNumberEdt = mPhoneNumberEt.getEditText().getEditableText();
        if (phoneNumberEdt == null) {
            return;
        }
        mPhoneNumber = phoneNumberEdt.toString();

        if (!Utils.isMobileNO(mPhoneNumber)) {
            hideLoading();
            mPhoneNumberError.setText(R.string.error_phone);
            mPhoneNumberError.setVisibility(View.VISIBLE);
            return;
        }

        Editable verifyCodeEdt = mVerifyCodeEt.getEditText().getEditableText();
        if (verifyCodeEdt == null) {
            return;
        }
        mVerifyCode = verifyCodeEdt.toString();

        if (Utils.isEmpty(mVerifyCode)) {
            hideLoading();
            ToastUtil.showShort(getString(R.string.tv_input_verification_code));
            return;
        }
        sendBind();

    }

    /*
         * 向服务端
         */
    private void sendBind() {
        // Relies on sendToBind having filled mVerifyCode and mPhoneNumber, and sends them with
        // force set to "1", sms_alert set to "0" and the stored token.
        HashMap<String, String> params = new HashMap<>();
        params.put("code", mVerifyCode);
        params.put("phone", mPhoneNumber);
        params.put("force", "1");
        params.put("token", LocalVariable.getInstance().getToken());
        params.put("sms_alert", "0");
        HttpPresenter.getInstance().phoneBind(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                int code = httpData.getCode();
                if (code == 200) {
                    // After a successful bind, the user info is fetched again through HttpUtils
                    // before leaving the screen.
                    HttpUtils.getUserInfo(BindPhoneActivity.this);
                    if (jumpType == 0) {
                        Intent intent = new Intent();
                        // A stored invite code sends the user to InputInvitationCodeActivity with
                        // that code and is then cleared, so it is offered only once; without one,
                        // the next screen is StartScanningActivity.
                        if (!Utils.isEmpty(localVariable.getInviteCode())) {
                            intent.setClass(BindPhoneActivity.this, InputInvitationCodeActivity.class);
                            intent.putExtra("InvitationCode", localVariable.getInviteCode());
                            startActivity(intent);
                            localVariable.setInviteCode("");
                        } else {
                            intent.setClass(BindPhoneActivity.this, StartScanningActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    } else if (jumpType == 1) {
                        Intent intent = new Intent();
                        // JumpType 1 returns the new number to the caller as PhoneNumber with
                        // RESULT_OK.
                        intent.putExtra("PhoneNumber", mPhoneNumber);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (jumpType == 2) {
                        Intent intent = new Intent();
                        intent.setClass(BindPhoneActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (jumpType == 3) {
                        // JumpType 3 simply closes; any other JumpType leaves the screen open
                        // after success.
                        finish();
                    }
                } else if (StringUtils.isNotBlank(httpData.getMessage())) {
                    mPhoneNumberError.setVisibility(View.VISIBLE);
                    mPhoneNumberError.setText(getString(R.string.tv_verification_code_error));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading();
            }
        });
    }

    /**
     * Shows the server message when it is non-blank, otherwise the generic phone error. It then
     * sets the countdown to 0 so the handler re-enables the button with the resend label.
     */
    private void setErrorMsg(String msg) {
        mPhoneNumberError.setText(R.string.error_phone);
        if (StringUtils.isNotBlank(msg)) {
            mPhoneNumberError.setText(msg);
        }
        mPhoneNumberError.setVisibility(View.VISIBLE);
        mRetrieveDelay = 0;
        mHandler.sendEmptyMessage(MSG_RETRIEVETIME);
    }

    /**
     * The loading methods are synchronized overrides of BaseActivity that toggle the top progress
     * bar; hideLoading uses GONE so the bar takes no space.
     */
    @Override
    public synchronized void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void hideLoading() {
        mLoading.setVisibility(View.GONE);
    }
}
