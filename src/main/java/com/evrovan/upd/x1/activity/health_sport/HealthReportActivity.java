/*
 * Shows a child's body-type report: a text summary, a weight label and a bubble placed along a bar
 * of four coloured bands. initData takes height and weight from the intent, or from the cached
 * profile when no height is given, and loads the cached report. getReportAndRefresh then asks the
 * server for a fresh report unless the page was opened as "FromSpaceShow". The bubble's position
 * needs the band widths, which are only measured in onWindowFocusChanged, so the layout is redone
 * there. The Next button passes the report's step values to HealthSetTargetActivity, and a
 * successful result sends its ProfileBean back to this page's caller.
 */
package com.evrovan.upd.x1.activity.health_sport;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.MedicalReportBean;
import com.evrovan.upd.x1.bean.ProfileBean;
import com.evrovan.upd.x1.dataManager.HealthDataManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.SportHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.Map;

/**
 * 体型信息界面
 *
 */
public class HealthReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Equals 4097 and is matched again in onActivityResult.
     */
    private final int REQUESTCODE_SET_END = 4096 + 1;

    private String userid;
    /**
     * "FromSpaceShow" hides Next and skips the server request, and "FromInit" and "FromSpace" are
     * renamed before being passed on. It is read with equals, so the caller must supply a From
     * extra.
     */
    private String from;// 来源，初始化进入的或从空间进入的
    private float height;// 身高、体重
    private float weight;
    private String name;
    private RelativeLayout layout1;// 体检报告第一区，thin
    /**
     * These widths stay 0 until onWindowFocusChanged measures the laid-out bands.
     */
    private int width1;
    private RelativeLayout layout2;// 体检报告第二区
    private int width2;
    private RelativeLayout layout3;// 体检报告第三区
    private int width3;
    private RelativeLayout layout4;// 体检报告第四区
    private int width4;
    private int widthTotal;// 宽度总和
    private LinearLayout totalLayout;// 颜色记录区域的总Layout
    private TextView reportTv;// 体检报告详情
    private TextView weightTv;// 体重值
    private LinearLayout thumbLayout;// 体重气泡
    private int thumbLayoutWidth;
    private TextView reportWeightTv;// 体重说明
    private Button nextBtn;// 下一步按钮

    private Gson gson;
    private MedicalReportBean medicalReportBean;
    /**
     * Raw JSON of the last server report, passed on as "Report"; it is null when only the cached
     * report was used.
     */
    private String report;

    private LocalVariable lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_report);
        initData();
        initView();
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TracLog.opIn("sportbody");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TracLog.opOut("sportbody");
    }

    /**
     * 初始化数据，通过UserId获取Profile,并赋值
     */
    private void initData() {
        gson = new Gson();
        lv = LocalVariable.getInstance();
        userid = getIntent().getStringExtra("UserId");
        // Both values default to 0 when the extra is missing. A height of 0 or less triggers the
        // cached profile lookup below.
        height = getIntent().getFloatExtra("height", 0);
        weight = getIntent().getFloatExtra("weight", 0);
        name = FamilyUtils.getUserName(userid);
        // The profile replaces weight as well as height, so an intent weight given with no height
        // is discarded. With no cached profile, or one not yet set, both values stay as passed.
        if (height <= 0) {
            Map<String, ProfileBean> profileBeans = HealthDataManager.getProfileMap();
            if (profileBeans != null) {
                ProfileBean profileBean = profileBeans.get(userid);
                if (profileBean != null) {
                    if (profileBean.need_profile == 0) {// 该用户表明已经设置过Profile，可以取值
                        height = profileBean.height;
                        weight = profileBean.weight;
                    }
                }
            }
        }
        from = getIntent().getStringExtra("From");
        // The cached report is shown until, and unless, a server reply replaces it.
        medicalReportBean = HealthDataManager.getMedicalReport(userid);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        reportTv = (TextView)findViewById(R.id.tv_report);
        thumbLayout = (LinearLayout)findViewById(R.id.layout_thumb);
        weightTv = (TextView)findViewById(R.id.tv_weight);
        totalLayout = (LinearLayout)findViewById(R.id.layout_total);
        layout1 = (RelativeLayout)findViewById(R.id.layout_1);
        layout2 = (RelativeLayout)findViewById(R.id.layout_2);
        layout3 = (RelativeLayout)findViewById(R.id.layout_3);
        layout4 = (RelativeLayout)findViewById(R.id.layout_4);
        reportWeightTv = (TextView)findViewById(R.id.tv_weight_report);
        nextBtn = (Button)findViewById(R.id.nextimg);
    }

    /**
     * 在窗口焦点改变时调用，参数为boolean值，当窗口获得焦点时为真，否则为假。在这里用来获取各区域及体重气泡的宽度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus changes nothing. Each time focus is gained the bands are measured again and
        // the bubble is placed again.
        if (!hasFocus) {
            return;
        }

        width1 = layout1.getWidth();
        width4 = layout4.getWidth();
        width2 = layout2.getWidth();
        width3 = layout3.getWidth();
        // widthTotal is used only for the top band's fixed position near the right end.
        widthTotal = width1 + width2 + width3 + width4;
        thumbLayoutWidth = thumbLayout.getWidth();
        refreshViewByReport();
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        // Names longer than six characters are cut to the first six plus an ellipsis.
        if (name.length() > 6) {
            setTitleTv(name.substring(0, 6) + "...的体型");
        } else {
            setTitleTv(name + "的体型");
        }
        getReportAndRefresh();
        // The report request above has already returned early for this source, so only the cached
        // report can be shown.
        if (from.equals("FromSpaceShow")) {
            nextBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 界面刷新
     */
    private void refreshViewByReport() {
        // With no report the views keep their layout defaults.
        if (medicalReportBean != null) {
            reportTv.setText(medicalReportBean.bmi_desc);
            reportWeightTv.setText(medicalReportBean.weight_desc + " ");
            reportWeightTv.append(addFace(this, R.drawable.question, medicalReportBean.weight_desc));
            weightTv.setText(weight + "");

            thumbLayout.setVisibility(View.VISIBLE);
            float offset;
            // Measured again here because a call from the network reply can come before
            // onWindowFocusChanged has stored it.
            thumbLayoutWidth = thumbLayout.getWidth();
            // 按弹框现在宽度30计算
            if (medicalReportBean.bmi_percentile >= 0 && medicalReportBean.bmi_percentile < medicalReportBean.percentile1) {
                // First band: the offset scales with the percentile's share of percentile1 across
                // width1, minus 30. Any result of 0 or less is raised to 5, and the bubble
                // background then depends on whether the offset passes half the bubble's width.
                offset = medicalReportBean.bmi_percentile / medicalReportBean.percentile1 * width1 - 30;
                if (offset > 0) {

                } else {
                    offset = 5;
                }
                if ((thumbLayoutWidth / 2) < offset) {
                    thumbLayout.setBackgroundResource(R.drawable.sport_bubble);
                } else {
                    thumbLayout.setBackgroundResource(R.drawable.sport_bubbleright);
                }
            } else if (medicalReportBean.bmi_percentile >= medicalReportBean.percentile1 &&
                    medicalReportBean.bmi_percentile < medicalReportBean.percentile2) {
                thumbLayout.setBackgroundResource(R.drawable.sport_bubble);
                // Second band: the bubble is centred on the matching point inside layout2, counted
                // from the end of layout1.
                offset = width1 + (medicalReportBean.bmi_percentile - medicalReportBean.percentile1) /
                        (medicalReportBean.percentile2 - medicalReportBean.percentile1) * width2 - thumbLayoutWidth / 2;
            } else if (medicalReportBean.bmi_percentile >= medicalReportBean.percentile2 &&
                    medicalReportBean.bmi_percentile < medicalReportBean.percentile3) {
                thumbLayout.setBackgroundResource(R.drawable.sport_bubble);
                offset = (medicalReportBean.bmi_percentile - medicalReportBean.percentile2) /
                        (medicalReportBean.percentile3 - medicalReportBean.percentile2) * width3 + width1 + width2 - thumbLayoutWidth / 2;

                // Keeps the bubble at least 80 px right of where it would be centred on the start
                // of the third band. For example, with width1 200, width2 200 and a bubble 100
                // wide, the smallest offset is 200 + 200 - 50 + 80 = 430.
                if (offset < (width1 + width2 - thumbLayoutWidth / 2 + 80)) {
                    offset = width1 + width2 - thumbLayoutWidth / 2 + 80;
                }
            } else {
                thumbLayout.setBackgroundResource(R.drawable.sport_bubbleleft);
                // Any percentile not caught above, which includes those at or above percentile3,
                // sits at a fixed spot. For example, widthTotal 800 and a bubble 100 wide give 800
                // - 100 - 72 = 628.
                offset = (widthTotal - thumbLayoutWidth - 72);
            }

            LogUtil.e("refreshViewByReport", width1 + "," + width2 + "," + width3 + "," + width4 + "," + (width1 + width2 + width3 + width4) + "," + offset);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The float offset is cut to whole pixels and applied as a left margin inside the
            // parent LinearLayout.
            params.setMargins((int) offset, 0, 0, 0);
            thumbLayout.setLayoutParams(params);
        }

    }

    /**
     * 请求体检报告，解析为MedicalReportBean后刷新界面
     */
    private void getReportAndRefresh() {
        if (from.equals("FromSpaceShow")) {
            return;
        }
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort("网络异常");
            return;
        }
        HttpListener listener = new HttpListener() {

            @Override
            public void onSuccess(Object... args) {
                report = (String) args[0];
                // A new report replaces the cached one and redraws at once, using whatever band
                // widths have been measured so far.
                medicalReportBean = gson.fromJson(report, MedicalReportBean.class);
                refreshViewByReport();
            }

            @Override

            public void onFailure(Object... args) {
                ToastUtil.showShort(R.string.netfail);
            }
        };
        SportHttpManager.getMedicalReport(this, userid, height, weight, listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:

                AppManager.getAppManager().goBack(this, getIntent(), userid);
                break;
            case R.id.nextimg:
                TracLog.opClick("sportset", "sportsetstep2");
                // Moving on needs a report, because all the step values passed on come from it.
                if (medicalReportBean == null) {
                    ToastUtil.showShort("获取体检报告失败");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, HealthSetTargetActivity.class);
                intent.putExtra("UserId", userid);
                intent.putExtra("height", height);
                intent.putExtra("weight", weight);
                intent.putExtra("Target", medicalReportBean.target_step);
                intent.putExtra("suggest_step", medicalReportBean.suggest_step);
                intent.putExtra("MaxStep", medicalReportBean.max_step);
                intent.putExtra("MinStep", medicalReportBean.min_step);
                intent.putExtra("Suggestion", medicalReportBean.suggestion);
                intent.putExtra("Report", report);
                // The field itself is renamed, so a second tap passes the already renamed value
                // unchanged.
                if (from.equals("FromInit")) {
                    from = "FromInitSet";
                } else if (from.equals("FromSpace")) {
                    from = "FromSpaceSet";
                }
                intent.putExtra("From", from);
                startActivityForResult(intent, REQUESTCODE_SET_END);
                break;
            case R.id.tv_weight_report:
                link();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a help page about BMI in HowDownAppActivity through its url and title extras.
     */
    private void link() {
        Intent intent = new Intent(this, HowDownAppActivity.class);
        intent.putExtra("url", "http://faq.example/web/faqnew/bmi.html");
        intent.putExtra("title", "常见问题列表");
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().goBack(this, getIntent(), userid);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result from the target page is handled, and it is passed back to this
        // page's caller before finishing. Cancelled results and other request codes are ignored.
        if (resultCode == RESULT_OK) {// 设置完成，返回上级
            if (requestCode == REQUESTCODE_SET_END) {
                Intent newIntent = new Intent();
                Parcelable profileBean = intent.getParcelableExtra("ProfileBean");
                newIntent.putExtra("ProfileBean", profileBean);
                setResult(RESULT_OK, newIntent);
                finish();
            }
        }
    }

    /**
     * Returns null for empty text. Otherwise the image span covers every character, so the text is
     * drawn as the drawable at its own size, aligned to the baseline.
     */
    public static SpannableString addFace(Context context, int imgId, String spannableString) {
        if (TextUtils.isEmpty(spannableString)) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(imgId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        SpannableString spannableString2 = new SpannableString(spannableString);
        spannableString2.setSpan(span, 0, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString2;
    }
}
