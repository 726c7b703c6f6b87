/*
 * Collects a phone number and an SMS verification code, then binds the phone through
 * UserDataManager. onCreate runs initViews, readIntent and initTitle in that order, because
 * initTitle writes the phone taken from the intent into the input built by initViews. The retrieve
 * button goes to requestVerifyCode and the submit button to submitForm; both check the network and
 * the phone format before any request is sent. submitInfo takes a separate path: it posts the baby
 * profile fields carried by the intent, plus the phone, to URLs.BABY_PROFILE_UPDATE. state and
 * handler are shared with BindPhoneHandler through message 0.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.dataManager.UserDataManager;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 *  手机信息填写界面
 */
public class BindPhoneBabyActivity extends BaseActivity implements View.OnClickListener {
    final String logTag = InputPhoneNumberActivity.class.getSimpleName();
    /**
     * Static, so every instance of this activity shares one client for the profile post in
     * submitInfo.
     */
    private static AsyncHttpClient requester = new AsyncHttpClient();

    /** 手机号输入框 */
    private TextViewWithClean phoneInput;
    /** 验证码提交按钮 */
    private Button submitButton;
    /** 提交等待进度条 */
    private ProgressBar loadingBar;
    /** 手机号、验证码错误提示 */
    TextView errorView;
    /** 验证码输入框 */
    private TextViewWithClean verifyCodeInput;

    /** 重新获取验证码按钮 */
    Button retrieveCodeButton;
    private final int mode = 0;
    private String nickname;
    private String birthday;
    private String gender;
    private String photoValue;
    private String userId;
    private String verifyCode;

