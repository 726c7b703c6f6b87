/*
 * Acts as the application object that the hot-fix patch framework delegates to, so startup happens
 * in two stages: onBaseContextAttached installs multidex and the patch loader, then onCreate
 * initializes services. onCreate stores the static instance first, then runs most of the setup
 * only when the current process name equals the main package name; push is initialized in every
 * process. initData must run before loadHotFixPatch because it assigns the config field that
 * method reads, and it also schedules a task five seconds later. The static getInstance and
 * getContext expose this object to the rest of the app and work only once onCreate has begun.
 */
package com.evrovan.upd.x1.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evrovan.map.mobile.engine.core.DataManager;
import com.evrovan.plus.SogouPlus;
import com.evrovan.teemo.pushlibrary.PushManager;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.common.AppGlobals;
import com.evrovan.upd.x1.config.ServerConfig;
import com.evrovan.upd.x1.dataManager.HotFixHttpManager;
import com.evrovan.upd.x1.dataManager.UserDataManager;
import com.evrovan.upd.x1.database.DatabaseInitializer;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.tinker.log.TinkerLogImpl;
import com.evrovan.upd.x1.tinker.util.TinkerContext;
import com.evrovan.upd.x1.tinker.util.TinkerHelper;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.FileUtils;
import com.evrovan.upd.x1.utils.StorageUtils;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.ConfigStore;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;
import com.evrovan.upd.x1.videocall.utils.SimpleDraweeViewUtils;
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class AppContextLike extends DefaultApplicationLike {
    private final String TAG = "AppContextLike";
    /**
     * 用户相关的配置信息
     */
    AppConfig lv;

    /**
     * Instance of the AppContext
     */
    private static AppContextLike mInstance = null;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs
     * this object; the delayed task posted in initData runs on that thread.
     */
    private Handler mHandler = new Handler();

    //统计当前正在显示的Activity数目
    public int activtyCount = 0;


    HotFixHttpManager hotFixHttpManager;

    public AppContextLike(Application application, int tinkerFlags,
                          boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                          long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else so that getContext and getInstance, which several init helpers
        // below call, do not hit a null instance.
        mInstance = this;

        String processName = getProcessName(getApplication(), Process.myPid());
        Log.d("AppContextLike_X1_Tcp", "Application onCreate()- processName:" + processName);
        // A null name, returned when no running process matches this pid, skips the whole block
        // just as a different process name does.
        if (processName != null && processName.equals("com.evrovan.upd.x1")) {

            initData();

            startTcpService();

            initImageLoader(getApplication());

            // Installed only after the TCP service and image loader have started, so an exception
            // thrown in those earlier steps does not reach this handler.
            setDefaultUncaughtExceptionHandler();

            StatisticsUtils.onEvent("app", "auto", "appstart");

            StatisticsUtils.onEvent("app", "in", "applaunching");

            Fresco.initialize(getApplication());

            UserDataManager.init();

            SogouPlus.setAppId("YOUR_SOGOU_PLUS_APP_ID");

            // Must come after initData, which assigns the config field that loadHotFixPatch reads
            // for its request parameter.
            loadHotFixPatch();

            initLiveVideoCommunicate();

            initSogouMapCache();

            YouzanSDK.init(getApplication(),"YOUR_YOUZAN_CLIENT_ID",new YouzanBasicSDKAdapter());

            initCallSDK();

            SimpleDraweeViewUtils.initImageLoader(getContext());

            registActivityLifeCycle();
            StorageUtils.init();
            LogUtils.info("AppContextLike_X1_Tcp_Video_Call", "程序启动，AppContextLike was create（）");
        }
        // 推送在所有进程中初始化
        PushManager.getInstance().init(getContext());
    }

    /**
     * 初始化CallSDK
     */
    public void initCallSDK() {
        com.evrovan.upd.x1.utils.LogUtil.d("AppContextLike", "initCallSDK");
        VideoCallManager.getInstance();
    }

    /**
     * Makes sure a saved server config exists, prepares per-account folders when an account is
     * stored, then schedules delayed work and initializes the database. The account and folder
     * names are read before the default-config check, so that check does not change them.
     */
    private void initData() {
        // 获取实例
        lv = AppConfig.getInstance();
        String account = lv.getAccount();
        String userFolder = lv.getUserFolder();
        String subFolder = lv.getSubFolder();

        // 如果本地存在的配置文件是空的，则填入默认值
        if (ConfigStore.getConfig() == null) {
            // Tells the rest of the app that the server addresses come from compiled defaults and
            // not from a saved config; the HTTPS and TCP ports are turned into strings before
            // saving.
            AppGlobals.useDefaultConfig = true;

            ConfigInfoBean configInfoBean = new ConfigInfoBean();
            configInfoBean.setHttp_ip(ServerConfig.httpIp);
            configInfoBean.setHttp_port(ServerConfig.httpPort);
            configInfoBean.setHttps_ip(ServerConfig.httpsIp);
            configInfoBean.setHttps_port(ServerConfig.httpsPort + "");
            configInfoBean.setTcp_ip(ServerConfig.tcpIp);
            configInfoBean.setTcp_port(ServerConfig.tcpPort + "");
            configInfoBean.setFailover_https_ip(ServerConfig.failoverHttpsIp);
            configInfoBean.setFailover_https_port(ServerConfig.failoverHttpsPort);
            configInfoBean.setWeb_ip(ServerConfig.webIp);
            configInfoBean.setWeb_port(ServerConfig.webPort);
            ConfigStore.saveConfig(getApplication(), configInfoBean);

        }
        LogUtils.d("AppContext", "updateNetConfig");

        // 如果存在账号，则直接初始化配置信息
        if (!Utils.isEmpty(account)) {
            // 删除表情等相关文件
            StorageUtils.deleteExpressionFiles(getApplication());
            // 更新当前活动账号
            Utils.setCurrentAccount(getApplication(), account);
            // 更新用户文件夹
            ConfigStore.updateUserFolder(getApplication(), account, userFolder);
            // 创建音频格式转换目录
            StorageUtils.createAudioConvertDir(this.getApplication());
            // 创建支持视频通话功能的文件夹
            StorageUtils.createVideoCallDirs(getApplication());


            // Example: rootPath /data/app/, userFolder u1 and subFolder s2 give userPath
            // /data/app/u1/s2/ and userDataPath /data/app/u1/s2 followed by userDataSuffix; only
            // the userDataPath directory is created here.
            AppGlobals.userDataPath = AppGlobals.rootPath + userFolder + File.separator + subFolder + AppGlobals.userDataSuffix;

            AppGlobals.userPath = AppGlobals.rootPath + userFolder + File.separator + subFolder + File.separator;

            FileUtils.createDir(AppGlobals.userDataPath);
        }
        // Runs DelayedInitTask about 5000 ms from now on the handler's thread, whether or not an
        // account exists.
        mHandler.postDelayed(new DelayedInitTask(this), 5000);
        //初始化数据库
        DatabaseInitializer.init();
    }

    /**
     * 注册生命周期
     */
    public void registActivityLifeCycle() {
        // Goes through the override below, which forwards to the wrapped Application because this
        // object is not itself one.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }


    private void startTcpService() {
        Intent getcmd = new Intent(getApplication(), TCPService.class);
        getApplication().startService(getcmd);
    }

    /**
     * Get the AppContext instance
     */
    public static AppContextLike getInstance() {
        return mInstance;
    }

    /**
     * Get appContext
     */
    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set mInstance.
        return mInstance.getApplication();
    }

    //判断当前应用是否在后台
    public boolean isAppInBackground() {
        // Returns true exactly when the foreground check reports false; the log line also reports
        // the push wake-up state, but that does not change the result.
        boolean flag = false;
        if (!Utils.isAppForeground(AppContextLike.getContext())) {
            flag = true;
        }
        LogUtils.info("AppContextLike_Video_Call", "isAppInBackground:" + flag + ",- isWakeupThroughPush:" + VideoCallUtils.isWakeupThroughPush());
        return flag;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        StatisticsUtils.onEvent("app", "auto", "appdestroy");
    }

    /**
     * initialize universal Image  Loader config
     */
    public void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.defalutavatar)
                .showImageOnLoading(R.drawable.defalutavatar)
                .showImageOnFail(R.drawable.defalutavatar)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Limits: 4 loader threads, a 50 MB disk cache (52,428,800 bytes) with MD5-hashed file
        // names, and a 5 MB weak-reference memory cache that keeps one size per image. RGB_565 in
        // the display options uses 2 bytes per pixel, so a 100x100 bitmap takes 20,000 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(4)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .discCacheSize(50 * 1024 * 1024)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(5 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    private void setDefaultUncaughtExceptionHandler() {
        CrashHandler handler = new CrashHandler(this);
        // 设置默认的未捕获异常处理器
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }


    /**
     * Scans the running processes for the given pid and returns that process's name; returns null
     * when the system gives no list or no entry matches.
     */
    private String getProcessName(Context context, int pid) {
        //1)通过进程管理器，获得进程信息
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        //2)通过调用am的getRunningAppProcesses()方法获得当前运行的进程
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        //3)通过遍历，判断当前service属于哪个进程
        if (runningAppProcessInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcessInfoList) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    public void initLiveVideoCommunicate() {
        // SDK app id and account type
        ILiveSDK.getInstance().initSdk(getContext(), 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Installed as soon as the base context is attached and before the patch framework is set
        // up, so classes in secondary dex files can be loaded during the rest of startup.
        MultiDex.install(base);

        // Both static fields receive the wrapped Application, since this object is not a Context
        // itself.
        TinkerContext.application = getApplication();
        TinkerContext.context = getApplication();

        TinkerHelper.setApplicationLike(this);
        TinkerHelper.init();
        TinkerHelper.setRetryEnable(true);

        TinkerInstaller.setLogIml(new TinkerLogImpl());
        // The log implementation is set before install, so messages produced during installation
        // go through it.
        TinkerHelper.install(this);

        Tinker.with(getApplication());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Needed because this class is not an Application; the callbacks are attached to the
        // wrapped Application object.
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    private void loadHotFixPatch() {

        LogUtils.info("_Tinker_Patch", "loadHotFixPatch 请求新的补丁包！");
        hotFixHttpManager = new HotFixHttpManager(getContext());
        // The current version code selects the parameter that is sent with the patch request.
        int versionID = Utils.getVersionCode(getContext());
        String phone = lv.getPatchParam(versionID);
        // Appending an empty string turns the parameter into a String; a null value would be sent
        // as the text null.
        hotFixHttpManager.requestPatch(phone + "", new HotFixCallback(this));
    }

    /**
     * 初始化完整地图资源
     */
    public void initSogouMapCache() {
        // 判断是否已拷贝sym文件
        boolean isCopyAssets = FileUtils.exists(AppGlobals.mapStylePath);
        // The style file is copied from assets only when it is missing; on any failure the partial
        // file is deleted, so the copy is tried again on the next launch.
        if (!isCopyAssets) {
            try {
                FileUtils.createDir(AppGlobals.rootPath + "map" + File.separator);
                copyMapConfigToSD(AppGlobals.mapStylePath);
            } catch (Exception e) {
                new File(AppGlobals.mapStylePath).delete();
            }

        }
        if (!FileUtils.exists(AppGlobals.mapCachePath)) { // 判断地图缓存的路径是否存在
            try {
                // A failure to create the cache directory is caught and ignored.
                FileUtils.createDir(AppGlobals.mapCachePath);
            } catch (Exception e) {
            }
            LogUtils.info(TAG, "SAVEMAPCACHEPATH:" + AppGlobals.mapCachePath + " 不存在，进行创建");
        } else {
            LogUtils.info(TAG, "SAVEMAPCACHEPATH:" + AppGlobals.mapCachePath + " 已存在，不用重新创建");
        }
        // The map engine receives the cache directory and the app's native library folder, which
        // is the data directory followed by /lib.
        DataManager.init(AppGlobals.mapCachePath, getContext().getApplicationInfo().dataDir + "/lib");
    }

    /**
     * 地图初始化资源
     *
     * @param path
     */
    private void copyMapConfigToSD(String path) throws IOException {
        // The output file is opened before the try, so if opening fails there is nothing to close
        // and the IOException goes straight to the caller, which deletes the file.
        OutputStream myOutput = new FileOutputStream(path);
        InputStream myInput = null;
        try {
            myInput = getContext().getAssets().open("main_style.sym_sh");
            // Copies in 1 KB chunks: a 2,500-byte asset is written as 1024, 1024 and 452 bytes,
            // and the loop stops when read returns -1.
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
        } finally {
            // The nested finally closes the output stream even if closing the input stream throws.
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } finally {
                myOutput.close();
            }
        }
    }

}
