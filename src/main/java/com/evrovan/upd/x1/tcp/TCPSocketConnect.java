/*
 * Keeps one TLS connection open in a reconnect loop and hands outgoing packets to a single
 * background writer thread. run() connects with a growing timeout and keeps failed attempts at
 * least 5 s apart; on success it starts or wakes WriteRunnable, then blocks in mSocket.read()
 * until the stream ends, and loops again. Outgoing bytes go into the static datas queue, guarded
 * by wlock; packets whose byte 4 is 0x7a are also kept in waitDatas, so write2Datas can queue them
 * again until removeWaitData drops them by ID. Failed picture uploads wait in sendPicFailData, and
 * the writer thread retries them. disconnect() clears isConnect, so the loop ends once the current
 * read returns.
 */
package com.evrovan.upd.x1.tcp;

import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.utils.DNSUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ParseDataUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TCPSocketConnect implements Runnable {
    private final static String TAG = "TCPSocketConnect";
    /**
     * Owns the actual socket and its streams; run(), the writer and resetConnect all go through
     * it.
     */
    private TCPSocketFactory mSocket;
    private boolean isConnect = false;
    /**
     * Static single-thread executor, so at most one WriteRunnable runs its loop at a time, shared
     * by every instance.
     */
    private final static Executor WRITE_WORKER = Executors.newSingleThreadExecutor();
    private WriteRunnable writeRunnable;

    /**
     * Controls the writer loop: run() sets it before starting the writer, and WriteRunnable.stop()
     * clears it so the loop exits.
     */
    private boolean isWrite = false;

    /**
     * Static outgoing queue shared by all instances; writers add at the tail under wlock and the
     * writer thread sends from the head.
     */
    private static Vector<byte[]> datas = new Vector<>();

    // 类型为0x7a的包，按ID通过removeWaitData移除
    private static Vector<byte[]> waitDatas = new Vector<>();

    /**
     * Removes only the first packet whose parsed ID equals key; the break is needed because
     * removing during a for-each over a Vector would throw on the next step.
     */
    public void removeWaitData(String key){

        if (waitDatas!=null && waitDatas.size() >0){
            for (byte[] data :waitDatas ){
                String dataKey = ParseDataUtil.parseDataID(data);
                if (dataKey.equals(key)){
                    waitDatas.remove(data);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the send queue from waitDatas: datas is cleared under wlock, each kept packet that
     * passes parseDataTwoSeconds is queued again, and the rest are dropped from waitDatas.
     */
    public void write2Datas(){


        if (waitDatas!=null && waitDatas.size()>0){
            Vector<byte[]> loseDatas = new Vector<>();
            Iterator<byte[]> iterator = waitDatas.iterator();

            synchronized (writeRunnable.wlock) {
                datas.clear();
            }
            while (iterator.hasNext()){
                byte[] data = iterator.next();
                if (ParseDataUtil.parseDataTwoSeconds(data)){
                   // writeOnly2Data is used rather than write so the packet is not added to
                   // waitDatas a second time.
                   writeRunnable.writeOnly2Data(data);

                }else{

                    loseDatas.add(data);
                }
            }
               waitDatas.removeAll(loseDatas);

        }
    }

    /**
     * Static list of chat messages whose picture upload failed; the writer thread retries them
     * through ChatHttpManager.uploadImage.
     */
    private static Vector<ChatMsgBean> sendPicFailData = new Vector<>();
    public void addSendPicFailData(ChatMsgBean data){
        sendPicFailData.add(data);
    }
    /**
     * Matches by getId(), not by reference, and removes only the first match; break avoids
     * continuing a for-each after a removal.
     */
    public  void removeSendPicFailData(ChatMsgBean data){
        if (sendPicFailData!=null &&sendPicFailData.size()>0){
            for (ChatMsgBean picData :sendPicFailData ){
                if (picData.getId().equals(data.getId())){
                    sendPicFailData.remove(picData);
                    break;
                }
            }
        }
    }

    /**
     * Wakes the writer once for each entry still allowed by lessThanTwoSend and removes the others
     * through the iterator, which Vector's iterator permits during the walk.
     */
    public void setSendPicFailData() {

        if (null != sendPicFailData && sendPicFailData.size() !=0) {

            Iterator<ChatMsgBean> picIterator = sendPicFailData.iterator();
            while (picIterator.hasNext()) {
                ChatMsgBean data = picIterator.next();
                if (ParseDataUtil.lessThanTwoSend(data)) {

                    writeRunnable.sendPicHttp();

                } else {

                    picIterator.remove();
                }
            }
        }
    }



    /**
     * Calls to write2Datas or setSendPicFailData rely on writeRunnable, which is created here.
     */
    public TCPSocketConnect(TCPSocketCallback callback) {
        mSocket = new TCPSocketFactory(callback);
        writeRunnable = new WriteRunnable();

    }

    /**
     * Guards the connect attempt and the retry wait, so disconnect() can notify a sleeping run()
     * loop.
     */
    private Object lock = new Object();

    @Override
    public void run() {
        // times counts consecutive failed attempts and sets the connect timeout.
        int second = 1000;
        int times = 1;

//        第一次连接立刻连接
        isConnect = true;

        while (isConnect) {



            synchronized (lock) {
                long startTime = 0;
                boolean connectFailed = false;
                //连接次数达到37次时，重置为1
                if (times == 37) {
                    times = 1;
                }
                //连接超时每次增加5秒，最少30秒
                int connTime = times * 5 * second;
                if (connTime < 30 * second) {
                    connTime = 30 * second;
                }

                times++;

                try {
                    startTime = System.currentTimeMillis();
                    LogUtil.e(TAG + "_X1_Tcp", "TCP connect " + URLs.tcpConfig.ip + ":" + URLs.tcpConfig.port + " " + connTime);
                    mSocket.connectTls(URLs.tcpConfig.ip, URLs.tcpConfig.port, connTime);
                    // Reached when connectTls returns without throwing; the timeout goes back to
                    // its base value.
                    times = 1;
                } catch (SocketException e) {
                    LogUtil.e(TAG + "_X1_Tcp", "TCP SocketException");
                    resetConnect();
                    if (NetUtils.hasNet()){
                        DNSUtil.addTCPConnectedFailTimes();
                    }
                    connectFailed = true;
                } catch (UnknownHostException e) {
                    resetConnect();
                    LogUtil.e(TAG + "_X1_Tcp", "TCP UnknownHostException");
                    if (NetUtils.hasNet()){
                        // An unresolved host starts the DNS failover path instead of only counting
                        // a failure as the other branches do.
                        DNSUtil.startFailOverTCP();
                    }
                    connectFailed = true;
                } catch (SocketTimeoutException e) {
                    LogUtil.e(TAG + "_X1_Tcp", "TCP SocketTimeoutException");
                    resetConnect();
                    if (NetUtils.hasNet()){
                        DNSUtil.addTCPConnectedFailTimes();
                    }
                    connectFailed = true;
                } catch (Exception e) {
                    resetConnect();
                    LogUtil.e(TAG + "_X1_Tcp", "TCP Exception");
                    if (NetUtils.hasNet()){
                        DNSUtil.addTCPConnectedFailTimes();
                    }
                    String reLinkTime = times * 5 * second + "";
                    Utils.setLog(TAG + ".run() TCP连接服务器失败, " + reLinkTime + "秒后重新连接<");
                    LogUtil.d(TAG + "_X1_Tcp", TAG + ".run() TCP连接服务器失败, " + reLinkTime + "秒后重新连接<");
                    connectFailed = true;
                }

                if (connectFailed) {
                    // 距上次连接开始不足5秒时等待剩余时间
                    try {
                        // Example: an attempt that failed after 1200 ms waits another 3800 ms; one
                        // that took 5 s or more retries at once.
                        long endTime = System.currentTimeMillis() - startTime;
                        if (endTime < 5000) {
                            // wait releases lock, so disconnect() can take it and notify to end
                            // the pause early.
                            lock.wait(5000 - endTime);
                        }
                    } catch (InterruptedException ie) {
                    }
                    continue;
                }
            }

            // Set before the writer starts, because WriteRunnable.run exits immediately while
            // isWrite is false.
            isWrite = true;
            if (writeRunnable.isRuning()) {
                writeRunnable.wakeUp();
            } else {
                WRITE_WORKER.execute(writeRunnable);
            }

            try {
                // Blocks until the stream ends or fails; the outer loop then tries to connect
                // again as long as isConnect is still true.
                mSocket.read();
            } catch (IOException e) {
                TracLog.sendInteract(TracLog.InteractType.TCP, "TCPSocketConnect.run tcp read fail:" + e.getMessage());
                LogUtil.e(TAG + "_X1_Tcp", "TCPSocketConnect.run tcp read fail:" + e.getMessage());
            }
        }
        LogUtil.e(TAG + "_X1_Tcp", ">=TCP结束连接线程=<");
    }

    /**
     * Holds lock so it cannot interleave with a connect attempt, and notify wakes a run() loop
     * that is waiting between retries.
     */
    public void disconnect() {
        synchronized (lock) {
            isConnect = false;
            resetConnect();
            lock.notify();

            Utils.setLog(TAG + ".disconnect() 关闭服务器连接");
            LogUtil.d(TAG + "_X1_Tcp", TAG + ".disconnect() 关闭服务器连接");
        }
    }

    /**
     * Stops the writer first, then closes the socket on a new thread, so this method returns
     * without waiting for the close.
     */
    public void resetConnect() {
        LogUtil.e(TAG, "[" + TAG + ".resetConnect()" + "]");
        writeRunnable.stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSocket.disconnect();
            }
        }).start();
        LogUtil.d(TAG + "_X1_Tcp", TAG + ".resetConnect() TCP重置连接");
        Utils.setLog(TAG + ".resetConnect() TCP重置连接");
    }

    public void write(byte[] bs) {
        writeRunnable.write(bs);
    }

    /**
     * Sends queued packets and retries failed picture uploads; it holds wlock for the whole
     * sending pass, so write() and the other callers block until the pass ends.
     */
    private class WriteRunnable implements Runnable {
        private Object wlock = new Object();
        private boolean isRuning = false;

        @Override
        public void run() {

            LogUtil.e(TAG + "_X1_Tcp", TAG + ".WriteRunnable() TCP发送线程开启");
            while (isWrite) {
                synchronized (wlock) {
                    isRuning = true;
                    // Sleeps only when both queues are empty; write, writeOnly2Data, sendPicHttp,
                    // wakeUp and stop all notify wlock.
                    if (datas.size() <= 0 && sendPicFailData.size() <=0) {
                        try {
                            wlock.wait();
                        } catch (InterruptedException e) {
                            continue;
                        }

                    }

                    while (datas.size() > 0 && mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                        if (isWrite) {
                            byte data[] = datas.firstElement();
                            // The head is removed only after a successful write, so a failed
                            // packet stays first and is sent again while the socket is connected.
                            if (writes(data)) {
                                if (datas.size() > 0) {
                                    datas.remove(0);
                                }
                            }
                        } else {
                            wlock.notify();
                        }
                    }
                    if (sendPicFailData != null &&sendPicFailData.size() >0){

                        while (sendPicFailData.size() > 0 && mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            if (isWrite) {
                                ChatMsgBean data = sendPicFailData.firstElement();
                                // 大于2s的信息不发送
                                if (ParseDataUtil.lessThanTwoSend(data)) {

                                    // The upload runs while wlock is held; the entry stays queued
                                    // if the upload returns false, and entries that are too old
                                    // are dropped unsent.
                                    if (ChatHttpManager.uploadImage(data)) {
                                        sendPicFailData.remove(0);
                                    }
                                }else{
                                    sendPicFailData.remove(0);
                                }
                            } else {
                                wlock.notify();
                            }
                        }
                    }
                }
            }
            LogUtil.e(TAG + "_X1_Tcp", ">TCP发送线程结束<");
        }

        public void write(byte[] data) {
            synchronized (wlock) {

                LogUtil.e(TAG + "_X1_Tcp", "[" + TAG + ".write(byte)" + "]:" + datas.size());
                datas.add(data);
                // Reads byte 4, which holds the packet type, so data must be at least 5 bytes long
                // or this throws.
                if (data[4] == 0x7a){
                    waitDatas.add(data);
                }
                wlock.notify();
            }
        }

        public void writeOnly2Data(byte[] data) {
            synchronized (wlock) {

                LogUtil.e(TAG + "_X1_Tcp", "[" + TAG + ".writeOnly2Data()" + "]");
                datas.add(data);
                wlock.notify();
            }
        }

        public void sendPicHttp(){
            synchronized (wlock){

                if (sendPicFailData.size() > 0 ){
                    wlock.notify();
                }

            }
        }

        /**
         * Clearing isRuning makes the next run() submit a new writer instead of only waking this
         * one.
         */
        public void stop() {
            synchronized (wlock) {
                LogUtil.e(TAG, "[" + TAG + ".stop()" + "]");
                isWrite = false;
                isRuning = false;
                wlock.notify();
            }
        }

        public void wakeUp() {
            synchronized (wlock) {
                wlock.notify();
            }
        }

        public boolean isRuning() {
            return isRuning;
        }
    }

    /**
     * The local isWrite is the result of this single write and hides the field of the same name;
     * any exception resets the connection and reports false.
     */
    private boolean writes(byte[] data) {
        try {
            boolean isWrite = mSocket.write(data);
            if (isWrite) {
                LogUtil.d(TAG + "_X1_Tcp", "TCPSocketConnect.writes tcp write success");
            } else {
                LogUtil.d(TAG + "_X1_Tcp", "TCPSocketConnect.writes tcp write fail");
                TracLog.sendInteract(TracLog.InteractType.TCP, "TCPSocketConnect.writes tcp write fail");
            }
            // Adds a 1 ms pause after each packet.
            Thread.sleep(1);
            return isWrite;
        } catch (Exception e) {
            LogUtil.d(TAG + "_X1_Tcp", TAG + ".writes() TCP wright error:" + e.getMessage());
            TracLog.sendInteract(TracLog.InteractType.TCP, "TCPSocketConnect.writes tcp write error resetconnect:" + e.getMessage());
            resetConnect();
            return false;
        }
    }

}
