package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration by phone: sends a verification code to "PhoneNumber", registers the number with
 * the code the user types, keeps the token and opens the first profile screen of the new user.
 */
public class InputVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InputVerifyCodeActivity.class.getSimpleName();

    private String mPhoneNumber;
    private Button mVerifyCodeBtn;
    private Button mRetrieveBtn;
    private TextViewWithClean mVerifyCodeEt;
    private TextView mVerifyCodeError;
    private CountDownTimer timer;

    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebindinputcode);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("输入验证码");
        mPhoneNumber = getIntent().getStringExtra("PhoneNumber");

        mVerifyCodeError = (TextView) findViewById(R.id.page_input_phone_verifycode_error_tv);
        mVerifyCodeBtn = (Button) findViewById(R.id.page_input_verifycode_btn);
        mVerifyCodeBtn.setOnClickListener(this);
        mVerifyCodeEt = (TextViewWithClean) findViewById(R.id.page_input_verifycode_et);
        mVerifyCodeEt.addTextChangedListener(ViewUtils.getNewEditTextListener(mVerifyCodeEt.getEditText(), new EditText[]{mVerifyCodeEt.getEditText()}, new TextView[]{mVerifyCodeBtn}, mVerifyCodeError, 6));
        mRetrieveBtn = (Button) findViewById(R.id.page_input_verifycode_retrieve_btn);
        mRetrieveBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.page_input_verifycode_text_tv)).setText("验证码已发送至手机号：" + mPhoneNumber);
        findViewById(R.id.poplayout).setVisibility(View.GONE);

        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mRetrieveBtn.setClickable(false);
                mRetrieveBtn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                mRetrieveBtn.setClickable(true);
                mRetrieveBtn.setText(R.string.tv_get_again);
            }
        };
        getVerifyCode();
    }

    private RequestParams baseParams() {
        RequestParams params = new RequestParams();
        params.put("app_version", "" + Utils.getVersionCode(this));
        params.put("mobile", mPhoneNumber);
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    private void getVerifyCode() {
        timer.start();
        httpClient.post(this, URLs.REGISTER_MOBILE_CAPTCHA, baseParams(), new JsonPackHttpResPonseHandler(this, URLs.REGISTER_MOBILE_CAPTCHA, false) {
            @Override
            public void onSuccess(JSONObject json) {
                showError(json);
            }

            @Override
            public void onFailure(Throwable error) {
                LogUtil.e(TAG, "captcha request failed");
                timer.cancel();
                timer.onFinish();
                Toast.makeText(InputVerifyCodeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void register(String code) {
        showLoading();
        RequestParams params = baseParams();
        params.put("captcha", code);
        params.put("device", "android");
        params.put("udid", Utils.getDeviceId());
        httpClient.post(this, URLs.REGISTER_MOBILE_REG, params, new JsonPackHttpResPonseHandler(this, URLs.REGISTER_MOBILE_REG, true) {
            @Override
            public void onSuccess(JSONObject json) {
                hideLoading();
                if (showError(json)) {
                    return;
                }
                String token = json.optJSONObject("data") == null ? "" : json.optJSONObject("data").optString("token");
                LocalVariable.getInstance().setToken(token);
                Intent i = new Intent(InputVerifyCodeActivity.this, FirstLoginEditDataActivity.class);
                i.putExtra("token", token);
                i.putExtra("JumpType", 0);
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(Throwable error) {
                hideLoading();
                Toast.makeText(InputVerifyCodeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the server's message for a code other than 200; true when there was one. */
    private boolean showError(JSONObject json) {
        try {
            if (json.getInt("code") == 200) {
                return false;
            }
            mVerifyCodeError.setText(json.has("message") ? json.getString("message") : getString(R.string.tv_verification_code_error));
        } catch (JSONException e) {
            mVerifyCodeError.setText(R.string.tv_verification_code_error);
        }
        mVerifyCodeError.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_input_verifycode_btn:
                if (NetUtils.getNetworkType() == 0) {
                    Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Editable code = mVerifyCodeEt.getEditText().getEditableText();
                if (code == null || Utils.isEmpty(code.toString())) {
                    return;
                }
                register(code.toString());
                break;
            case R.id.page_input_verifycode_retrieve_btn:
                mVerifyCodeError.setVisibility(View.INVISIBLE);
                getVerifyCode();
                break;
            case R.id.activity_base_title_left_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
