/*
 * Routes TCP-derived broadcasts to a home screen fragment through a series of independent if
 * checks on the action string. Monitor actions go to PhoneMonitorManager and shutdown notices
 * switch the fragment to its shutdown view. Unbind notices, either a group notice of type
 * "userUnbind" or an UNBIND payload with user_id, call OtherFunctionHttpManager.reciveFeed for the
 * member given at construction. Volume or brightness payloads refetch device info and refresh the
 * view. Config notices reload watch settings, and SMS box info refreshes the view only for the
 * matching member.
 */
package com.evrovan.upd.x1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.SMSBoxBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.PhoneMonitorManager;
import com.evrovan.upd.x1.fragment.HomeMoreFuncitonFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMoreFuncitonReceiver extends BroadcastReceiver {

    /**
     * The fragment, the monitor manager and the member are set once by the constructor and used by
     * every branch of onReceive.
     */
    private HomeMoreFuncitonFragment homeFrag;
    private PhoneMonitorManager phoneMonitorManager;
    private UserInfo.Member member;

    public HomeMoreFuncitonReceiver(HomeMoreFuncitonFragment homeFrag,
                                    PhoneMonitorManager phoneMonitorManager, UserInfo.Member member) {
        this.homeFrag = homeFrag;
        this.phoneMonitorManager = phoneMonitorManager;
        this.member = member;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.evrovan.x1.tcp.action.monitor")) {
            phoneMonitorManager.receiveMonitorTcp();
        }
        if (action.equals("com.evrovan.x1.tcp.action.SHUTDOWN")) {
            JSONObject receiveData;
            // DATA holds a JSON string, and only the presence of a key is checked; key values are
            // never read.
            String receiveTcpShutDown = intent.getStringExtra("DATA");
            try {
                receiveData = new JSONObject(receiveTcpShutDown);
                if (receiveData != null) {
                    if (receiveData.has("user_id")) {
                        homeFrag.setShutDownView();
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        if (action.equals("com.evrovan.x1.tcp.action.GROUP")) {
            ChatMsgBean cMsg = new ChatMsgBean();
            cMsg = (ChatMsgBean) intent.getSerializableExtra("groupnotice");
            String not_type = cMsg.getNotice_type();
            // Calling equals on the literal keeps a null notice type from throwing.
            if ("userUnbind".equals(not_type)) {
                // The feed is requested for the member held by this receiver, not for the user
                // named in the notice.
                OtherFunctionHttpManager.reciveFeed(homeFrag.getActivity(), member.user_id);
            }
        }
        if (action.equals("com.evrovan.x1.tcp.action.UNBIND")) {
            JSONObject receiveData;
            String receiveTcpBind = intent.getStringExtra("DATA");
            try {
                receiveData = new JSONObject(receiveTcpBind);
                if (receiveData != null) {
                    if (receiveData.has("user_id")) {
                        OtherFunctionHttpManager.reciveFeed(homeFrag.getActivity(), member.user_id);
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        if (action.equals("com.evrovan.x1.tcp.action.VOLUME")) {
            JSONObject receiveData;
            String receiveTcpVolume = intent.getStringExtra("DATA");
            try {
                receiveData = new JSONObject(receiveTcpVolume);
                if (receiveData != null) {
                    // Any payload containing "volume" triggers a device info refetch, whatever its
                    // value.
                    if (receiveData.has("volume")) {
                        requestDeviceInfo();
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        if (action.equals("com.evrovan.x1.tcp.action.BRIGHT")) {
            JSONObject receiveData;
            String receiveTcpBright = intent.getStringExtra("DATA");
            try {
                receiveData = new JSONObject(receiveTcpBright);
                if (receiveData != null) {
                    // The same refetch-and-refresh path as volume, keyed on "bright".
                    if (receiveData.has("bright")) {
                        requestDeviceInfo();
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        if (action.equals("com.evrovan.x1.tcp.action.timoconfig")) {
            // The fragment reloads the watch settings itself, and the intent carries nothing used
            // here.
            homeFrag.getWatchSetting();
        }

        if (action.equals("com.evrovan.x1.smsbox.info")) {
            SMSBoxBean serializable = (SMSBoxBean) intent.getSerializableExtra("SMSBoxInfo");
            // The view is left alone when there is no member, the member has no user_id, or the
            // SMS box belongs to a different baby_id.
            if (member == null || member.user_id == null || !member.user_id.equals(serializable.baby_id)) {
                ;// 此时，手表不是宝宝亲情号的绑定的手表，无需刷新界面
            } else {
                homeFrag.refreshView();
            }
        }
    }

    /**
     * The fragment is refreshed from both callbacks, so the view redraws whether the device info
     * request succeeded or failed.
     */
    private void requestDeviceInfo() {
        OtherFunctionHttpManager.getDeviceInfo(new HttpListener() {

            @Override
            public void onSuccess(Object... object) {
                homeFrag.refreshView();
            }

            @Override
            public void onFailure(Object... object) {
                homeFrag.refreshView();
            }
        });
    }

}
