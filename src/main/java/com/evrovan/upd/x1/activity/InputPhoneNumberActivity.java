/*
 * Screen where the user enters a phone number before signing in. A text watcher gates the next
 * button. A click checks the network and the number format, then a POST asks the server whether
 * the number already exists. The reply sends the user to the password screen or the verification
 * code screen, and the number reaches either one as the PhoneNumber extra. The jumpVc flag records
 * that the last reply led to the code screen, so a repeat click with the same number skips the
 * server call and goes straight there.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPhoneNumberActivity extends BaseActivity implements
		View.OnClickListener {

    private final String TAG = InputPhoneNumberActivity.class.getSimpleName();

    private ProgressBar mLoading;

	private Button mPhoneNumberBtn;
	private TextView mPhoneNumberError;
	private TextViewWithClean mPhoneNumberEt;

	// 记录手机号码
	private String mPhoneNumber;
    /**
     * True only while the last server reply pointed to the verification code screen; it lets a
     * later click with the same number reuse that result.
     */
    private boolean jumpVc=false;

    /**
     * Static, so every instance of this screen shares one client.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_phone_number);
		setTitleLeftIv(R.drawable.btn_left, this);
		setTitleTv("糖猫");
		initViews();
	}

	private void initViews() {

        mLoading = (ProgressBar)findViewById(R.id.loading_container);

		mPhoneNumberBtn = (Button) findViewById(R.id.page_input_phone_number_btn);
		mPhoneNumberBtn.setOnClickListener(this);
        // Starts unclickable; the watcher built below receives this button, so its state is left
        // to that listener as the text changes.
        mPhoneNumberBtn.setClickable(false);

		mPhoneNumberError = (TextView) findViewById(R.id.page_input_phone_number_error_tv);
		mPhoneNumberEt = (TextViewWithClean) findViewById(R.id.page_input_phone_number_et);
		// The same EditText is passed both as the watched field and inside the field array,
		// together with the button and the error view the watcher may update.
		TextWatcher watcher = ViewUtils.getNewEditTextListener(mPhoneNumberEt.getEditText(), new EditText[] { mPhoneNumberEt.getEditText() },
				new Button[] { mPhoneNumberBtn }, mPhoneNumberError, 11, 10);
		mPhoneNumberEt.addTextChangedListener(watcher);
		
		mPhoneNumberEt.requestFocus();
        
	}
	
    /**
     * Every screen opened through this gets the current mPhoneNumber as the PhoneNumber extra, so
     * mPhoneNumber must be set before the call.
     */
    protected void startActivity(Class<?> cls) {
        Intent i = new Intent();
        i.setClass(this, cls);
        i.putExtra("PhoneNumber", mPhoneNumber);
        startActivity(i);
    }

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.page_input_phone_number_btn:
            // When getNetworkType returns 0, only a toast is shown and no request is made.
            if (NetUtils.getNetworkType() == 0) {
                Toast.makeText(InputPhoneNumberActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }else{
                showLoading();
                Editable content = mPhoneNumberEt.getEditText().getEditableText();
                if (content == null) {
                    return;
                }
                // 同一号码已进入过验证码页面时，直接再次跳转
                boolean ifprevious = false;
                // The shortcut needs all three: a number kept from an earlier click, the same text
                // now, and jumpVc still set from the last reply.
                if(mPhoneNumber!=null&&mPhoneNumber.equals(content.toString())&&jumpVc){
                    ifprevious=true;
                }
                // Stored before validation, so a rejected number still replaces the earlier one,
                // and the next click no longer matches it.
                mPhoneNumber = content.toString();
                if (Utils.isMobileNO(mPhoneNumber)) {
                    if(!ifprevious){//当不是从上一页后退到本页的时候
                        ifRegist(mPhoneNumber);
                    }else{
                        hideLoading();
                        startActivity(InputVerifyCodeActivity.class);
                    }
                } else {
                    hideLoading();
                    mPhoneNumberError.setText("请输入正确的手机号");
                    mPhoneNumberError.setVisibility(View.VISIBLE);
                }
            }
			break;
		case R.id.activity_base_title_left_iv:
			finish();
			break;
		default:
			break;
		}
	}
	
    /**
     * Sends the app version, the number and a millisecond timestamp. The method returns before any
     * reply; all routing happens in the handler.
     */
    private void ifRegist(String mobile) {
        RequestParams params = new RequestParams();
		params.put("app_version", "" + Utils.getVersionCode(InputPhoneNumberActivity.this));
		params.put("mobile", mobile);
		params.put("stamp", String.valueOf(System.currentTimeMillis()));

		httpClient.post(InputPhoneNumberActivity.this, URLs.REGISTER_MOBILE_EXIST, params, new JsonPackHttpResPonseHandler(InputPhoneNumberActivity.this, URLs.REGISTER_MOBILE_EXIST, false) {
			@Override
			public void onSuccess(JSONObject json) {
				try {
                    hideLoading();
                    int code = json.getInt("code");
                    // On 200 the route follows data.existed: 1 opens the password screen and
                    // clears jumpVc, any other value opens the code screen and sets it. Without an
                    // existed field, only the error text is hidden.
                    if (code == 200) {
						mPhoneNumberError.setVisibility(View.INVISIBLE);
						JSONObject data = json.getJSONObject("data");
						if(data.has("existed")){
							// existed is read as an int and compared as text, so only the integer
							// 1 matches.
							String existedp =  data.getInt("existed")+"";
							if("1".equals(existedp)){
                                jumpVc=false;
                                startActivity(InputPswActivity.class);
							}else{
								startActivity(InputVerifyCodeActivity.class);
                                jumpVc=true;
							}
						}

					}  else {
                        // Code 20204 is routed like a number that does not exist yet: it goes to
                        // the verification code screen and sets jumpVc.
                        if(code == 20204){
                            jumpVc=true;
							startActivity(InputVerifyCodeActivity.class);
						}else{
                            // Any other code clears jumpVc and shows the server message if one is
                            // present, otherwise a default error.
                            jumpVc=false;
							if (json.has("message")) {
								mPhoneNumberError.setText(json.getString("message"));
							} else {
								mPhoneNumberError.setText(R.string.error_phone);

							}
							mPhoneNumberError.setVisibility(View.VISIBLE);
						}
					}
				} catch (JsonSyntaxException e) {
					LogUtil.e(TAG, e.getMessage(), e);
					Toast.makeText(InputPhoneNumberActivity.this, R.string.get_data_failed, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				hideLoading();
				Toast.makeText(InputPhoneNumberActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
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
