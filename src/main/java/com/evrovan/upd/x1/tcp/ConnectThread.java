/*
 * Runs an endless loop that opens a TLS connection through TCPSocket, tells the callback, and then
 * blocks in read until the link ends, after which it starts over. Before each attempt it waits for
 * a delay that grows with the pass count. disConnect parks the loop on the shared lock until
 * notifyConnect interrupts it. quit sets mQuit and interrupts. Other threads see the connection
 * state through the volatile isConnect.
 */
package com.evrovan.upd.x1.tcp;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.utils.DNSUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.TracLog;

import java.io.IOException;

/**
 * TCP连接线程，负责做TCP连接和数据读取
 */
public class ConnectThread extends Thread{

    private static final  String TAG="ConnectThread_X1_Tcp";
    /**
     * TCP Socket连接
     */
    private TCPSocket mSocket;

    /**
     * 回调
     */
    private TCPSocketCallback mCallback;
    /**
     * 当前TCP是否已经连接成功
     */
    private volatile boolean isConnect=false;
    /**
     * 实现各类操作锁
     */
    private final Object lock=new Object();

    /**
     * 连续失败次数
     */
    private int failTime=0;
    /**
     * Makes the next pass count as zero; disConnect sets it back. Every later pass increments
     * failTime, whether the previous connection failed or was read until it closed.
     */
    private boolean isFirst=true;
    /**
     * 连续失败后，下次连接前的等待时间
     */
    private long failWaitTime=0;
    private static final long FAIL_WAIT_INTERVAL=30*1000;


    public ConnectThread(TCPSocket socket,TCPSocketCallback callback){
        mSocket =socket;
        this.mCallback =callback;

    }




    private boolean mQuit=false;

    private volatile boolean manualDisConnect=false;
    @Override
    public void run() {

        // The only return is quit() interrupting a wait.
        while (true) {

            Logu.d("ConnectThread_X1_Tcp","manualDisConnect="+manualDisConnect);
            // An untimed wait: only an interrupt, from notifyConnect or quit, wakes it. After that
            // the loop goes on to connect unless mQuit is set.
            if (manualDisConnect){
                try {
                    synchronized (lock){
                        Logu.d("ConnectThread_X1_Tcp","begin lock wait");
                        lock.wait();

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (mQuit){
                        return;
                    }
                }
            }

            if (isFirst){
                failTime=0;
                isFirst=false;
            }else {
                failTime++;
            }
            // After more than 10 passes, each attempt waits ten minutes, or until an interrupt.
            if (failTime>10){
                LogUtil.d("ConnectThread_X1_Tcp","fail Time: "+failTime+" wait time: "+600+"s");
                try {
                    synchronized (lock){
                        lock.wait(600*1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (mQuit){
                        return;
                    }
                }
            }else {
                // Backoff by pass: 0 waits nothing, 1–2 wait 5 s, 3 waits 0, 4 waits 30 s, and 10
                // waits (10-3)*30 = 210 s.
                if (failTime == 0) {
                    failWaitTime = 0;
                } else if (failTime < 3) {
                    failWaitTime = 5 * 1000;
                } else {
                    failWaitTime = (failTime - 3) * FAIL_WAIT_INTERVAL;
                }
                LogUtil.d("ConnectThread_X1_Tcp","fail Time: "+failTime+" wait time: "+failWaitTime/1000+"s");
                try {
                    if (failWaitTime>0) {
                        synchronized (lock) {

                            lock.wait(failWaitTime);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (mQuit){
                        return;
                    }
                }
            }

            boolean fail = false;
            try {
                LogUtil.e("ConnectThread_X1_Tcp","TCP connect "+ URLs.tcpConfig.ip+":"+URLs.tcpConfig.port);
                mSocket.connectTls(URLs.tcpConfig.ip,URLs.tcpConfig.port);
                Logu.d("ConnectThread_X1_Tcp","connectTls success!");
            } catch (Exception e) {
                fail = true;
                Logu.e(e);
                // Failures count toward DNS switching only while a network is available.
                if (NetUtils.hasNet()) {
                    DNSUtil.addTCPConnectedFailTimes();
                }
            }
            if (fail) {
                // TCP连接失败
                isConnect=false;
                resetConnect();

                // Goes back to the top for the next backoff.
                continue;
            }
            // TCP连接成功
            isConnect=true;
            mCallback.tcpConnected();

            try {
                Logu.d("ConnectThread_X1_Tcp","before read()");
                // Blocks until the peer closes or an IOException occurs.
                mSocket.read();
            } catch (IOException e) {
                Logu.e(TAG, "tcp read fail", e);
                TracLog.sendInteract(TracLog.InteractType.TCP,"TCPSocketConnect.run tcp read fail:"+e.getMessage());
            }
            // Whether read returned or threw, the socket is closed before the loop repeats.
            resetConnect();
        }
    }

    /**
     * 断开当前TCP连接
     */
    public void resetConnect(){

        // The socket is disconnected only if it reports being connected, but the flag is cleared
        // either way.
        if (mSocket!=null && mSocket.isConnected()){
            Logu.d("ConnectThread_X1_Tcp","resetConnect");
            mSocket.disconnect();
        }
        isConnect=false;
    }


    public void quit(){
        mQuit=true;
        isConnect=false;
        this.interrupt();
    }

    /**
     * manualDisConnect is set before the socket closes, so when read ends the loop parks at the
     * top instead of reconnecting. isFirst gives the next connect zero backoff.
     */
    public synchronized void disConnect(){
        Logu.d("ConnectThread_X1_Tcp","disConnect");
        manualDisConnect=true;
        isFirst=true;
        resetConnect();
    }

    /**
     * The flag is cleared before the interrupt, so the woken loop goes straight on to connect.
     */
    public synchronized void notifyConnect(){
        Logu.d("ConnectThread_X1_Tcp","notifyConnect");
        manualDisConnect=false;
        interrupt();
    }

    public boolean isConnect() {
        return isConnect;
    }
}
