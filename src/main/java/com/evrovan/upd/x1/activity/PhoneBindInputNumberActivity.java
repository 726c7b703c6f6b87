/*
 * Lets the user type a phone number to bind and asks the server to send a verification code to it.
 * onCreate sets up the layout and title, and initViews attaches an InputUtils phone watcher that
 * manages the submit button and error text while the user types. A submit tap checks the network,
 * shows the loading bar and validates the number with Utils.isPhoneNumber. It then posts app
 * version, phone, a millisecond timestamp and the session token to PHONE_BIND_SEND_CODE through a
 * static client. The entered number is kept in phoneNumber so jumpTo can pass it on as the
 * "PhoneNumber" extra.
 */
package com.evrovan.upd.x1.activity;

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
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.constants.ApiConstants;
import com.evrovan.upd.x1.http.HttpClient2;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.TextViewWithClean;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindInputNumberActivity extends BaseActivity implements View.OnClickListener {

    final String TAG = InputPhoneNumberActivity.class.getSimpleName();

    /**
     * Static, so one client instance is shared by every instance of this activity.
     */
    private static HttpClient2 httpClient = new HttpRequestClient();

    /**
     * Assigned only in onClick from the input text, and read by jumpTo when building the next
     * screen's intent.
     */
    private String phoneNumber;

    TextView errorText;

    private TextViewWithClean inputView;

    private Button submitButton;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebindinputnumber);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("输入手机号");
        initViews();
    }

    private void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.view_loading);
        submitButton = (Button) findViewById(R.id.page_input_phone_number_btn);
        submitButton.setOnClickListener(this);
        // The button starts disabled; the watcher created below is handed the same button and the
        // error view so it can change them as the text changes.
        submitButton.setClickable(false);
        errorText = (TextView) findViewById(R.id.page_input_phone_number_error_tv);
        inputView = (TextViewWithClean) findViewById(R.id.page_input_phone_number_et);
        inputView.setTextWatcher(InputUtils.createPhoneWatcher(inputView.getEditText(),
                new EditText[]{inputView.getEditText()}, new Button[]{submitButton}, errorText, 11, 10));
        inputView.requestFocus();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checking only ACTION_DOWN runs the keyboard-hiding check once per gesture. The event is
        // still passed to super so normal touch handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            Utils.hideKeyboardOnTouchOutside(v, ev, this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void jumpTo(Class<?> jumpToClass) {
        Intent intent = new Intent();
        intent.setClass(this, jumpToClass);
        // The key "PhoneNumber" must match the one
        // PhoneBindInputVerifyCodeActivity.loadPhoneNumber reads, or that screen gets null.
        intent.putExtra("PhoneNumber", phoneNumber);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.page_input_phone_number_btn) {
            // The network check comes before showLoading, so no spinner is shown when offline.
            if (!NetworkUtils.isNetworkAvailable()) {
                Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The bar is shown before validation. The invalid branch hides it again, while a valid
            // number leaves it visible during the request.
            showLoading();
            Editable editable = inputView.getEditText().getEditableText();
            if (editable != null) {
                phoneNumber = editable.toString();
                if (Utils.isPhoneNumber(phoneNumber)) {
                    sendPhoneNumber(phoneNumber);
                } else {
                    hideLoading();
                    errorText.setText(R.string.error_phone);
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.activity_base_title_left_iv) {
            finish();
        }
    }

    private void sendPhoneNumber(String phoneNumber) {
        RequestParams params = new RequestParams();
        params.put("app_version", "" + Utils.getAppVersion(this));
        params.put("phone", phoneNumber);
        // The timestamp comes from System.currentTimeMillis on each call, so two taps send
        // different stamp values.
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", AppConfig.getInstance().getToken());
        httpClient.request(this, ApiConstants.PHONE_BIND_SEND_CODE, params,
                new SendCodeCallback(this, this, ApiConstants.PHONE_BIND_SEND_CODE, false));
    }

    /**
     * The default phone error text is set first and replaced only when the JSON has a "message"
     * key. For example, {"message":"busy"} shows "busy", while {} keeps the default. If getString
     * throws, the default text stays set but the view is not made visible.
     */
    private void showServerError(JSONObject rdata) {
        try {
            errorText.setText(R.string.error_phone);
            if (rdata.has("message")) {
                String message = rdata.getString("message");
                errorText.setText(message);
            }
            errorText.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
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
}
