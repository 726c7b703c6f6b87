/*
 * Shows the launch screen. On first start it asks for policy consent; once consent is given it
 * loads saved state, fires background requests, shows a cached promotional image with an optional
 * skip button and countdown, checks for an app update, and then routes to the next screen and
 * finishes. Control reaches jumpActivity from the countdown's onFinish, from a Runnable posted by
 * delayJump, and from the skip and image taps. The flags isPause, isForeground and autoJump are
 * shared between those paths and the lifecycle callbacks, so a jump that falls due while the
 * activity is hidden waits until onResume.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bean.LoadImgBean;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.CountTimer;
import com.evrovan.upd.x1.utils.DownLoadUtil;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When true, autoJump() only records a pending jump instead of leaving. It is set by onPause,
     * by every countdown tick and by the skip and image taps, and cleared in onResume.
     */
    private boolean isPause = false;
    /**
     * True between onResume() and onPause().
     */
    private boolean isForeground = false;
    private static String TAG = "IndexActivity";
    private RelativeLayout rl_noload;
    private ImageView iv_loading_img, iv_logo;
    private Handler mHandler;
    /**
     * Records that a jump fell due while it could not run; onResume acts on it.
     */
    private boolean autoJump = false;
    private Gson gson = new Gson();
    private LoadImgBean imgBean;
    private ImageView v_alpha_bg;
    private TextView tv_jump, tv_counter;
    private CountTimer countdownTimer;
    private String pagejump, invite_code;
    /**
     * File name suffix of the cached promotional image; setupView prefixes it with the image's end
     * time and an underscore.
     */
    private static final String loadImgName = "loading_img.jpg";
    /**
     * Request code for the promotional web page; onActivityResult matches results against it.
     */
    public final static int WEB_BACK = 25;
    private boolean isConfirm = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        setFullScreen(8);
        isConfirm = LocalVariable.getInstance().getPolicyConfirm();
        Logu.e("isConfirm=" + isConfirm);

        // Views are looked up before the consent branch, so they exist whether init() runs now or
        // later from the dialog's ok().
        initView();
        if (!isConfirm) {
            showPolicyDialog();
        } else {
            init();
        }

    }

    /**
     * The order matters. initData creates mHandler, which delayJump and the posted Runnable below
     * need. setupView creates countdownTimer before updateConfig may pause it.
     */
    private void init() {
        initData();
        setupView();
        startUpdateorJump();
        checkPush();
        AppContext.getInstance().initSogouMapCache();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.updateNetConfig();
            }
        }, 1000);
    }

    private void initData() {
        Files.mkdir(Constants.SAVELOADINGPICPATH);
        mHandler = new Handler();
        Intent intent = this.getIntent();
        if (intent != null) {
            pagejump = intent.getStringExtra("pagejump");
            invite_code = intent.getStringExtra("InvitationCode");
            // A view intent's query parameter replaces any InvitationCode extra. If the parameter
            // is absent, getQueryParameter returns null and the code becomes null.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    invite_code = uri.getQueryParameter("InvitationCode");
                    lv.setInviteCode(invite_code);
                }
            }
        }
        // Gson returns null for null input, so imgBean can be null; setupView and onClick check
        // for that.
        imgBean = gson.fromJson(lv.getLoadingInfo(), LoadImgBean.class);
        Utils.readUserData(this, lv.getToken());
        // Server refreshes are only started when a saved token exists.
        if (StringUtils.isNotBlank(lv.getToken())) {
            HttpUtils.getConfigInfo(this, null);
            HttpUtils.getUserInfo(this);
            HttpUtils.getDeviceInfo(null);
            HttpUtils.getLoadingInfo(this);
            HttpUtils.getYouZanDefaultUrl();
            ShoppingDataManager.doLogin(this, null);
        }
    }

    // 初始化控件
    private void initView() {
        iv_loading_img = (ImageView) findViewById(R.id.iv_loading_img);
        iv_logo = (ImageView) findViewById(R.id.iv_logo_b);
        rl_noload = (RelativeLayout) findViewById(R.id.rl_noload);
        v_alpha_bg = (ImageView) findViewById(R.id.v_alpha_bg);
        tv_jump = (TextView) findViewById(R.id.tv_jump);
        tv_counter = (TextView) findViewById(R.id.tv_counter);
        tv_jump.setOnClickListener(this);
    }

    /**
     * With an end time of 5000, the image is read from SAVELOADINGPICPATH +
     * "5000_loading_img.jpg". An end time of 0 means the image never expires. A negative end time,
     * or one exactly equal to the current time, matches neither branch: visibility is left as the
     * layout set it and no countdown starts.
     */
    private void setupView() {
        if (imgBean != null) {
            if (imgBean.getEnd_time() > 0 && System.currentTimeMillis() > imgBean.getEnd_time()) {
                setViewVisibility(View.GONE, View.VISIBLE);
            } else if (imgBean.getEnd_time() == 0 || (imgBean.getEnd_time() > 0 && System.currentTimeMillis() < imgBean.getEnd_time())) {
                String picPath = Constants.SAVELOADINGPICPATH + imgBean.getEnd_time() + "_" + loadImgName;
                if (!Utils.isEmpty(picPath) && Files.fileIfExist(picPath)) {
                    Bitmap bitmap = Utils.getBitmapByPath(picPath);
                    if (bitmap != null) {
                        setViewVisibility(View.VISIBLE, View.GONE);
                        iv_loading_img.setImageBitmap(bitmap);
                    } else {
                        setViewVisibility(View.GONE, View.VISIBLE);
                    }
                } else {
                    setViewVisibility(View.GONE, View.VISIBLE);
                }
            }
        }
    }

    /**
     * imgVisibility applies to the image and its backdrop, and viewVisibility to the plain layout.
     * The flags need_frame, pass and counter each equal 1 to show the logo, the skip button and
     * the countdown.
     */
    private void setViewVisibility(int imgVisibility, int viewVisibility) {
        v_alpha_bg.setVisibility(imgVisibility);
        iv_loading_img.setVisibility(imgVisibility);
        rl_noload.setVisibility(viewVisibility);
        if (imgBean.getNeed_frame() == 1) {
            iv_logo.setVisibility(View.VISIBLE);
        } else {
            iv_logo.setVisibility(View.GONE);
        }
        if (imgBean.getPass() == 1) {
            tv_jump.setVisibility(View.VISIBLE);
        } else {
            tv_jump.setVisibility(View.GONE);
        }
        if (imgBean.getCounter() == 1) {
            tv_counter.setVisibility(View.VISIBLE);
            tv_counter.setText(imgBean.getSec() + "");
            // For a sec of 5, this counts 5000 ms in 1000 ms ticks, and the label shows the whole
            // seconds remaining.
            countdownTimer = new CountTimer(imgBean.getSec() * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished, int percent) {
                    LogUtil.e(TAG, "onTick   " + millisUntilFinished / 1000 + "");
                    tv_counter.setText(millisUntilFinished / 1000 + "");
                    // Keeping isPause true while ticking makes the 3-second delayJump defer to
                    // autoJump. The timer's own onFinish then does the leaving.
                    isPause = true;
                }

                @Override
                public void onFinish() {
                    LogUtil.e(TAG, "onFinish -- 倒计时结束");
                    if (isForeground) {
                        jumpActivity();
                    } else {
                        autoJump = true;
                    }
                }
            };
            countdownTimer.start();
        }
    }

    /**
     * With no saved config there is no update check, and the screen leaves after 3 seconds.
     */
    private void startUpdateorJump() {
        ConfigInfoBean configInfoBean = SaveOrReadUtil.readConfigData();
        if (configInfoBean != null) {
            updateConfig(configInfoBean);
        } else {
            delayJump(3000);
        }

    }

    /**
     * 检测更新
     */
    private void updateConfig(ConfigInfoBean configInfoBean) {
        int currentVersionCode = Utils.getVersionCode(this);
        // An empty server version code counts as 0. Otherwise parseInt throws on a non-numeric
        // value.
        int versionCode = Utils.isEmpty(configInfoBean.getAndroidV().versionCode) ? 0 : Integer.parseInt(configInfoBean.getAndroidV().versionCode);
        LogUtil.e(TAG, "[updateConfig] versionCode ==== " + versionCode + ",\tgetLocalInt(\"updateversioncode\", 0)====" + getLocalInt("updateversioncode", 0));
        // A required update (update_required equal to "1") shows the dialog and pauses the
        // countdown but schedules no jump. Leaving then depends on onCancelLis reporting true.
        if (configInfoBean.getAndroidV().update_required != null && configInfoBean.getAndroidV().update_required.equals("1")) {
            DownLoadUtil.initData(this, onCancelLis);
            DownLoadUtil.showVersionUpdate(true);
            if (countdownTimer != null) {
                countdownTimer.pause();
            }
        } else if (currentVersionCode < versionCode && versionCode != getLocalInt("updateversioncode", 0)) {
            lv.setHomeNotify(false);
            lv.setSetUpNotify(false);
            setLocalInt("updateversioncode", versionCode);
            DownLoadUtil.initData(this, onCancelLis);
            DownLoadUtil.showVersionUpdate(false);
            if (countdownTimer != null) {
                countdownTimer.pause();
            }
        } else {
            delayJump(3000);
        }
    }

    private void delayJump(long time) {
        Runnable runnable = new Runnable() {
            public void run() {
                autoJump();
            }
        };
        // Posted on mHandler, so onDestroy's removeCallbacksAndMessages drops it if the activity
        // goes away first.
        mHandler.postDelayed(runnable, time);
    }

    private DownLoadUtil.OnCancelListener onCancelLis = new DownLoadUtil.OnCancelListener() {
        @Override
        public void onCancelSet(boolean isSet) {
            // When isSet is true, leaving restarts: the paused countdown resumes, or a 1-second
            // jump is scheduled if no countdown exists. A false value schedules nothing here.
            if (isSet) {
                if (countdownTimer != null) {
                    countdownTimer.resume();
                } else {
                    delayJump(1000);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
        // Clearing isPause before the check lets a deferred jump go through now.
        isPause = false;
        isForeground = true;
        if (autoJump) {
            autoJump();
        }

        int versionCode = Utils.getVersionCode(this);
        // Deletes a downloaded package named after the running version code, for example 12_x1.apk
        // when running version 12.
        File file = new File(Constants.SAVEAPKPATH, versionCode + "_x1.apk");
        if (file.exists()) {
            file.delete();
        }
    }

    private void autoJump() {
        LogUtil.e(TAG, "autoJump--isPause==" + isPause);
        // The flag is kept so the next onResume retries the jump.
        if (isPause) {//从跳转页面返回，跳转到主界面
            autoJump = true;
            return;
        }

        jumpActivity();
    }

    /**
     * Picks the first match in order: no token goes to the main screen, then an unfinished
     * profile, then a missing phone, then a pending invitation code, then an unbound account (home
     * if members exist, otherwise scanning). Anything else goes home. finish() removes the launch
     * screen from the back stack.
     */
    private void jumpActivity() {
        Intent intent = new Intent();
        if (Utils.isEmpty(lv.getToken())) {
            intent.setClass(this, MainActivity.class);
        } else if (Constants.aui.isprofile == 0) {
            intent.setClass(this, FirstLoginEditDataActivity.class);
            intent.putExtra("headicon", Constants.aui.userIcon);
            intent.putExtra("uniqname", Constants.aui.userName);
            intent.putExtra("token", lv.getToken());
            intent.putExtra("JumpType", 2);
        } else if (StringUtils.isBlank(Constants.aui.phone)) {
            intent.setClass(this, BindPhoneActivity.class);
            intent.putExtra("JumpType", 0);
            intent.putExtra("is_login", true);
        } else if (!Utils.isEmpty(invite_code)) {
            intent.setClass(this, InputInvitationCodeActivity.class);
            intent.putExtra("InvitationCode", invite_code);
        } else if (Constants.aui.isBind == 0) {
            if (Constants.aui.members != null && Constants.aui.members.size() > 0) {
                intent.putExtra("token", lv.getToken());
                intent.putExtra("pagejump", pagejump);
                intent.setClass(this, HomeActivity.class);
            } else {
                lv.setSetToBind(false);
                intent.setClass(this, StartScanningActivity.class);
            }
        } else {
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("pagejump", pagejump);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        LogUtil.e(TAG, "onPause");
        super.onPause();
        // Any delayed jump that fires from now on is deferred to onResume.
        isPause = true;
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and handler are stopped so no jump or config update runs after destruction.
        // Both are null if consent was refused, because init() never ran.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jump:
                TracLog.opClick("loading", "loadingskip");
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // isPause is set after the jump so that a still-queued delayJump Runnable defers
                // instead of starting a second screen.
                jumpActivity();
                isPause = true;
                break;
            case R.id.iv_loading_img:
                TracLog.opClick("loading", "loadingjumpweb");
                if (imgBean != null && !Utils.isEmpty(imgBean.getLink())) {
                    isPause = true;
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    // A source of 2 opens a client web screen, 3 opens a product page by id, and
                    // anything else opens WebActivity for a result.
                    if (imgBean.getSource() == 2) {
                        //有赞
                        Intent intent = new Intent(this, YouzanClientActivity.class);
                        intent.putExtra("title", "");
                        intent.putExtra("url", imgBean.getLink());
                        startActivity(intent);
                    } else if (imgBean.getSource() == 3) {//商品详情
                        if (imgBean.getId() != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("itemid", imgBean.getId());
                            bundle.putString("TabName", imgBean.getTabName());
                            EasyPageManager.shoppingdetail.showMyPage(this, bundle);
                        } else {
                            ToastUtil.showLong("商品详情ID错误");
                        }
                    } else {//webview
                        Intent intent = new Intent();
                        intent.setClass(this, WebActivity.class);
                        intent.putExtra("url", imgBean.getLink());
                        intent.putExtra("JumpType", WebActivity.JUMPTYPE_WELCOME);
                        startActivityForResult(intent, WEB_BACK);
                    }
                } else if (imgBean != null && imgBean.getSource() == 3) {//商品详情
                    isPause = true;
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    if (imgBean.getId() != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("itemid", imgBean.getId());
                        bundle.putString("TabName", imgBean.getTabName());
                        EasyPageManager.shoppingdetail.showMyPage(this, bundle);
                    } else {
                        ToastUtil.showLong("商品详情ID错误");
                    }
                }
                break;
        }
    }

    @Override
    protected boolean useTransitionAnimation() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result code of 0 is Activity.RESULT_CANCELED and leaves the screen in place. Any other
        // result from the web page routes onward.
        if (resultCode != 0) {
            if (requestCode == WEB_BACK) {
                autoJump = false;
                jumpActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void showPolicyDialog() {
        String policyText = getString(R.string.user_policy);

        SpannableString spannableString = new SpannableString(policyText);

        // Each end offset is the start plus the phrase length. Searching again from the previous
        // end finds the next occurrence of the same title.
        int st1 = policyText.indexOf("《糖猫用户使用协议》");
        int et1 = "《糖猫用户使用协议》".length() + st1;
        int st2 = policyText.indexOf("《糖猫用户使用协议》", et1);
        int et2 = "《糖猫用户使用协议》".length() + st2;

        View.OnClickListener clickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IndexActivity.this, WebActivity.class);
                i.putExtra("JumpType", 3);
                i.putExtra("url", getString(R.string.url_agreement));
                IndexActivity.this.startActivity(i);
            }
        };

        // Two spans on the agreement title, both opening the agreement page through one listener.
        CommonDialog.LinkSpan span1 = new CommonDialog.LinkSpan(clickListener1);
        CommonDialog.LinkSpan span2 = new CommonDialog.LinkSpan(clickListener1);


        spannableString.setSpan(span1, st1, et1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span2, st2, et2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int st3 = policyText.indexOf("《糖猫儿童个人信息保护政策》");
        int et3 = "《糖猫儿童个人信息保护政策》".length() + st3;
        int st4 = policyText.indexOf("《糖猫儿童个人信息保护政策》", et3);
        int et4 = "《糖猫儿童个人信息保护政策》".length() + st4;
        int st5 = policyText.indexOf("《糖猫儿童个人信息保护政策》", et4);
        int et5 = "《糖猫儿童个人信息保护政策》".length() + st5;

        View.OnClickListener clickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IndexActivity.this, WebActivity.class);
                i.putExtra("url", getString(R.string.url_privacy));
                i.putExtra("JumpType", 3);
                IndexActivity.this.startActivity(i);
            }
        };

        // Three spans on the privacy title, all opening the privacy page.
        CommonDialog.LinkSpan span3 = new CommonDialog.LinkSpan(clickListener2);
        CommonDialog.LinkSpan span4 = new CommonDialog.LinkSpan(clickListener2);
        CommonDialog.LinkSpan span5 = new CommonDialog.LinkSpan(clickListener2);


        spannableString.setSpan(span3, st3, et3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span4, st4, et4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span5, st5, et5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Each permission heading and the greeting are set bold by the same start-plus-length
        // offset method.
        int st6 = policyText.indexOf("欢迎您使用糖猫！");
        int et6 = "欢迎您使用糖猫！".length() + st6;
        spannableString.setSpan(new CommonDialog.BoldSpan(), st6, et6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int st7 = policyText.indexOf("通讯录权限：");
        int et7 = "通讯录权限：".length() + st7;
        spannableString.setSpan(new CommonDialog.BoldSpan(), st7, et7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int st8 = policyText.indexOf("电话权限：");
        int et8 = "电话权限：".length() + st8;
        spannableString.setSpan(new CommonDialog.BoldSpan(), st8, et8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int st9 = policyText.indexOf("存储权限：");
        int et9 = "存储权限：".length() + st9;
        spannableString.setSpan(new CommonDialog.BoldSpan(), st9, et9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int st10 = policyText.indexOf("位置权限：");
        int et10 = "位置权限：".length() + st10;
        spannableString.setSpan(new CommonDialog.BoldSpan(), st10, et10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        CommonDialog.showDialog(this, getString(R.string.passport_policy_first_title),
                spannableString, getString(R.string.passport_string_v2_policy_refused),
                getString(R.string.passport_string_agreed), new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        // Consent is stored before init() so the dialog is not shown again on the
                        // next launch; the SDKs that wait for it start now.
                        isConfirm = true;
                        Logu.e("set isConfirm true");
                        LocalVariable.getInstance().setPolicyConfirm();
                        AppContext.getInstance().initSDK();
                        init();
                    }

                    @Override
                    public void cancel() {
                        // Refusing consent closes the app's launch screen without calling init(),
                        // so no data loading, requests or jump happen.
                        finish();
                    }
                }, 3);
    }
}
