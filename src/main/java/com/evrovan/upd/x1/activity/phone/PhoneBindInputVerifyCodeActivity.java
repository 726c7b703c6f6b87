/*
 * Shows the phone-binding code-entry screen and drives both the resend countdown and the bind
 * request. onCreate runs initViews and then initData, which reads the number from the intent and
 * starts or restarts the static countdown handler. Confirm sends a normal bind with force 0. A
 * 1901 reply opens a dialog that can resend it with force 1 or skip binding. Success or giving up
 * leads to PhoneBindActivity and closes this screen. The countdown, the resend button and the
 * phone number are static, so every instance of this screen shares them and a reopened screen
 * takes them over.
 */
package com.evrovan.upd.x1.activity.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.InputVerifyCodeActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import java.util.HashMap;

/**
 * 函数介绍:输入验证码页面(手机)
 */
public class PhoneBindInputVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = InputVerifyCodeActivity.class.getSimpleName();
    /**
     * 确定按钮
     */
    private Button mVerifyCodeBtn;
    /**
     * 验证码输入框
     */
    private TextViewWithClean mVerifyCodeEt;


    /**
     * 用户输入验证码错误提示信息
     */
    private TextView mVerifyCodeError;

    private String mVerifyCode;

    /**
     * 重新获取验证码按钮
     */
    private static Button mRetrieveBtn;
    private TextView mVerifyCodeText;
    /**
     * Seconds left before the resend button is enabled again. Being static, it keeps counting
     * across instances until initData or a resend click sets it back to 60.
     */
    private static int mRetrieveDelay = 60;
    private static LocalVariable localVariable = LocalVariable.getInstance();
    /**
     * 输入的号码
     */
    private static String mPhoneNumber;
    private static final int MSG_RETRIEVETIME = 0;
    /**
     * Sent as the "force" parameter when the user chooses to continue after a 1901 reply; a normal
     * confirm sends 0 instead.
     */
    private static int BIND_TYPE_FORCE = 1;
    private BindStatusBean bindStatusInfo;
    private LinearLayout poplayout;
    private ImageView popimg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebindinputcode);
        setTitleLeftIv(R.drawable.btn_left, this);//设置返回按钮
        setTitleTv("输入验证码");
        initViews();
        initData();
    }

    /**
     * Drives the resend countdown. Each tick lowers mRetrieveDelay by one, shows the rest on the
     * disabled resend button and posts itself again one second later. Starting from 60, the button
     * shows "59秒" at once and becomes clickable again about 60 seconds later. The handler is
     * static and works on static fields; onDestroy removes its pending ticks.
     */
    public static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RETRIEVETIME: {
                    if (PhoneBindInputVerifyCodeActivity.mRetrieveDelay > 0) {
                        PhoneBindInputVerifyCodeActivity.mRetrieveDelay--;
                        PhoneBindInputVerifyCodeActivity.mRetrieveBtn.setTextColor(Color.parseColor("#888888"));
                        PhoneBindInputVerifyCodeActivity.mRetrieveBtn.setClickable(false);
                        PhoneBindInputVerifyCodeActivity.mRetrieveBtn.setText(PhoneBindInputVerifyCodeActivity.mRetrieveDelay + "秒");
                        mHandler.sendEmptyMessageDelayed(MSG_RETRIEVETIME, 1000);
                    } else {
                        // At zero nothing more is posted, which ends the tick chain. The label
                        // comes from the application context because the static handler holds no
                        // activity.
                        PhoneBindInputVerifyCodeActivity.mRetrieveBtn.setClickable(true);
                        PhoneBindInputVerifyCodeActivity.mRetrieveBtn.setText(AppContext.getInstance().getString(R.string.tv_get_again));
                        PhoneBindInputVerifyCodeActivity.mRetrieveBtn.setTextColor(Color.parseColor("#2c90e5"));
                    }
                }
                break;

                default:
                    break;
            }

        }

    };
    private void initData() {
        // First opening: start ticking from the current mRetrieveDelay, which is 60 before any
        // countdown has run.
        if (mPhoneNumber == null){
            mHandler.sendEmptyMessage(MSG_RETRIEVETIME);
        }
        Intent intent = super.getIntent();
        if(intent != null){
            // Reopening with a number already stored: pending ticks are removed before the restart
            // so only one chain updates the button, and the count goes back to 60.
            if (mPhoneNumber != null){
                mHandler.removeMessages(MSG_RETRIEVETIME);
                mRetrieveDelay = 60;
                mHandler.sendEmptyMessage(MSG_RETRIEVETIME);
            }
            mPhoneNumber = intent.getStringExtra("PhoneNumber");
        }
        // Set again because initViews wrote the text before the intent was read; on a first
        // opening that earlier text ends in "null".
        mVerifyCodeText.setText("验证码已发送至手机号：" + mPhoneNumber);
    }

    private void initViews() {
        mVerifyCodeError = (TextView) findViewById(R.id.page_input_phone_verifycode_error_tv);

        mVerifyCodeBtn = (Button) findViewById(R.id.page_input_verifycode_btn);
        // Starts unclickable; the text watcher added below receives this button, the error view
        // and the value 6, so enabling the button is left to that watcher.
        mVerifyCodeBtn.setClickable(false);
        mVerifyCodeBtn.setOnClickListener(this);

        mVerifyCodeEt = (TextViewWithClean) findViewById(R.id.page_input_verifycode_et);
        mVerifyCodeEt.addTextChangedListener(ViewUtils.getNewEditTextListener(mVerifyCodeEt.getEditText(), new EditText[]{mVerifyCodeEt.getEditText()}, new TextView[]{mVerifyCodeBtn}, mVerifyCodeError, 6));

        mRetrieveBtn = (Button) findViewById(R.id.page_input_verifycode_retrieve_btn);
        mRetrieveBtn.setOnClickListener(this);


        mVerifyCodeText = (TextView) findViewById(R.id.page_input_verifycode_text_tv);
        mVerifyCodeText.setText("验证码已发送至手机号：" + mPhoneNumber);
        poplayout = (LinearLayout) findViewById(R.id.poplayout);
        // Loading overlay. It is hidden here and in onResume, shown by setAnima while a bind
        // request runs, and hidden again when that request completes.
        poplayout.setVisibility(View.GONE);
        popimg = (ImageView) findViewById(R.id.popimg);

    }
    @Override
    public void onResume(){
        super.onResume();
        poplayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Only stop the countdown and drop the button if they still belong to this screen.
        if (mRetrieveBtn == findViewById(R.id.page_input_verifycode_retrieve_btn)) {
            mHandler.removeMessages(MSG_RETRIEVETIME);
            // Clearing the static reference stops it from holding this destroyed screen's views. A
            // newer instance that already owns the button is skipped by the check above, so its
            // countdown keeps running.
            mRetrieveBtn = null;
        }
        super.onDestroy();
    }


    /**
     * 获取验证码
     * 函数介绍：验证接口
     * 参数说明：app_version 版本号、phone 手机号
     */
    private void getVerifyCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_version", Utils.getVersionCode(PhoneBindInputVerifyCodeActivity.this) + "");
        params.put("phone", mPhoneNumber);
        // Request time in milliseconds, sent together with the session token.
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", LocalVariable.getInstance().getToken());
        HttpPresenter.getInstance().phoneVerify(params, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                int code = httpData.getCode();
                // Only 200 and 1902 are handled. 200 just logs. 1902 shows the server message when
                // it is not blank and R.string.error_phone otherwise. Any other code leaves the
                // screen unchanged.
                if (code == 200) {
                    LogUtil.e(TAG,"get verifycode success");
                }else if (code == 1902){//手机号非法
                    mVerifyCodeError.setText(R.string.error_phone);
                    if (StringUtils.isNotBlank(httpData.getMessage())){
                        mVerifyCodeError.setText(httpData.getMessage());
                    }
                    mVerifyCodeError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_input_verifycode_btn:
                // Stops before reading the input when there is no network, so no bind request or
                // overlay is started offline.
                if (!NetUtils.hasNet()) {
                    ToastUtil.showShort("网络异常！");
                    return;
                }
                Editable e1 = mVerifyCodeEt.getEditText().getEditableText();
                if (e1 == null) {
                    return;
                }
                mVerifyCode = e1.toString();
                if (Utils.isEmpty(mVerifyCode)) {
                    ToastUtil.showShort("请输入验证码");
                    return;
                }
                // 0 asks for a normal bind; the forced value is only sent from the 1901 dialog.
                sendBind(0);
                break;

            case R.id.page_input_verifycode_retrieve_btn:
                // Clears the old error, restarts the countdown at 60 (the first tick shows "59秒"
                // and greys out the button), then asks the server for a new code.
                mVerifyCodeError.setVisibility(View.INVISIBLE);
                mRetrieveDelay = 60;
                mHandler.sendEmptyMessage(MSG_RETRIEVETIME);
                getVerifyCode();
                break;

            // The title back arrow opens the number-entry screen with "verfycode" set to true.
            // This screen is not finished here.
            case R.id.activity_base_title_left_iv:
                Intent intent = new Intent();
                intent.putExtra("verfycode", true);
                intent.setClass(PhoneBindInputVerifyCodeActivity.this, PhoneBindInputNumberActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void setAnima(){
        poplayout.setVisibility(View.VISIBLE);
        // The cast requires popimg's drawable to be an AnimationDrawable; any other drawable makes
        // it throw before the request is sent.
        AnimationDrawable animationDrawable = (AnimationDrawable) popimg.getDrawable();
        animationDrawable.start();
    }

    private void sendBind(int bindType) {
        setAnima();
        HashMap<String, String> params = new HashMap<>();
        params.put("code", mVerifyCode);
        params.put("phone", mPhoneNumber);
        params.put("force", bindType + "");
        params.put("token", LocalVariable.getInstance().getToken());
        HttpPresenter.getInstance().phoneBind(params, new SubscriberListener<HttpData>() {

            @Override
            public void onNext(HttpData httpData) {
                super.onNext(httpData);
                // 200: refreshes user info, hides the error and moves on to PhoneBindActivity.
                // 1901: asks whether to force the bind. Any other code with a non-blank message
                // shows the fixed wrong-code text rather than the server's message. A blank
                // message changes nothing.
                if (httpData.getCode() == 200){
                    HttpUtils.getUserInfo(PhoneBindInputVerifyCodeActivity.this);
                    mVerifyCodeError.setVisibility(View.INVISIBLE);
                    startActivity();

                }else if (httpData.getCode() == 1901){
                    dialogView(R.string.bindforcedesc);
                }else if (StringUtils.isNotBlank(httpData.getMessage())){//校验码错误
                    mVerifyCodeError.setVisibility(View.VISIBLE);
                    mVerifyCodeError.setText(getString(R.string.tv_verification_code_error));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                poplayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dialog is shown before its window content is replaced, because the platform dialog sets
     * up its own content on show. It cannot be cancelled by touch or back, so the user must pick
     * continue, which resends with force 1, or give up, which leaves without binding.
     */
    @SuppressLint("InflateParams")
    private void dialogView(int id) {
        final AlertDialog dlg = new AlertDialog.Builder(PhoneBindInputVerifyCodeActivity.this).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.handledialog, null);
        TextView dialogContent = (TextView) dialogLayout.findViewById(com.vivo.push.R.id.content);
        dialogContent.setText(id);
        window.setContentView(dialogLayout);
        TextView Continue = (TextView) window.findViewById(R.id.page_log_collection_info_continue);
        Continue.setText(getString(R.string.tv_continue));
        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBind(BIND_TYPE_FORCE);
                dlg.cancel();
            }
        });
        TextView giveup = (TextView) window.findViewById(R.id.btn_cancel);
        giveup.setText(getString(R.string.tv_give_up));
        giveup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity();
                dlg.cancel();
            }
        });
    }

    /**
     * Opens PhoneBindActivity and finishes this screen, so going back from there does not return
     * to code entry.
     */
    private void startActivity() {
        Intent intent = new Intent();
        intent.setClass(PhoneBindInputVerifyCodeActivity.this, PhoneBindActivity.class);
        startActivity(intent);
        finish();
    }
}
