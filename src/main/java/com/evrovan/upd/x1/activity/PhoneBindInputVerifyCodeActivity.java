/*
 * Second step of phone binding: it shows where the code was sent, takes the code (the watcher gets
 * length 6) and submits it with the phone and token to PHONE_BIND_VERIFY_CODE. The phone number,
 * retrieve button, countdown and its handler are static, so they outlive one instance and are
 * shared across instances. A resend tap resets countdown to 60, sends message 0 to the handler and
 * repeats the send-code request. verifyCode, showConfirmDialog and goToBindPhone are not private,
 * so other classes in the package can reach them. verifyCode's int argument becomes the "force"
 * request parameter.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.constants.ApiConstants;
import com.evrovan.upd.x1.http.HttpClient2;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.TextViewWithClean;

public class PhoneBindInputVerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    final static String TAG = InputVerifyCodeActivity.class.getSimpleName();

    /**
     * Static, so it survives across instances in the process. loadPhoneNumber treats null as the
     * first opening of this screen.
     */
    private static String phoneNumber;

    private static HttpClient2 httpClient = new BindHttpClient();

    /**
     * Countdown messages all use what = 0, which is the value removeMessages(0) clears.
     */
    public static Handler countdownHandler = new CountdownHandler();

    BindStatusBean bindStatus;

    TextView errorText;

    private String code;

    private TextViewWithClean codeInput;

    private Button submitButton;

    static Button retrieveButton;

    private TextView hintText;

    /**
     * Holds the countdown start value. It is set back to 60 before each restart of message 0.
     */
    static int countdown = 60;

    static AppConfig userSession = AppConfig.getInstance();
    static int initialFlag = 1;

    LinearLayout popLayout;

    private ImageView popImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebindinputcode);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("输入验证码");
        initViews();
        loadPhoneNumber();
    }

    /**
     * First opening: phoneNumber is null, so one message 0 is sent and the restart branch is
     * skipped. Later openings skip the first send, remove any pending message 0, reset countdown
     * to 60 and send again. Either way one new message 0 is queued before the number is replaced
     * from the intent.
     */
    private void loadPhoneNumber() {
        if (phoneNumber == null) {
            countdownHandler.sendEmptyMessage(0);
        }
        Intent intent = super.getIntent();
        if (intent != null) {
            if (phoneNumber != null) {
                // 重新开始倒计时
                countdownHandler.removeMessages(0);
                countdown = 60;
                countdownHandler.sendEmptyMessage(0);
            }
            phoneNumber = intent.getStringExtra("PhoneNumber");
        }
        // The hint is set again here because initViews ran before the number was read and showed
        // the previous or null value.
        hintText.setText("验证码已发送至手机号：" + phoneNumber);
    }

    private void initViews() {
        errorText = (TextView) findViewById(R.id.page_input_phone_verifycode_error_tv);
        submitButton = (Button) findViewById(R.id.page_input_verifycode_btn);
        submitButton.setClickable(false);
        submitButton.setOnClickListener(this);

        codeInput = (TextViewWithClean) findViewById(R.id.page_input_verifycode_et);
        // The submit button is passed in a TextView array, the type this watcher takes.
        codeInput.setTextWatcher(InputUtils.createCodeWatcher(codeInput.getEditText(),
                new EditText[]{codeInput.getEditText()}, new TextView[]{submitButton},
                errorText, 6));
        // Each new instance overwrites this static field with its own button.
        retrieveButton = (Button) findViewById(R.id.page_input_verifycode_retrieve_btn);
        retrieveButton.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.page_input_verifycode_text_tv);
        hintText.setText("验证码已发送至手机号：" + phoneNumber);
        popLayout = (LinearLayout) findViewById(R.id.poplayout);
        popLayout.setVisibility(View.GONE);
        popImage = (ImageView) findViewById(R.id.popimg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The verify popup is hidden on every resume, so an overlay from an earlier attempt is not
        // still showing when the user returns.
        popLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The identity check means that if a newer instance has already replaced retrieveButton,
        // the handler and field are left alone and its countdown keeps running.
        if (retrieveButton == findViewById(R.id.page_input_verifycode_retrieve_btn)) {
            countdownHandler.removeMessages(0);
            retrieveButton = null;
        }
        super.onDestroy();
    }

    private void requestVerifyCode() {
        RequestParams params = new RequestParams();
        params.put("app_version", "" + Utils.getAppVersion(this));
        params.put("phone", phoneNumber);
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", AppConfig.getInstance().getToken());
        httpClient.request(this, ApiConstants.PHONE_BIND_SEND_CODE, params,
                new ResendCodeCallback(this, this, ApiConstants.PHONE_BIND_SEND_CODE, false));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.page_input_verifycode_btn) {
            if (!NetworkUtils.isNetworkAvailable()) {
                Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
                return;
            }
            Editable editable = codeInput.getEditText().getEditableText();
            if (editable != null) {
                code = editable.toString();
                // An empty code shows a toast and sends no request.
                if (Utils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The first verify attempt always sends force 0.
                    verifyCode(0);
                }
            }
        } else if (id == R.id.page_input_verifycode_retrieve_btn) {
            // user click retrieve
            errorText.setVisibility(View.INVISIBLE);
            // The countdown restarts before the request is sent, whatever the request's outcome.
            countdown = 60;
            countdownHandler.sendEmptyMessage(0);
            requestVerifyCode();
        } else if (id == R.id.activity_base_title_left_iv) {
            // The back arrow opens a new number-entry screen with "verfycode" set to true instead
            // of finishing this one.
            Intent intent = new Intent();
            intent.putExtra("verfycode", true);
            intent.setClass(this, PhoneBindInputNumberActivity.class);
            startActivity(intent);
        }

    }

    private void showPopup() {
        popLayout.setVisibility(View.VISIBLE);
        // This cast requires popImage's drawable to be an AnimationDrawable, otherwise it throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) popImage.getDrawable();
        anim.start();
    }

    final void verifyCode(int ignoreModified) {
        showPopup();
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("phone", phoneNumber);
        // Sent as a decimal string, for example 1 becomes "1".
        params.put("force", ignoreModified + "");
        params.put("token", AppConfig.getInstance().getToken());
        httpClient.request(this, ApiConstants.PHONE_BIND_VERIFY_CODE, params,
                new VerifyCodeCallback(this, this, ApiConstants.PHONE_BIND_VERIFY_CODE, false));
    }

    @SuppressLint("InflateParams")
    final void showConfirmDialog(int messageText) {
        final AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        // The content view is set on the window after show(), replacing the default alert layout.
        // The window's findViewById then finds the handledialog buttons.
        dialog.show();
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog can't be closed by back or an outside tap, so the user must pick one of the
        // two buttons.
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.handledialog, null);
        TextView messageView = (TextView) v.findViewById(R.id.content);
        // messageText is a string resource id, so the int overload of setText is used.
        messageView.setText(messageText);
        window.setContentView(v);
        TextView ok = (TextView) window.findViewById(R.id.btn_ok);
        ok.setText("继续");
        ok.setOnClickListener(new ConfirmOkListener(this, dialog));
        TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
        cancel.setText("放弃");
        cancel.setOnClickListener(new ConfirmCancelListener(this, dialog));
    }

    /**
     * Opens PhoneBindActivity and finishes this screen, so back does not return to code entry.
     */
    final void goToBindPhone() {
        Intent intent = new Intent();
        intent.setClass(this, PhoneBindActivity.class);
        startActivity(intent);
        finish();

    }
}
