/*
 * Runs the app's settings screen. It shows the version, build-server and binding-status hints, and
 * it handles the taps that clear caches, check for updates, toggle handset mode, open policy pages
 * and log out. onCreate binds the views, builds the error handler and registers a local receiver
 * for permission changes. onResume then re-reads the stored bindings, config and permission each
 * time the screen comes back. Binding query results are only persisted, so they appear on the next
 * onResume. Both logout paths run logOut before logoutInfo, so the server and call-SDK logouts
 * happen while the token fields still hold their values.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.TeemoServerType;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.dataManager.HomeMoreHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.database.EmotionDao;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.dev.DevActivity;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.jvideocall.ClickTimesListener;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.DownLoadUtil;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.URLSP;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VersionNotify;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.youzan.androidsdk.YouzanSDK;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/**
 * 系统设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * log tag
     */
    private final String TAG = SetActivity.class.getSimpleName();
    /**
     * 下载失败
     */
    protected static final int DOWN_ERROR = 1;
    /**
     * 获取更新信息错误
     */
    protected static final int GET_UNDATAINFO_ERROR = 2;
    /**
     * 全局变量
     */
    private static LocalVariable localVariable = LocalVariable.getInstance();
    /**
     * 配置信息
     */
    private ConfigInfoBean configInfo = new ConfigInfoBean();
    private DatabaseOperator database;
    /**
     * Main-thread handler for DOWN_ERROR and GET_UNDATAINFO_ERROR messages. It is built in
     * initData, so it stays null until onCreate reaches that step.
     */
    protected Handler handler;
    private ImageView newVersionIv;
    private LinearLayout clearpopup;
    /**
     * Used only to hide the cache-cleared popup 1000 ms after clearCache shows it.
     */
    private Handler mHandler = new Handler();
    private ProgressBar checkUpdateBar;
    private RelativeLayout checklayout;
    private TextView versionnum;
    private RelativeLayout layout_bottom;
    private ImageView ivHandset;
    private TextView copyRight;
    /**
     * Binding snapshots that onResume reads from storage and that the status queries then replace
     * with an empty bean. Either can be null, and the show methods check for that before reading
     * them.
     */
    private BindStatusBean qqBindStatusInfo = new BindStatusBean();
    private BindStatusBean phoneBindInfo = new BindStatusBean();
    /**
     * Whether the QQ or phone hint currently qualifies. Both are reset to false at every onResume,
     * so a hint from an earlier visit cannot linger.
     */
    private boolean qqCon = false;
    private boolean phoneBind = false;
    private ImageView iv_notice_point;
    private IWXAPI api;
    /**
     * Kept as a field so onDestroy unregisters the same instance that registerReceiver added.
     */
    private MyReceiver mReceiver;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before setupView sets texts and listeners on them. The receiver is
        // registered last because its callback calls setView, which looks up a view in this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        initViews();
        initData();
        setupView();
        registerReceiver();//注册广播接收器
    }

    private void initViews() {
        newVersionIv = (ImageView) findViewById(R.id.iv_version_new);
        clearpopup = (LinearLayout) findViewById(R.id.clearpopup);
        checklayout = (RelativeLayout) findViewById(R.id.checklayout);
        checkUpdateBar = (ProgressBar) findViewById(R.id.bar1);
        versionnum = (TextView) findViewById(R.id.versionnum);
        // Shows the installed version name, for example "Version 2.3.1" when Utils.getVersion
        // returns "2.3.1".
        versionnum.setText("Version " + Utils.getVersion(this));
        layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        ivHandset = (ImageView) findViewById(R.id.iv_set_handset);
        copyRight = (TextView) findViewById(R.id.copyright);
        iv_notice_point = (ImageView) findViewById(R.id.iv_notice_point);

        // Any server type other than ONLINE adds a visible label with the type name and domain,
        // for example "TEST[<domain>]".
        if (URLSP.getInstance().getServerType() != TeemoServerType.ONLINE) {
            TextView server = (TextView) findViewById(R.id.tv_server);
            server.setVisibility(View.VISIBLE);
            server.setText(URLSP.getInstance().getServerType().name() + "[" + URLs.DOMAINS_NAME + "]");
        }
    }

    @SuppressLint("HandlerLeak")
    private void initData() {
        // 数据库
        database = DatabaseOperator.getInstance();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 下载失败
                    case DOWN_ERROR:
                        ToastUtil.showShort(getString(R.string.tv_download_failed));
                        break;
                    // Besides the toast, this case removes any x1.apk left in the app directory,
                    // so no package from that attempt stays on disk.
                    case GET_UNDATAINFO_ERROR:
                        ToastUtil.showShort(getString(R.string.tv_download_failed_1));
                        File file = new File(AppContext.getInstance().getDirFile(), "x1.apk");
                        if (file.exists()) {
                            file.delete();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("应用设置");
        String copyString = "Copyright " + "\u00A9" + TimestampUtils.getYear(new Date().getTime()) + " Example Corp. All Right Reserved";
        copyRight.setText(copyString);
        layout_bottom.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                EasyPageManager.sendLogFileToWX.showMyPage(SetActivity.this);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // onClick10Times fires only after ten taps on the title. Request code 111 is the one
        // onActivityResult checks for.
        findViewById(R.id.activity_base_title_tv).setOnClickListener(new ClickTimesListener(10) {

            @Override
            public void onClick10Times() {
                Intent intent = new Intent(SetActivity.this, DevActivity.class);
                startActivityForResult(intent, 111);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with opOut in onPause, so each visit is logged as one enter and one leave.
        TracLog.opIn("setting");
        // The dot is hidden and both flags are cleared first. It reappears only if a stored
        // binding below still qualifies.
        iv_notice_point.setVisibility(View.INVISIBLE);
        qqCon = false;
        phoneBind = false;
        // Both snapshots are looked up under the "userid" local string, which logoutInfo blanks.
        qqBindStatusInfo = SaveOrReadUtil.readQQBindData(getLocalString("userid", ""));
        phoneBindInfo = SaveOrReadUtil.readPhoneBindData(getLocalString("userid", ""));
        showQQNotifyView();
        showPhoneNotifyView();
        // The queries start after the hints are drawn from stored data. Their callbacks only save
        // results, so a changed binding shows on the next onResume.
        getQQStatusInfo();
        getPhoneStatusInfo();
        showHasNewVersion(VersionNotify.getInstance().hasNewVersion());
        // The volume row is visible only when the managed permission resolves to "1"; any other
        // value hides it. MyReceiver repeats the same check when a permission broadcast arrives.
        if (localVariable.getManagePermission(localVariable.getLocalPermission()).equals("1")) {
            setView(View.VISIBLE);
        } else {
            setView(View.GONE);
        }
        // Reloaded from storage on every resume. clearCache reads it, and a successful update
        // check replaces it.
        configInfo = SaveOrReadUtil.readConfigData();
        // The icon mirrors the stored handset flag; onClick flips the flag and the icon together.
        if (Utils.isHandSet()) {
            ivHandset.setImageResource(R.drawable.on);
        } else {
            ivHandset.setImageResource(R.drawable.off);
        }
    }

    private void setView(int visibility) {
        findViewById(R.id.layout_set_volume).setVisibility(visibility);
    }


    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.permission");
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Only the permission action is handled, although the filter already limits delivery
            // to that action.
            if (arg1.getAction().equals("com.evrovan.x1.tcp.action.permission")) {
                if (localVariable.getManagePermission(localVariable.getLocalPermission()).equals("1")) {
                    setView(View.VISIBLE);
                } else {
                    setView(View.GONE);
                }
            }
        }

    }

    /**
     * A QQ binding counts as connected with state 1 or 2. This runs before showPhoneNotifyView, so
     * phoneBind here is still the false set at the start of onResume.
     */
    private void showQQNotifyView() {
        if (qqBindStatusInfo != null) {
            if (qqBindStatusInfo.getBinded() == 1 && (qqBindStatusInfo.getConnected() == 1 || qqBindStatusInfo.getConnected() == 2)) {
                // A true QQ connect-fail flag suppresses the hint even when the binding is
                // connected.
                qqCon = !localVariable.getQQConnectFailView();
                if (qqCon || phoneBind) {
                    iv_notice_point.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only connected state 1 counts here, unlike the QQ check. The method never hides the dot, so
     * it stays visible when qqCon was already true, even if this binding does not qualify.
     */
    private void showPhoneNotifyView() {
        if (phoneBindInfo != null) {
            if (phoneBindInfo.getBinded() == 1 && phoneBindInfo.getConnected() == 1) {
                phoneBind = !localVariable.getPhoneBindFailView();
                if (qqCon || phoneBind) {
                    iv_notice_point.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TracLog.opOut("setting");
    }

    /**
     * 获取qq绑定状态查询
     */
    private void getQQStatusInfo() {
        // Reset before the request is sent. If onNext never runs, the field keeps this empty bean
        // until the next onResume re-reads storage.
        qqBindStatusInfo = new BindStatusBean();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", localVariable.getToken());
        HttpPresenter.getInstance().qqBindInfo(map, new SubscriberListener<BindStatusBean>() {
            @Override
            public void onNext(BindStatusBean bindStatusBean) {
                super.onNext(bindStatusBean);
                qqBindStatusInfo = bindStatusBean;
                if (qqBindStatusInfo != null) {
                    // Saved under localVariable.getLocalUserId(), and only when the response bean
                    // is non-null.
                    SaveOrReadUtil.saveQQBindData(SetActivity.this, qqBindStatusInfo, localVariable.getLocalUserId());
                }
            }
        });
    }


    /**
     * 获取短信通知绑定状态查询
     */
    private void getPhoneStatusInfo() {
        // Same pattern as getQQStatusInfo: the field is emptied, the query runs, and a non-null
        // result is persisted for the next resume.
        phoneBindInfo = new BindStatusBean();
        HashMap<String, String> map = new HashMap<>();
        map.put("token", localVariable.getToken());
        HttpPresenter.getInstance().phoneBindInfo(map, new SubscriberListener<BindStatusBean>() {
            @Override
            public void onNext(BindStatusBean bindStatusBean) {
                super.onNext(bindStatusBean);
                phoneBindInfo = bindStatusBean;
                if (phoneBindInfo != null) {
                    SaveOrReadUtil.savePhoneBindData(SetActivity.this, phoneBindInfo, localVariable.getLocalUserId());
                }
            }
        });
    }


    @Override
    public void logOut() {
        // Ends the server session first, then logs out of both video-call layers.
        HttpUtils.logout();
        // 登出视频通话
        VideoCallManager.getInstance().logoutSDK();
        JCManager.INSTANCE.get().tryLogout();
    }

    /**
     * 清除本地信息
     */
    private void logoutInfo() {
        // 消息通知取消
        Utils.delNotificatios(SetActivity.this);
        // Blanking "userid" also makes onResume's stored-binding lookups use an empty key from
        // then on.
        setLocalString("token", "");
        setLocalString("userid", "");
        setLocalString("familyid", "");
        // 清除推送设备令牌
        PushActionManager.getInstance().cleanDeviceToken(AppContext.getContext());
        logOutQQorWeibo();
        // The disconnect is only queued here. The logout flag is set right after, while the
        // handler may not have processed the message yet.
        tcpDisconnect();
        // 修改退出标识
        TCPService.getInstance().setLogout(true);
        // MainActivity is started after AppManager's exit step and before the push service is
        // stopped.
        AppManager.getAppManager().AppExitEset(MainActivity.class);
        startActivity(new Intent(this, MainActivity.class));
        stopPushService();
    }

    private void tcpDisconnect() {
        // The request goes through the service's handler rather than a direct call, so
        // TCPService.mServiceHandler must already exist or this throws.
        Message msg = TCPService.mServiceHandler.obtainMessage();
        msg.what = TCPService.TCP_DISCONNECT;
        TCPService.mServiceHandler.sendMessage(msg);
    }


    @SuppressLint("InflateParams")
    public void logout(Context context) {
        // The dialog is shown before its window content is replaced with the custom layout. That
        // is why the handle and cancel views are looked up from the window.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        TextView txt_info = (TextView) view.findViewById(com.vivo.push.R.id.content);
        txt_info.setText(R.string.quitlogin);
        window.setContentView(view);
        TextView handle = (TextView) window.findViewById(R.id.handle);
        handle.setText(getString(R.string.tv_exit));
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Confirming runs the same three logout steps as realLogout, then dismisses the
                // dialog.
                logOut();
                logoutInfo();
                YouzanSDK.userLogout(SetActivity.this);
                dlg.dismiss();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText(getString(R.string.dialog_btn_no));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dlg.cancel();
            }
        });
    }


    /**
     * The same logout sequence without a confirmation dialog, used when the developer screen
     * returns its logout result.
     */
    private void realLogout() {
        logOut();
        logoutInfo();
        YouzanSDK.userLogout(SetActivity.this);
    }

    /**
     * Starts cls with an explicit intent that carries no extras.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.logout:
                TracLog.opClick("setting", "settinglogout");
                logout(this);
                break;
            case R.id.layout_set_volume:
                startActivity(SystemVolumeActivity.class);
                break;
            case R.id.clearlayout:
                TracLog.opClick("setting", "settingcache");
                clearCache();
                break;
            case R.id.versiontitle:
                Intent intent = new Intent(SetActivity.this, HowDownAppActivity.class);
                intent.putExtra("title", getString(R.string.versiontitle));
                intent.putExtra("url", "http://x1.vendor.example/web/agreement.html");
                startActivity(intent);
                break;
            case R.id.iv_set_handset:
                // Flips the stored handset flag and the icon together, logging which direction was
                // chosen.
                if (Utils.isHandSet()) {
                    TracLog.opClick("setting", "settinghandset-off");
                    ivHandset.setImageResource(R.drawable.off);
                    Utils.setHandSet(false);
                } else {
                    TracLog.opClick("setting", "settinghandset-on");
                    ivHandset.setImageResource(R.drawable.on);
                    Utils.setHandSet(true);
                }
                break;
            case R.id.child_privacy:
                Intent intent2 = new Intent(SetActivity.this, HowDownAppActivity.class);
                intent2.putExtra("title", "儿童隐私政策");
                intent2.putExtra("url", "http://x1.vendor.example/web/child_privacy.html");
                startActivity(intent2);
                break;
            case R.id.checklayout:
                TracLog.opClick("setting", "settingupdate");
                // Disabled so the update check cannot be started twice at once. Every outcome in
                // updateCheck and checkdata turns it back on.
                checklayout.setClickable(false);
                updateCheck();
                break;
            case R.id.noticelayout:
                TracLog.opClick("setting", "settingnewsmanage");
                EasyPageManager.newsmanage.showMyPage(this);
                break;
            case R.id.writeofflayout:
                // The callback's first value is taken as the page URL. A null URL opens nothing,
                // and a failure is ignored.
                HomeMoreHttpManager.sogouLogout(new HttpListener() {
                    @Override
                    public void onSuccess(Object... values) {
                        String url = (String) values[0];
                        if (url != null) {
                            try {
                                Intent intent = new Intent(SetActivity.this, HowDownAppActivity.class);
                                intent.putExtra("title", "注销");
                                intent.putExtra("url", url);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object... values) {

                    }
                });
                break;
            default:
                break;
        }
    }


    @SuppressLint("InflateParams")
    private void clearCache() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView txt_info = (TextView) view.findViewById(com.vivo.push.R.id.content);
        txt_info.setText(R.string.cleardesc);
        window.setContentView(view);
        TextView handle = (TextView) window.findViewById(R.id.handle);
        handle.setText(getString(R.string.cleardata));
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // 清除聊天记录
                FeedBackDao.getInstance(SetActivity.this).deleteAllData(localVariable.getLocalUserId());
                ChatDao.getInstance().deleteAllHistory(localVariable.getLocalUserId());
                // 清除缩略图缓存
                Files.DeleteFolder(Constants.SAVEBASEPATH + getLocalString("userid", ""));
                try {
                    Files.DeleteFolder(Files.getFileDiskCache(SetActivity.this));
                } catch (Exception e) {
                    LogUtil.e(TAG, "error");
                }
                // Clears the media under the app's external "video" directory, then the
                // downloaded-apk folder.
                Files.delFolderMedia(getExternalFilesDir("video").getPath() + File.separator, false, SetActivity.this);
                Files.DeleteFolder(Constants.SAVEAPKPATH);
                // The auto-update and downloaded-apk flags are keyed by versionCode and reset
                // after the apk folder is removed, so no deleted package is still reported as
                // downloaded. With no config there is no versionCode, and they are left alone.
                if (configInfo != null) {
                    localVariable.setAutoUpdate(configInfo.androidV.versionCode, 0);
                    localVariable.setDownApk(configInfo.androidV.versionCode, false);
                }
                // The in-memory copies are cleared too, so open screens do not keep showing the
                // deleted history.
                Constants.chatVectors.clear();
                Constants.fbDataArrays.clear();
                Constants.feedBackBeanVectors.clear();
                clearpopup.setVisibility(View.VISIBLE);
                // The confirmation popup stays visible for 1000 ms, then hides itself.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clearpopup.setVisibility(View.GONE);
                    }
                }, 1000);
                dlg.dismiss();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText(getString(R.string.dialog_btn_no));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dlg.cancel();
            }
        });
    }

    public void checkdata() {
        // The progress bar is hidden first, whatever the outcome.
        checkUpdateBar.setVisibility(View.INVISIBLE);
        int localVersion = Utils.getVersionCode(this);
        if (configInfo != null) {
            String netVersionstr = configInfo.androidV.versionCode;
            int netVersion = 0;
            // An empty server code counts as 0. For example, manualUpdateCode "" gives
            // netPatchVersion 0, which can never trigger an update.
            if (!Utils.isEmpty(netVersionstr)) {
                netVersion = Integer.parseInt(netVersionstr);
            }
            String netPatchVersionstr = configInfo.androidV.manualUpdateCode;
            int netPatchVersion = 0;
            if (!Utils.isEmpty(netPatchVersionstr)) {
                netPatchVersion = Integer.parseInt(netPatchVersionstr);
            }
            // 如果本地版本号小于服务器版本号
            if (localVersion < netVersion || localVersion < netPatchVersion) {
                DownLoadUtil.initData(this, onCancelLis);
                DownLoadUtil.showVersionUpdate(false);
                checklayout.setClickable(true);
            } else {
                checklayout.setClickable(true);
                alert(this, R.string.newest);
            }
        } else {
            checklayout.setClickable(true);
            alert(this, R.string.newest);
        }

    }


    /**
     * 更新版本
     */
    private void updateCheck() {
        // Shown while the config request runs; each callback path hides it again.
        checkUpdateBar.setVisibility(View.VISIBLE);
        HttpUtils.getConfigInfo(this, new HttpListener() {
            @Override
            public void onSuccess(Object... obj) {
                ConfigInfoBean info = (ConfigInfoBean) obj[0];
                // A null result keeps the previous configInfo and skips the version comparison.
                if (info != null) {
                    configInfo = info;
                    checkdata();
                } else {
                    checkUpdateBar.setVisibility(View.INVISIBLE);
                }
                checklayout.setClickable(true);
            }

            @Override
            public void onFailure(Object... obj) {
                checkUpdateBar.setVisibility(View.INVISIBLE);
                checklayout.setClickable(true);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack first, then still reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        TracLog.opBack("setting");
        // Sets the set-up notify flag before leaving by either route.
        localVariable.setSetUpNotify(true);
        // When the screen was opened with the PUSH extra, it starts HomeActivity and sets the home
        // notify flag instead of finishing.
        if (getIntent().getBooleanExtra("PUSH", false)) {
            Intent intent = new Intent();
            intent.setClass(SetActivity.this, HomeActivity.class);
            localVariable.setHomeNotify(true);
            SetActivity.this.startActivity(intent);
        } else {
            finish();
        }
    }


    /**
     * 更新升级包后个提示是否显示
     *
     * @param showHasNew
     */
    private void showHasNewVersion(boolean showHasNew) {
        // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
        newVersionIv.setVisibility(showHasNew ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver stays active while paused and
        // is removed only when the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Re-enables the update row when the download dialog reports a cancel; false leaves it
     * unchanged.
     */
    private DownLoadUtil.OnCancelListener onCancelLis = new DownLoadUtil.OnCancelListener() {

        @Override
        public void onCancelSet(boolean isCancel) {
            if (isCancel) {
                checklayout.setClickable(true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logu.e("requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Acts only when the request started after the ten title taps (111) comes back with result
        // code 112.
        if (requestCode == 111 && resultCode == 112) {
            EmotionDao.getInstance().clearEmoji();
            TracLog.opClick("setting", "settinglogout");
            // After the normal logout, it also removes the stored config and clears every field
            // held by LocalVariable.
            realLogout();
            SaveOrReadUtil.delConfigData(this);
            LocalVariable.getInstance().clear();
            Intent intent = new Intent(AppContext.getContext(), IndexActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
            // The process is killed after the launch request has gone to the system, so
            // IndexActivity starts in a fresh process with no in-memory state.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
