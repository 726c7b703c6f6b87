/*
 * Shows one family member's watch and lets the user change its settings: status, battery, service
 * validity, firmware, volume, brightness, hand, position mode, morning news and story schedules,
 * and auto-shutdown. onCreate reads the member from the intent, binds views, draws cached state
 * and registers TimoDataReceiver. onResume reloads the member and sends several server requests,
 * each handled by a callback object that is given this activity. Device fields are drawn by
 * refreshDevice from the shared Constants.aui.deviceBeans list, matched by the member's user_id.
 * Sub-screens start with request code 1 and report back through result codes in onActivityResult,
 * while the receiver pushes shutdown, unbind and setting changes.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.bean.AutoSwitchBean;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.FirmwareVersionBean;
import com.evrovan.upd.x1.bean.ScheduleStoryBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.UserDataManager;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 糖猫设备详细页面
 */
public class TimoDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so both clients are shared by every instance of this screen; httpClient carries all
     * requests except the app-update check, which uses asyncHttpSender.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    private static AsyncHttpClient asyncHttpSender = new AsyncHttpClient();

    private ImageView avatarIcon;
    private TextView timoInfo;
    private TextView updateTime;

    private ImageView batteryIcon;
    private ImageView chargingIcon;
    private TextView timoId;
    private TextView vipDays;
    private ImageView vipPointIcon;// 会籍到期点
    private RelativeLayout vipLayout;// VIP布局
    private TextView vipDesc;
    private TextView firmwareVersionText;
    private TextView volumeText;
    private TextView brightText;
    private TextView bindDate;
    private RelativeLayout storyLayout;// 早安故事
    private RelativeLayout newsLayout;// 早安新闻
    private RelativeLayout lightLayout;
    private RelativeLayout volumeLayout;
    private RelativeLayout handsLayout;
    private RelativeLayout remoteShutdownLayout;

    private RelativeLayout positionLayout;
    private TextView positionMode;

    private ImageView volumeIcon;
    private ImageView lightIcon;
    private ImageView handsIcon;

    private TextView volumeDesc;
    private TextView lightDesc;

    private TextView handsDesc;
    private TextView handsButton;
    TextView sceneButton;
    private TextView firmwareDetail;
    private TextView unboundText;
    /**
     * Package-private because TimoDataReceiver sets it to the shut-down text.
     */
    TextView remoteShutdownText;

    private TextView storyStatus;// 早安故事 状态
    private TextView newsStatus; // 早安新闻 状态
    private TextView autoShutStatus;
    private RelativeLayout autoShutLayout;
    private TextView subText;

    /**
     * Package-private; refreshBindStatus shows it and TimoDataReceiver hides it.
     */
    ProgressBar progressBar;
    /**
     * Last hand value from the device, where 2 is shown as right hand and anything else as left;
     * passed to HandsSetActivity.
     */
    private int hands;
    /**
     * Values 1, 2 and 3 map to geoModeLabels indexes 0, 1 and 2; passed to
     * PositionModeSetActivity.
     */
    private int geoMode;

    private String[] volumeLabels;
    /**
     * Zero-based indexes from clampIndex, sent together to VolumeBrightSetActivity whichever row
     * is tapped.
     */
    private int volumeIndex;
    private String[] brightLabels;
    private int brightIndex;
    private String displayName;

    final String tag = TimoDataActivity.class.getSimpleName();

    /**
     * Cleared by refreshDevice and set only when a device for this member is found, so it stays
     * empty while the device list is empty; passed to QrCodeActivity.
     */
    private String deviceId;

    private TimoDataReceiver receiver;
    LocalVariable dataManager;
    /**
     * Cached auto-shutdown setting; only its open field is read here, and only 1 counts as on.
     */
    AutoSwitchBean autoSwitch;

    /**
     * Cached schedules, loaded once in loadIntentData; may be null, which openSchedule and
     * refreshScheduleStatus both allow for.
     */
    List<ScheduleStoryBean> scheduleStories;

    /**
     * Replaced in loadIntentData and again on every onResume; its user_id keys every request and
     * lookup in this screen.
     */
    UserInfo.Member member = new UserInfo.Member();

    private String[] geoModeLabels = {"高频模式", "正常模式", "省电模式"};

    private int vipState = 0;// 0: 打开服务有效期页面, 1: 查话费

    private FirmwareVersionBean firmwareVersion;
    /**
     * Forwarded to SceneSetActivity only when sceneState is 1; nothing in this class assigns them.
     */
    int sceneState, sceneStart, sceneEnd, sceneStart2, sceneEnd2;
    String sceneDays;
    int watchMode;

    /**
     * Order matters: bindViews and initData read member, which loadIntentData sets, and the
     * receiver is registered last, after the views it touches exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timodata);
        setTitleLeftIv(R.drawable.btn_left, this);
        loadIntentData();
        // UI
        bindViews();
        // Data
        initData();

        registerReceivers();
    }

    /**
     * 获取Activity传递过来的数据
     */
    public void loadIntentData() {
        // Reads the member, trims its name for display, then loads the cached auto-shutdown and
        // schedule settings for that member.
        Intent i = super.getIntent();
        if (i != null) {
            this.member = (UserInfo.Member) i.getSerializableExtra("member");
            this.displayName = this.member.name;
            // Names longer than 6 characters become their first 5 plus "..."; e.g. a 7-character
            // name keeps 5 characters, while a 6-character name is kept whole.
            if (this.displayName.length() > 6) {
                this.displayName = this.displayName.substring(0, 5) + "...";
            }
        }
        volumeLabels = getResources().getStringArray(R.array.volumes);
        brightLabels = getResources().getStringArray(R.array.brights);
        dataManager = LocalVariable.getInstance();
        // Falls back to a fresh AutoSwitchBean when nothing is cached, so refreshAutoShut can read
        // open without a null check.
        autoSwitch = dataManager.getAutoShut(member.user_id);
        if (autoSwitch == null) {
            autoSwitch = new AutoSwitchBean();
        }
        scheduleStories = dataManager.getScheduleEveryday(member.user_id);
    }

    /**
     * Besides finding views, decides from the cached DeviceBean whether the morning news and story
     * rows are shown.
     */
    public void bindViews() {
        // 解除绑定
        unboundText = (TextView) findViewById(R.id.unbound);
        // 充电图标
        chargingIcon = (ImageView) findViewById(R.id.iv_charing);
        // VIP 有效期 布局
        vipLayout = (RelativeLayout) findViewById(R.id.viplayout);
        // 用户头像
        avatarIcon = (ImageView) findViewById(R.id.iv_icon);
        // 个人资料
        timoInfo = (TextView) findViewById(R.id.tv_timo_info);
        // 上次同步时间
        updateTime = (TextView) findViewById(R.id.updatetime);
        // 电池按钮
        batteryIcon = (ImageView) findViewById(R.id.leftelectbtn);
        // Timo编号
        timoId = (TextView) findViewById(R.id.timoid);
        // VIP 有效期
        vipDays = (TextView) findViewById(R.id.vipsurplusdays);
        vipDays.setTextColor(getResources().getColor(R.color.vip_days));

        // 会籍到期右上角点
        vipPointIcon = (ImageView) findViewById(R.id.iv_vip_point);
        // VIP 描述
        vipDesc = (TextView) findViewById(R.id.tv_vipdesc);

        // 软件版本
        firmwareVersionText = (TextView) findViewById(R.id.firmversion);
        // 音量
        volumeText = (TextView) findViewById(R.id.volume);
        volumeText.setTextColor(Color.GRAY);
        // 亮度
        brightText = (TextView) findViewById(R.id.bright);
        brightText.setTextColor(Color.GRAY);
        // 绑定时间
        bindDate = (TextView) findViewById(R.id.binddate);
        // 定时关机状态 e.g. 关闭
        autoShutStatus = (TextView) findViewById(R.id.tv_status_auto_shut);
        autoShutLayout = (RelativeLayout) findViewById(R.id.layout_auto_shut);
        // 调节音量布局
        volumeLayout = (RelativeLayout) findViewById(R.id.volumelayout);
        // 调节亮度布局
        lightLayout = (RelativeLayout) findViewById(R.id.lightlayout);
        // 调节手势布局
        handsLayout = (RelativeLayout) findViewById(R.id.handslayout);

        // 定位模式 布局
        positionLayout = (RelativeLayout) findViewById(R.id.position_layout);
        positionLayout.setOnClickListener(this);
        // 定位模式
        positionMode = (TextView) findViewById(R.id.position_mode);

        // 场景提示 状态
        sceneButton = (TextView) findViewById(R.id.scenebtn);
        sceneButton.setTextColor(Color.GRAY);
        // 握手手势 状态
        handsButton = (TextView) findViewById(R.id.sethandsbtn);
        handsButton.setTextColor(Color.GRAY);
        // 音量图标
        volumeIcon = (ImageView) findViewById(R.id.volumeicon);
        // 亮度图标
        lightIcon = (ImageView) findViewById(R.id.lighticon);
        // 手势图标
        handsIcon = (ImageView) findViewById(R.id.handsicon);
        // 音量描述
        volumeDesc = (TextView) findViewById(R.id.volumedesc);
        // 亮度描述
        lightDesc = (TextView) findViewById(R.id.lightdesc);
        // 手势描述
        handsDesc = (TextView) findViewById(R.id.handsdesc);
        // 远程关机布局
        remoteShutdownLayout = (RelativeLayout) findViewById(R.id.remoteshutdownlayout);
        // 远程关机描述
        remoteShutdownText = (TextView) findViewById(R.id.remoteshutdown);
        // 远程关机进度条
        progressBar = (ProgressBar) findViewById(R.id.bar1);
        // 软件版本
        firmwareDetail = (TextView) findViewById(R.id.firmwaredetail);
        // 早安新闻布局
        newsLayout = (RelativeLayout) findViewById(R.id.layout_everyday_news);
        // 早安故事布局
        storyLayout = (RelativeLayout) findViewById(R.id.layout_everyday_story);
        // 早安故事状态
        storyStatus = (TextView) findViewById(R.id.tv_status_everyday_story);
        // 早安新闻状态
        newsStatus = (TextView) findViewById(R.id.tv_status_everyday_news);
        subText = (TextView) findViewById(R.id.tv_sub);
        // A missing DeviceBean hides both rows; each row shows only when its flag is exactly 1.
        DeviceBean dev = FamilyUtils.getDeviceBean(member.user_id);
        if ((dev != null) && (dev.stoyscheme == 1)) {
            storyLayout.setVisibility(View.VISIBLE);
        } else {
            storyLayout.setVisibility(View.GONE);
        }
        if ((dev != null) && (dev.morningscheme == 1)) {
            newsLayout.setVisibility(View.VISIBLE);
        } else {
            newsLayout.setVisibility(View.GONE);
        }
        // The sub heading is hidden only when both rows are hidden, so it never stands above an
        // empty section.
        if ((newsLayout.getVisibility() == View.GONE)
                && (storyLayout.getVisibility() == View.GONE)) {
            subText.setVisibility(View.GONE);
        } else {
            subText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws cached data before any server reply: device fields only when the shared device list
     * has entries, and the auto-shutdown label always.
     */
    public void initData() {
        // unbind
        unboundText.setText(getString(R.string.unbind_str, this.displayName));
        if (Constants.aui.deviceBeans != null
                && Constants.aui.deviceBeans.size() > 0) {
            refreshDevice();
        }
        refreshAutoShut();
    }

    /**
     * 注册广播接收器。
     * <p/>
     * 1, 关机 com.evrovan.x1.tcp.action.SHUTDOWN
     * 2, 群组通知 com.evrovan.x1.tcp.action.GROUP
     * 3, 音量更新 com.evrovan.x1.tcp.action.VOLUME
     * 4, 亮度更新 com.evrovan.x1.tcp.action.BRIGHT
     * 5, 解绑 com.evrovan.x1.tcp.action.UNBIND
     */
    private void registerReceivers() {
        // The receiver keeps a reference to this activity and is unregistered in onDestroy.
        receiver = new TimoDataReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.SHUTDOWN");
        filter.addAction("com.evrovan.x1.tcp.action.GROUP");
        filter.addAction("com.evrovan.x1.tcp.action.VOLUME");
        filter.addAction("com.evrovan.x1.tcp.action.BRIGHT");
        filter.addAction("com.evrovan.x1.tcp.action.UNBIND");
        // The overload taking RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from
        // other apps away from this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 刷新Timo设备数据。
     */
    @Override
    protected void onResume() {
        loadSwitchState();
        super.onResume();

        TracLog.opIn("device");
        // Reloads the member by user_id so title, avatar and name follow current family data
        // instead of the intent's copy; the same 6/5-character trimming as loadIntentData applies.
        member = FamilyUtils.getMember(member.user_id);
        this.displayName = member.name;
        if (this.displayName.length() > 6) {
            this.displayName = this.displayName.substring(0, 5) + "...";
        }
        setTitleTv(this.displayName + "的糖猫");
        // The avatar is loaded only when a photo string is present; otherwise the layout's image
        // stays.
        if (!Utils.isEmpty(member.photo)) {
            ImageLoader.getInstance().displayImage(FamilyUtils.getUserIconFromJSONStr(member.photo), avatarIcon);
        }
        timoInfo.setText(this.displayName + "的个人资料");
        // Status and preferences are requested from the server on every resume, while loadFirmware
        // and refreshScheduleStatus redraw from local data at once.
        loadTimoData();
        loadPreferences();
        loadFirmware();
        refreshScheduleStatus();
        loadSchedules();
    }

    /**
     * 读取本地保存的固件版本信息。
     */
    public void loadFirmware() {
        // Reset first so an earlier value does not linger when the stored string is now empty;
        // refreshDevice reads this field to choose between the "新版本" label and the saved version.
        firmwareVersion = null;
        String firmWarePersist = LocalVariable.getInstance().getFirmwareVersion(this.member.user_id);
        if (!Utils.isEmpty(firmWarePersist)) {
            // Gson needs the Type from the TypeToken to build the FirmwareVersionBean.
            firmwareVersion = new Gson().fromJson(firmWarePersist,
                    new FirmwareVersionTypeToken(this).getType());
        }
        refreshDevice();
    }

    /**
     * Called by TimoDataReceiver on an UNBIND broadcast or a userUnbind group notice.
     */
    final void onUnbound() {
        // The member is marked unbound ("0") in the shared Constants.aui list before this screen
        // closes.
        setResult(Activity.RESULT_OK);
        Constants.btcb = new BindTimoConfirmBean();
        if (Constants.aui.members != null
                && Constants.aui.members.size() > 0) {
            for (int n = 0; n < Constants.aui.members.size(); n++) {
                UserInfo.Member member = new UserInfo.Member();
                member = Constants.aui.members.get(n);
                // Compares against this.member; the loop's local variable of the same name shadows
                // the field.
                if (this.member.user_id.equals(member.user_id)) {
                    Constants.aui.members.get(n).binded = "0";
                }
            }
        }
        // Requests user info again, then closes the screen with RESULT_OK.
        HttpUtils.getUserInfo(this);
        finish();
    }

    /**
     * Called by TimoDataReceiver after a shutdown broadcast: greys out and disables the volume,
     * brightness, hand and remote-shutdown rows, then reloads device status.
     */
    final void onShutdown() {

        remoteShutdownLayout.setClickable(false);
        volumeIcon.setImageResource(R.drawable.ic_sound_disable);
        volumeDesc.setTextColor(Color.GRAY);
        volumeText.setTextColor(Color.GRAY);
        volumeLayout.setClickable(false);
        lightIcon.setImageResource(R.drawable.ic_light_disable);
        lightDesc.setTextColor(Color.GRAY);
        brightText.setTextColor(Color.GRAY);
        lightLayout.setClickable(false);
        handsIcon.setImageResource(R.drawable.ic_hand_disable);
        handsDesc.setTextColor(Color.GRAY);
        handsButton.setTextColor(Color.GRAY);
        handsLayout.setClickable(false);

        firmwareDetail.setTextColor(Color.GRAY);

        remoteShutdownText.setTextColor(Color.GRAY);
        remoteShutdownLayout.setClickable(false);

        loadTimoData();
        // Result code 1 differs from RESULT_OK (-1), but the title back button and onKeyDown
        // overwrite it with RESULT_OK before finishing.
        this.setResult(1);
    }

    /**
     * 加载服务器的设备状态。
     */
    public void loadTimoData() {
        // Sends only the stored token; the reply goes to TimoDataCallback. TimoDataReceiver also
        // calls this when a volume or brightness broadcast arrives.
        RequestParams httpParams = new RequestParams();
        httpParams.put("token", this.getLocalString("token", ""));
        httpClient.post(URLs.TIMO_STATUS, httpParams,
                new TimoDataCallback(this, this, URLs.TIMO_STATUS, true));
    }

    /**
     * 向服务器查询最后一次获得的固件版本戳。
     * user_id 固件版本戳数组
     */
    private void queryFirmwareStamps(ArrayList<DeviceBean> beans) {

        HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> lastStamps =
                SaveOrReadUtil.readFirmWareVersionData(this, this.getLocalString("token", ""));
        RequestParams params = new RequestParams();
        params.put("token", (LocalVariable.getInstance().getToken()));
        for (int i = 0; i < beans.size(); i++) {
            long stamp = 0;
            if ((lastStamps != null)
                    && (lastStamps.containsKey(beans.get(i).user_id))) {
                ArrayList<DeviceBean.FirmWareVersion> fw = lastStamps.get(beans
                        .get(i).user_id);
                if ((fw != null) && (fw.size() > 0)) {
                    stamp = lastStamps.get(beans.get(i).user_id).get(0).firmwareLastStamp;
                }
            }

            params.put(beans.get(i).user_id, "" + stamp);
        }
        httpClient.post(URLs.FIRMWARE_VERSION, params,
                new FirmwareStampsCallback(this, this, URLs.FIRMWARE_VERSION, true));
    }

    /**
     * 刷新设备状态。
     */
    public void refreshDevice() {
        // Cleared first so an id from an earlier draw does not remain when no matching device is
        // found.
        deviceId = "";
        // Nothing is drawn when the shared list is null or empty.
        if (Constants.aui.deviceBeans == null
                || Constants.aui.deviceBeans.size() <= 0) {
            return;
        }
        // Scans every entry without breaking, so if several share this user_id the last one's
        // values win.
        for (int i = 0; i < Constants.aui.deviceBeans.size(); i++) {
            DeviceBean bean = Constants.aui.deviceBeans.get(i);
            if (!member.user_id.equals(bean.user_id)) {
                continue;
            }

            // Offline (0) greys and disables rows and shows the offline text; online (1) shows the
            // status stamp; any other value changes neither.
            if (bean.online == 0) {
                // 设备离线
                updateTime.setText(R.string.offline);
                volumeIcon.setImageResource(R.drawable.ic_sound_disable);
                volumeDesc.setTextColor(Color.GRAY);
                volumeText.setTextColor(Color.GRAY);
                volumeLayout.setClickable(false);
                lightIcon.setImageResource(R.drawable.ic_light_disable);
                lightDesc.setTextColor(Color.GRAY);
                lightLayout.setClickable(false);
                handsIcon.setImageResource(R.drawable.ic_hand_disable);
                handsDesc.setTextColor(Color.GRAY);
                handsLayout.setClickable(false);
                remoteShutdownText.setTextColor(Color.GRAY);
                remoteShutdownLayout.setClickable(false);
            } else if (bean.online == 1) {
                // 设备在线
                try {
                    // If the stamp cannot be parsed, the trace is printed and the previous text
                    // stays.
                    updateTime.setText(Utils.viewChatColDate(bean.status_stamp)
                            + " 更新");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // 充电状态
            updateCharging(bean);
            // 电池状态
            ViewUtils.setBattery(bean.status_power, bean.status_power_percent, batteryIcon, new TextView(this));
            ViewUtils.setServDate(bean, vipDays);
            /**
             * @case expired 为 -1 时隐藏VIP布局, 修改VipDesc的文字描述
             */
            if (bean.expired == -1) {
                vipLayout.setVisibility(View.GONE);
                vipDesc.setText("查话费");
                // From here on, a tap on the VIP row requests the bill check instead of opening
                // the service page; nothing in this class sets it back to 0.
                vipState = 1;
            }
            // Red for 30 days or fewer, which also covers -1.
            if (bean.valid_day <= 30) {
                vipDays.setTextColor(Color.RED);
            } else {
                vipDays.setTextColor(getResources().getColor(R.color.vip_days));
            }
            /**
             * @case validDays 到期日期小于等于30时显示红点
             */
            if ((bean.valid_day <= 30)
                    && (bean.valid_day != -1)
                    && (LocalVariable.getInstance().getIntSP("VipRemindState" + member.user_id) != Integer.MIN_VALUE)) {
                // The dot also needs valid_day other than -1 and a VipRemindState preference for
                // this member not equal to Integer.MIN_VALUE; e.g. valid_day 12 with that
                // preference at MIN_VALUE shows no dot.
                vipPointIcon.setVisibility(View.VISIBLE);
            } else {
                vipPointIcon.setVisibility(View.GONE);
            }
            deviceId = bean.getDeviceId();
            timoId.setText(deviceId);
            firmwareVersionText.setText("软件版本："+bean.version);
            // clampIndex turns the device value into a zero-based index; e.g. with five labels,
            // status_volume 3 gives index 2 (the third label), 0 gives 0 and 9 gives 4.
            volumeIndex = clampIndex(bean.status_volume, volumeLabels.length);

            volumeText.setText(volumeLabels[clampIndex(bean.status_volume,
                    volumeLabels.length)]);
            brightIndex = clampIndex(bean.status_bright,
                    brightLabels.length);
            brightText.setText(brightLabels[clampIndex(bean.status_bright,
                    brightLabels.length)]);
            bindDate.setText("绑定于 " + bean.bind_date);
            hands = bean.status_hand;
            // Only 2 counts as right hand; 1, 0 or any other value shows left.
            if (hands == 2) {
                handsButton.setText("右手");
            } else {
                handsButton.setText("左手");
            }
            geoMode = bean.geo_mode;
            // Values outside 1–3 leave the previous label.
            if (geoMode == 1) {
                positionMode.setText(geoModeLabels[0]);
            } else if (geoMode == 2) {
                positionMode.setText(geoModeLabels[1]);
            } else if (geoMode == 3) {
                positionMode.setText(geoModeLabels[2]);
            }
            // Firmware text comes from the locally saved version map keyed by user_id; nothing
            // changes when this member has no entry.
            HashMap<String, ArrayList<DeviceBean.FirmWareVersion>> lastStamps =
                    SaveOrReadUtil.readFirmWareVersionData(this, this.getLocalString(
                            "token", ""));
            if ((lastStamps != null)
                    && (lastStamps.containsKey(bean.user_id))) {
                List<DeviceBean.FirmWareVersion> fw = SaveOrReadUtil
                        .readFirmWareVersionData(this, this.getLocalString("token", ""))
                        .get(bean.user_id);
                if ((fw != null) && (fw.size() > 0)) {
                    firmwareDetail.setText(fw.get(0).firmware_version);
                }

                // A FirmwareVersionBean persisted by loadFirmware replaces the saved version with
                // a highlighted "新版本" label; when its version is empty the label is just "新版本".
                if (firmwareVersion != null) {
                    String time = (!Utils.isEmpty(firmwareVersion
                            .getVersion())) ? firmwareVersion.getVersion() : "";
                    // 有新版本更新
                    firmwareDetail.setText("新版本" + time);
                    firmwareDetail.setTextColor(Color.parseColor("#e64a67"));
                } else {
                    if ((lastStamps.get(bean.user_id) != null)
                            && (lastStamps.get(bean.user_id).size() > 0)) {
                        firmwareDetail
                                .setText(lastStamps.get(bean.user_id)
                                        .get(0).firmware_version);
                    }
                    firmwareDetail.setTextColor(Color.GRAY);
                }
            }

            // The auto-shutdown row is hidden for product_version 1 and shown for every other
            // value.
            if (bean.product_version == 1) {
                autoShutLayout.setVisibility(View.GONE);
            } else {
                autoShutLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新充电状态图标。
     */
    private void updateCharging(DeviceBean bean) {
        // 0 hides the icon, 1 and 2 pick the matching image, and any other value leaves the icon
        // as it was.
        if (bean.charging == 0) {
            chargingIcon.setVisibility(View.GONE);
        } else if (bean.charging == 1) {
            chargingIcon.setVisibility(View.VISIBLE);
            chargingIcon.setImageResource(R.drawable.charging1);
        } else if (bean.charging == 2) {
            chargingIcon.setVisibility(View.VISIBLE);
            chargingIcon.setImageResource(R.drawable.charging2);
        }
    }

    /**
     * Maps a 1-based device value to a 0-based index within [0, max-1]; values of 0 or less give 0
     * and values above max give max-1. E.g. x=0 gives 0, x=3 gives 2, and x=7 with max 5 gives 4.
     * max must be at least 1 for the result to be a valid index.
     */
    public int clampIndex(int x, int max) {
        if (x <= 0) {
            x = 1;
        } else if (x > max) {
            x = max;
        }
        return x - 1;
    }

    @Override
    public void onClick(View v) {
        // Screens that change settings start with request code 1 so onActivityResult can reload;
        // the baby info, QR code and firmware screens use startActivity and trigger no reload.
        switch (v.getId()) {

            case R.id.activity_base_title_left_iv:
                // Same exit as the hardware back key in onKeyDown: request user info, set
                // RESULT_OK, finish.
                HttpUtils.getUserInfo(this);
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.rl_babyinfo:
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("member", this.member);
                intent1.putExtras(bundle);
                intent1.setClass(this, BabyDataActivity.class);
                startActivity(intent1);
                break;
            case R.id.timocodelayout:
                Intent intent2 = new Intent();
                intent2.putExtra("timocode", this.member.timo_code);
                intent2.putExtra("deviceid", this.deviceId);
                intent2.setClass(this, QrCodeActivity.class);
                startActivity(intent2);
                break;
            case R.id.viplayout:
                // vipState 0 opens the signed service-validity page; 1 requests the bill check
                // through loadSceneState.
                if (vipState == 0) {
                    Intent mommyStoreIntent = new Intent();
                    // TreeMap keeps keys sorted (id, stamp, token, v), so the order passed to
                    // signatureURL does not depend on insertion order.
                    Map<String, String> params = new TreeMap<String, String>();
                    params.put("id", this.member.user_id);
                    params.put("stamp", "" + System.currentTimeMillis());
                    params.put("token", this.getLocalString("token", ""));
                    params.put("v", "3");
                    String qs = "";
                    // If signing throws, qs stays empty and the page still opens with an empty url
                    // extra.
                    try {
                        qs = Utils.signatureURL(URLs.DOMAIN_NAME
                                + "/mall/info.do?", params, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mommyStoreIntent.putExtra("id", this.member.user_id);
                    mommyStoreIntent.putExtra("url", qs);
                    mommyStoreIntent.putExtra("title", "糖猫手表服务有效期");
                    mommyStoreIntent.setClass(this,
                            HowDownAppActivity.class);
                    this.startActivity(mommyStoreIntent);
                    StatisticsUtils.onEvent("setting", "renewals");
                } else if (vipState == 1) {
                    loadSceneState();
                }
                break;
            case R.id.layout_everyday_news:
                StatisticsUtils.onEvent("device", "settingmorningnews");
                // Type 1 is the morning news schedule and type 2 the story, the same numbering
                // used by refreshScheduleStatus and loadSchedules.
                openSchedule(1);
                break;
            case R.id.layout_everyday_story:
                StatisticsUtils.onEvent("device", "settingdailystory");
                openSchedule(2);
                break;
            // Volume and brightness share VolumeBrightSetActivity: flag true selects volume and
            // false selects brightness, and both current indexes are passed either way.
            case R.id.volumelayout:
                Intent intent = new Intent();
                intent.putExtra("userid", this.member.user_id);
                intent.putExtra("title", "音量调节");
                intent.putExtra("flag", true);
                intent.putExtra("volumenum", volumeIndex);
                intent.putExtra("brightnum", brightIndex);
                intent.setClass(this, VolumeBrightSetActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.lightlayout:
                intent = new Intent();
                intent.putExtra("userid", this.member.user_id);
                intent.putExtra("title", "亮度调节");
                intent.putExtra("flag", false);
                intent.putExtra("volumenum", volumeIndex);
                intent.putExtra("brightnum", brightIndex);
                intent.setClass(this, VolumeBrightSetActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.handslayout:
                intent = new Intent();
                intent.putExtra("userid", this.member.user_id);
                intent.putExtra("handset", this.hands);
                intent.setClass(this, HandsSetActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.lowinterlayout:
                StatisticsUtils.onEvent("setting", "settingschema");
                intent = new Intent();
                intent.putExtra("userid", this.member.user_id);
                // 场景已设置时把当前设置直接作为extras传过去
                if (sceneState == 1) {
                    intent.putExtra("watch_mode", watchMode);
                    intent.putExtra("scenestate", sceneState);
                    intent.putExtra("scenedays", sceneDays);
                    intent.putExtra("scenestart", sceneStart);
                    intent.putExtra("sceneend", sceneEnd);
                    intent.putExtra("scenestart2", sceneStart2);
                    intent.putExtra("sceneend2", sceneEnd2);

                }
                // When no scene is set, the target screen receives only userid.
                intent.setClass(this, SceneSetActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_auto_shut:
                openAutoShut();
                break;
            case R.id.firmwarelayout:
                Intent intent4 = new Intent();
                intent4.putExtra("UserId", this.member.user_id);
                intent4.setClass(this, FirmwareVersionActivity.class);
                startActivity(intent4);
                break;
            case R.id.remoteshutdownlayout:
                // Remote shutdown needs at least one bound baby; handler type 1 goes to the
                // dialog's OK listener.
                if (FamilyUtils.getBindBabys() > 0) {
                    // 1: 远程关机
                    this.showDialog(
                            this,
                            null,
                            R.string.shutdown,
                            1);
                } else {
                    ToastUtil.showShort(R.string.nobindbaby);
                }
                break;
            case R.id.position_layout:
                Intent i = new Intent();
                i.putExtra("userid", member.user_id);
                i.putExtra("positionmode", geoMode);
                i.setClass(this, PositionModeSetActivity.class);
                startActivityForResult(i, 1);
                break;
            case R.id.unboundlayout:
                // 2: 解除绑定
                if (FamilyUtils.getBindBabys() > 1) {
                    this.showDialog(this, "解除绑定" + this.member.name
                            + "的糖猫后，宝贝的糖猫将与所有家庭成员失去联系。确定要解除绑定吗？", 0,
                            2);
                } else if (FamilyUtils.getBindBabys() == 1) {
                    this.showDialog(this, null, R.string.onlyteemounbind,
                            2);
                } else {
                    ToastUtil.showShort(R.string.nobindbaby);
                }
                break;
            default:
                break;
        }
    }

    // 打开定时设置页面参数
    private void openSchedule(int type) {
        // Sends ScheduleSetActivity one-element lists holding this member and either the saved
        // schedule of the requested type or a new one with default times.
        Intent toScheduleIntent = new Intent(this, ScheduleSetActivity.class);
        ScheduleStoryBean scheduleStory = null;
        if (scheduleStories != null) {
            Iterator<ScheduleStoryBean> iterator = scheduleStories
                    .iterator();
            // scheduleStory is reset to null after each non-matching entry, so after the loop it
            // is the first match or null.
            while (iterator.hasNext()) {
                scheduleStory = iterator.next();
                if (scheduleStory.type == type) {
                    break;
                }
                scheduleStory = null;
            }
        }
        if (scheduleStory == null) {
            scheduleStory = new ScheduleStoryBean();
            scheduleStory.type = type;
            // Defaults when no saved schedule exists: type 1 gets 480 and 510, type 2 gets 1260
            // and 1290; other types keep the bean's own values.
            if (scheduleStory.type == 1) {
                scheduleStory.workday_time = 480;
                scheduleStory.weekend_time = 510;
            } else if (scheduleStory.type == 2) {
                scheduleStory.workday_time = 1260;
                scheduleStory.weekend_time = 1290;
            }
        }
        ArrayList<UserInfo.Member> members = new ArrayList<UserInfo.Member>();
        members.add(this.member);
        ArrayList<ScheduleStoryBean> beans = new ArrayList<ScheduleStoryBean>();
        beans.add(scheduleStory);
        toScheduleIntent.putExtra("members", members);
        toScheduleIntent.putExtra("scheduleBeans", beans);
        startActivityForResult(toScheduleIntent, 1);
    }

    // 打开智能关机页面参数
    private void openAutoShut() {
        // Result code 11 with a "Switch" extra is handled in onActivityResult by writing it into
        // autoSwitch.open.
        Intent intent = new Intent();
        intent.putExtra("UserId", this.member.user_id);
        intent.setClass(this, AutoShutActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Confirm dialog built on the handledialog layout. message takes precedence over res, and when
     * message is null and res is 0 the layout's own text stays. handler_type goes to
     * HandleDialogOkListener; onClick passes 1 for remote shutdown and 2 for unbinding.
     */
    @SuppressLint("InflateParams")
    public void showDialog(Context context, String message, int res,
                           int handler_type) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // show() must come before setting the window's content: AlertDialog installs its own
        // content when first shown and would replace the custom view.
        dialog.show();
        Window window = dialog.getWindow();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.handledialog, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        if (message != null) {
            content.setText(message);
        } else if (res != 0) {
            content.setText(res);
        }
        window.setContentView(view);
        TextView btnOk = (TextView) window.findViewById(R.id.btn_ok);
        btnOk.setText(R.string.dialog_btn_yes);
        btnOk.setOnClickListener(new HandleDialogOkListener(this, handler_type, dialog));

        TextView btnCancel = (TextView) window
                .findViewById(R.id.btn_cancel);
        btnCancel.setText(R.string.dialog_btn_no);
        btnCancel.setOnClickListener(new HandleDialogCancelListener(this, dialog));
    }

    /**
     * Fetches this member's scene switch state from SCENE_CONTROL_GET; called on every resume and
     * when a sub-screen returns code 10.
     */
    private void loadSwitchState() {
        RequestParams params = new RequestParams();
        params.put("token", this.getLocalString("token", ""));
        params.put("user_id", this.member.user_id);
        httpClient.post(URLs.SCENE_CONTROL_GET, params,
                new SwitchStateCallback(this, this, URLs.SCENE_CONTROL_GET, true));
    }

    /**
     * Shows the progress bar, then posts the remote-shutdown request; TimoDataReceiver hides the
     * bar when a shutdown broadcast with a user_id arrives.
     */
    final void refreshBindStatus() {
        this.progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("token", this.getLocalString("token", ""));
        params.put("user_id", this.member.user_id);
        httpClient.post(URLs.SHUTDOWN, params,
                new BindStatusCallback(this, this, URLs.SHUTDOWN, true));
    }


    /**
     * Sends the installed version code, a millisecond timestamp, the token from LocalVariable and
     * the member's id through asyncHttpSender, with this activity as context.
     */
    final void checkAppUpdate() {
        final LocalVariable dataManager = LocalVariable
                .getInstance();
        RequestParams params = new RequestParams();
        params.put("app_version", "" + Utils.getVersionCode(this));
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", dataManager.getToken());
        params.put("user_id", this.member.user_id);
        asyncHttpSender.post(this, URLs.FIRMWARE_UPDATE, params,
                new AppUpdateCallback(this, this, URLs.FIRMWARE_UPDATE, true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All sub-screens use request code 1, and the result code selects the reload: RESULT_OK
        // redraws local data and reloads status, 10 reloads the scene switch, 11 stores the
        // returned switch (default 0) and redraws its label, and 12 redraws schedule labels from
        // the cached list. Other codes, such as a cancel, do nothing.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refreshDevice();
                    loadTimoData();
                } else if (resultCode == 10) {
                    loadSwitchState();
                } else if (resultCode == 11) {
                    autoSwitch.open = data.getIntExtra("Switch", 0);
                    refreshAutoShut();
                } else if (resultCode == 12) {
                    data.getIntExtra("Switch", 0);
                    refreshScheduleStatus();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed here, so the screen exits with RESULT_OK after requesting fresh user
        // info; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HttpUtils.getUserInfo(this);
            this.setResult(Activity.RESULT_OK);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with TracLog.opIn in onResume for the "device" page.
        TracLog.opOut("device");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it, the system reports the receiver as
        // leaked when the activity is destroyed.
        unregisterReceiver(receiver);
    }

    /**
     * 请求服务器更新设备设置信息的状态。 1, 定位模式 e.g. geo_mode 1(高频), 2(正常), 3(省电), 2,
     * 手型 e.g. 1(左手), 2(右手) done when onresume
     */
    private void loadPreferences() {
        RequestParams params = new RequestParams();
        params.put("token", this.getLocalString("token", ""));
        params.put("user_id", this.member.user_id);
        httpClient.post(URLs.GET_POI_MODE_URL, params,
                new PreferencesCallback(this, this, URLs.GET_POI_MODE_URL, true));
    }

    /**
     * Only open == 1 reads as on; 0 or any other value shows off.
     */
    final void refreshAutoShut() {
        if (autoSwitch.open == 1) {
            autoShutStatus.setText("开启");
        } else {
            autoShutStatus.setText("关闭");
        }
    }

    /**
     * 加载定时器设置。 e.g. 定时设置的状态, 例 早安新闻=关闭, 早安故事开启
     */
    private void loadSchedules() {
        RequestParams params = new RequestParams();
        params.put("token", this.getLocalString("token", ""));
        params.put("user_id", this.member.user_id);
        // Asks for schedule types 1 and 2 (news and story) for this member; the reply goes to
        // ScheduleCallback.
        UserDataManager.requestSchedules(member.user_id, "[1, 2]",
                new ScheduleCallback(this));
    }

    /**
     * Sets labels from the cached list: types other than 1 and 2 are skipped, and a type with no
     * entry keeps its current text. The auto-shutdown label is redrawn too, but only when the list
     * is non-null.
     */
    final void refreshScheduleStatus() {
        if (scheduleStories != null) {
            Iterator<ScheduleStoryBean> iterator = scheduleStories
                    .iterator();
            ScheduleStoryBean scheduleStory;
            while (iterator.hasNext()) {
                scheduleStory = iterator.next();
                switch (scheduleStory.type) {
                    case 1: {
                        if (scheduleStory.state == ScheduleStoryBean.OPEN) {
                            newsStatus.setText("开启");
                        } else {
                            newsStatus.setText("关闭");
                        }
                        break;
                    }
                    case 2: {
                        if (scheduleStory.state == ScheduleStoryBean.OPEN) {
                            storyStatus.setText("开启");
                        } else {
                            storyStatus.setText("关闭");
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            if (this.autoSwitch.open == 1) {
                autoShutStatus.setText("开启");
            } else {
                autoShutStatus.setText("关闭");
            }
        }
    }

    /**
     * 加载场景提示。
     */
    private void loadSceneState() {
        // Posts the bill check for this member to PHONE_CHECK_BILL; reached from the VIP row when
        // vipState is 1.
        RequestParams params = new RequestParams();
        params.put("token", this.dataManager.getToken());
        params.put("user_id", this.member.user_id);
        httpClient.post(URLs.PHONE_CHECK_BILL, params,
                new SceneStateCallback(this, this, URLs.PHONE_CHECK_BILL, true));
    }

    @SuppressLint("InflateParams")
    final void showCheckBillDialog() {
        // Single-button notice built in the same show-then-set-content order as showDialog; the
        // button's click goes to CheckBillDialogListener along with the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.knowdialog, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(R.string.phone_checkbill_ing);
        window.setContentView(view);
        TextView btnOk = (TextView) window.findViewById(R.id.btn_know);
        btnOk.setText("确定");
        btnOk.setOnClickListener(new CheckBillDialogListener(this, dialog));
    }
}
