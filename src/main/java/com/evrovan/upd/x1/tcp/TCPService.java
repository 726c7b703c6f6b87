/*
 * Keeps one TCP link alive for the app and decides when it should be up or down. The socket,
 * connect thread, write thread and a handler on its own looper are built in onCreate; the handler,
 * the write thread and an RxBus subscriber share one write queue. A monitor thread wakes about
 * once a second. It checks foreground state and asks the connect thread to connect when there is
 * network, a token and no logout. It also schedules a delayed disconnect in the background, sends
 * a ping every 30 seconds and drops the link after 70 seconds without a pong. System broadcasts
 * for screen, connectivity, calls and the home key adjust connection and download state, and
 * onCreate must run before any method that uses the handler, socket or threads.
 */
package com.evrovan.upd.x1.tcp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.bus.RxBus;
import com.evrovan.upd.x1.download.DownloadManager;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.map.UploadAdsorb;
import com.evrovan.upd.x1.media.MediaPlayerFactory;
import com.evrovan.upd.x1.receiver.TcpReceiver;
import com.evrovan.upd.x1.tcp.bean.DataWrapper;
import com.evrovan.upd.x1.utils.DownLoadUtil;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.ThreadUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.bean.TcpSendMessage;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class TCPService {
    /**
     * Message codes for mServiceHandler: TCP_SEND and TCP_RECEIVE carry a DataWrapper or packet in
     * obj, while the other codes are interpreted by ServiceHandler; this class itself only posts
     * TCP_SEND, TCP_RECEIVE, TCP_SETTCPCONNECT and the delayed TCP_DISCONNECT_BACKGROUND.
     */
    public static final int TCP_SEND = 1;
    public static final int TCP_RECEIVE = 2;
    public static final int TCP_DISCONNECT = 100;
    public static final int TCP_DISCONNECT_BACKGROUND = 110;
    public static final int TCP_SETTCPCONNECT = 101;
    public static final int TCP_DELUNSENDDATA = 102;
    /**
     * Created lazily by getInstance under the class lock, so callers share one service.
     */
    private static TCPService sInstance;
    /**
     * Null until onCreate runs initData; setTcpConnect checks for this, but disConnect and the
     * callbacks assume it is set.
     */
    public static ServiceHandler mServiceHandler;
    /**
     * True between onCreate and onDestroy.
     */
    public static boolean isInit;
    private final String TAG = TCPService.class.getSimpleName() + "_X1_Tcp";
    /**
     * Ends the monitor loop; onDestroy sets it, so the loop stops after its current one-second
     * sleep.
     */
    private volatile boolean isStop = false;
    /**
     * Written by the connectivity receiver and read by the monitor thread, hence volatile.
     */
    private volatile boolean haveNet = true;// 是否有网络
    private volatile boolean forcelogout = false;// 是否被强制下线
    private volatile boolean logout = false;// 是否已经下线

    /**
     * Starts at 0, so the first monitor tick after a connect sees a gap of at least 30 s and sends
     * a ping at once.
     */
    private volatile long lastPingStamp;
    /**
     * Reset on connect and on every pong; while it is 0 the 70-second timeout is skipped.
     */
    private volatile long lastPongStamp;
    /**
     * Makes the monitor ask the connect thread only once per attempt; every disconnect path clears
     * it so a later tick can request again.
     */
    private volatile boolean alreadyRequestTcpConnect = false;// 是否已经请求连接

    private LocalVariable localVariable;
    private Application application;

    private String bssid = "";
    private String ssid = "";

    /**
     * Static so isTcpConnected can read it without an instance; the connect and write threads
     * share this one socket.
     */
    private static TCPSocket mSocket;// 连接
    /**
     * 负责接收tcp相关广播的广播接受者
     */
    private TcpReceiver tcpReceiver = new TcpReceiver();
    /**
     * Unbounded queue shared by ServiceHandler, WriteThread and the RxBus subscriber, so add never
     * blocks the producer.
     */
    private final LinkedBlockingQueue<DataWrapper> writeQueue = new LinkedBlockingQueue<>();
    private ConnectThread connectThread;
    private WriteThread writeThread;

    private CompositeDisposable compositeSubscription = new CompositeDisposable();

    /**
     * Last seen foreground state, so the monitor acts on each change only once and not on every
     * tick.
     */
    private volatile boolean appIsForeground = true;//应用是否处于前台

    /**
     * Passed to both TCPSocket and ConnectThread, so connect, receive and disconnect events from
     * either end up here.
     */
    private TCPSocketCallback socketCallback = new TCPSocketCallback() {

        @Override
        public void tcpConnected() {
            Logu.d(TAG, "tcpConnected!");
            // Posts the auth packet and restarts the pong timer before the write thread is woken,
            // so that packet is already on its way to the queue.
            tcpConnectedCallback();
            writeThread.notifyConnect();//通知WriteThread

        }

        @Override
        public void tcpReceive(DataWrapper data) {
            Logu.d(TAG, "tcpReceive");
            // Hands the received data to the handler thread instead of handling it on the caller's
            // thread.
            Message msgTCP = mServiceHandler.obtainMessage();
            msgTCP.what = TCP_RECEIVE;
            msgTCP.obj = data;
            mServiceHandler.sendMessage(msgTCP);
        }

        @Override
        public void tcpDisconnect() {
            Logu.d(TAG, "tcpDisconnect");
            // Tells in-app listeners through a local broadcast; no state in this class is changed
            // here.
            Intent intent = new Intent();
            intent.setAction("com.evrovan.x1.tcp.action.disconnect");
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
            TracLog.sendInteract(TracLog.InteractType.TCP, "TCPPackSocketCallback.tcpDisconnected success");
            Logu.d(TAG, "TCPService tcp disconnected success");
        }

    };

    /**
     * write线程writeCallback
     */
    private WriteCallback writeCallback = new WriteCallback() {

        @Override
        public void postSuccess(DataWrapper data) {
        }


        @Override
        public void postError(DataWrapper data, final Exception oe) {
            Logu.e(TAG, "write error", oe);

            // Any write failure makes the connect thread reset the link; the failed DataWrapper is
            // not requeued here.
            connectThread.resetConnect();
        }

        @Override
        public void postIOError(DataWrapper data, final IOException ie) {
            Logu.e(TAG, "write io error", ie);

            // I/O failures are treated the same way as other write errors.
            connectThread.resetConnect();
        }
    };

    public static TCPService getInstance() {
        if (sInstance == null) {
            synchronized (TCPService.class) {
                if (sInstance == null) {
                    sInstance = new TCPService();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs initData first because the receivers and the monitor use localVariable,
     * mServiceHandler, mSocket and connectThread.
     */
    public void onCreate() {
        LogUtil.d(TAG, "tcpService onCreate()");
        isInit = true;
        isStop = false;

        this.application = AppContext.getInstance();
        initData();
        //注册广播接受者
        registerReceiver();
        appBackgroundMonitor();
        // 视频通话经RxBus发出的TCP消息（VideoCallManager）交给写线程打包发送
        compositeSubscription.add(RxBus.getDefault().toObservable(TcpSendMessage.class)
                .subscribe(new Consumer<TcpSendMessage>() {
                    @Override
                    public void accept(TcpSendMessage message) throws Exception {
                        // Copies type, bytes and tag into a DataWrapper and puts it straight on
                        // the write queue, bypassing the handler.
                        DataWrapper wrapper = new DataWrapper();
                        wrapper.type = message.getType();
                        wrapper.bytes = message.getBytes();
                        wrapper.tag = message.getTag();
                        writeQueue.add(wrapper);
                    }
                }));
    }

    //init
    private void initData() {
        localVariable = LocalVariable.getInstance();

        // Socket is built before the threads, because both threads get this same instance.
        mSocket = new TCPSocket(socketCallback);

        //处理发送数据的handler
        HandlerThread handlerThread = new HandlerThread("TcpService");
        handlerThread.start();
        // The handler runs on its own looper thread; onDestroy quits this looper.
        mServiceHandler = new ServiceHandler(this, writeQueue, handlerThread.getLooper());

        //开启ConnectThread，负责建立tcp连接
        connectThread = new ConnectThread(mSocket, socketCallback);
        // Starting the thread does not connect by itself here; connecting is requested through
        // notifyConnect from the monitor or on screen-on.
        connectThread.start();

        writeThread = new WriteThread(mSocket, writeQueue, writeCallback);
        writeThread.start();

    }

    //registerReceiver
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);//监听home键
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // System broadcasts are registered on the application context and unregistered in
        // onDestroy.
        application.registerReceiver(mReceiver, filter);
        //for TCPService
        IntentFilter tcpFilter = new IntentFilter();
        tcpFilter.addAction("com.evrovan.x1.tcp.action.LOGIN");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.NOTICE");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.LOW_BATTERY");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.GROUP");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.VOICE");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.UNBIND");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.SHUTDOWN");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.VOLUME");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.BRIGHT");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.HANDS");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.BIND");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.LOCATION_UPDATE");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.LOGOUT");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.KICKOFF");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.ACK");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.PONG");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.PING");
        tcpFilter.addAction("com.evrovan.x1.tcp.action.COMMON_ERROR");
        // In-app TCP actions go through LocalBroadcastManager to tcpReceiver, separate from the
        // system receiver.
        LocalBroadcastManager.getInstance(application).registerReceiver(tcpReceiver, tcpFilter);
    }

    //Tcp连接成功回调
    private void tcpConnectedCallback() {
        Message msgPack = mServiceHandler.obtainMessage();
        msgPack.what = TCP_SEND;
        msgPack.obj = Utils.createPack(application); //发送认证包
        mServiceHandler.sendMessage(msgPack);
        // Counts the 70-second pong timeout from this connect, not from an older pong or from 0.
        lastPongStamp = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.setAction("com.evrovan.x1.tcp.action.connected");
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
        TracLog.sendInteract(TracLog.InteractType.TCP, "TCPPackSocketCallback.tcpConnected success");
        Logu.d(TAG, "TCPService.tcpConnected : tcp connected success");
    }

    //登录
    public void login() {
        // Clears both logout flags so the monitor's next foreground tick may connect again.
        Logu.d(TAG, "login");
        forcelogout = false;
        logout = false;
    }

    public void notifyPong() {
        lastPongStamp = System.currentTimeMillis();
    }

    /**
     * Sets forcelogout, which blocks monitor reconnects until login or setForcelogout(false). It
     * then clears the request flag, disconnects and broadcasts LOGOUT with the message.
     */
    public void forceLogout(String msg) {
        Logu.d(TAG, "forceLogout " + msg);
        logout = false;
        forcelogout = true;

        setAlreadyRequestTcpConnect(false);
        disConnect();
        Logu.d(TAG, "TCPService.tcpReceive() forced to logout tcp disconnect");
        Intent intent = new Intent("com.evrovan.x1.tcp.action.LOGOUT");
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    //disconnect
    public void disConnect() {
        Logu.e(TAG, "disConnect remove diconnect_background msg", new Throwable());
        // Removes a pending background disconnect, then runs the real disconnect on a worker
        // thread so a caller on the main thread does not wait on it.
        mServiceHandler.removeMessages(TCP_DISCONNECT_BACKGROUND);
        ThreadUtils.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (connectThread != null) {
                    connectThread.disConnect();
                }
            }
        });
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Extra key and values read from ACTION_CLOSE_SYSTEM_DIALOGS to tell a home press from the
        // recent-apps press.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //"android.net.conn.CONNECTIVITY_CHANGE"
                ConnectivityManager manager = (ConnectivityManager) application
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // No usable network. The link is dropped only if it is up, downloads are paused,
                // and haveNet=false makes the monitor stop requesting connects.
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    if (isTcpConnected()) {
                        Logu.d(TAG, "network available, now disconnect tcp");
                        disConnect();
                        setAlreadyRequestTcpConnect(false);
                    }
                    DownloadManager.getInstance().pauseAll();
                    haveNet = false;

                } else {//当前网络可用
                    int netWorkType = networkInfo.getType();
                    String typeName = networkInfo.getTypeName();

                    // With haveNet true again and the request flag cleared on loss, the monitor's
                    // next foreground tick can reconnect.
                    haveNet = true;
                    UploadAdsorb.upload();
                    Logu.d(TAG, "TCPService.onReceiver 网络状态监听："
                            + "当前网络type====" + netWorkType
                            + "当前网络名称：" + typeName);
                    // Only Wi-Fi resumes downloads and may start a silent update, when the stored
                    // config exists and its autoUpdate value is 1; any other type pauses
                    // downloads.
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        DownloadManager.getInstance().startAll();

                        ConfigInfoBean configInfoBean = SaveOrReadUtil.readConfigData();
                        if (configInfoBean != null) {
                            int autoUpdate = localVariable.getAutoUpdate(configInfoBean.androidV.versionCode);//判断静默升级的开关
                            if (autoUpdate == 1) {
                                DownLoadUtil.initData(application, null);
                                DownLoadUtil.startAutoDownLoad(configInfoBean.androidV.url, configInfoBean.androidV.versionCode, true);
                            }
                        }
                    } else {
                        DownloadManager.getInstance().pauseAll();
                    }

                }
            } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL) ||
                    action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // android.intent.action.NEW_OUTGOING_CALL, android.intent.action.PHONE_STATE
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // On ringing, the animation stops and a playing player is rewound to 0; it is not
                // paused here.
                if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {//call coming
                    //来电时停止动画，正在播放的播放器回到开头
                    MediaPlayer player = MediaPlayerFactory.getInstance();
                    MediaPlayerFactory.stopAnimationDrawable();
                    if (player.isPlaying()) {
                        player.seekTo(0);
                    }
                }
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // A home press saves the token only if the app is still seen in the foreground at
                // this moment.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    if (Utils.isAppOnForeground(application)) {
                        TracLog.sendPing("app", "home", "none");
                        Utils.saveUserData(context, Constants.aui, localVariable.getStrSP("token"));
                    }
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                }

            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                LogUtil.e(TAG, "[TCPService.mReceiver] screen on");
                // Screen-on sets the request flag and wakes the connect thread directly, without
                // the monitor's network, token or logout checks.
                if (connectThread != null) {
                    setAlreadyRequestTcpConnect(true);
                    connectThread.notifyConnect();//亮屏唤醒connectThread，开始做重连动作
                }

            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                LogUtil.e(TAG, "[TCPService.mReceiver] screen_off");
                // Flag is cleared before disconnecting so the monitor may request a new connect
                // later.
                setAlreadyRequestTcpConnect(false);//准备消屏，要去断开了
                disConnect();

            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                LogUtil.e(TAG, "[TCPService.mReceiver] screen_user percent");
                //解锁

            }
        }
    };

    //后台监控线程
    private void appBackgroundMonitor() {
        // Any exception, including an interrupt of sleep, leaves the loop and ends the thread for
        // good.
        new Thread("Monitor_APP_Foreground") {
            @Override
            public void run() {
                LogUtil.d(TAG, "appBackgroundMonitor,isStop:" + isStop);
                // Counts milliseconds in 1000 steps. It is 0 on the first tick, so a request goes
                // out, then it is reset and becomes 1000. At tick 302 it is 301000 > 300000, so
                // the next request follows about 301 seconds later.
                int lastHttpStamp = 0;
                try {
                    while (!isStop) {
                        sleep(1000);
                        monitorPingPong();
                        //1.判断APP是否前台
                        boolean isAppOnForeground = Utils.isAppOnForeground(application);
                        //2.前台
                        if (isAppOnForeground) {
                            // A return to the foreground cancels the delayed background disconnect
                            // and resets the counter, so the HTTP request goes out on this tick.
                            if (!appIsForeground) {
                                //之前在后台，变为前台，取消后台断开的延时消息
                                LogUtil.d(TAG, "TCPService change2foregraoud");
                                appIsForeground = true;
                                Logu.d(TAG, "set appIsForeground = true, remove diconnect_background msg");
                                mServiceHandler.removeMessages(TCP_DISCONNECT_BACKGROUND);
                                TracLog.sendPing("app", "in", "appforeground");

                                lastHttpStamp = 0;
                            }
                            //3.每5分钟请求一次
                            if (lastHttpStamp == 0 || lastHttpStamp > 5 * 60 * 1000) {
                                HttpUtils.getTeemoSync("appauto", null);
                                lastHttpStamp = 0;
                            }
                            lastHttpStamp += 1000;
                            //4.监控socket未连接，且存在网络、登录的情况下，尝试连接
                            if (!mSocket.isConnected()
                                    && !forcelogout
                                    && !logout
                                    && !Utils.isEmpty(localVariable.getToken())) {
                                // Asks only once while the flag is set. If network is lost after
                                // asking, the flag is cleared and the link dropped instead.
                                if (haveNet && !alreadyRequestTcpConnect) {
                                    LogUtil.d(TAG, "TCPService app is on foreground, tcp start to connected");
                                    //发送tcp请求
                                    setAlreadyRequestTcpConnect(true);
                                    connectThread.notifyConnect();
                                    //广播tcp连接中
                                    Intent intent = new Intent();
                                    intent.setAction("com.evrovan.x1.tcp.action.connecting");
                                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);

                                    // The video-call manager is told about the foreground only
                                    // once its SDK is initialised.
                                    if (AppContext.getInstance().isSdkInited()) {
                                        JCManager.INSTANCE.get().setForeground(true);
                                    }
                                } else if (!haveNet && alreadyRequestTcpConnect) {
                                    setAlreadyRequestTcpConnect(false);
                                    disConnect();
                                    LogUtil.d(TAG, "TCPService  no network tcp disconnected");
                                }

                            }


                        } else {//APP不是foreground的时候
                            if (appIsForeground) {
                                LogUtil.d(TAG, "TCPService change2background");
                                TracLog.sendPing("app", "out", "appbackground");
                                appIsForeground = false;
                                //发送一个延时消息
                                Logu.e(TAG, "appIsForeground set false  send disonnect_backgourn msg delay 3min");
                                // Schedules a disconnect 180000 ms (3 min) later; it is cancelled
                                // if the app returns to the foreground or disConnect runs first.
                                mServiceHandler.sendEmptyMessageDelayed(TCP_DISCONNECT_BACKGROUND, 3 * 60 * 1000);
                            }


                            // Kept at 0 while in the background so the first foreground tick sends
                            // the request.
                            lastHttpStamp = 0;
                        }
                        //检查自动关闭日志开关的时间
                        if (localVariable.getLogSwitch() > 0 && !TimestampUtils.isToday(localVariable.getLogSwitch())) {
                            Logu.d(TAG,"自动关闭时间==="+System.currentTimeMillis()+
                                            ", 手动开启的时间===" + localVariable.getLogSwitch());
                            localVariable.saveLogSwitch(0L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //检查Ping/Pong 时间
    private void monitorPingPong() {
        // Called on every monitor tick, so timing is accurate to about one second; nothing happens
        // while the socket is down.
        if (mSocket.isConnected()) {//保证连接的情况下
            //1.上次pong的时间,如果70秒没有pong就断掉连接
            if (lastPongStamp != 0 && System.currentTimeMillis() - lastPongStamp > 70 * 1000) {
                LogUtil.e(TAG, "monitorPingPong lastPongStamp:" + lastPongStamp);
                setAlreadyRequestTcpConnect(false);
                disConnect();
                Logu.e(TAG, "monitorPingPong lastPongStamp:" + Utils.getDateStr(lastPongStamp));
                return;
            }
            //如果上次ping时间等于0，或者上次ping的时间到现在已经超过30秒了。就发送一个ping
            if (System.currentTimeMillis() - lastPingStamp >= 30 * 1000) {
                //发送ping
                Message pingMsg = mServiceHandler.obtainMessage();
                pingMsg.what = TCP_SEND;

                pingMsg.obj = Utils.creatPingPacket(1);
                mServiceHandler.sendMessage(pingMsg);
                //记录ping时间
                long lastTime = lastPingStamp;

                lastPingStamp = System.currentTimeMillis();
                Logu.e(TAG, "monitorPingPong send ping time at: " + lastPingStamp + ", last=" + lastTime);
            }
        }
    }


    /**
     * Static so it can be called without the instance; it does nothing before onCreate has built
     * the handler.
     */
    public static void setTcpConnect() {
        if (mServiceHandler != null) {
            Message setTcpConnectMsg = mServiceHandler.obtainMessage();
            setTcpConnectMsg.what = TCP_SETTCPCONNECT;
            mServiceHandler.sendMessage(setTcpConnectMsg);
        }
    }

    public boolean isForcelogout() {
        return forcelogout;
    }

    public void setForcelogout(boolean forcelogout) {
        this.forcelogout = forcelogout;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public boolean isAlreadyRequestTcpConnect() {
        return alreadyRequestTcpConnect;
    }

    public void setAlreadyRequestTcpConnect(boolean alreadyRequestTcpConnect) {
        this.alreadyRequestTcpConnect = alreadyRequestTcpConnect;
        // Logs a stack trace on every change so the caller that set the flag can be found.
        Logu.e(TAG, "setAlreadyRequestTcpConnect " + alreadyRequestTcpConnect, new Throwable());
    }

    /**
     * Needs onCreate to have run, because the receivers, threads and handler are used without null
     * checks. The handler's looper stops, and isStop ends the monitor after its current sleep.
     */
    public void onDestroy() {
        Logu.e(new Throwable());
        LocalBroadcastManager.getInstance(application).unregisterReceiver(tcpReceiver);
        application.unregisterReceiver(mReceiver);
        compositeSubscription.clear();
        connectThread.quit();
        writeThread.quit();
        mServiceHandler.getLooper().quit();
        isStop = true;
        isInit = false;
        LogUtil.d(TAG, "TcpService onDestroy");
    }

    public static boolean isTcpConnected() {
        // False before onCreate, when mSocket is still null.
        return mSocket != null && mSocket.isConnected();
    }
}
