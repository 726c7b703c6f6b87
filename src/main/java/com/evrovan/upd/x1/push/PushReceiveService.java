/*
 * Handles intents from the push service that start this service. A received message is only
 * logged. A bind passes the client id to PushDispatcher as a token for the sogou channel. A click
 * cancels notifications and then either opens MainActivity or hands the parsed payload to
 * PushDispatcher.handleClick. Each non-null intent is then copied into a local receive broadcast
 * limited to this app's package.
 */
package com.evrovan.upd.x1.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.upd.x1.data.MemberStore;
import com.evrovan.upd.x1.http.HttpCallback;
import com.evrovan.upd.x1.manager.PushChannel;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.AppSettings;
import com.evrovan.upd.x1.utils.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiveService extends Service {
    private final String tag = PushReceiveService.class.getSimpleName();

    private static  HttpCallback callback = new PushCallbackImpl();
    private AppSettings settings;


    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means this service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager m_NotMgr = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        settings = AppSettings.getInstance();
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.pushservice.action.message.RECEIVE")) {
                AppLogger.i(tag,"receive message receive");
                String payload = intent.getStringExtra("payload");
                AppLogger.i(tag,"push payload = " + payload);
                String app_id = intent.getStringExtra("app_id");
                AppLogger.i(tag,"push app_id = " + app_id);
                String message_id = intent.getStringExtra("message_id");
                AppLogger.i(tag,"push message_id = " + message_id);
            } else if (action.equals("com.evrovan.pushservice.action.bind.RECEIVE")) {
                AppLogger.i(tag,"receive bind receive");
                String clientid = intent.getStringExtra("clientid");
                AppLogger.i(tag,"push clientid = " + clientid);
                Utils.log("PushReceiveService=onStartCommand , clientID="+clientid);
                // The bind action always reports under PushChannel.sogou, whatever channel
                // actually delivered the client id.
                PushDispatcher.getInstance().registerToken(this,clientid, PushChannel.sogou);
            } else if (action.equals("com.evrovan.pushservice.action.message.CLICK")) {

                AppLogger.d(tag,"receive message click");
                AppLogger.d(tag,"payload===" + intent.getStringExtra("payload"));

                Utils.log("PushReceiver, 点击事件, 是否在前台 "+ AppSettings.getInstance().getInt("forceground"));
                // cancelAll clears every notification this app has posted, not just the clicked
                // one, before any routing happens.
                m_NotMgr.cancelAll();
                try {
                    // A payload that is not valid JSON throws here, so neither branch runs. The
                    // exception is printed, and the broadcast below is still sent.
                    JSONObject json = new JSONObject(intent.getStringExtra("payload"));
                    // Clicks are routed only when the stored "forceground" value is 0. Any other
                    // value leaves the click with just the notifications cancelled.
                    if(AppSettings.getInstance().getInt("forceground")==0){
                        // With no stored token or an empty or null member list, the payload is not
                        // handled, and MainActivity is opened instead.
                        if(Utils.isEmpty(AppSettings.getInstance().getToken())||
                                (MemberStore.current.members == null||MemberStore.current.members.size()<=0)){
                            Intent intentActiviy = new Intent(PushReceiveService.this,
                                    com.evrovan.upd.x1.activity.MainActivity.class);
                            // A Service context has no task of its own, so FLAG_ACTIVITY_NEW_TASK
                            // is needed to start an activity from here.
                            intentActiviy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentActiviy);
                        }else{
                            PushDispatcher.getInstance().handleClick(this,json,intent.getStringExtra("payload"));
                        }
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            // The rebroadcast runs for the three handled actions and for any other action alike.
            Intent new_intent = createReceiveIntent(intent);
            new_intent.setPackage(getPackageName());
            new_intent.putExtra("type", action);
            sendBroadcast(new_intent);
        }else {
            AppLogger.i("x1", "push intent == null");
        }
        // With START_STICKY the system may restart the service after it is killed and pass a null
        // intent, which reaches the else branch above.
        return Service.START_STICKY;
    }

    /**
     * Copies a fixed set of string extras. Any extra the source intent lacks is stored as null
     * under the same key.
     */
    private Intent createReceiveIntent(Intent intent) {
        Intent result = new Intent("com.evrovan.test.action.message.RECEIVE");
        result.putExtra("type", intent.getAction());
        result.putExtra("clientid", intent.getStringExtra(
                "clientid"));
        result.putExtra("msg", intent.getStringExtra(
                "msg"));
        result.putExtra("title", intent.getStringExtra(
                "title"));
        result.putExtra("text", intent.getStringExtra(
                "text"));
        result.putExtra("payload", intent.getStringExtra(
                "payload"));
        result.putExtra("url", intent.getStringExtra(
                "url"));
        result.putExtra("app_id", intent.getStringExtra(
                "app_id"));
        result.putExtra("message_id",
                intent.getStringExtra("message_id"));
        return result;
    }
}