    String phone;
    /**
     * Set to -1 when the intent is read and to 0 after a server error; each assignment is followed
     * by an empty message 0 to handler.
     */
    int state = 0;
    /**
     * The handler is built with this activity; onDestroy removes its pending message 0 so nothing
     * queued runs after the screen is gone.
     */
    public Handler handler = new BindPhoneHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindphone);
        initViews();
        readIntent();
        initTitle();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // state is assigned before the message is queued, so message 0 is handled only after state
        // is already -1.
        state = -1;
        handler.sendEmptyMessage(0);
        if (intent != null) {
            // Profile fields are kept only so submitInfo can send them back unchanged; a missing
            // extra leaves the field null.
            nickname = intent.getStringExtra("nickname");
            photoValue = intent.getStringExtra("photovalue");
            birthday = intent.getStringExtra("birthday");
            gender = intent.getStringExtra("gender");
            userId = intent.getStringExtra("user_id");
            phone = intent.getStringExtra("phone");
        }
    }

    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.view_loading);
        submitButton = (Button) findViewById(R.id.page_input_phone_number_btn);
        submitButton.setOnClickListener(this);
        // The submit button starts unclickable; of the two text watchers built below, only the
        // verification-code one is handed this button.
        submitButton.setClickable(false);
        errorView = (TextView) findViewById(R.id.page_input_phone_number_error_tv);

        phoneInput = (TextViewWithClean) findViewById(R.id.page_input_phone_number_et);
        phoneInput.setHeaderViewImageResource(R.drawable.add_contact_icon);
        phoneInput.setBackgroundResource(R.drawable.fillet_sidebar_bg);
        // The empty Button array means the phone watcher is given no button; it shares errorView
        // with the code watcher.
        phoneInput.addTextChangedListener(ViewUtils.getNewEditTextListener(phoneInput.getEditText(),
                new EditText[] { phoneInput.getEditText() }, new Button[] {}, errorView,
                11, 10));

        verifyCodeInput = (TextViewWithClean) findViewById(R.id.page_input_verifycode_et);
        verifyCodeInput.setHeaderViewImageResource(R.drawable.initial_codesign);
        verifyCodeInput.setBackgroundResource(R.drawable.fillet_sidebar_bg);
        verifyCodeInput.addTextChangedListener(ViewUtils.getNewEditTextListener(
                verifyCodeInput.getEditText(), new EditText[] { verifyCodeInput.getEditText() },
                new TextView[] { submitButton }, errorView, 6));
        // Unlike the phone input, the code input shows no clean view.
        verifyCodeInput.setShowCleanView(false);
        phoneInput.requestFocus();
        retrieveCodeButton = (Button) findViewById(R.id.page_input_verifycode_retrieve_btn);
        retrieveCodeButton.setOnClickListener(this);
    }

    private void initTitle() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("编辑手机号");
    
        // The same view id as submitButton, so this relabels the submit button as "保存" rather than
        // adding a second button.
        Button rightButton = (Button) findViewById(R.id.page_input_phone_number_btn);
        rightButton.setText("保存");
        // Pre-fills the number from the intent; an empty or null extra leaves the input blank.
        if(!Utils.isEmpty(phone)){
            phoneInput.setText(phone);
          }

    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下时隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every touch-down hides the soft keyboard for the focused view before the event goes
            // on to normal dispatch.
            Utils.hideSoftInput(getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(0);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_input_phone_number_btn:
                submitForm();
                break;
            case R.id.page_input_verifycode_retrieve_btn:
                requestVerifyCode();
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        
            default:
                break;
        }
    }


    /**
     * The network is checked before showLoading, so with no network the loading bar is never
     * shown.
     */
    private void requestVerifyCode() {
        if(!NetUtils.isNetworkAvailable()){
            Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        
        Editable phoneEditable = phoneInput.getEditText().getEditableText();
                if (phoneEditable != null) {
                    phone = phoneEditable.toString();
                    // On a valid number the loading bar stays visible, because hideLoading is not
                    // called on this path; only an invalid number hides it here.
                    if (Utils.isMobileNO(phone)) {
                        sendVerifyCode(phone);
                    } else {
                        hideLoading();
                        errorView.setText(R.string.error_phone);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
    }

    // 请求获取验证码
    private void sendVerifyCode(String phone) {
        // The callback holds this activity and receives the outcome of requestPhoneCode.
        VerifyCodeCallback callback = new VerifyCodeCallback(this);
        UserDataManager.requestPhoneCode(this, phone, callback);
    }
    
    /**
     * 表单提交，将判断手机号，验证码；若格式正确后台验证是否正确
     */
    private void submitForm() {
        // 无网络，无需做其它处理
        if(!NetUtils.isNetworkAvailable()){
            Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 判断手机号、验证码是否正确
        showLoading();
        // The phone is checked before the code, so a bad number is reported even when the code
        // field is also empty.
        Editable phoneEditable = phoneInput.getEditText().getEditableText();
        if (phoneEditable != null) {
            phone = phoneEditable.toString();
            if (!Utils.isMobileNO(phone)) {
                hideLoading();
                errorView.setText(R.string.error_phone);
                errorView.setVisibility(View.VISIBLE);
                return;
            }

            Editable verifyCodeEditable = verifyCodeInput.getEditText().getEditableText();
            if (verifyCodeEditable != null) {
                verifyCode = verifyCodeEditable.toString();
                // An empty code is reported with a toast rather than through errorView.
                if(Utils.isEmpty(verifyCode)){
                    hideLoading();
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // Reached only when the phone format is valid and the code is non-empty; both are
                // already stored in fields for bindPhone.
                bindPhone();
            }
        }
    }

    private void bindPhone() {
        BindPhoneCallback callback = new BindPhoneCallback(this);
        // Reads the verifyCode and phone fields, so it must run after submitForm has filled them.
        UserDataManager.bindPhone(this, verifyCode, phone, callback);
    }

    private void showError(JSONObject data) {
        try {
            // error_phone is the default text; a "message" key in the server JSON replaces it.
            errorView.setText(R.string.error_phone);

            if (data.has("message")) {
                errorView.setText(data.getString("message"));
            }
            errorView.setVisibility(View.VISIBLE);
            // If getString throws, the catch skips these lines, so the error view is not shown and
            // state is not reset.
            state = 0;
            handler.sendEmptyMessage(0);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public synchronized void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Validates in two steps: an empty number and a badly formed number get different toasts, and
     * only a valid number builds a request.
     */
    public void submitInfo() {
        phone = phoneInput.getEditText().getEditableText().toString();
        if (Utils.isEmpty(phone)) {
            Toast.makeText(BindPhoneBabyActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isMobileNO(phone)) {
            Toast.makeText(BindPhoneBabyActivity.this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // The version code is turned into a string by concatenating it with "".
            params.put("app_version", Utils.getVersionCode(this) + "");
            params.put("birthday", birthday);
            params.put("gender", gender);
            params.put("name", nickname);
            params.put("photo", photoValue);
            params.put("baby_phone", phone);
            // stamp is the current time in milliseconds at the moment of the request.
            params.put("stamp", String.valueOf(System.currentTimeMillis()));
            params.put("token", getLocalString("token", ""));
            params.put("user_id", userId);
                // The callback is given the activity twice, the URL and true.
                requester.post(this, URLs.BABY_PROFILE_UPDATE, params,
                        new BabyInfoCallback(this, this, URLs.BABY_PROFILE_UPDATE, true));
        }
    }

}
