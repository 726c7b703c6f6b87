/*
 * Lets the user edit one watch's class-mode schedule, picked by the "userid" intent extra. The
 * schedule has two time windows (start/end pairs in minutes since midnight), a seven-character day
 * mask, a watch mode, an on/off state and a holiday-exclude switch. onCreate fills the fields from
 * the cached SceneBean, renders them, then fetches the scene from the server and renders again.
 * Edits change the fields and sceneBean in place. Save sends everything through sceneControl and
 * closes on success, while the on/off and holiday switches send at once and leave the page open.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.SceneBean;
import com.evrovan.upd.x1.bean.TimoFeatureSupportBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.SceneSetHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.TimePickerDialog;

/**
 * 课堂
 */
public class SceneSetActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = SceneSetActivity.class.getSimpleName();
    private static final int TIME_DIALOG_ID = 0;
    private static final int INFO_CODE = 1;

    private RelativeLayout timebeginlayout, layoutSet2, repeatlayout;
    private ImageView scenemodelbtn;
    private TextView timestart, timestart2, timeend, timeend2;
    private ImageView week1, week2, week3, week4, week5, week6, week7, choiceIv1, choiceIv2;
    private TextView weekTv1, weekTv2, weekTv3, weekTv4, weekTv5, weekTv6, weekTv7, tv_effective_time;

    private TextView tv_content;
    private TextView tv_scene_desc;
    private ImageView[] btns;
    private TextView[] weekTvs;
    private LinearLayout modeLayout;
    private RelativeLayout noDisturbLayout;
    private Dialog dateDialog;
    /**
     * Holds the result of the last isFirmWareSupoortHolidayOff call, read from the cache each time
     * that method runs.
     */
    private TimoFeatureSupportBean featureSupport;

    // 节假日开关
    private RelativeLayout rl_holidayOff;
    private ImageView hollidayOffBtn;
    /**
     * The one bean that edits are written into and that every sceneControl request sends; getScene
     * replaces it with the server copy.
     */
    private SceneBean sceneBean;

    /**
     * Taken from the "userid" intent extra; it keys every cache lookup and every request on this
     * page.
     */
    private String userid;

    // 24小时制，以分钟计
    private int scenestart = 480; // 00:00 -- 24:00
    /**
     * Defaults in minutes: 480 is 08:00, 720 is 12:00, 840 is 14:00 and 960 is 16:00. Time edits
     * only accept values that keep scenestart < sceneend < scenestart2 < sceneend2.
     */
    private int sceneend = 720;

    private int scenestart2 = 840;
    private int sceneend2 = 960;

    /**
     * Seven '0'/'1' characters, one per day button in btns order; the default selects positions 0
     * to 4. dayc holds the same mask as a char array and the two are rewritten together.
     */
    private String scenedays = "1111100";
    /**
     * Derived from btnflag inside setLayout, and copied into the bean by sceneControl.
     */
    private int scenestate;// 1是开，0是关
    /**
     * The on/off switch as shown on screen. setLayout and both server calls read it.
     */
    private boolean btnflag = false;
    private int watch_mode = 1; // 1为静音，2为免打扰
    private char[] dayc = new char[]{'1', '1', '1', '1', '1', '0', '0'};
    /**
     * Scratch hour and minute, shared between the time picker's seed and its result.
     */
    private int mHour;
    private int mMinute;

    /**
     * These only seed the flags array, so each day starts unselected until setLayout reads dayc.
     */
    private boolean flag1 = false, flag2 = false, flag3 = false, flag4 = false, flag5 = false, flag6 = false,
            flag7 = false;
    /**
     * Per-day selection parallel to dayc. setLayout fills it from dayc, setBtns toggles it, and
     * the mask is rebuilt from dayc after each toggle.
     */
    private boolean[] flags;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene);

        // Views must be bound before setupView renders. initData runs first so that the first
        // render shows cached values before getScene's reply arrives.
        initView();

        initData();

        setupView();

        // 获取课堂模式数据
        getScene();

        TracLog.opIn("oldclassmode");
    }

    /**
     * INIT VIEW
     */
    private void initView() {
        timebeginlayout = (RelativeLayout) findViewById(R.id.timebeginlayout);
        layoutSet2 = (RelativeLayout) findViewById(R.id.layout_set_2);
        repeatlayout = (RelativeLayout) findViewById(R.id.repeatlayout);
        timebeginlayout.setOnClickListener(this);
        scenemodelbtn = (ImageView) findViewById(R.id.scenemodelbtn);
        scenemodelbtn.setOnClickListener(this);

        timestart = (TextView) findViewById(R.id.timestart);
        timeend = (TextView) findViewById(R.id.timeend);

        timestart2 = (TextView) findViewById(R.id.timestart2);
        timeend2 = (TextView) findViewById(R.id.timeend2);

        week1 = ((ImageView) findViewById(R.id.iv_week_1));
        week2 = ((ImageView) findViewById(R.id.iv_week_2));
        week3 = ((ImageView) findViewById(R.id.iv_week_3));
        week4 = ((ImageView) findViewById(R.id.iv_week_4));
        week5 = ((ImageView) findViewById(R.id.iv_week_5));
        week6 = ((ImageView) findViewById(R.id.iv_week_6));
        week7 = ((ImageView) findViewById(R.id.iv_week_7));

        weekTv1 = ((TextView) findViewById(R.id.tv_week_1));
        weekTv2 = ((TextView) findViewById(R.id.tv_week_2));
        weekTv3 = ((TextView) findViewById(R.id.tv_week_3));
        weekTv4 = ((TextView) findViewById(R.id.tv_week_4));
        weekTv5 = ((TextView) findViewById(R.id.tv_week_5));
        weekTv6 = ((TextView) findViewById(R.id.tv_week_6));
        weekTv7 = ((TextView) findViewById(R.id.tv_week_7));

        // Index i of btns, weekTvs, flags and dayc all refer to the same day, so these arrays must
        // keep this order.
        btns = new ImageView[]{week1, week2, week3, week4, week5, week6, week7};
        weekTvs = new TextView[]{weekTv1, weekTv2, weekTv3, weekTv4, weekTv5, weekTv6, weekTv7};

        choiceIv1 = (ImageView) findViewById(R.id.iv_choice_1);
        choiceIv2 = (ImageView) findViewById(R.id.iv_choice_2);

        modeLayout = (LinearLayout) findViewById(R.id.layout_mode);
        noDisturbLayout = (RelativeLayout) findViewById(R.id.layout_no_disturb);

        tv_content = findViewById(R.id.tv_content);
        tv_scene_desc = findViewById(R.id.tv_scene_desc);
        tv_effective_time = findViewById(R.id.tv_effective_time);

        rl_holidayOff = findViewById(R.id.rl_holidayOff);
        hollidayOffBtn = findViewById(R.id.holidayOffBtn);
        // handle click event
        hollidayOffBtn.setOnClickListener(this);
    }

    /**
     * INIT DATA
     */
    private void initData() {
        // Java copies the current boolean values into the array, so flags starts as seven false
        // entries, independent of flag1..flag7 afterwards.
        flags = new boolean[]{flag1, flag2, flag3, flag4, flag5, flag6, flag7};

        Intent intent = getIntent();
        if (intent != null) {
            userid = intent.getStringExtra("userid");
            // Starts from the locally cached scene so the page can render before the network
            // reply.
            sceneBean = SceneSetHttpManager.getCacheScene(userid);
            // 不支持节假日开关时置为-1
            if (!isSupportHolidayOff()) {
                // Holiday-exclude uses 1 for on and 0 for off on supported watches; -1 marks it as
                // unsupported, which updateHolidayOffState draws as off.
                sceneBean.setHolidays_exclude(-1);
            }
        }

        makeData();
    }

    /**
     * 解析数据
     */
    private void makeData() {
        // With no bean the field defaults stay: 08:00–12:00, 14:00–16:00 and days "1111100".
        if (sceneBean != null) {
            watch_mode = sceneBean.getWatch_mode();
            scenestate = sceneBean.getScenestate();
            scenedays = sceneBean.getScenedays();
            scenestart = sceneBean.getScenestart();
            sceneend = sceneBean.getSceneend();
            scenestart2 = sceneBean.getScenestart2();
            sceneend2 = sceneBean.getSceneend2();
        }

        // An empty mask keeps the previous dayc instead of clearing the day buttons.
        if (!Utils.isEmpty(scenedays)) {
            dayc = scenedays.toCharArray();
        }
        LogUtil.e(TAG, "initdata=====scenestate" + scenestate);

        // Only a state of exactly 1 turns the switch on; any other value counts as off.
        if (scenestate == 1) {// 课堂模式状态为打开状态
            btnflag = true;
        } else {
            btnflag = false;
        }
    }

    /**
     * SET UP VIEW
     */
    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleRightIv(R.drawable.save_btn, this);

        setTitleTv(getString(R.string.lowinter));

        refreshView();
    }

    /**
     * Redraws everything from the fields. setLayout handles the switch, times, days and section
     * visibility, and the rest sets the mode mark and the texts.
     */
    private void refreshView() {
        setLayout(btnflag);
        // Any watch_mode other than 1 marks the second option.
        if (watch_mode == 1) {
            choiceIv1.setVisibility(View.VISIBLE);
            choiceIv2.setVisibility(View.GONE);
        } else {
            choiceIv1.setVisibility(View.GONE);
            choiceIv2.setVisibility(View.VISIBLE);
        }

        if (FamilyUtils.isT1(userid)) {
            tv_content.setText(R.string.timo_scence_t1);
        } else {
            tv_content.setText(R.string.timo_scence);
        }

        // When neither family check matches, the description keeps the text from the layout.
        if (FamilyUtils.isT2BTimo(userid) || FamilyUtils.isB2Timo(userid)) {
            tv_scene_desc.setText(R.string.timo_scence_t2b);
        } else if (FamilyUtils.isTimoOverE1(userid)) {
            tv_scene_desc.setText(R.string.timo_scence_e1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 重复页面选择的日期
        if (requestCode == INFO_CODE && resultCode == 20) {
            // The repeat page answers with result code 20 and the new mask in "repeat". Field,
            // char array and bean are all updated before the re-render redraws the day buttons.
            scenedays = data.getStringExtra("repeat");
            dayc = scenedays.toCharArray();
            sceneBean.setScenedays(scenedays);
            refreshView();
        }
    }

    public void getScene() {
        // On success the server bean replaces sceneBean, and makeData overwrites the fields,
        // including any edits made before the reply. On failure the cached values stay on screen.
        SceneSetHttpManager.getScene(userid, new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                // The holiday value is forced to -1 again because the server copy replaces the one
                // adjusted in initData.
                sceneBean = (SceneBean) params[0];
                // 判断固件是否支持，不支持则将返回值设置为-1
                if (!isSupportHolidayOff()) {
                    sceneBean.setHolidays_exclude(-1);
                }
                makeData();
                refreshView();
            }

            @Override
            public void onFailure(Object... params) {

            }
        });
    }

    /**
     * 创建并展示课堂模式自定义提示框
     *
     * @param content
     */
    @SuppressLint("InflateParams")
    private void showKnowDialog(String content) {
        // The dialog is shown first so its window exists. Its content is then replaced by the
        // inflated layout, with the normal section visible and the sos section hidden.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.knowdialog, null);
        window.setContentView(view);

        LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
        LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
        sosLayout.setVisibility(View.GONE);
        normalLayout.setVisibility(View.VISIBLE);

        TextView tvContent = (TextView) view.findViewById(com.vivo.push.R.id.content);
        tvContent.setText(content);

        TextView tvKnow = (TextView) view.findViewById(R.id.btn_know);
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;

            case R.id.btn_save:
            case R.id.activity_base_title_right_iv:
                // Save passes a non-empty tip, which is what makes a successful reply cache the
                // scene and close the page.
                sceneControl(getString(R.string.tv_save_success));
                break;
            case R.id.layout_mute:
                // Mode changes only touch the field and the check marks; they reach the server on
                // the next sceneControl.
                watch_mode = 1;
                choiceIv1.setVisibility(View.VISIBLE);
                choiceIv2.setVisibility(View.GONE);
                break;
            case R.id.layout_no_disturb:

                // On firmware without this scene type, a two-button dialog is shown and the method
                // returns, so watch_mode stays unchanged.
                if (!FamilyUtils.supportNoDisturbScene(userid)) {
                    CommonDialog.showTwoDialog(this,
                            getString(R.string.tv_firmware_toolow_to_use_the_funtion), getString(R.string.ignore),
                            getString(R.string.tv_upgrade_now), userid);
                    return;
                }

                watch_mode = 2;
                choiceIv1.setVisibility(View.GONE);
                choiceIv2.setVisibility(View.VISIBLE);
                break;
            case R.id.scenemodelbtn: // 打开\关闭课堂模式
                // setLayout must run before sceneControl because it sets scenestate, which
                // sceneControl copies into the bean. The null tip keeps the page open after the
                // reply.
                btnflag = !btnflag;
                setLayout(btnflag);
                sceneControl(null);
                break;
            case R.id.timestart: // 上午开始时间
                // Picker codes: 1 is the first start, 2 the first end, 3 the second start and 4
                // the second end.
                showTimeDialog(1);
                break;
            case R.id.timestart2: // 下午开始时间
                showTimeDialog(3);
                break;
            case R.id.timeend: // 上午结束时间
                showTimeDialog(2);
                break;
            case R.id.timeend2: // 下午结束时间
                showTimeDialog(4);
                break;
            case R.id.iv_week_1:
                setBtns(0);
                break;
            case R.id.iv_week_2:
                setBtns(1);
                break;
            case R.id.iv_week_3:
                setBtns(2);
                break;
            case R.id.iv_week_4:
                setBtns(3);
                break;
            case R.id.iv_week_5:
                setBtns(4);
                break;
            case R.id.iv_week_6:
                setBtns(5);
                break;
            case R.id.iv_week_7:
                setBtns(6);
                break;
            case R.id.holidayOffBtn:
                // 节假日开关
                holidayOffSWClicked();
                break;
            case R.id.repeatlayout:
                Intent intent = new Intent();
                // Sends the current mask. The reply comes back through onActivityResult under
                // INFO_CODE.
                intent.putExtra("scenedays", scenedays);
                intent.setClass(this, SceneRepeatActivity.class);
                startActivityForResult(intent, INFO_CODE);
                break;

            default:
                break;
        }
    }

    private void showTimeDialog(final int flag) {

        // Seeds the picker from the edited value; flag 1, and any code not matched below, seeds
        // from scenestart. For example, 840 gives hour 14 and minute 0.
        mHour = scenestart / 60;
        mMinute = scenestart % 60;
        if (flag == 2) {
            mHour = sceneend / 60;
            mMinute = sceneend % 60;
        } else if (flag == 3) {
            mHour = scenestart2 / 60;
            mMinute = scenestart2 % 60;
        } else if (flag == 4) {
            mHour = sceneend2 / 60;
            mMinute = sceneend2 % 60;
        }

        // 捕获点击事件，在点击确定后生效
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        // flag is captured as final so the listener knows which value it edits. The picker is
        // seeded by setSelecHour(mHour), and the minute is passed to setSelectSecond.
        builder.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(int[] times) {
                        // 这里是值，只取时分
                        LogUtil.e("times[0]=====" + times[0] + ", time[1]====" + times[1]);
                        // times[0] and times[1] are used as hour and minute; any later entries are
                        // ignored.
                        mHour = times[0];
                        mMinute = times[1];

                        if (flag == 1) {
                            // The first start is only accepted below sceneend. For example, with
                            // sceneend 720, picking 12:00 (720) is refused and a notice is shown.
                            if (((mHour * 60) + mMinute < sceneend)) {
                                scenestart = (mHour * 60) + mMinute;
                                sceneBean.setSceneStart(scenestart);
                                timestart.setText(Utils.pad(mHour) + ":" + Utils.pad(mMinute));
                            } else {
                                showKnowDialog("上午开始时间不得大于结束时间。");
                            }
                        } else if (flag == 2) {
                            int time = (mHour * 60) + mMinute;
                            // The first end must lie strictly between scenestart and scenestart2.
                            // With defaults, 13:00 (780) is accepted, while 14:30 (870) is at
                            // least 840 and shows the notice about the second start.
                            if (time > scenestart && time < scenestart2) {
                                sceneend = (mHour * 60) + mMinute;
                                sceneBean.setSceneEnd(sceneend);
                                timeend.setText(Utils.pad(mHour) + ":" + Utils.pad(mMinute));
                            } else if (time >= scenestart2) {
                                showKnowDialog("上午结束时间不得大于下午开始时间。");
                            } else if (time <= scenestart) {
                                showKnowDialog("上午开始时间不得大于结束时间。");
                            }
                        } else if (flag == 3) {
                            int time = (mHour * 60) + mMinute;
                            // The second start must lie strictly between sceneend and sceneend2.
                            // With defaults, 15:00 (900) is accepted and 12:00 (720) is refused.
                            if (time < sceneend2 && time > sceneend) {
                                scenestart2 = time;
                                sceneBean.setScenestart2(scenestart2);
                                timestart2.setText(Utils.pad(mHour) + ":" + Utils.pad(mMinute));
                            } else if (time <= sceneend) {
                                showKnowDialog("上午结束时间不得大于下午开始时间。");
                            } else if (time >= sceneend2) {
                                showKnowDialog("下午开始时间不得大于结束时间。");
                            }
                        } else {
                            // This branch serves flag 4. The second end only has to exceed
                            // scenestart2.
                            if ((mHour * 60) + mMinute > scenestart2) {
                                sceneend2 = (mHour * 60) + mMinute;
                                sceneBean.setSceneend2(sceneend2);
                                timeend2.setText(Utils.pad(mHour) + ":" + Utils.pad(mMinute));
                            } else {
                                showKnowDialog("下午开始时间不得大于结束时间。");
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).setSelecHour(mHour)
                .setSelectSecond(mMinute);
        dateDialog = builder.create();
        dateDialog.show();
    }

    /**
     * 课堂模式提交数据给http接口
     *
     * @param tip
     */
    private void sceneControl(final String tip) {

        // Copies every edited field into the bean so the request carries what is on screen, even
        // for values only kept in fields.
        sceneBean.setScenestart(scenestart);
        sceneBean.setSceneend(sceneend);
        sceneBean.setScenestart2(scenestart2);
        sceneBean.setSceneend2(sceneend2);
        // An empty mask falls back to the default "1111100" before sending.
        if (Utils.isEmpty(scenedays)) {
            scenedays = "1111100";
        }
        sceneBean.setScenedays(scenedays);
        sceneBean.setWatch_mode(watch_mode);
        sceneBean.setScenestate(scenestate);

        // btnflag is passed next to the bean's scenestate. Both come from the same switch because
        // setLayout keeps them in step.
        SceneSetHttpManager.sceneControl(userid, sceneBean, btnflag, new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                // The on/off toggle passes a null tip, so only a save caches the bean through
                // TimoActivity.lv and finishes.
                if (!Utils.isEmpty(tip)) {
                    // 保存成功本地更新数据
                    TimoActivity.lv.saveScene(userid, sceneBean);
                    finish();
                }
            }

            @Override
            public void onFailure(Object... params) {
                showErrorCodeDialog(params);
            }
        });
    }

    /**
     * 课堂模式应该有的背景设置
     *
     * @param flg
     */
    private void setLayout(boolean flg) {
        // True shows the schedule sections and refreshes them from the fields, and sets scenestate
        // to 1. False hides all of them, the holiday row included, and sets scenestate to 0.
        if (flg) {
            scenestate = 1;
            // Minutes are split into hour and minute; for example 720 gives 12 and 0, padded by
            // Utils.pad.
            timestart.setText(Utils.pad(scenestart / 60) + ":" + Utils.pad(scenestart % 60));
            timeend.setText(Utils.pad(sceneend / 60) + ":" + Utils.pad(sceneend % 60));

            timestart2.setText(Utils.pad(scenestart2 / 60) + ":" + Utils.pad(scenestart2 % 60));
            timeend2.setText(Utils.pad(sceneend2 / 60) + ":" + Utils.pad(sceneend2 % 60));

            if (dayc != null) {
                // Only the first seven mask characters are read. A shorter mask leaves the
                // remaining buttons as they were.
                int length = dayc.length;
                if (length > btns.length) {
                    length = btns.length;
                }
                for (int i = 0; i < length; i++) {
                    // Only the character '1' selects a day; any other character shows it
                    // unselected.
                    if ("1".equals("" + dayc[i])) {
                        flags[i] = true;
                        btns[i].setImageResource(R.drawable.m_s_green_week);
                        weekTvs[i].setTextColor(getResources().getColor(R.color.white));
                    } else {
                        flags[i] = false;
                        btns[i].setImageResource(R.drawable.m_s_white_week);
                        weekTvs[i].setTextColor(getResources().getColor(R.color.black));

                    }
                }
            }
            scenemodelbtn.setImageResource(R.drawable.on);
            timebeginlayout.setVisibility(View.VISIBLE);
            layoutSet2.setVisibility(View.VISIBLE);
            repeatlayout.setVisibility(View.VISIBLE);
            modeLayout.setVisibility(View.VISIBLE);
            tv_effective_time.setVisibility(View.VISIBLE);

            // support set holiday exclude
            if (isDeviceTypeSupportHolidayOff()) {
                rl_holidayOff.setVisibility(View.VISIBLE);
                updateHolidayOffState();
            }else{
                rl_holidayOff.setVisibility(View.GONE);
            }
        } else {
            scenestate = 0;
            scenemodelbtn.setImageResource(R.drawable.off);

            timebeginlayout.setVisibility(View.GONE);
            layoutSet2.setVisibility(View.GONE);
            repeatlayout.setVisibility(View.GONE);
            modeLayout.setVisibility(View.GONE);
            tv_effective_time.setVisibility(View.GONE);
            rl_holidayOff.setVisibility(View.GONE);
        }
        LogUtil.e(TAG, "setlayout=====scenestate" + scenestate);

    }

    public void setBtns(final int position) {
        // A mask shorter than the clicked index is padded with '0' and cut to seven characters.
        // For example, "111" with position 5 becomes "1110000" before the toggle.
        if (position >= dayc.length) {
            dayc = (String.valueOf(dayc) + "0000000").substring(0, btns.length).toCharArray();
        }
        // The flag decides the new state, and dayc follows it so that the mask string rebuilt
        // below matches the buttons.
        flags[position] = !flags[position];
        if (flags[position]) {
            // 为真，表示选择
            dayc[position] = '1';
            btns[position].setImageResource(R.drawable.m_s_green_week);
            weekTvs[position].setTextColor(getResources().getColor(R.color.white));
        } else {
            // 为假, 表示取消选择
            dayc[position] = '0';
            btns[position].setImageResource(R.drawable.m_s_white_week);
            weekTvs[position].setTextColor(getResources().getColor(R.color.black));
        }
        // The rebuilt mask goes to both the field and the bean, so a later save or repeat-page
        // launch sees it.
        scenedays = String.valueOf(dayc);
        sceneBean.setScenedays(scenedays);
    }

    public void holidayOffSWClicked() {
        // firmware supports the switch: toggle between 0 and 1
        if (isSupportHolidayOff()) {
            // On supported watches, 0 becomes 1 and any other value becomes 0. Otherwise -1
            // becomes 1 and any other value becomes -1.
            if (sceneBean.getHolidays_exclude() == 0) {
                sceneBean.setHolidays_exclude(1);
            } else {
                sceneBean.setHolidays_exclude(0);
            }
        } else { // firmware does not support the switch: toggle between 1 and -1
            if (sceneBean.getHolidays_exclude() == -1) {
                sceneBean.setHolidays_exclude(1);
            } else {
                sceneBean.setHolidays_exclude(-1);
            }
        }
        // updateUI
        updateHolidayOffState();
        // update to server
        setupHolidyExcludeSwitch();
    }

    public void updateHolidayOffState() {

        // Only 1 draws the switch as on; both 0 and -1 draw it as off.
        if (sceneBean.getHolidays_exclude() == 1) {
            hollidayOffBtn.setImageResource(R.drawable.on);
        } else {
            hollidayOffBtn.setImageResource(R.drawable.off);
        }
    }

    public boolean isDeviceTypeSupportHolidayOff() {
        boolean supportType = false;
        DeviceBean deviceBean = FamilyUtils.getDeviceBean(userid);
        // True only when the device's product_version equals one of the eleven listed values.
        if (deviceBean.product_version == Constants.ProductionVersionType.M1.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.M1D.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.M1C.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.E2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.E3.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.Plus.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.E1.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.T2.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.T2B.getValue()
                || deviceBean.product_version == Constants.ProductionVersionType.B2.getValue()) {
            supportType = true;
        }

        return supportType;
    }

    public boolean isFirmWareSupoortHolidayOff() {
        boolean supportFirmware = false;
        // Reads the cached feature flags; a scene_holiday_switch of exactly 1 means the firmware
        // supports the switch.
        featureSupport = OtherFunctionHttpManager.getCacheTimoFeatureSupport(userid);
        if (featureSupport.getScene_holiday_switch() == 1) {
            supportFirmware = true;
        }
        return supportFirmware;
    }

    public boolean isSupportHolidayOff() {
        // Device type and firmware must both allow the switch. initData, getScene, the click
        // handler and the failure rollback all use this check.
        return isDeviceTypeSupportHolidayOff() && isFirmWareSupoortHolidayOff();
    }

    private void setupHolidyExcludeSwitch() {
        // Sends the whole bean, with btnflag, so the current schedule is sent together with the
        // new holiday value.
        SceneSetHttpManager.sceneControl(userid, sceneBean, btnflag, new HttpListener() {
            @Override
            public void onSuccess(Object... params) {
                // 保存成功本地更新数据
                LocalVariable.getInstance().saveScene(userid, sceneBean);
            }

            @Override
            public void onFailure(Object... params) {
                // update to old state
                if(isSupportHolidayOff()){
                    if (sceneBean.getHolidays_exclude() == 0) {
                        sceneBean.setHolidays_exclude(1);
                    } else {
                        sceneBean.setHolidays_exclude(0);
                    }
                }else{
                    if (sceneBean.getHolidays_exclude() == -1) {
                        sceneBean.setHolidays_exclude(1);
                    } else {
                        sceneBean.setHolidays_exclude(-1);
                    }
                }

                updateHolidayOffState();
                showErrorCodeDialog(params);
            }
        });
    }
}
