/*
 * Intro step of binding a device. On creation it plays a two-stage hand animation over the device
 * image. It offers a FAQ link that opens HowDownAppActivity with url and title extras, and an open
 * button that moves on to StartScanningActivity. Both the back key and the title-bar back icon
 * close only this screen. Each resume logs a "prepare" trace event.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.TracLog;

public class StartBindTimoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 查看常见问题
     */
    private TextView quesTextView;
    private Button openTimoButton;

    ImageView timoHand;
    ImageView timoHand2;
    ImageView activeAnimView;
    ImageView overNoticeView;

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startbindtimo);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("绑定糖猫");

        // The handler is created before the views and the animation so it already exists when
        // anything started below runs.
        initHandler();    //初始化Handler

        initViews();

        //开始动画
        startHandAnimation();

    }

    private void initHandler() {
        handler = new Handler();
    }

    private void initViews() {
        //查看常见问题
        quesTextView = (TextView) findViewById(R.id.ques);
        quesTextView.setOnClickListener(this);
        //点亮糖猫
        openTimoButton = (Button) findViewById(R.id.opentimo);
        openTimoButton.setOnClickListener(this);

        timoHand = (ImageView) findViewById(R.id.timohand);
        timoHand2 = (ImageView) findViewById(R.id.timohand2);
        activeAnimView = (ImageView) findViewById(R.id.iv_anim_active); //发亮动画
        overNoticeView = (ImageView) findViewById(R.id.iv_over_notice);  //提示图层
    }

    /**
     * 开始播放手掌动画：第一段动画由监听器接续第二段动画
     */
    final void startHandAnimation() {
        //动画消除
        timoHand.clearAnimation();

        // Every start of the sequence hides the glow and notice overlays, so they are hidden again
        // when the sequence restarts.
        activeAnimView.setVisibility(View.INVISIBLE);
        overNoticeView.setVisibility(View.INVISIBLE);

        Animation rightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_translate_h);
        Animation leftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_translate_h2);

        // The right-hand animation's listener is given leftAnim, and the left-hand animation's
        // listener is given the activity. The link from the first stage to the second is held only
        // by these listeners.
        rightAnim.setAnimationListener(new StartNextAnimListener(this, leftAnim));
        leftAnim.setAnimationListener(new LoopAnimListener(this));

        // The animation is attached to timoHand before start(), so the view runs the animation
        // when it is next drawn.
        timoHand.setAnimation(rightAnim);
        rightAnim.start();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, including a return from the scanning or FAQ screen, so the
        // "prepare" event can be logged more than once per visit.
        TracLog.opIn("prepare");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 左上角回退按钮
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            //查看常见问题
            case R.id.ques:
                // The statistics event is recorded before navigation, so it counts taps even if
                // the FAQ screen fails to open.
                StatisticsUtils.onEvent("question", "qrcode");
                Intent intentq = new Intent(StartBindTimoActivity.this, HowDownAppActivity.class);

                // HowDownAppActivity receives the page to show under the "url" key and its heading
                // under the "title" key.
                intentq.putExtra("url", "http://help.example/web/faqnew/question_1_0_5.html");
                intentq.putExtra("title", "常见问题列表");

                startActivity(intentq);

                break;
            //糖猫打开
            case R.id.opentimo:
                Intent intent = new Intent();
                intent.setClass(StartBindTimoActivity.this, StartScanningActivity.class);
                startActivity(intent);
                break;
            default:

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The back key is consumed here: the screen finishes and true is returned. Every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();  //退出此界面

        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
