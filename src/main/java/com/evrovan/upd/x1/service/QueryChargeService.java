/*
 * Keeps one process-wide one-minute timeout for a charge query. startTimer posts a delayed message
 * that carries the query bean, and a local "success" broadcast cancels it. If the minute passes
 * first, the handler stores a timeout record through QueryChargeDao and broadcasts a timeout
 * action. onCreate must run before any timeout fires, because it stores the Application used for
 * strings and broadcasts and registers the success receiver; onDestroy unregisters that receiver.
 */
package com.evrovan.upd.x1.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.QueryChargeBean;
import com.evrovan.upd.x1.database.QueryChargeDao;
import com.evrovan.upd.x1.utils.LogUtil;

import java.util.ArrayList;

public class QueryChargeService {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static QueryChargeService mService;

    public static final int MSG_QUERY=4;

    /**
     * 1000 * 60 = 60,000 ms, so one minute.
     */
    private static final int TIME_OUT=1000*60;
    public static QueryChargeService getInstance(){
        if (mService==null){
            synchronized (QueryChargeService.class) {
                if (mService == null) {
                    mService = new QueryChargeService();
                }
            }
        }
        return mService;
    }


    private ArrayList<Integer> messages=new ArrayList<>();
    private boolean isInit=false;
    private Application application;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * timeouts are handled on that thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==MSG_QUERY){
                sendTimeOut(MSG_QUERY,(QueryChargeBean)msg.obj);
            }

        }
    };

    public void onCreate(Application application){
        isInit=true;
        this.application=application;
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.query.action.success");
        LocalBroadcastManager.getInstance(application).registerReceiver(receiver,intentFilter);
    }

    public void onDestroy(){
        LocalBroadcastManager.getInstance(application).unregisterReceiver(receiver);
    }

    /**
     * Any pending query timer is dropped first, so only the latest bean can time out. For example,
     * two calls 30 s apart fire once, 60 s after the second call.
     */
    public void startTimer(QueryChargeBean bean,int request){
        if (handler.hasMessages(MSG_QUERY)){
            handler.removeMessages(MSG_QUERY);
        }
        Message msg=new Message();
        msg.what=MSG_QUERY;
        msg.obj=bean;
        handler.sendMessageDelayed(msg,TIME_OUT);
    }

    public void cancelTimer(){
        handler.removeMessages(MSG_QUERY);
    }

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any success cancels the pending timer, whichever bean it was started for.
            if (intent.getAction().equals("com.evrovan.x1.query.action.success")){
                cancelTimer();

            }
        }
    };


    public boolean checkMessage(int msgId){
        return handler.hasMessages(msgId);
    }

    public void removeAllTimer(){
        // A null token clears every message and callback on this handler, not just MSG_QUERY.
        handler.removeCallbacksAndMessages(null);
    }

    private void sendTimeOut(int requestCode,QueryChargeBean bean){
        LogUtil.d("Timer timeout");
        // Builds a fresh record that copies the ids, query type and overtime from the original
        // bean, marks it as a timeout with the localized text, and stamps it with the current
        // time.
        QueryChargeBean queryChargeBean=new QueryChargeBean();
        queryChargeBean.userId=bean.userId;
        queryChargeBean.babyId=bean.babyId;
        queryChargeBean.queryType=bean.queryType;
        queryChargeBean.type=QueryChargeBean.TYPE_TIMEOUT;
        queryChargeBean.content=application.getString(R.string.query_charge_timeout);
        queryChargeBean.stamp=System.currentTimeMillis();
        queryChargeBean.overtime=bean.overtime;
        QueryChargeDao.getInstance().insertQuery(queryChargeBean);
        // Listeners hear about the timeout only after the record has been inserted.
        Intent intent=new Intent("com.evrovan.x1.query.action.timeout");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    public boolean isInit() {
        return isInit;
    }
}
