/*
 * Waiting screen shown while a device bind is confirmed. onCreate reads the product version and
 * starts a background thread, then sets up the countdown text, starts the hand and eye animations
 * and registers a receiver for the bind broadcast action. The helper classes each receive this
 * activity, and they can post message ids to uiHandler through sendHandlerMessage. Leaving through
 * the back key or the title button resets the shared Constants binding state, and onDestroy
 * unregisters the receiver registered in onCreate.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.widget.FrameAnimationTimer;

import java.util.ArrayList;

public class BindPromptActivity extends BaseActivity implements View.OnClickListener {

    static final String logTag = BindPromptActivity.class.getSimpleName();

    ImageView timoHand;
    ImageView leftEye;
    ImageView rightEye;
    Animation eyeAnimation;
    FrameAnimationTimer leftEyeTimer, rightEyeTimer;
    boolean active = true;
    UserInfo userInfo = new UserInfo();
    boolean bindConfirmed = false;
    int countdownSeconds = 60;
    TextView countdownText;
    Handler handler = new Handler();
    /**
     * Static, so every instance of this screen shares one client.
     */
    private static AsyncHttpClient requestSender = new AsyncHttpClient();
    private Animation handAnimation;
    private BindPromptReceiver bindReceiver;
    private int productVersion = 1;

    /**
     * Created while the fields are initialised, so the handler is bound to the thread that
     * constructs the activity, which is the main thread.
     */
    Handler uiHandler = new BindPromptHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindprompt);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("绑定糖猫");

        readProductVersion();

        initViews();
        // startAnimations dereferences leftEye, rightEye and timoHand, so initViews must run
        // before it.
        startAnimations();
        registerBindReceiver();
    }

    private void readProductVersion() {
        Intent intent = getIntent();
        if (intent != null) {
            // When an intent exists but has no such extra, this yields 0 rather than the field's
            // default of 1.
            productVersion = intent.getIntExtra("product_version", 0);
            LogUtil.d(logTag, "product_version =====" + productVersion);
        }
        // The thread starts whether or not an intent was present.
        new BindPromptThread(this).start();
    }

    final void startAnimations() {
        timoHand.clearAnimation();
        eyeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_translate_h2);
        // The eye backgrounds are cast to AnimationDrawable, so the eye views must use
        // animation-list drawables in the layout.
        AnimationDrawable leftEyeBackground = (AnimationDrawable) leftEye.getBackground();
        leftEyeTimer = new LeftEyeTimer(this, leftEyeBackground);
        AnimationDrawable rightEyeBackground = (AnimationDrawable) rightEye.getBackground();
        rightEyeTimer = new RightEyeTimer(this, rightEyeBackground);
        handAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_translate_h);
        handAnimation.setAnimationListener(new HandAnimationListener(this));
        eyeAnimation.setAnimationListener(new EyeAnimationListener(this));
        timoHand.setAnimation(handAnimation);
        handAnimation.start();

        // The eye animation starts 1900 ms after the hand animation is started.
        uiHandler.postDelayed(new EyeAnimationRunnable(this), 1900);

    }

    private void initViews() {
        TextView tv_ques = (TextView) findViewById(R.id.tv_ques);
        tv_ques.setOnClickListener(this);

        leftEye = (ImageView) findViewById(R.id.iv_eye_01);
        rightEye = (ImageView) findViewById(R.id.iv_eye_02);
        countdownText = (TextView) findViewById(R.id.tv_timeend);

        countdownText.setText("请在  60 秒内\n完成硬件确认", TextView.BufferType.SPANNABLE);
        int start = 4;
        int end = 6;
        Spannable styledText = (Spannable) countdownText.getText();
        // Characters 4 to 6 are the "60" that follows the two spaces, so only the seconds count
        // gets the colour.
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#2c90e5")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        timoHand = (ImageView) findViewById(R.id.timohand);
    }

    private void registerBindReceiver() {
        bindReceiver = new BindPromptReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.BIND");
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // this app reach it; older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bindReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bindReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TracLog.opIn("waitbind");
    }

    final void requestBindConfirm() {
        RequestParams params = new RequestParams();
        String token = getLocalString("token", "");
        params.put("token", token);
        // Posts the locally stored token, or an empty string if none is stored, to the user-info
        // URL, and BindConfirmCallback handles the reply.
        requestSender.post(URLs.USER_INFO_GET, params, new BindConfirmCallback(this, this, URLs.USER_INFO_GET, true));
    }

    public void sendHandlerMessage(int msgId) {
        Message msg = new Message();
        msg.what = msgId;
        uiHandler.sendMessage(msg);
    }

    /**
     * Routes on the type of Constants.btcb. "finished" opens SetBabyDataActivity and adds the
     * bound member when FamilyUtils finds it. "continue" opens SelectBabysActivity when unbound
     * babies exist and SetBabyDataActivity otherwise. A null btcb or any other type starts
     * nothing, and the product version travels in every case.
     */
    final void jumpToNextStep() {
        Intent intent = new Intent();
        intent.putExtra("product_version", productVersion);
        if (Constants.btcb != null) {
            if (Constants.btcb.getType().equals("finished")) {
                UserInfo.Member member = FamilyUtils.getMember(Constants.btcb.getBinded_user_id());
                if (member != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("member", member);
                    intent.putExtras(bundle);
                    intent.setClass(this, SetBabyDataActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(this, SetBabyDataActivity.class);
                    startActivity(intent);
                }
            } else if (Constants.btcb.getType().equals("continue")) {
                ArrayList<UserInfo.Member> unBindList = FamilyUtils.findUnbindBaby();
                // 如果未被绑定宝贝列表不为0
                if (unBindList.size() > 0) {
                    intent.putExtra("unbindbabys", unBindList);
                    intent.setClass(this, SelectBabysActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(this, SetBabyDataActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // Replacing btcb with a fresh bean and clearing isBinding lets a later bind start
                // from clean shared state; the back key does the same.
                Constants.btcb = new BindTimoConfirmBean();
                Constants.isBinding = false;
                active = false;
                finish();
                break;
            case R.id.tv_ques: // 常见问题
                Intent intent = new Intent(this, HowDownAppActivity.class);
                intent.putExtra("url", "http://app.example/web/faqlist.html#request");
                intent.putExtra("title", "常见问题列表");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Constants.btcb = new BindTimoConfirmBean();
            Constants.isBinding = false;
            active = false;
            finish();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(logTag, "onPause");
        TracLog.opOut("waitbind");
        active = false;
        // handAnimation is assigned in startAnimations, which onCreate always runs, so it is set
        // by the time onPause runs.
        handAnimation.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        // Pairs with registerBindReceiver in onCreate, which registers the receiver once per
        // instance.
        unregisterReceiver(bindReceiver);
    }
}
