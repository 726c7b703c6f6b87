/*
 * Shows a child's progress on three habits (water, school, homework) for today, this week and last
 * week, and opens the plan setup page. Each resume fetches the habit status for the baby id from
 * the launching intent; on success it stores the response and redraws all three sections from it,
 * and on an API error it only shows a toast. Every habit's ratio is its count divided by the
 * larger of count and target, so for non-negative counts it never exceeds 1, and it drives a ring
 * sweep of ratio × 360 degrees. initView must run before any render, because the render methods
 * use the views it caches and the default colors it captures to undo the greyed no-data look.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.HabitHistoryBean;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.HabitCircleView;
import com.evrovan.upd.x1.views.MonocycleView;

import java.util.HashMap;
import java.util.List;

/**
 * Screen state lives in the cached views and in mHabitHistoryData, which is replaced on every
 * successful fetch and read by all the render methods.
 */
public class HabitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TEXT to TEXT3 are the weekly summary messages chosen in setWeekSummary; TEXT3 holds the
     * placeholder "XX", which is replaced with the child's name.
     */
    public static final String TEXT = "万事开头难，培养宝贝对自己制定的计划负责，宝贝可能需要你的鼓励 和支持。";
    public static final String TEXT1 = "每周进步一点点!宝贝本周好习惯目标尚未达成，但好的开始是成 功的一半，继续努力!";
    public static final String TEXT2 = "距离好习惯之星只有一步之遥啦!多夸赞鼓励宝贝，达成目标so easy!";
    public static final String TEXT3 = "祝贺XX宝贝成为糖猫本周好习惯之星!目标100%达成!孩子的进步 离不开家长的鼓励和支持，糖猫期待宝贝下周的表现!";
    /**
     * TEXT4 to TEXT7 are today's messages chosen in setTodayStatus.
     */
    public static final String TEXT4 = "宝贝还没有开始执行计划，好的开始是成功的一半，鼓励孩子坚持下去吧!";
    public static final String TEXT5 = "好的开始是成功的一半!好习惯培养需要持之以恒，鼓励孩子继续加油!";
    public static final String TEXT6 = "距离达成目标只差一步啦!你的鼓励对宝贝很重要，为宝贝加油吧!";
    public static final String TEXT7 = "今日目标完成!好习惯培养离不开你和孩子共同的坚持，继续保持哦!";
    /**
     * Label prefixes for today's lines, each followed by "count/total", for example a prefix plus
     * "2/3".
     */
    private static final String WATER = "按时喝水: ";
    private static final String SCHOOL = "按时到校: ";
    private static final String HOMEWORK = "按时做作业: ";
    private final String TAG = HabitActivity.class.getSimpleName();
    private TextView mEveryday_sum;
    /**
     * Copy of the response's switcher; 0 shows the start-plan button and tip instead of today's
     * summary.
     */
    private int mSwtich;
    private String baby_Id;
    private Button mStartPlan;
    private TextView mTodayDoHomework;
    private TextView mTodayGotoSchool;
    private TextView mTodayDrinking;
    private LinearLayout mTodaySummary;
    private HabitCircleView mTodayPlanView;
    private TextView mThisWeekTitle;
    private TextView mLastWeekTitle;
    private MonocycleView mThisWeekWater;
    private MonocycleView mThisWeekSchool;
    private MonocycleView mThisWeekHomework;
    private MonocycleView mLastWeekWater;
    private MonocycleView mLastWeekSchool;
    private MonocycleView mLastWeekHomework;
    private LinearLayout mLastweek_summary;
    private LinearLayout mThisweek_summary;
    private TextView mPlanTip;
    private TextView mThisWeekSum;
    private TextView mWeekWaterSummaryTxt;
    private TextView mWeekSchoolSummaryTxt;
    private TextView mWeekHomeWorkSummaryTxt;
    private TextView mLastWeekSum;
    private TextView mLastWaterSummaryTxt;
    private TextView mLastSchoolSummaryTxt;
    private TextView mLastHomeWorkSummaryTxt;
    private HabitHistoryBean mHabitHistoryData;
    /**
     * Index 0 is the Monday view and index 6 the Sunday view, in the order initView fills them.
     * setWeekDayStatus writes the n-th history entry into slot n.
     */
    private HabitCircleView[] mThisWeek = new HabitCircleView[7];
    private HabitCircleView[] mLastWeek = new HabitCircleView[7];
    private TextView[] mThisWeekTxt = new TextView[7];
    private TextView[] mLastWeekTxt = new TextView[7];
    private Gson mGson;
    /**
     * Layout defaults captured once in initView, before any greying, so a refresh that has data
     * again can restore them.
     */
    private ColorStateList mWeekTxtColors;
    private ColorStateList mWeekWaterSumColors;
    private ColorStateList mWeekSchoolSumColors;
    private ColorStateList mWeekHomeWorkSumColors;
    private Drawable mThisWeekSummaryBg;

    /**
     * Calls initView before any fetch can run, since onResume follows onCreate. Opens the "habit"
     * tracking scope that onDestroy closes with the same tag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit);
        initView();
        TracLog.opIn("habit");
    }

    /**
     * Both week sections reuse the same child ids, so each lookup is scoped to its section's
     * container. A lookup on the whole activity would return the first match only.
     */
    public void initView() {
        ((TextView) findViewById(R.id.activity_base_title_tv)).setText(getString(R.string.custom));
        setTitleRightIv(R.drawable.btn_set_habit_selector, this);

        // These two containers hold one copy each of the week layout; every week view below is
        // taken from one of them.
        View thisWeekView = findViewById(R.id.thisweek_summary);
        View lastWeekView = findViewById(R.id.lastweek_summary);

        mThisWeekTitle = (TextView) thisWeekView.findViewById(R.id.week);
        mLastWeekTitle = (TextView) lastWeekView.findViewById(R.id.week);

        mPlanTip = (TextView) findViewById(R.id.plan_tip);
        mTodayPlanView = (HabitCircleView) findViewById(R.id.today_plan);
        mTodayDrinking = (TextView) findViewById(R.id.drinking);
        mTodayGotoSchool = (TextView) findViewById(R.id.gotoschool);
        mTodayDoHomework = (TextView) findViewById(R.id.dohomework);
        mTodaySummary = (LinearLayout) findViewById(R.id.summary);
        mThisweek_summary = (LinearLayout) thisWeekView.findViewById(R.id.week_summary);
        mLastweek_summary = (LinearLayout) lastWeekView.findViewById(R.id.week_summary);

        mEveryday_sum = (TextView) findViewById(R.id.everyday_sum);
        mStartPlan = (Button) findViewById(R.id.start_plan);
        mStartPlan.setOnClickListener(this);

        mThisWeekWater = (MonocycleView) thisWeekView.findViewById(R.id.water);
        mThisWeekSchool = (MonocycleView) thisWeekView.findViewById(R.id.school);
        mThisWeekHomework = (MonocycleView) thisWeekView.findViewById(R.id.homework);

        mLastWeekWater = (MonocycleView) lastWeekView.findViewById(R.id.water);
        mLastWeekSchool = (MonocycleView) lastWeekView.findViewById(R.id.school);
        mLastWeekHomework = (MonocycleView) lastWeekView.findViewById(R.id.homework);

        mThisWeekSum = (TextView) thisWeekView.findViewById(R.id.week_sum_txt);
        mLastWeekSum = (TextView) lastWeekView.findViewById(R.id.week_sum_txt);

        // The order of ids here fixes which history entry lands on which weekday slot.
        mThisWeek[0] = (HabitCircleView) thisWeekView.findViewById(R.id.monday);
        mThisWeek[1] = (HabitCircleView) thisWeekView.findViewById(R.id.tuesday);
        mThisWeek[2] = (HabitCircleView) thisWeekView.findViewById(R.id.wednesday);
        mThisWeek[3] = (HabitCircleView) thisWeekView.findViewById(R.id.thursday);
        mThisWeek[4] = (HabitCircleView) thisWeekView.findViewById(R.id.friday);
        mThisWeek[5] = (HabitCircleView) thisWeekView.findViewById(R.id.saturday);
        mThisWeek[6] = (HabitCircleView) thisWeekView.findViewById(R.id.sunday);

        mLastWeek[0] = (HabitCircleView) lastWeekView.findViewById(R.id.monday);
        mLastWeek[1] = (HabitCircleView) lastWeekView.findViewById(R.id.tuesday);
        mLastWeek[2] = (HabitCircleView) lastWeekView.findViewById(R.id.wednesday);
        mLastWeek[3] = (HabitCircleView) lastWeekView.findViewById(R.id.thursday);
        mLastWeek[4] = (HabitCircleView) lastWeekView.findViewById(R.id.friday);
        mLastWeek[5] = (HabitCircleView) lastWeekView.findViewById(R.id.saturday);
        mLastWeek[6] = (HabitCircleView) lastWeekView.findViewById(R.id.sunday);

        mThisWeekTxt[0] = (TextView) thisWeekView.findViewById(R.id.one);
        mThisWeekTxt[1] = (TextView) thisWeekView.findViewById(R.id.two);
        mThisWeekTxt[2] = (TextView) thisWeekView.findViewById(R.id.three);
        mThisWeekTxt[3] = (TextView) thisWeekView.findViewById(R.id.four);
        mThisWeekTxt[4] = (TextView) thisWeekView.findViewById(R.id.five);
        mThisWeekTxt[5] = (TextView) thisWeekView.findViewById(R.id.six);
        mThisWeekTxt[6] = (TextView) thisWeekView.findViewById(R.id.seven);

        mLastWeekTxt[0] = (TextView) lastWeekView.findViewById(R.id.one);
        mLastWeekTxt[1] = (TextView) lastWeekView.findViewById(R.id.two);
        mLastWeekTxt[2] = (TextView) lastWeekView.findViewById(R.id.three);
        mLastWeekTxt[3] = (TextView) lastWeekView.findViewById(R.id.four);
        mLastWeekTxt[4] = (TextView) lastWeekView.findViewById(R.id.five);
        mLastWeekTxt[5] = (TextView) lastWeekView.findViewById(R.id.six);
        mLastWeekTxt[6] = (TextView) lastWeekView.findViewById(R.id.seven);

        mWeekWaterSummaryTxt = (TextView) thisWeekView.findViewById(R.id.week_water_sum_txt);
        mWeekSchoolSummaryTxt = (TextView) thisWeekView.findViewById(R.id.week_school_sum_txt);
        mWeekHomeWorkSummaryTxt = (TextView) thisWeekView.findViewById(R.id.week_homework_sum_txt);
        // Captured before setThisWeekStatus can grey these views, so the values are the layout's
        // own colors and background.
        mWeekTxtColors = mThisWeekTxt[0].getTextColors();
        mWeekWaterSumColors = mWeekWaterSummaryTxt.getTextColors();
        mWeekSchoolSumColors = mWeekSchoolSummaryTxt.getTextColors();
        mWeekHomeWorkSumColors = mWeekHomeWorkSummaryTxt.getTextColors();
        mThisWeekSummaryBg = mThisweek_summary.getBackground();

        mLastWaterSummaryTxt = (TextView) lastWeekView.findViewById(R.id.week_water_sum_txt);
        mLastSchoolSummaryTxt = (TextView) lastWeekView.findViewById(R.id.week_school_sum_txt);
        mLastHomeWorkSummaryTxt = (TextView) lastWeekView.findViewById(R.id.week_homework_sum_txt);


        // All fourteen day circles start with single-line center text; setWeekDayStatus sets it
        // again for days with no target.
        for (int i = 0; i < 7; i++) {
            mThisWeek[i].setCenterTxtSingleLine(true);
            mLastWeek[i].setCenterTxtSingleLine(true);
        }
    }

    /**
     * Runs on every resume, so returning from the plan page shows fresh data. A new Gson is
     * created on each call.
     */
    private void getHabitData() {
        mGson = new Gson();
        Intent intent = getIntent();
        // baby_Id is set here and later used for the request, the name in TEXT3 and the bundle
        // passed to the plan page.
        baby_Id = intent.getStringExtra("user_id");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("baby_id", baby_Id);
        // The response is stored before updateView, because the section methods read
        // mHabitHistoryData and not the parameter.
        HttpPresenter.getInstance().habitStatus(params, new SubscriberListener<HabitHistoryBean>() {

            @Override
            public void onNext(HabitHistoryBean habitStatusHistoryList) {
                super.onNext(habitStatusHistoryList);
                mHabitHistoryData = habitStatusHistoryList;
                updateView(mHabitHistoryData);
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                // On failure the screen keeps whatever it last showed; only the error message is
                // displayed.
                ToastUtil.showShort(e.getMsg());
            }
        });

    }

    /**
     * The switcher only swaps today's summary for the start button and tip. The three sections are
     * redrawn whatever its value is.
     */
    private void updateView(HabitHistoryBean habitHistoryData) {
        mSwtich = habitHistoryData.getSwitcher();
        if (mSwtich == 0) {
            mTodaySummary.setVisibility(View.INVISIBLE);
            mStartPlan.setVisibility(View.VISIBLE);
            mPlanTip.setVisibility(View.VISIBLE);
        } else {
            mTodaySummary.setVisibility(View.VISIBLE);
            mStartPlan.setVisibility(View.INVISIBLE);
            mPlanTip.setVisibility(View.INVISIBLE);
        }

        mThisWeekTitle.setText(getString(R.string.this_week));
        mLastWeekTitle.setText(getString(R.string.last_week));

        // Each of these reads mHabitHistoryData, which getHabitData has already set to the same
        // object as habitHistoryData.
        setTodayStatus();
        setThisWeekStatus();
        setLastWeekStatus();
    }

    /**
     * Today's data and each of its three habits are dereferenced without null checks, so the
     * response must carry all of them. A habit counts toward sum only when its target is non-zero.
     */
    private void setTodayStatus() {
        int sum = 0;
        int waterTotal = mHabitHistoryData.getToday().getWater().getTotal();
        int waterCount = mHabitHistoryData.getToday().getWater().getCount();
        mTodayDrinking.setText(WATER + waterCount + "/" + waterTotal);
        float water = 0;
        if (waterTotal != 0) {
            // Dividing by the larger of target and count caps the ratio at 1. Example: count 3
            // with target 2 gives 3/3 = 1, and count 1 with target 2 gives 0.5.
            water = (float) waterCount / (waterTotal < waterCount ? waterCount : waterTotal);
            sum++;
        }
        float school = 0;
        int schoolTotal = mHabitHistoryData.getToday().getSchool().getTotal();
        int schoolCount = mHabitHistoryData.getToday().getSchool().getCount();
        mTodayGotoSchool.setText(SCHOOL + schoolCount + "/" + schoolTotal);
        if (schoolTotal != 0) {
            sum++;
            school = (float) schoolCount / (schoolTotal < schoolCount ? schoolCount : schoolTotal);
        }
        float homework = 0;
        int homeworkTotal = mHabitHistoryData.getToday().getHomework().getTotal();
        int homeworkCount = mHabitHistoryData.getToday().getHomework().getCount();
        mTodayDoHomework.setText(HOMEWORK + homeworkCount + "/" + homeworkTotal);
        if (homeworkTotal != 0) {
            sum++;
            homework = (float) homeworkCount / (homeworkTotal < homeworkCount ? homeworkCount : homeworkTotal);
        }
        // Averages only over habits that have a target. Example: water 1/2 = 0.5, school 1/1 = 1
        // and homework with target 0 give sum 2 and (0.5 + 1 + 0) / 2 = 0.75.
        float dayTotal = (water + school + homework) / sum;
        // When every target is zero, sum is 0 and dayTotal is a float NaN, but all three ratios
        // are then 0, so this first branch is taken before dayTotal is compared. With the 0.75
        // example, the last branch picks TEXT6.
        if (water == 0 && school == 0 && homework == 0) {
            mEveryday_sum.setText(TEXT4);
        } else if (dayTotal <= 0.5) {
            mEveryday_sum.setText(TEXT5);
        } else if (dayTotal == 1) {
            mEveryday_sum.setText(TEXT7);
        } else if (dayTotal > 0.5) {
            mEveryday_sum.setText(TEXT6);
        }
        // Water, school and homework map to the small, middle and big circles, and the ratios turn
        // into degrees.
        mTodayPlanView.setSmallCircleProgress(water * 360);
        mTodayPlanView.setMidCircleProgress(school * 360);
        mTodayPlanView.setBigCircleProgress(homework * 360);
        mTodayPlanView.setTaskCount(sum);
    }

    /**
     * Redraws the this-week section in full on every refresh: colors, background, the three habit
     * rings, the summary text and the seven day circles.
     */
    private void setThisWeekStatus() {
        float waterProgress = 0;
        float schoolProgress = 0;
        float homeWorkProgress = 0;

        // With no weekly data, the labels and summaries turn grey, the background goes back to the
        // default image and the section is hidden. The later branch restores all of these once
        // data returns.
        if (mHabitHistoryData.getThis_week() == null) {
            for (int i = 0; i < 7; i++) {
                mThisWeekTxt[i].setTextColor(getResources().getColor(R.color.week_txt));
            }
            mWeekWaterSummaryTxt.setTextColor(getResources().getColor(R.color.week_txt));
            mWeekSchoolSummaryTxt.setTextColor(getResources().getColor(R.color.week_txt));
            mWeekHomeWorkSummaryTxt.setTextColor(getResources().getColor(R.color.week_txt));
            mThisweek_summary.setBackgroundResource(R.drawable.img_meizhouxiaojie_default);
            mThisweek_summary.setVisibility(View.GONE);
            return;
        }
        // Undoes a grey state left by an earlier refresh, using the values captured in initView.
        for (int i = 0; i < 7; i++) {
            mThisWeekTxt[i].setTextColor(mWeekTxtColors);
        }
        mWeekWaterSummaryTxt.setTextColor(mWeekWaterSumColors);
        mWeekSchoolSummaryTxt.setTextColor(mWeekSchoolSumColors);
        mWeekHomeWorkSummaryTxt.setTextColor(mWeekHomeWorkSumColors);
        mThisweek_summary.setBackgroundDrawable(mThisWeekSummaryBg);
        mThisweek_summary.setVisibility(View.VISIBLE);

        HabitHistoryBean.Water thisWeekWater = mHabitHistoryData.getThis_week().getWater();
        // A missing habit or one with 0/0 shows "0/0" and keeps progress 0. A count without a
        // target still goes to the else branch, where the ratio is count/count = 1.
        if (thisWeekWater == null || (thisWeekWater.getTotal() == 0 && thisWeekWater.getCount() == 0)) {
            mThisWeekWater.setText("0/0");
        } else {
            int total = thisWeekWater.getTotal();
            int count = thisWeekWater.getCount();
            mThisWeekWater.setText(count + "/" + total);
            float water = (float) count / (total < count ? count : total);
            waterProgress = water;
        }
        // Called on both paths, so a habit that drops to 0/0 resets its ring to zero instead of
        // keeping the last sweep.
        mThisWeekWater.setProgress(waterProgress * 360, R.color.colorSmallCircleDef, R.color.colorSmallCircleProgress);

        HabitHistoryBean.School thisWeekSchool = mHabitHistoryData.getThis_week().getSchool();
        if (thisWeekSchool == null || (thisWeekSchool.getTotal() == 0 && thisWeekSchool.getCount() == 0)) {
            mThisWeekSchool.setText("0/0");
        } else {
            int total = thisWeekSchool.getTotal();
            int count = thisWeekSchool.getCount();
            mThisWeekSchool.setText(count + "/" + total);
            float school = (float) count / (total < count ? count : total);
            schoolProgress = school;
        }
        mThisWeekSchool.setProgress(schoolProgress * 360, R.color.colorMidCircleDef, R.color.colorMidCircleProgress);

        HabitHistoryBean.Homework thisWeekHomework = mHabitHistoryData.getThis_week().getHomework();
        if (thisWeekHomework == null || (thisWeekHomework.getTotal() == 0 && thisWeekHomework.getCount() == 0)) {
            mThisWeekHomework.setText("0/0");
        } else {
            int total = thisWeekHomework.getTotal();
            int count = thisWeekHomework.getCount();
            mThisWeekHomework.setText(count + "/" + total);
            float homework = (float) count / (total < count ? count : total);
            homeWorkProgress = homework;
        }
        mThisWeekHomework.setProgress(homeWorkProgress * 360, R.color.colorBigCircleDef, R.color.colorBigCircleProgress);

        // Gets the raw habit objects as well as the progress values, since the summary checks
        // targets separately from ratios.
        setWeekSummary(mThisWeekSum, thisWeekWater, thisWeekSchool, thisWeekHomework,
                waterProgress, schoolProgress, homeWorkProgress);

        // Without a history list, the center text of all seven day circles is hidden and the day
        // slots get no new progress.
        List<HabitHistoryBean.Day> historys = mHabitHistoryData.getThis_week().getHistorys();
        if (historys == null) {
            for (int i = 0; i < 7; i++) {
                mThisWeek[i].setCenterTxtVisible(false);
            }
            return;
        }

        setWeekDayStatus(historys, mThisWeekTxt, mThisWeek);

    }

    /**
     * The summary text of one week, this week's or last week's. It is hidden when no habit has a
     * target that week; counts recorded without a target do not make it visible. When the
     * message is chosen, a habit without a target counts as fully done.
     */
    private void setWeekSummary(TextView weekSum, HabitHistoryBean.Task water, HabitHistoryBean.Task school,
                                HabitHistoryBean.Task homework, float waterProgress, float schoolProgress,
                                float homeWorkProgress) {
        // Checks only targets, so a habit with counts but target 0 does not make the summary
        // visible.
        if ((homework == null || homework.getTotal() == 0)
                && (school == null || school.getTotal() == 0)
                && (water == null || water.getTotal() == 0)) {
            weekSum.setVisibility(View.GONE);
        } else {
            weekSum.setVisibility(View.VISIBLE);
            // A habit with no target scores 1 so it neither blocks the all-done message nor forces
            // the "≤ 0.5" message. Example: water 5/5 = 1, school target 0 → 1 and homework 4/5 =
            // 0.8 give no rate ≤ 0.5 and not all 1, so TEXT2 is chosen.
            float waterRate = water == null || water.getTotal() == 0 ? 1 : waterProgress;
            float schoolRate = school == null || school.getTotal() == 0 ? 1 : schoolProgress;
            float homeWorkRate = homework == null || homework.getTotal() == 0 ? 1 : homeWorkProgress;
            // This test uses the raw progress values, not the substituted rates, so a week where
            // no targeted habit has any count gets TEXT. For example, water 0/3 with school and
            // homework at target 0 gives TEXT.
            if (waterProgress == 0 && schoolProgress == 0 && homeWorkProgress == 0) {
                weekSum.setText(TEXT);
            } else if (waterRate <= 0.5 || schoolRate <= 0.5 || homeWorkRate <= 0.5) {
                weekSum.setText(TEXT1);
            } else if (waterRate == 1 && schoolRate == 1 && homeWorkRate == 1) {
                // The placeholder is replaced with the name FamilyUtils returns for baby_Id.
                weekSum.setText(TEXT3.replace("XX", FamilyUtils.getUserName(baby_Id)));
            } else if (waterRate > 0.5 || schoolRate > 0.5 || homeWorkRate > 0.5) {
                weekSum.setText(TEXT2);
            }
        }
    }

    /**
     * Fills one week's day slots from the history list in order. Each day's water, school and
     * homework objects are dereferenced without null checks. Slots past the end of a shorter list
     * are left unchanged.
     */
    private void setWeekDayStatus(List<HabitHistoryBean.Day> historys, TextView[] weekTxt, HabitCircleView[] weekCircle) {
        int i = 0;
        for (HabitHistoryBean.Day day : historys) {
            // Here waterTotalTotal holds the day's water target and waterTotal its count; the
            // school and homework pairs follow the usual target/count naming.
            int waterTotalTotal = day.getWater().getTotal();
            int waterTotal = day.getWater().getCount();
            int schoolTotal = day.getSchool().getTotal();
            int schoolCount = day.getSchool().getCount();
            int homeworkTotal = day.getHomework().getTotal();
            int homeworkCount = day.getHomework().getCount();

            // A day with no target at all shows a grey label and no center text, and draws no
            // rings.
            if (waterTotalTotal == 0 && schoolTotal == 0 && homeworkTotal == 0) {
                weekTxt[i].setTextColor(getResources().getColor(R.color.week_txt));
                weekCircle[i].setCenterTxtSingleLine(true);
                weekCircle[i].setCenterTxtVisible(false);
                i++;
                continue;
            }

            float water = 0;
            float school = 0;
            float homework = 0;
            int sum = 0;

            // Unlike today's summary, a habit counts toward sum when either its target or its
            // count is non-zero. Example: target 0 and count 2 give sum += 1 and ratio 2/2 = 1.
            if (waterTotalTotal != 0 || waterTotal != 0) {
                sum++;
                water = (float) waterTotal / (waterTotalTotal < waterTotal ? waterTotal : waterTotalTotal);
            }

            if (schoolTotal != 0 || schoolCount != 0) {
                sum++;
                school = (float) schoolCount / (schoolTotal < schoolCount ? schoolCount : schoolTotal);
            }

            if (homeworkCount != 0 || homeworkTotal != 0) {
                sum++;
                homework = (float) homeworkCount / (homeworkTotal < homeworkCount ? homeworkCount : homeworkTotal);
            }


            // Only the per-slot drawing is limited to the seven slots. The index still advances for
            // every entry.
            if (i < 7) {
                weekTxt[i].setTextColor(mWeekTxtColors);
                weekCircle[i].setCenterTxtVisible(true);
                weekCircle[i].setSmallCircleProgress(water * 360);
                weekCircle[i].setMidCircleProgress(school * 360);
                weekCircle[i].setBigCircleProgress(homework * 360);
                weekCircle[i].setTaskCount(sum);
            }
            i++;
        }
    }

    /**
     * Shows the no-data state either when last_switcher is 0 or when there is no last-week object.
     * Unlike this week, a 0/0 habit shows empty text, and its ring progress is set only when there
     * is data.
     */
    private void setLastWeekStatus() {
        float waterProgress = 0;
        float schoolProgress = 0;
        float homeWorkProgress = 0;

        // This check comes before the null check, so a zero last_switcher hides the section even
        // when last-week data is present.
        if (mHabitHistoryData.getLast_switcher() == 0) {
            setLastWeekNoDataStatus();
            return;
        }

        if (mHabitHistoryData.getLast_week() == null) {
            setLastWeekNoDataStatus();
            return;
        }

        HabitHistoryBean.Water lastWeekWater = mHabitHistoryData.getLast_week().getWater();
        if (lastWeekWater == null || (lastWeekWater.getTotal() == 0 && lastWeekWater.getCount() == 0)) {
            // Blank text marks a habit with no data for last week; the ring is not redrawn on this
            // path.
            mLastWeekWater.setText("");
        } else {
            int total = lastWeekWater.getTotal();
            int count = lastWeekWater.getCount();
            mLastWeekWater.setText(count + "/" + total);
            float water = (float) count / (total < count ? count : total);
            waterProgress = water;
            // Uses the same capped ratio as this week, for example 4/5 → 0.8 → 288 degrees.
            mLastWeekWater.setProgress(waterProgress * 360, R.color.colorSmallCircleDef, R.color.colorSmallCircleProgress);
        }

        HabitHistoryBean.School lastWeekSchool = mHabitHistoryData.getLast_week().getSchool();
        if (lastWeekSchool == null || (lastWeekSchool.getTotal() == 0 && lastWeekSchool.getCount() == 0)) {
            mLastWeekSchool.setText("");
        } else {
            int total = lastWeekSchool.getTotal();
            int count = lastWeekSchool.getCount();
            mLastWeekSchool.setText(count + "/" + total);
            float school = (float) count / (total < count ? count : total);
            schoolProgress = school;
            mLastWeekSchool.setProgress(schoolProgress * 360, R.color.colorMidCircleDef, R.color.colorMidCircleProgress);
        }

        HabitHistoryBean.Homework lastWeekHomework = mHabitHistoryData.getLast_week().getHomework();
        if (lastWeekHomework == null || (lastWeekHomework.getTotal() == 0 && lastWeekHomework.getCount() == 0)) {
            mLastWeekHomework.setText("");
        } else {
            int total = lastWeekHomework.getTotal();
            int count = lastWeekHomework.getCount();
            mLastWeekHomework.setText(count + "/" + total);
            float homework = (float) count / (total < count ? count : total);
            homeWorkProgress = homework;
            mLastWeekHomework.setProgress(homeWorkProgress * 360, R.color.colorBigCircleDef, R.color.colorBigCircleProgress);
        }

        // Made visible first; setWeekSummary then hides it again when no habit had a target.
        mLastWeekSum.setVisibility(View.VISIBLE);

        setWeekSummary(mLastWeekSum, lastWeekWater, lastWeekSchool, lastWeekHomework,
                waterProgress, schoolProgress, homeWorkProgress);


        // A missing history list hides the center text of all seven last-week circles.
        List<HabitHistoryBean.Day> historys = mHabitHistoryData.getLast_week().getHistorys();
        if (historys == null) {
            for (int i = 0; i < 7; i++) {
                mLastWeek[i].setCenterTxtVisible(false);
            }
            return;
        }

        setWeekDayStatus(historys, mLastWeekTxt, mLastWeek);

    }

    /**
     * Mirrors the grey, hidden state of this week's no-data branch for the last-week section.
     */
    private void setLastWeekNoDataStatus() {
        for (int i = 0; i < 7; i++) {
            mLastWeekTxt[i].setTextColor(getResources().getColor(R.color.week_txt));
        }
        mLastWaterSummaryTxt.setTextColor(getResources().getColor(R.color.week_txt));
        mLastSchoolSummaryTxt.setTextColor(getResources().getColor(R.color.week_txt));
        mLastHomeWorkSummaryTxt.setTextColor(getResources().getColor(R.color.week_txt));
        mLastweek_summary.setBackgroundResource(R.drawable.img_meizhouxiaojie_default);
        mLastweek_summary.setVisibility(View.GONE);
    }

    /**
     * Each time the screen comes back to the front, a new fetch runs and redraws from its
     * response.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHabitData();
    }


    /**
     * baby_Id comes from getHabitData, which onResume runs before the screen takes input.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                // When opened with the PUSH extra, the left title icon starts HomeActivity instead
                // of closing this screen; otherwise it finishes the activity.
                if (getIntent().getBooleanExtra("PUSH", false)) {
                    Intent intent = new Intent();
                    intent.setClass(HabitActivity.this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    this.finish();
                }
                break;
            // The title's right icon, registered in initView, and the start-plan button both open
            // the plan page with the same baby id bundle.
            case R.id.activity_base_title_right_iv:
            case R.id.start_plan:
                Bundle bundle = new Bundle();
                bundle.putString("baby_id", baby_Id);
                EasyPageManager.habittrain.showMyPage(this, bundle);
                break;
        }
    }

    /**
     * Closes the tracking scope opened in onCreate before the base class tears down.
     */
    @Override
    public void onDestroy() {
        TracLog.opOut("habit");
        super.onDestroy();
    }
}
