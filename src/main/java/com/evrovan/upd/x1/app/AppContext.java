/*
 * Sets up the application once per process: every process gets the URL table, file logging and a
 * bridge that sends push-library logs into Logu. Only the main process goes on to stored server
 * config, image loaders, a process-killing crash handler, activity lifecycle tracking,
 * notification channels and optional Stetho. Third-party SDKs start in initSDK only once the
 * stored policy confirmation is true, and the sdkInited flag makes that happen at most once. The
 * static mInstance set in onCreate backs getInstance and getContext. Lifecycle callbacks keep
 * activtyCount and topActivityClsName, which drive the foreground and background switch for
 * JCManager and the video call state.
 */
package com.evrovan.upd.x1.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.Choreographer;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.map.mobile.engine.core.DataManager;
import com.evrovan.passportsdk.activity.LoginV2Activity;
import com.evrovan.plus.SogouPlus;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.tm.commonlib.log.client.LogServiceManager;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;
import com.evrovan.upd.x1.videocall.repository.LogUploadRepository;
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.ilivesdk.ILiveSDK;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AppContext extends Application {
    /**
     * Assigned at the start of onCreate; getInstance and getContext return null before that.
     */
    private static AppContext mInstance;
    private LocalVariable localVariable;
    /**
     * Static guard so startMonitor posts its sampling runnable and frame callback at most once per
     * process.
     */
    private static boolean monitorIsRunning;
    private Handler mHandler;
    private final String TAG = "AppContext";
    private PushLogUtils.LogInterface logInterface;
    /**
     * Set to true inside initSDK the first time the policy is confirmed; the lifecycle callbacks
     * also require it before calling JCManager.
     */
    private boolean sdkInited = false;

    /**
     * Number of activities started but not yet stopped, changed only by the lifecycle callbacks
     * below; 0 means no activity of the app is visible.
     */
    public int activtyCount = 0;
    /**
     * Class name of the most recently started activity, reset to null when activtyCount falls back
     * to 0.
     */
    public String topActivityClsName = null;

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Main-looper handler handed out by getHandler so other threads can post UI work.
        mHandler = new Handler(Looper.getMainLooper());
        // URLs, logging and the push log bridge are set up before the process-name check, so every
        // process of the app has them.
        URLs.init();

        initLog();

        // Maps the Android Log level given by the push library to the matching Logu call; any
        // level outside the five known ones is logged as debug.
        logInterface = new PushLogUtils.LogInterface() {
            @Override
            public void log(int level, String tag, String msg) {
                if (level == Log.DEBUG) {
                    Logu.d(tag, msg);
                } else if (level == Log.INFO) {
                    Logu.i(tag, msg);
                } else if (level == Log.WARN) {
                    Logu.w(tag, msg);
                } else if (level == Log.ERROR) {
                    Logu.e(tag, msg);
                } else if (level == Log.VERBOSE) {
                    Logu.v(tag, msg);
                } else {
                    Logu.d(tag, msg);
                }
            }

            @Override
            public void log(int level, String tag, String msg, Throwable exception) {
                if (level == Log.DEBUG) {
                    Logu.d(tag, msg, exception);
                } else if (level == Log.INFO) {
                    Logu.i(tag, msg, exception);
                } else if (level == Log.WARN) {
                    Logu.w(tag, msg, exception);
                } else if (level == Log.ERROR) {
                    Logu.e(tag, msg, exception);
                } else if (level == Log.VERBOSE) {
                    Logu.v(tag, msg, exception);
                } else {
                    Logu.d(tag, msg, exception);
                }
            }
        };
        PushLogUtils.setLogInterface(logInterface);

        // A null name, returned when the running-process list is missing or has no entry for this
        // pid, stops setup here just like a non-main process does.
        String processName = getProcessName(this, android.os.Process.myPid());
        Log.d("AppContext_X1_Tcp", "Application onCreate()- processName:" + processName);
        if (processName == null || !processName.equals("com.evrovan.upd.x1")) {
            return;
        }

        // Seeds the default server config on first install and, when a login token exists, loads
        // user data and builds the per-user storage paths.
        initData();
        // Glide stores its request on views under this dedicated tag id, so app code calling
        // View.setTag does not clash with it.
        ViewTarget.setTagId(R.id.glide_tag);
        initImageLoader(this);
        Fresco.initialize(this);
        setDefaultUncaughtExceptionHandler();
        TracLog.sendPing("app", "auto", "appstart");
        TracLog.sendPing("app", "in", "applaunching");
        registrActivityLifeCycle();// 监控app activity生命周期
        // Does nothing until the user has confirmed the policy; since initSDK is public and
        // guarded by sdkInited, a later call after confirmation starts the SDKs exactly once.
        initSDK();
        LogUtil.d("AppContext_X1_Tcp_Video_Call", "程序启动，AppContext was create（）");

        // Runs on every main-process start; the platform accepts re-creating a channel whose id
        // already exists.
        createNotificationChannel();

        // Stetho inspection is opt-in through a stored flag.
        if (LocalVariable.getInstance().getEnableStetho()) {
            Stetho.initializeWithDefaults(this);
        }


    }

    public boolean isSdkInited() {
        return sdkInited;
    }

    public void initSDK() {
        String processName = getProcessName(this, android.os.Process.myPid());
        boolean policyConfirm = LocalVariable.getInstance().getPolicyConfirm();
        // The process name is read only for this log line; the gate below depends solely on the
        // confirmation flag and sdkInited.
        Logu.e("[" + processName + "], sdkInited:" + sdkInited + ", policyConfirm:" + policyConfirm);

        //sdk初始化只允许一次，所以需要sdkInited标记
        if (policyConfirm && !sdkInited) {
            // Set before any SDK call, so if one of the calls below throws, a later initSDK call
            // will not retry them.
            sdkInited = true;
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);
            initSogouMapCache();
            Logu.initCrashHandler(this);
            //直播连麦初始化
            initLiveVideoCommunicate();
            //视频通话初始化
            initCallSDK();
            JCManager.INSTANCE.get().initialize(this);
            //有赞
            YouzanSDK.init(this, "YOUR_YOUZAN_CLIENT_ID", new YouzanBasicSDKAdapter());

            //推送初始化
            PushActionManager.getInstance().init(getContext());

            //拉取时钟同步配置
            HttpUtils.timeSync();

            // TracLog.enable is switched on only here, after the policy check has passed.
            TracLog.enable = true;
        }
    }

    /**
     * 8.0以后通知channel
     */
    @SuppressLint("WrongConstant")
    private void createNotificationChannel() {
        // Notification channels exist from API 26 on; older versions need none, so this is skipped
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Main channel at default importance; notifications must carry the id "teemo" to use
            // it.
            NotificationChannel mainChannel = new NotificationChannel("teemo", "糖猫", NotificationManager.IMPORTANCE_DEFAULT);
            mainChannel.setDescription("糖猫");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            //创建主
            notificationManager.createNotificationChannel(mainChannel);


            //APP运行中
            NotificationChannel running_Channel = new NotificationChannel("teemo_running", "APP运行提醒", NotificationManager.IMPORTANCE_DEFAULT);
            running_Channel.setDescription("糖猫正在运行");
            // Importance is lowered after construction and the sound cleared below, so the ongoing
            // running notification stays silent.
            running_Channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            //设置为null,减少打扰
            running_Channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);

            notificationManager.createNotificationChannel(running_Channel);

            //创建视频通话channel
            Uri soundUri = Uri.parse("android.resource://"
                    + getApplicationContext().getPackageName() + "/" + "raw" + "/" + "video_call_ring");
            // High importance lets incoming call notifications appear as heads-up; vibration and
            // the custom ring are played with notification audio usage.
            NotificationChannel videoCallChannel = new NotificationChannel("teemo_videocall", "视频通话", NotificationManager.IMPORTANCE_HIGH);
            videoCallChannel.setDescription("视频通话");
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            videoCallChannel.enableVibration(true);
            videoCallChannel.setSound(soundUri, audioAttributes);

            notificationManager.createNotificationChannel(videoCallChannel);

        }
    }

    public void initCallSDK() {
        LogUtil.d("AppContext", "initCallSDK");

        // Getting the instance is enough: creating the manager is what sets up the call listening.
        VideoCallManager.getInstance(); //加载视频通话电话监听
    }

    public void setUserId(String userId) {
        Logu.i("userId:" + userId);
        // Tags later crash reports with this user id.
        CrashReport.setUserId(userId);
    }

    private void initData() {
        localVariable = LocalVariable.getInstance();
        String accountId = localVariable.getToken();
        String userId = localVariable.getLocalUserId();
        String familyId = localVariable.getLocalFamilyId();
        // 本地没有配置时写入默认配置
        if (SaveOrReadUtil.readConfigData() == null) {
            Constants.installFirst = true;
            ConfigInfoBean configInfoBean = new ConfigInfoBean();
            ConfigInfoBean.ServerConfig serverConfig = new ConfigInfoBean.ServerConfig();
            serverConfig.http = new ConfigInfoBean.IpPortConfig(URLs.HTTP_ADDRESS, URLs.HTTP_PORT);
            serverConfig.https = new ConfigInfoBean.IpPortConfig(URLs.HTTPS_ADDRESS,
                    URLs.HTTPS_PORT + "");
            serverConfig.tcp = new ConfigInfoBean.IpPortConfig(URLs.TCP_ADDRESS, URLs.TCP_PORT + "");
            serverConfig.failover_https = new ConfigInfoBean.IpPortConfig(URLs.FAIL_OVER_IP, URLs.FAIL_OVER_PORT);
            serverConfig.website = new ConfigInfoBean.IpPortConfig(URLs.WEBSITE_IP, URLs.WEBSITE_PORT);
            configInfoBean.server = serverConfig;
            SaveOrReadUtil.saveConfigData(this, configInfoBean);
        }

        // Everything below needs a logged-in account: without a token no network fetch runs and
        // SAVESOUNDPATH and SAVECHATPATH are not set here.
        if (!Utils.isEmpty(accountId)) {
            HttpUtils.getConfigInfo(this, null);//获取配置信息
            Utils.readUserData(this, accountId);
            SaveOrReadUtil.readFBdata(this, accountId, userId);
            HttpUtils.getUserInfo(this);
            HttpUtils.getDeviceInfo(null);
            // Per-user path is SAVEBASEPATH + userId + separator + familyId + suffix; for user 12
            // in family 7 the sound path is SAVEBASEPATH + "12/7" + SAVESOUND.
            Constants.SAVESOUNDPATH = Constants.SAVEBASEPATH + userId + File.separator
                    + familyId + Constants.SAVESOUND;
            Constants.SAVECHATPATH = Constants.SAVEBASEPATH + userId + File.separator
                    + familyId + File.separator;
            Files.mkdir(Constants.SAVESOUNDPATH);
        }
        // Opens the database singleton whether or not anyone is logged in.
        DatabaseOperator.getInstance();
    }

    /**
     * Keeps the login activity so exitPassportLoginActivity can finish it; cleared once it is
     * finished or destroyed.
     */
    private Activity passportLoginActivity = null;

    /**
     * Finishes the remembered login activity if one is still held; a second call does nothing
     * because the field is cleared.
     */
    public void exitPassportLoginActivity() {
        if (passportLoginActivity != null) {
            passportLoginActivity.finish();
            passportLoginActivity = null;
        }
    }


    /**
     * Called from onCreate, main process only.
     */
    public void registrActivityLifeCycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(final Activity activity) {
                // The map SDK pause and resume hooks run only after policy confirmation.
                if (LocalVariable.getInstance().getPolicyConfirm()) {
                    SogouPlus.onPause(activity);
                }
                LogUtil.d("AppContext", "onActivityPaused " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtil.d("AppContext", "onActivityStarted " + activity.getClass().getSimpleName());
                //应用程序由后台切换至前台的时候触发
                if (activtyCount == 0) {
                    LogUtil.d("AppContext_X1_Tcp", "tcp application change 2 forgroud - lifeCycle");
                    if (StringUtils.isNotBlank(LocalVariable.getInstance().getToken())
                            && sdkInited) {
                        JCManager.INSTANCE.get().setForeground(true);
                    }
                }

                // Incremented after the check, so the 0 test above sees the state before this
                // activity started.
                activtyCount++;
                topActivityClsName = activity.getComponentName().getClassName();
                // Runs on every activity start, not just on the switch to the foreground, so
                // pending log uploads are retried often.
                if (LocalVariable.getInstance().getPolicyConfirm()) {
                    //应用进入前台
                    VideoCallUtils.setWakeupThroughPush(false);

                    //切换到前台，尝试上传日志
                    LogUploadRepository.getInstance().tryQueryUploadLogs();
                }

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                LogUtil.d("AppContext", "onActivityCreated " + activity.getClass().getSimpleName());
                // Matched by simple class name rather than by class, so any activity whose simple
                // name is LoginV2Activity is remembered.
                if (activity.getClass().getSimpleName().equals(LoginV2Activity.class.getSimpleName())) {
                    passportLoginActivity = activity;
                }
                // Runs from within each activity's super.onCreate, before that activity sets up
                // its views.
                DensityUtil.adaptScreen(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                LogUtil.d("AppContext", "onActivityStopped " + activity.getClass().getSimpleName());
                // Stop pairs with start; when the last started activity stops, the app has gone to
                // the background.
                activtyCount--;
                if (activtyCount == 0) {
                    LogUtil.d("AppContext_X1_Tcp", "tcp  application change 2 backgroud");
                    //应用程序由前台切入后台
                    VideoCallUtils.lastEnterBackgroundStamp = System.currentTimeMillis();
                    VideoCallUtils.autoOneKeyHomeTryTimes = 0;
                    if (StringUtils.isNotBlank(LocalVariable.getInstance().getToken())
                            && sdkInited) {
                        JCManager.INSTANCE.get().setForeground(false);
                    }
                    // No activity is on top any more, and any pending toast is cancelled.
                    topActivityClsName = null;
                    ToastUtil.toastCancel();
                }
            }


            @Override
            public void onActivityResumed(Activity activity) {
                if (LocalVariable.getInstance().getPolicyConfirm()) {
                    SogouPlus.onResume(activity);
                }
                LogUtil.d("AppContext", "onActivityResumed " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtil.d("AppContext", "onActivityDestroyed " + activity.getClass().getSimpleName());
                // Identity check, so destroying some other activity leaves the remembered login
                // activity in place.
                if (passportLoginActivity == activity) {
                    passportLoginActivity = null;
                }
            }
        });
    }

    public static AppContext getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance;
    }

    /**
     * The answer comes from Utils.isAppOnForeground, not from activtyCount; the push wakeup flag
     * is only logged and does not affect the result.
     */
    public boolean isAppInBackground() {
        boolean travelOfFamily = !Utils.isAppOnForeground(getContext());
        LogUtil.d("AppContext_Video_Call", "isAppInBackground:" + travelOfFamily + ",- isWakeupThroughPush:" + VideoCallUtils.isWakeupThroughPush());
        return travelOfFamily;
    }


    /**
     * Logu's file location is initialised before the save folder is set; the save folder is the
     * parent directory of LogUploadRepository.LOGFILE_INNER, so logs are written where that
     * repository looks for them.
     */
    private void initLog() {
        Logu.i(TAG, "initLogFile");
        Logu.setLogTag("x1_");

        //初始化log文件夹的位置
        Logu.initFile(this);

        //日志是否上传bug
        Logu.hasUploadCrashToBugly(false);

        //日志保存路径
        String logPath = new File(LogUploadRepository.LOGFILE_INNER).getParent();
        Logu.setLogSaveBaseFolder(logPath);
        Logu.e("logbase path = " + LogServiceManager.LOG_FILE_BASE_DIR);


        // Console output is switched on unconditionally.
        Logu.setShowLog(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform does not call onTerminate on production devices, so in practice this ping
        // is sent only on emulators.
        TracLog.sendPing("app", "auto", "appdestroy");
    }

    /**
     * One placeholder drawable covers empty URI, loading and failure; RGB_565 uses 2 bytes per
     * pixel instead of 4; disk cache 50 MB (52,428,800 bytes) with MD5 file names, weak memory
     * cache capped at 5 MB, 4 loader threads.
     */
    public void initImageLoader(Context context) {
        // ImageLoader配置
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.ic_face_unlock)
                .showImageOnLoading(R.drawable.ic_face_unlock).showImageOnFail(R.drawable.ic_face_unlock)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(4).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheSize(50 * 1024 * 1024)
                .memoryCache(new WeakMemoryCache()).memoryCacheSize(5 * 1024 * 1024)
                .defaultDisplayImageOptions(defaultOptions).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 设置全局捕获异常
     */
    private void setDefaultUncaughtExceptionHandler() {
        // The handler installed before this point is captured once, and the new handler chains to
        // it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler unCeh = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Logs first, then lets the previous handler run, then kills the process from a
                // new thread, so the process ends even when there is no previous handler or it
                // returns.
                Logu.e("", "defaultHandler:" + defaultHandler, ex);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
                //交给默认处理器后结束当前进程
                new Thread() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }.start();
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(unCeh);

    }

    /**
     * Linear scan of the running processes for a matching pid; returns null when the list is null
     * or holds no entry for that pid.
     */
    private String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public void initLiveVideoCommunicate() {
        ILiveSDK.getInstance().initSdk(getContext(), 1400025837, 10960);
    }

    /**
     * Sampling window in ms: every 1000 ms the frame count is read and reset, so the count equals
     * frames per second.
     */
    private static final int FPS_SAMPLING_TIME = 1000;
    private static final int MAX_FRAME_RATE = 60;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private FrameRateRunnable mRateRunnable = new FrameRateRunnable();
    /**
     * Last measured rate, clamped to MAX_FRAME_RATE; it holds 60 until the first sample is taken.
     */
    private int mLastFrameRate = 60;

    /**
     * 开启帧率监控
     */
    private void startMonitor() {
        // Starts two loops on the main thread: a runnable that samples every second and a
        // Choreographer callback that counts frames.
        if (monitorIsRunning) {
            return;
        }
        monitorIsRunning = true;

        mMainHandler.postDelayed(mRateRunnable, FPS_SAMPLING_TIME);
        Choreographer.getInstance().postFrameCallback(mRateRunnable);
    }

    /**
     * Plays both parts of the monitor: doFrame adds one per frame and registers itself again, and
     * run takes the count each second, clamps it, logs it, resets it and reposts itself. Example:
     * 58 frames in a window log fps 58, while 61 would be logged as 60.
     */
    private class FrameRateRunnable implements Runnable, Choreographer.FrameCallback {
        private int totalFramesPerSecond;

        @Override
        public void run() {
            mLastFrameRate = totalFramesPerSecond;
            if (mLastFrameRate > MAX_FRAME_RATE) {
                mLastFrameRate = MAX_FRAME_RATE;
            }

            Logu.e("####fps:" + mLastFrameRate);
            totalFramesPerSecond = 0;//重置
            mMainHandler.postDelayed(this, FPS_SAMPLING_TIME);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            totalFramesPerSecond++;//16.6ms per one call
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from the secondary dex files is
        // loaded, and that includes everything onCreate uses.
        MultiDex.install(base);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
    }

    /**
     * Copies the bundled map style to storage only when it is missing; if the copy fails the
     * partial file is deleted, so the next start tries again.
     */
    public void initSogouMapCache() {
        //初始化搜狗地图

        if (!Files.fileIfExist(Constants.SAVEMAPSTYLEPATH)) {
            try {
                Files.mkdir(Constants.SAVEBASEPATH + "map" + File.separator);
                copyMapConfigToSD(Constants.SAVEMAPSTYLEPATH);
            } catch (Exception e) {
                LogUtil.d("AppContext", "copy map style failed: " + e);
                new File(Constants.SAVEMAPSTYLEPATH).delete();
            }
        }

        if (!Files.fileIfExist(Constants.SAVEMAPCACHEPATH)) {
            try {
                // A failure to create the cache folder is ignored, and the map engine is still
                // initialised below.
                Files.mkdir(Constants.SAVEMAPCACHEPATH);
            } catch (Exception e) {
            }
            LogUtil.d("AppContext", "SAVEMAPCACHEPATH:" + Constants.SAVEMAPCACHEPATH + " 不存在，进行创建");
        } else {
            LogUtil.d("AppContext", "SAVEMAPCACHEPATH:" + Constants.SAVEMAPCACHEPATH + " 已存在，不用重新创建");
        }

        // The engine gets the cache folder and the app's native library folder, dataDir + "/lib".
        DataManager.init(Constants.SAVEMAPCACHEPATH, getContext().getApplicationInfo().dataDir + "/lib");
    }

    /**
     * 把assets目录中的地图样式文件存入sd卡中
     *
     * @param filePath 目标文件路径
     */
    private void copyMapConfigToSD(String filePath) throws IOException {
        OutputStream myOutput = null;
        // Output is opened before the try, so if opening it throws there is nothing to close; the
        // nested finally closes output even when closing input throws.
        myOutput = new FileOutputStream(filePath);
        InputStream myInput = null;
        try {
            myInput = getContext().getAssets().open("main_style.sym_sh");
            //复制文件
            byte[] buffer = new byte[1024];
            // Copies 1 KB at a time; read returns -1 at the end of the stream, and that or a
            // 0-byte read ends the loop.
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
        } finally {
            //关闭流
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } finally {
                myOutput.close();
            }
        }
    }

    public File getDirFile() {
        return getFilesDir();
    }
}
