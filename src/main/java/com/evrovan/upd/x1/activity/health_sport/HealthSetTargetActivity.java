/*
 * Lets the user pick a daily step target on a seek bar between step bounds passed in the intent,
 * shows the suggested target on a second bar, and posts the target to the server. initData takes
 * every value from the intent. refreshTarget maps the suggestion and target to bar progress and
 * places the floating label, and onProgressChanged turns drag progress back into a step count
 * rounded to thousands. On success, confirm stores the report locally, and the target too when it
 * is the signed-in user's own. It then returns a result or opens HealthActivity, depending on the
 * "From" mode.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.List;
import java.util.Map;

public class HealthSetTargetActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Bar resolution: progress 0..MAX_PROGRESS maps linearly onto min_step..max_step.
     */
    private final int MAX_PROGRESS = 100000;
    private LocalVariable lv;
    private String name;
    private TextView targetTv;
    private SeekBar targetSb, targetSb0;
    private String from;
    /**
     * True while refreshTarget sets progress from code, so onProgressChanged only updates target
     * and does not re-enter refreshTarget.
     */
    private boolean refreshing;
    private float height;
    private float weight;
    private int target;
    private int suggest_step;
    private String report;
    private LinearLayout thumbLayout;
    /**
     * Width of the bar background image, measured in initView and used to place the label.
     */
    private int widthSb;
    private String userid;

    /**
     * The step bounds default to 20000 and 1000 when the intent lacks them.
     */
    private int max_step, min_step;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_set_target);

        initData();
        initView();
        setupView();
    }

    private void initData() {
        lv = LocalVariable.getInstance();

        userid = getIntent().getStringExtra("UserId");
        name = FamilyUtils.getUserName(userid);
        from = getIntent().getStringExtra("From");
        height = getIntent().getFloatExtra("height", 0);
        weight = getIntent().getFloatExtra("weight", 0);
        target = getIntent().getIntExtra("Target", 0);
        suggest_step = getIntent().getIntExtra("suggest_step", 0);
        max_step = getIntent().getIntExtra("MaxStep", 20000);
        min_step = getIntent().getIntExtra("MinStep", 1000);
        report = getIntent().getStringExtra("Report");
    }

    private void initView() {
        targetTv = (TextView) findViewById(R.id.tv_target);
        targetSb = (SeekBar) findViewById(R.id.sb_target);
        targetSb0 = (SeekBar) findViewById(R.id.sb_target_0);
        thumbLayout = (LinearLayout) findViewById(R.id.layout_thumb);
        ImageView bar = (ImageView) findViewById(R.id.bg_target);
        // Measured with UNSPECIFIED specs because no layout pass has run yet in onCreate; this
        // yields the image's unconstrained width, not its on-screen width.
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        widthSb = bar.getMeasuredWidth();
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        targetSb.setMax(MAX_PROGRESS);
        targetSb0.setMax(MAX_PROGRESS);
        // Only targetSb takes user drags; targetSb0 just displays the suggestion.
        targetSb.setOnSeekBarChangeListener(this);
        // Runs after setMax, because SeekBar clamps setProgress to the current max and the values
        // here run up to MAX_PROGRESS.
        refreshViewByReport();
        if (name.length() > 6) setTitleTv(name.substring(0, 6) + "...的运动目标");
        else setTitleTv(name + "的运动目标");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TracLog.opIn("sporttarget");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TracLog.opOut("sporttarget");
    }

    private void refreshViewByReport() {
        refreshing = true;
        refreshTarget();
    }

    private void refreshTarget() {
        // With a zero bound nothing is drawn, and the flag is still cleared so later drags work.
        if (max_step == 0 || min_step == 0) {
            refreshing = false;
            return;
        }
        // A suggestion outside the bounds is replaced with 10000.
        if (suggest_step < min_step || suggest_step > max_step) {
            suggest_step = 10000;
        }
        // Integer math: with bounds 1000..20000, a suggestion of 10000 gives 9000*100000/19000 =
        // 47368. The product stays within int range only while the step difference is at most
        // 21474.
        int progress0 = (suggest_step - min_step) * MAX_PROGRESS / (max_step - min_step);
        targetSb0.setProgress(progress0);
        int progress = (target - min_step) * MAX_PROGRESS / (max_step - min_step);
        // When this changes the progress, onProgressChanged rewrites target with its rounded value
        // before the text is set. A target of 7500 gives progress 34210, which maps back to about
        // 7499.9 and rounds to 7000.
        targetSb.setProgress(progress);
        targetTv.setText("" + target);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        thumbLayout.measure(w, h);
        int ww = thumbLayout.getMeasuredWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the label on the thumb: with widthSb 600, progress 47368 and label width 80,
        // 600*47368/100000 - 40 = 244. A label that would spill past either end is clamped to 0 or
        // widthSb - ww.
        int margin = widthSb * progress / MAX_PROGRESS - ww / 2;
        if (margin >= 0 && margin + ww <= widthSb) {
            // The 60-pixel top margin places the label at the same height in all three branches.
            params.setMargins(margin, 60, 0, 0);
            thumbLayout.setLayoutParams(params);
        } else if (margin + ww > widthSb) {
            params.setMargins(widthSb - ww, 60, 0, 0);
            thumbLayout.setLayoutParams(params);
        } else {
            params.setMargins(0, 60, 0, 0);
            thumbLayout.setLayoutParams(params);
        }
        refreshing = false;
    }

    private void refreshTargetOnly() {
        if (max_step == 0 || min_step == 0) {
            refreshing = false;
            return;
        }
        // Places the label as if the progress were for 10500 steps, whatever the target, while the
        // text shows target. A negative margin leaves the layout params unchanged.
        int progress = (10500 - min_step) * MAX_PROGRESS / (max_step - min_step);
        targetTv.setText("" + target);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        thumbLayout.measure(w, h);
        int ww = thumbLayout.getMeasuredWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = widthSb * progress / MAX_PROGRESS - ww / 2;
        if (margin >= 0 && margin + ww <= widthSb) {
            params.setMargins(margin, 60, 0, 0);
            thumbLayout.setLayoutParams(params);
        } else if (margin + ww > widthSb) {
            params.setMargins(widthSb - ww, 60, 0, 0);
            thumbLayout.setLayoutParams(params);
        }
        refreshing = false;
    }

    private void confirm() {
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return;
        }
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... data) {
                // The report, and the target when it is the signed-in user's own, are stored
                // locally only after the server accepts the update.
                if (userid.equals(lv.getLocalUserId())) {
                    // The target is saved locally only when the edited user is the signed-in one.
                    HealthDataManager.saveMyTarget(lv.getLocalUserId(), target);
                }
                HealthDataManager.saveMedicalReport(userid, report);

                List<ProfileBean> mDatas = (List<ProfileBean>) data[0];
                Intent intent = new Intent();
                // "FromSpace": for the signed-in user the loop stops at its first element and
                // returns only MyTarget; for others it returns the matching ProfileBean. An empty
                // list adds no extra.
                if (from.equals("FromSpace")) {
                    for (ProfileBean profileBean : mDatas) {

                        if (userid.equals(lv.getLocalUserId())) {
                            intent.putExtra("MyTarget",target);
                            break;
                        }else if (userid.equals(profileBean.user_id)) {
                            intent.putExtra("ProfileBean",profileBean);
                            break;
                        }
                    }

                    HealthSetTargetActivity.this.setResult(RESULT_OK, intent);
                    finish();

                } else if (from.equals("FromInitSet")) {
                    // "FromInitSet" makes this user current and opens HealthActivity without
                    // finishing this screen or setting a result.
                    FamilyManager.currentUserId = userid;
                    startHealthActivity();
                } else if (from.equals("FromSpaceSet")) {
                    // "FromSpaceSet" returns the ProfileBean whose user_id equals userid, as
                    // HealthSetActivity does.
                    for (ProfileBean profileBean : mDatas) {
                        if(userid.equals(profileBean.user_id)) {
                            intent.putExtra("ProfileBean",profileBean );
                            break;
                        }

                    }
                    HealthSetTargetActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Object... data) {
            }
        };
        Map<String, ProfileBean> map = HealthDataManager.getProfileMap();
        // "FromSpace" sends 0.0 for height and weight; the other modes send the values received in
        // the intent.
        if (from.equals("FromSpace")) {
            SportHttpManager.postMedicalInfoUpdate(this, userid, HealthDataManager.findMaxStampReadedDynamic(map), target, 0.0F, 0.0F, listener);
        } else {
            SportHttpManager.postMedicalInfoUpdate(this, userid, HealthDataManager.findMaxStampReadedDynamic(map), target, height, weight, listener);
        }
    }

    private void startHealthActivity() {
        Intent intent = new Intent();
        intent.setClass(this, HealthActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                AppManager.getAppManager().goBack(this, getIntent(), userid);
                break;
            case R.id.nextimg:
                TracLog.opClick("sportset", "sportsetcomplete");
                confirm();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed after AppManager navigation, so the default back handling
            // does not also run.
            AppManager.getAppManager().goBack(this, getIntent(), userid);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // map the progress onto the step range, rounded to whole thousands
        int ss = Math.round((progress / (float) MAX_PROGRESS * (max_step - min_step) + min_step) / 1000.0F) * 1000;
        // target is updated even during a programmatic refresh, so the rounded value always wins
        // over the intent's raw target.
        target = ss;
        // Outside a refresh, each drag calls refreshTarget, which snaps the bar to the rounded
        // target's progress and moves the label.
        if (refreshing) return;
        if (target % 1000 != 0) return;
        refreshTarget();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
