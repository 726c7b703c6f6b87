/*
 * Shows a body-shape report for one user. It reads the user id, height and weight from the
 * launching Intent, falls back to the cached profile for height and weight, and loads any cached
 * medical report for that user. Once the window gains focus, the four band layouts are measured
 * and refreshBubble places a thumb bubble along them by the report's BMI percentile. Unless
 * launched with From "FromSpaceShow", it also requests a new report over the network. The next
 * button passes the report's step values on to HealthSetTargetActivity, and a successful result
 * from there goes back to this screen's caller.
 */
package com.evrovan.upd.x1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppNavigator;
import com.evrovan.upd.x1.bean.MedicalReportBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HealthRequestManager;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.SessionManager;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;

import java.util.Map;

public class HealthReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for HealthSetTargetActivity; onActivityResult acts only on results carrying
     * this same value.
     */
    private final int requestCode = 4097;

    private TextView reportText;
    private LinearLayout thumbLayout;
    private TextView weightText;
    private LinearLayout totalLayout;
    private RelativeLayout layout1, layout2, layout3, layout4;
    private TextView weightReportText;
    private Button nextButton;

    private String userId;
    private String userName;
    private float height;
    private float weight;
    /**
     * Pixel widths of the four band layouts and their sum; all stay 0 until onWindowFocusChanged
     * measures them after layout.
     */
    private int layout1Width, layout2Width, layout3Width, layout4Width, totalWidth;
    private int thumbWidth;
    private String from;
    Gson gson;
    /**
     * Report shown by refreshBubble; it starts as the cached copy for userId and may be null, in
     * which case the bubble is left as it is and the next button refuses to continue.
     */
    MedicalReportBean report;
    String reportJson;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_report);
        initData();
        initViews();
        initTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtils.onPageStart("sportbody");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtils.onPageEnd("sportbody");
    }

    private void initData() {
        gson = new Gson();
        session = SessionManager.getInstance();
        userId = getIntent().getStringExtra("UserId");
        height = getIntent().getFloatExtra("height", 0);
        weight = getIntent().getFloatExtra("weight", 0);
        userName = UserInfoUtils.getUserName(userId);

        // A height of 0 or less is taken as "not supplied". A missing extra yields 0, which falls
        // back to the cached profile. The cached profile is used only when need_profile is 0.
        if (height <= 0) {
            Map<String, ProfileBean> profileBeans = HealthDataManager.getProfileMap();
            if (profileBeans != null) {
                ProfileBean profile = profileBeans.get(userId);
                if (profile != null && profile.need_profile == 0) {
                    height = profile.height;
                    weight = profile.weight;
                }
            }
        }
        from = getIntent().getStringExtra("From");

        // Only the cached report is read here; requestReport, started from initTitle, asks the
        // server for a new one.
        report = HealthDataManager.getMedicalReport(userId);
    }

    private void initViews() {
        reportText = (TextView) findViewById(R.id.tv_report);
        thumbLayout = (LinearLayout) findViewById(R.id.layout_thumb);
        weightText = (TextView) findViewById(R.id.tv_weight);
        totalLayout = (LinearLayout) findViewById(R.id.layout_total);
        layout1 = (RelativeLayout) findViewById(R.id.layout_1);
        layout2 = (RelativeLayout) findViewById(R.id.layout_2);
        layout3 = (RelativeLayout) findViewById(R.id.layout_3);
        layout4 = (RelativeLayout) findViewById(R.id.layout_4);
        weightReportText = (TextView) findViewById(R.id.tv_weight_report);
        nextButton = (Button) findViewById(R.id.nextimg);
    }

    // The width of each layout can only be obtained in this function
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Because measuring happens whenever focus is gained, the bubble is placed again each time
        // the window regains focus.
        if (hasFocus) {
            layout1Width = layout1.getWidth();
            layout4Width = layout4.getWidth();
            layout2Width = layout2.getWidth();
            layout3Width = layout3.getWidth();
            totalWidth = layout1Width + layout2Width + layout3Width + layout4Width;
            thumbWidth = thumbLayout.getWidth();
            refreshBubble();
        }
    }

    private void initTitle() {
        setTitleLeftIv(R.drawable.btn_left, this);

        // Names longer than six characters are cut to their first six and an ellipsis before the
        // title suffix is added.
        if (userName.length() > 6) {
            setTitleTv(userName.substring(0, 6) + "...的体型");
        } else {
            setTitleTv(userName + "的体型");
        }

        requestReport();

        // The "FromSpaceShow" entry only views the report: the next button is hidden, and
        // requestReport sends nothing for it.
        if (from.equals("FromSpaceShow")) {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the report texts and shows the thumb, then picks its left margin by the band the BMI
     * percentile falls in: below percentile1, below percentile2, below percentile3, or beyond;
     * with positive band limits a negative percentile also lands in the last branch.
     */
    final void refreshBubble() {
        if (null == report)
            return;

        reportText.setText(report.bmi_desc);
        weightReportText.setText(report.weight_desc + " ");
        // buildImageSpan covers the whole description with the question icon, so after the text
        // and a space the icon is drawn in place of the repeated characters; for an empty
        // description it returns null.
        weightReportText.append(buildImageSpan(this, R.drawable.question, report.weight_desc));
        weightText.setText(weight + "");
        thumbLayout.setVisibility(View.VISIBLE);
        // The width is read again after the thumb is shown, since the placement below uses half of
        // it (integer division) to centre the thumb.
        thumbWidth = thumbLayout.getWidth();

        float thumbwidth = 0;
        if (report.bmi_percentile >= 0 && report.bmi_percentile < report.percentile1) {
            // First band: the fraction of percentile1 scaled by layout1Width, less 30, with 5 as
            // the floor; a fraction of 0.1 with layout1Width 200 gives 20 - 30 = -10, which
            // becomes 5.
            thumbwidth = report.bmi_percentile / report.percentile1 * layout1Width - 30;
            thumbwidth = thumbwidth > 0 ? thumbwidth : 5;
            // The background depends on whether the margin has passed half the thumb width; with a
            // 100-pixel thumb the margin of 5 is under 50 and selects sport_bubbleright.
            if (thumbWidth / 2 < thumbwidth) {
                thumbLayout.setBackgroundResource(R.drawable.sport_bubble);
            } else {
                thumbLayout.setBackgroundResource(R.drawable.sport_bubbleright);
            }
        } else if (report.bmi_percentile >= report.percentile1 && report.bmi_percentile < report.percentile2) {
            thumbLayout.setBackgroundResource(R.drawable.sport_bubble);
            // Second band: the fraction through the band scaled by layout2Width, plus the first
            // band, minus half the thumb; a fraction of 0.5 with widths 200 and 300 and a
            // 100-pixel thumb gives 150 + 200 - 50 = 300.
            thumbwidth = (report.bmi_percentile - report.percentile1) / (report.percentile2 - report.percentile1)
                    * (layout2Width) + layout1Width - thumbWidth / 2;
        } else if (report.bmi_percentile >= report.percentile2 && report.bmi_percentile < report.percentile3) {
            thumbLayout.setBackgroundResource(R.drawable.sport_bubble);
            thumbwidth = (report.bmi_percentile - report.percentile2) / (report.percentile3 - report.percentile2)
                    * (layout3Width) + layout1Width + layout2Width - thumbWidth / 2;

            // The third-band margin is held to at least 80 past the band start less half the
            // thumb; with the widths above that floor is 200 + 300 - 50 + 80 = 530.
            if (thumbwidth < layout1Width + layout2Width - thumbWidth / 2 + 80) {
                thumbwidth = layout1Width + layout2Width - thumbWidth / 2 + 80;
            }
        } else {
            thumbLayout.setBackgroundResource(R.drawable.sport_bubbleleft);
            // At or beyond percentile3 the position is fixed near the right end: totalWidth less
            // the thumb width less 72, so 800 and a 100-pixel thumb give 628.
            thumbwidth = totalWidth - thumbWidth - 72;
        }

        LogUtils.d("refreshViewByReport", layout1Width + "," + layout2Width + ","
                + layout3Width + "," + layout4Width + ","
                + (layout1Width + layout2Width + layout3Width + layout4Width)
                + "," + thumbwidth);

        // The position goes in as a left margin on new wrap-content params; the int cast drops any
        // fraction.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins((int) thumbwidth, 0, 0, 0);
        thumbLayout.setLayoutParams(param);
    }

    /**
     * Without a network only a toast is shown; otherwise the current height and weight are sent
     * with a ReportCallback bound to this activity.
     */
    private void requestReport() {
        if (!from.equals("FromSpaceShow")) {
            if (!NetworkUtils.isNetworkAvailable()) {
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                ReportCallback callback = new ReportCallback(this);
                HealthRequestManager.requestMedicalReport(this, userId, height, weight,
                        callback);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                backToParent();
                break;

            case R.id.tv_weight_report:
                openFaq();
                break;

            case R.id.nextimg:
                StatisticsUtils.onEvent("sportset", "sportsetstep2");
                // Continuing needs a report; without one a toast is shown and nothing is started.
                if (report == null) {
                    Toast.makeText(HealthReportActivity.this, "获取体检报告失败", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(this, HealthSetTargetActivity.class);
                intent.putExtra("UserId", userId);
                intent.putExtra("height", height);
                intent.putExtra("weight", weight);
                intent.putExtra("Target", report.target_step);
                intent.putExtra("suggest_step", report.suggest_step);
                intent.putExtra("MaxStep", report.max_step);
                intent.putExtra("MinStep", report.min_step);
                intent.putExtra("Suggestion", report.suggestion);
                intent.putExtra("Report", reportJson);
                // The from field itself is rewritten: "FromInit" becomes "FromInitSet" and
                // "FromSpace" becomes "FromSpaceSet", while any other value passes on unchanged.
                if (from.equals("FromInit")) {
                    from = "FromInitSet";
                } else if (from.equals("FromSpace")) {
                    from = "FromSpaceSet";
                }
                intent.putExtra("From", from);
                startActivityForResult(intent, requestCode);
                break;
        }
    }

    private void backToParent() {

        AppNavigator.getInstance().navigateBack(this, getIntent(), userId);
    }

    private void openFaq() {
        Intent intent = new Intent(this, HowDownAppActivity.class);
        intent.putExtra("url", "http://help.example/web/faqnew/bmi.html");
        intent.putExtra("title", "常见问题列表");
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through backToParent and is consumed, so the default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToParent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On a successful result for this request, its ProfileBean extra is copied into this
        // activity's own result and the activity finishes, so the profile travels back up the
        // chain.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            Intent data = new Intent();
            data.putExtra("ProfileBean", (Parcelable) intent.getParcelableExtra("ProfileBean"));
            setResult(RESULT_OK, data);
            finish();
        }

    }

    /**
     * Returns null for empty text; otherwise one baseline-aligned ImageSpan, with its drawable
     * bounded to its intrinsic size, covers every character, so the icon is drawn instead of the
     * text.
     */
    public static SpannableString buildImageSpan(Context context, int drawableId, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
