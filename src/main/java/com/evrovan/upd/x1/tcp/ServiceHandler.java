/*
 * Runs on the looper that TCPService passes in and turns that service's messages into work. Raw
 * outgoing bytes are wrapped and added to the write queue the service shares with this handler,
 * while disconnect and reconnect requests flip the service's logout flags. Received packets are
 * dispatched by numeric type: handleReceivedData parses the JSON body, updates local stores (chat
 * and feedback tables, LocalVariable preferences, static lists in Constants), may vibrate, start a
 * dialog activity or post a notification, and usually ends with one local broadcast. Acks go back
 * as type-3 packets that this handler sends to itself as TCP_SEND, and an incoming ack removes the
 * queued packet with the same id. Video call and some other sub-type-123 messages reach RxBus
 * subscribers instead of broadcasts.
 */
package com.evrovan.upd.x1.tcp;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.ApplyBindDialogActivity;
import com.evrovan.upd.x1.activity.CommonDialogActivity;
import com.evrovan.upd.x1.activity.DialogActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.LocationActivity;
import com.evrovan.upd.x1.activity.NoticeDiaolgActivity;
import com.evrovan.upd.x1.activity.QQBindDialogActivity;
import com.evrovan.upd.x1.activity.SendToTimoDialogActivity;
import com.evrovan.upd.x1.activity.chat.SessionActivity;
import com.evrovan.upd.x1.activity.phone.PhoneBindDialogActivity;
import com.evrovan.upd.x1.activity.phone.PhoneChangeDialogActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.AppLoginBean;
import com.evrovan.upd.x1.bean.AppStore;
import com.evrovan.upd.x1.bean.AssociatorBean;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.bean.FrimVersionUpgradeBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.QueryChargeBean;
import com.evrovan.upd.x1.bean.RemoveOrApplyRequestBean;
import com.evrovan.upd.x1.bean.SMSBoxBean;
import com.evrovan.upd.x1.bean.TcpCommonBean;
import com.evrovan.upd.x1.bean.TcpGeneralBean;
import com.evrovan.upd.x1.bean.TcpWifiInfoBean;
import com.evrovan.upd.x1.bean.TcpWifiOprationBean;
import com.evrovan.upd.x1.bean.TencentMapLocation;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.bean.shopping.ShoppingPopItem;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.bus.RxBus;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.database.QueryChargeDao;
import com.evrovan.upd.x1.database.SMSBoxDao;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.fragment.SocialFragment;
import com.evrovan.upd.x1.fragment.wifiset.TimoSetSaveTrfcAddOrEditFragment;
import com.evrovan.upd.x1.jvideocall.bean.TimoUnBind;
import com.evrovan.upd.x1.jvideocall.tcp.JVideoCallTCPPackDeal;
import com.evrovan.upd.x1.tcp.bean.DataWrapper;
import com.evrovan.upd.x1.utils.DNSUtil;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.bean.TcpConvert2AudioRequest;
import com.evrovan.upd.x1.videocall.bean.TcpHomeAbort;
import com.evrovan.upd.x1.videocall.bean.TcpHungupEndCall;
import com.evrovan.upd.x1.videocall.bean.TcpHungupRejectCall;
import com.evrovan.upd.x1.videocall.bean.TcpOneKeyHomeResponse;
import com.evrovan.upd.x1.videocall.bean.TcpOnline;
import com.evrovan.upd.x1.videocall.bean.TcpOtherReceiveMyCall;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInRequest;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteCancelRequest;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteCancelResp;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteMeRequest;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteResponse;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallOutResponse;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a Handler, it processes each message, including the TCP_SEND messages it sends to itself for
 * acks, one at a time on the looper given to the constructor. The private helpers are only reached
 * from handleMessage, so they never run at the same time as each other.
 */
public class ServiceHandler extends Handler {

    private static final String TAG = "ServiceHandler";

    /**
     * The service whose connection flags and whose disConnect, login, forceLogout and notifyPong
     * calls this handler drives. It is set once in the constructor.
     */
    private TCPService tcpService;

    /**
     * Outgoing packets shared with the service. TCP_SEND appends here, and acks remove entries by
     * packet id. Only entries whose bytes parse as JSON with an id field can be removed that way.
     */
    private final LinkedBlockingQueue<DataWrapper> mWriteQueue;
    /**
     * Last offline message count reported by a type-66 packet; only that case writes it.
     */
    private int offlineNum;

    /**
     * The looper decides which thread handles every message. TCP_SEND and removeWaitData act only
     * on the queue instance passed here, so it has to be the one the service sends outgoing
     * packets from.
     */
    public ServiceHandler(TCPService service, LinkedBlockingQueue<DataWrapper> queue, Looper looper) {
        super(looper);
        tcpService = service;
        mWriteQueue = queue;
    }

    @Override
    public void handleMessage(Message msg) {
        Logu.d("_X1_Tcp", "handleMessage:what:" + msg.what);
        // TCP_SEND expects msg.obj to be a byte array. DataWrapper.parsePacketClient builds the
        // wrapper whose bytes are logged and queued. Both log lines decode bytes with new String,
        // which uses the platform default charset.
        if (msg.what == TCPService.TCP_SEND) {
            Logu.d("send source data=" + new String((byte[]) msg.obj));
            DataWrapper wrapper = DataWrapper.parsePacketClient((byte[]) msg.obj);
            Logu.d("_X1_Tcp", "send data=" + new String(wrapper.bytes));
            // Unlike put, add never waits; on a full bounded queue it throws instead. The wrapper
            // stays in the queue until it is taken for sending or an ack with its id removes it.
            mWriteQueue.add(wrapper);
        } else if(msg.what == TCPService.TCP_DISCONNECT) {
            // The logout flag is set before disConnect runs. It stays set until a
            // TCP_SETTCPCONNECT message clears it.
            tcpService.setLogout(true);
            tcpService.setAlreadyRequestTcpConnect(false);
            tcpService.disConnect();
            Logu.d("_X1_Tcp", "logout tcp disconnect");
        } else if(msg.what == TCPService.TCP_SETTCPCONNECT){
            // Clears the forced-logout, logout and already-requested flags only when one of the
            // two logout flags is set. When neither is set, this message does nothing.
            if(tcpService.isLogout() || tcpService.isForcelogout()){
                tcpService.setForcelogout(false);
                tcpService.setLogout(false);
                tcpService.setAlreadyRequestTcpConnect(false);
            }
        } else if(msg.what == TCPService.TCP_DISCONNECT_BACKGROUND){
            // Unlike TCP_DISCONNECT, this leaves the logout flag untouched.
            Logu.e("_X1_Tcp", "tcp disconnect on background!");
            tcpService.setAlreadyRequestTcpConnect(false);
            tcpService.disConnect();
        } else if(msg.what == TCPService.TCP_DELUNSENDDATA) {
            // msg.obj is a packet id string. Any queued packet whose JSON id equals it is dropped
            // while it is still waiting in the queue.
            removeWaitData((String) msg.obj);
        } else if (msg.what == TCPService.TCP_RECEIVE) {
            DataWrapper wrapper = (DataWrapper) msg.obj;
            // Only JSONException is caught and logged, so a bad field loses just that one packet.
            // Any other exception thrown while handling leaves handleMessage and reaches the
            // looper.
            try {
                handleReceivedData(wrapper);
            } catch (JSONException e) {
                Logu.e(e);
            }
        }
    }

    /**
     * Dispatches one received packet by data.type. One Intent is filled in by the switch. Cases
     * that break reach the single broadcast at the end; cases that return have already broadcast
     * what they need or chose not to. The body is parsed once into jobj for cases that read only a
     * few fields. If the body is not a JSON object, jobj stays null and those cases skip their
     * reads. JSONException from the parse helpers propagates to handleMessage.
     */
    private void handleReceivedData(DataWrapper data) throws JSONException {
        Application context = AppContext.getInstance();
        Intent intent = new Intent();
        byte[] bs = data.bytes;
        // Decoded with the platform default charset. Type 122 passes the raw bytes on instead,
        // because that packet carries a binary payload after its JSON header.
        String str = new String(bs);
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(str);
        } catch (JSONException ex) {
            // ignore
        }
        int type = data.type;

        Logu.d("_X1_Tcp", "type=" + type + ", data=" + str);
        switch (type) {
            case 0:
                // A fresh packet from Utils.createPack is queued through TCP_SEND before the error
                // is broadcast. Error codes other than 4 are only broadcast. COMMON_ERROR is sent
                // for every type-0 packet.
                if (jobj != null && jobj.has("error_code") && jobj.getInt("error_code") == 4) { // error 4: resend the pack
                    Message message = obtainMessage();
                    message.what = TCPService.TCP_SEND;
                    message.obj = Utils.createPack(context);
                    sendMessage(message);
                }
                intent.setAction("com.evrovan.x1.tcp.action.COMMON_ERROR");
                intent.putExtra("DATA", str);
                break;
            case 2:
                // Heartbeat reply. Only the service is told, through notifyPong; no action or
                // extras are set on the intent.
                tcpService.notifyPong();
                break;
            case 3:
                // Ack for a packet this app sent. The stamp records the local receive time. The
                // matching packet is removed from the write queue so it is not written again, then
                // the bean is broadcast under ACK.
                AckInfoBean ackInfoBean = JsonUtils.fromJson(str, AckInfoBean.class);
                ackInfoBean.stamp = System.currentTimeMillis();
                removeWaitData(ackInfoBean.getId());
                intent.setAction("com.evrovan.x1.tcp.action.ACK");
                Bundle bundle_ack = new Bundle();
                bundle_ack.putSerializable("ackinfo", ackInfoBean);
                intent.putExtras(bundle_ack);
                break;
            case 4:
                // Marks user_id offline with 0. Location pushes (case 12) mark the sender online
                // with 1 in parseUpdateLocation. The raw JSON is broadcast either way.
                if (jobj != null) {
                    // update ifonline flag
                    String user_id = jobj.optString("user_id");
                    if (StringUtils.isNotBlank(user_id)) {
                        FamilyManager.setIfOnline(user_id, 0);
                    }
                }
                intent.setAction("com.evrovan.x1.tcp.action.SHUTDOWN");
                intent.putExtra("DATA", str);
                break;
            case 5:
                // The service's forced logout runs with an empty message before KICKOFF is
                // broadcast with the fixed extra text.
                tcpService.forceLogout("");
                intent.setAction("com.evrovan.x1.tcp.action.KICKOFF");
                intent.putExtra("DATA", "kickoff");
                break;
            case 12:
                PositionBean ap = parseUpdateLocation(str);
                intent.setAction("com.evrovan.x1.tcp.action.LOCATION_UPDATE");
                Bundle locationBundle = new Bundle();
                locationBundle.putSerializable("appposition", ap);
                intent.putExtras(locationBundle);
                break;
            case 22:
                // The bind confirmation makes no local change; it is only deserialized and passed
                // on in the BIND broadcast.
                BindTimoConfirmBean btb = JsonUtils.fromJson(str, BindTimoConfirmBean.class);
                intent.setAction("com.evrovan.x1.tcp.action.BIND");
                Bundle bindbundle = new Bundle();
                bindbundle.putSerializable("bindconfirm", btb);
                intent.putExtras(bindbundle);
                break;
            case 28:
                // An unbind is delivered twice: as an event on RxBus and as the UNBIND broadcast
                // that carries the raw JSON.
                TimoUnBind timoUnBind = new TimoUnBind();
                timoUnBind.setInfo(str);
                RxBus.getDefault().post(timoUnBind);
                intent.setAction("com.evrovan.x1.tcp.action.UNBIND");
                intent.putExtra("DATA", str);
                break;
            case 64:
                // The DNS connect-failure counter is reset and the service's login() runs for
                // every login reply, success or not. Status 0 with error_code 402 forces a logout
                // with the server message, but only while a token is stored. Any nonzero status
                // calls ChatHttpManager.sendPicFailData.
                DNSUtil.clearTCPConnectedFailTimes();
                AppLoginBean appLoginBean = JsonUtils.fromJson(str, AppLoginBean.class);
                tcpService.login();
                if (appLoginBean.getStatus() == 0) {
                    if (appLoginBean.getError_code() == 402 && LocalVariable.getInstance().getToken() != null) {
                        tcpService.forceLogout(appLoginBean.msg);
                    }
                } else {
                    // 重发图片
                    ChatHttpManager.sendPicFailData();
                }
                intent.setAction("com.evrovan.x1.tcp.action.LOGIN");
                Bundle bundle = new Bundle();
                bundle.putSerializable("applogin", appLoginBean);
                intent.putExtras(bundle);
                break;
            case 41:
                // Joins the two fields with a comma; for example hand 1 and user_id 42 give
                // "1,42". optString turns missing fields into empty text, and with no JSON body
                // the extra is an empty string.
                String handstr = "";
                if (jobj != null) {
                    handstr = jobj.optString("hand") + "," + jobj.optString("user_id");
                }
                intent.setAction("com.evrovan.x1.tcp.action.HANDS");
                intent.putExtra("DATA", handstr);
                break;
            case 29:
                // Cases 29, 36 and 27 share one shape. Each stores one per-user setting through
                // FamilyManager when user_id is non-blank (volume, bright, or game with its
                // stamp), then broadcasts the raw JSON. optInt gives 0 for a missing number, so 0
                // is what gets stored then.
                if (jobj != null) {
                    String user_id = jobj.optString("user_id");
                    if (StringUtils.isNotBlank(user_id)) {
                        FamilyManager.setVolume(user_id, jobj.optInt("volume"));
                    }
                }
                intent.setAction("com.evrovan.x1.tcp.action.VOLUME");
                intent.putExtra("DATA", str);
                break;
            case 36:
                if (jobj != null) {
                    String user_id = jobj.optString("user_id");
                    if (StringUtils.isNotBlank(user_id)) {
                        FamilyManager.setBright(user_id, jobj.optInt("bright"));
                    }
                }
                intent.setAction("com.evrovan.x1.tcp.action.BRIGHT");
                intent.putExtra("DATA", str);
                break;
            case 27:
                if (jobj != null) {
                    String user_id = jobj.optString("user_id");
                    if (StringUtils.isNotBlank(user_id)) {
                        FamilyManager.setGameStatus(user_id, jobj.optString("game"), jobj.optString("stamp"));
                    }
                }
                intent.setAction("com.evrovan.x1.tcp.action.GAME_STATUS");
                intent.putExtra("DATA", str);
                break;
            case 31:
                // parseGroupData stores the group notice and checks it for duplicates;
                // handleGroupData acks it and shows any UI. The bean goes out under GROUP even for
                // a repeat, which then carries only its id.
                intent.setAction("com.evrovan.x1.tcp.action.GROUP");
                ChatMsgBean groupBean = parseGroupData(str);

                handleGroupData(type, groupBean);
                Bundle groupdata = new Bundle();
                groupdata.putSerializable("groupnotice", groupBean);
                intent.putExtras(groupdata);
                break;
            case 122:
                // Chat packets have a binary layout, so they are parsed from the raw bytes. A null
                // result means a new message with an unsupported content type: the method returns
                // here, so no ack and no broadcast happen for it.
                ChatMsgBean chatMsgBean = parseChatData(bs);
                if (chatMsgBean == null) {
                    return;
                }

                JSONObject ackJsonObject = new JSONObject();
                try {
                    ackJsonObject.put("id", chatMsgBean.getId());
                    ackJsonObject.put("type", type);
                } catch (Exception e) {
                    // ignore
                }
                Message message = obtainMessage();
                message.what = TCPService.TCP_SEND;
                // arg1 carries the incoming type next to the ack bytes in the same message.
                message.arg1 = type;
                // The ack is a type-3 packet that echoes the chat id and the incoming type (122).
                // It goes back through TCP_SEND, so it is parsed and queued like any other
                // outgoing data.
                message.obj = Utils.createJSONPacket(3, ackJsonObject);
                // Vibrates for family, single and custom group chats unless the chat screen is on
                // top. It runs before the ack message is posted.
                if (chatMsgBean.getChatStyle() == Constants.ChatType.FAMILYCHAT.getValue()
                        || chatMsgBean.getChatStyle() == Constants.ChatType.SINGLECHAT.getValue()
                        || chatMsgBean.getChatStyle() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                    if (!isChatActivityOnTop()) {
                        vibrator.vibrate(pattern, -1);
                    }
                }
                // Posting to this handler queues the ack behind the current message. It reaches
                // the write queue only after this packet has been fully handled.
                sendMessage(message);
                intent.setAction("com.evrovan.x1.tcp.action.VOICE");
                intent.putExtra("DATA", chatMsgBean);
                break;
            case 33:
                // The low-battery notice is built as a chat bean but not stored in the chat table.
                // handleLowBattery vibrates and opens a dialog. The broadcast uses the action
                // string as its extra key too.
                ChatMsgBean batteryBean = parseLowBattery(str);
                handleLowBattery(batteryBean);
                intent.setAction("com.evrovan.x1.tcp.action.LOW_BATTERY");
                intent.putExtra("com.evrovan.x1.tcp.action.LOW_BATTERY", batteryBean);
                break;
            case 34:
                // parseNoticeData handles several notice kinds by itself and returns a bean only
                // for plain notices that need handleRemoveOrApplyRequest. Otherwise NOTICE is
                // broadcast with no extra.
                RemoveOrApplyRequestBean removeRequestBean = parseNoticeData(str);
                intent.setAction("com.evrovan.x1.tcp.action.NOTICE");
                if (removeRequestBean != null) {
                    handleRemoveOrApplyRequest(removeRequestBean);
                    intent.putExtra("removeorapply", removeRequestBean);
                }
                break;
            case 66:
                if (jobj != null && jobj.has("msg_num")) {
                    // getInt throws JSONException if msg_num is not a number, which ends handling
                    // of the packet. In every case this type returns without a broadcast.
                    offlineNum = jobj.getInt("msg_num");
                }
                return;
            case 61:
                FrimVersionUpgradeBean frimVersionUpgradeBean = JsonUtils.fromJson(str, FrimVersionUpgradeBean.class);
                // Only update_state 3 combined with alert 1 opens the dialog. Every state,
                // including those, is broadcast as upgrade progress.
                if (frimVersionUpgradeBean.getUpdate_state() == 3) {
                    if (frimVersionUpgradeBean.getAlert() == 1) {
                        // The dialog text is an optional prefix (sender name followed by tv_de),
                        // then the newest-version string, a newline, and the brief update notes.
                        // When the notes are empty, the fixed fallback text is used instead.
                        String versionUpdates = Utils.isEmpty(frimVersionUpgradeBean.getBrief_updates()) ? "糖猫已升级到最新版本"
                                : frimVersionUpgradeBean.getBrief_updates();
                        String value = context.getString(R.string.tv_firmware_newest_version);
                        if (!Utils.isEmpty(frimVersionUpgradeBean.getFrom_user_id())) {
                            String from_user_name = FamilyUtils.getUserName(frimVersionUpgradeBean.getFrom_user_id());
                            if (!Utils.isEmpty(from_user_name)) {
                                value = from_user_name + context.getString(R.string.tv_de) + value;
                            }
                        }
                        Intent version_intent = new Intent();
                        version_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        version_intent.setClass(context, CommonDialogActivity.class);
                        version_intent.putExtra("content", value + "\n" + versionUpdates);
                        version_intent.putExtra("oktext", context.getString(R.string.tv_check_right_now));
                        version_intent.putExtra("canceltext", context.getString(R.string.ignore));
                        version_intent.putExtra("userid", frimVersionUpgradeBean.getFrom_user_id());
                        // Type 1 selects this dialog's kind in CommonDialogActivity; the
                        // unsubscribe notice in handleRemoveOrApplyRequest uses 4.
                        version_intent.putExtra("type", 1);
                        context.startActivity(version_intent);
                    }
                }
                intent.setAction("com.evrovan.x1.tcp.action.upgrade.progress");
                intent.putExtra("FrimVersionUpgrade", frimVersionUpgradeBean);
                break;
            case 62:
                if (jobj != null) {
                    if (jobj.has("permission")) {
                        // The new permission goes into both the static Constants.aui and
                        // LocalVariable. Custom chat data is deleted whether or not a permission
                        // field came. The dialog shows the server content, or a default string
                        // when content is blank.
                        Constants.aui.permission = jobj.getString("permission");
                        LocalVariable.getInstance().setLocalPermission(Constants.aui.permission);
                    }
                    String notice = jobj.optString("content");
                    ChatDao.getInstance().delCustomChatData();
                    Intent permission_intent = new Intent();
                    permission_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    permission_intent.setClass(context, NoticeDiaolgActivity.class);
                    if (StringUtils.isBlank(notice)) {
                        permission_intent.putExtra("msg", context.getString(R.string.tv_authority_modified));
                    } else {
                        permission_intent.putExtra("msg", notice);
                    }
                    permission_intent.putExtra("BtnStr", context.getString(R.string.know_btn));
                    permission_intent.putExtra("Type", 1);
                    context.startActivity(permission_intent);
                }
                intent.setAction("com.evrovan.x1.tcp.action.permission");
                // Broadcasts the stored permission. If the packet carried none, this is the
                // previous value.
                intent.putExtra("DATA", LocalVariable.getInstance().getLocalPermission());
                break;
            case 56:
                String result = "";
                // Only status downloaded (state 4) or received (state 3) opens the dialog. Any
                // other status, or none, does nothing. This case returns, so no broadcast is sent.
                if (jobj != null && jobj.has("status")) {
                    result = jobj.getString("status");
                    if (result.equals("downloaded") || result.equals("received")) {
                        String content = "";
                        if (jobj.has("content")) {
                            content = jobj.getString("content");
                        }
                        Intent timo = new Intent();
                        timo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (result.equals("downloaded")) {
                            timo.putExtra("content", content);
                            timo.putExtra("state", 4);
                        } else if (result.equals("received")) {
                            timo.putExtra("content", content);
                            timo.putExtra("state", 3);
                        }
                        timo.setClass(context, SendToTimoDialogActivity.class);
                        context.startActivity(timo);
                    }
                }
                return;
            case 58:
                // Any packet with a baby_id sends a bare monitor broadcast; the id itself is not
                // passed on.
                if (jobj != null && jobj.has("baby_id")) {
                    Intent intentMonitor = new Intent();
                    intentMonitor.setAction("com.evrovan.x1.tcp.action.monitor");
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intentMonitor);
                }
                return;
            case 35:
                intent.setAction("com.evrovan.x1.tcp.action.FEEDBACK");
                FeedBackBean feedBackBean = parseFeedBackData(str);
                boolean ifSendBroadcast = handleFeedback(type, feedBackBean);
                if (ifSendBroadcast) {
                    Bundle feedBackbundle = new Bundle();
                    feedBackbundle.putSerializable("feedbackbean", feedBackBean);
                    intent.putExtras(feedBackbundle);
                } else {
                    return; // 返回，结束
                }
                break;
            case 54:
                // A type of contact maps to contactrefresh. A type of timostep maps to the health
                // steps action, with UserId added when baby_id is present. The broadcast is sent
                // here and the method returns, skipping the final broadcast.
                if (jobj != null && jobj.has("type")) {
                    String type_timostep = jobj.getString("type");
                    if (type_timostep.equals("contact")) {
                        intent.setAction("com.evrovan.x1.tcp.action.contactrefresh");
                    } else if (type_timostep.equals("timostep")) {
                        intent.setAction("com.evrovan.x1.health.action.healthtimosteps");
                        if (jobj.has("baby_id")) {
                            intent.putExtra("UserId", jobj.getString("baby_id"));
                        }
                    }
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                }
                return;
            case 71:
                if (jobj != null && jobj.has("baby_id")) {
                    Intent newflow = new Intent();
                    newflow.putExtra("baby_id", jobj.getString("baby_id"));
                    newflow.setAction("com.evrovan.x1.tcp.action.new_flow");
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(newflow);
                }
                return;
            case 72:
                // The config bean is deserialized from the whole body and broadcast as it is; jobj
                // is not consulted.
                TimoConfigInfoBean timoConfigInfoBean = JsonUtils.fromJson(str, TimoConfigInfoBean.class);
                Intent timo = new Intent();
                timo.setAction("com.evrovan.x1.tcp.action.timoconfig");
                timo.putExtra("TimoConfigInfoBean", timoConfigInfoBean);
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(timo);
                return;
            case 70:
                if (jobj != null && jobj.has("type")) {
                    String unlead = jobj.getString("type");
                    // For unread, each listed baby_id's health prompt count rises by one, for
                    // example a stored 2 becomes 3. Constants.promptNums is the scratch value, so
                    // after the loop it holds the last id's count. Then the local user's red point
                    // flag is set to 1 and listeners are told.
                    if (unlead.equals("unread")) {
                        JSONArray jsonArray = jobj.getJSONArray("baby_id");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String baby_id = jsonArray.getString(i);
                            Constants.promptNums = LocalVariable.getInstance().getHealthPrompt(baby_id);
                            Constants.promptNums = Constants.promptNums + 1;
                            LocalVariable.getInstance().setHealthPrompt(baby_id, Constants.promptNums);
                        }
                        LocalVariable.getInstance().setHealthRedPoint(LocalVariable.getInstance().getLocalUserId(), 1);
                        Intent healthRedPoint = new Intent();
                        healthRedPoint.setAction("com.evrovan.x1.tcp.action.healthredpoint");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(healthRedPoint);
                    }
                }
                return;
            case 52:
                // Only the first call log entry is read. If its stamp lies within the reject
                // interval of the last stored call time, the short number is broadcast for adding
                // and saved with its baby_id, and its show flag is set to false.
                if (jobj != null && jobj.has("calllogs")) {
                    JSONArray logsArray = jobj.getJSONArray("calllogs");
                    if (logsArray.length() > 0) {
                        JSONObject logsObject = logsArray.getJSONObject(0);
                        String shortnum = logsObject.getString("phone");
                        long stamp = logsObject.getLong("stamp");
                        long longPressTime = LocalVariable.getInstance().getLastCallTime();
                        long baby_id = logsObject.getLong("baby_id");
                        long interral = SaveOrReadUtil.readConfigData().getReject_internal();
                        // A configured interval of 0 means 60. It is multiplied by 1000 below, so
                        // with 60 a stamp of 1000030000 against a stored 1000000000 (difference
                        // 30000, below 60000) qualifies.
                        if (interral == 0) {
                            interral = 60;
                        }
                        if (Math.abs(stamp - longPressTime) < interral * 1000) {
                            Intent contact_intent = new Intent("com.evrovan.x1.tcp.action.contactadd");
                            contact_intent.putExtra("shortnum", shortnum);
                            contact_intent.putExtra("baby_id", baby_id);
                            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(contact_intent);
                            LocalVariable.getInstance().saveShortNum(shortnum);
                            LocalVariable.getInstance().saveShortByby_id(baby_id);
                            LocalVariable.getInstance().saveShortNumShow(false);
                        }
                    }
                }
                return;
            case 59:
                // Every timeline notice is marked unread and filed under the current family id.
                // Comment, like and system notices are inserted into the comment table. Only a
                // successful insert raises the per-user counter (stored value plus one, for
                // example 4 becomes 5) and notifies listeners. Feed notices are not stored; they
                // only broadcast and set the per-user new-feed flag.
                FeedCommentItemBean feedBackItemBean = JsonUtils.fromJson(str, FeedCommentItemBean.class);
                feedBackItemBean.setIsread(0); // 插入未读
                feedBackItemBean.setFamily_id(LocalVariable.getInstance().getLocalFamilyId()); // 接受表示服务器回传，保存现为家庭id下
                feedBackItemBean.setPicList();
                if (feedBackItemBean.getNotice_type().equals("comment")
                        || feedBackItemBean.getNotice_type().equals("like")
                        || feedBackItemBean.getNotice_type().equals("system")) {
                    boolean isSuccess = TimeLineDao.getInstance().insertCommentList(feedBackItemBean);
                    if (isSuccess) {
                        SocialFragment.commentNewNums = LocalVariable.getInstance().getIntSP(
                                LocalVariable.getInstance().getLocalUserId() + "_Comment_News") + 1;
                        Intent feedBackIntent = new Intent();
                        feedBackIntent.setAction("com.evrovan.x1.tcp.action.timeline_news");
                        feedBackIntent.putExtra("CommentItemBean", feedBackItemBean);
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(feedBackIntent);
                        LocalVariable.getInstance().saveIntSP(
                                LocalVariable.getInstance().getLocalUserId() + "_Comment_News",
                                SocialFragment.commentNewNums);
                    }
                } else if (feedBackItemBean.getNotice_type().equals("feed")) {
                    Intent feedBackIntent = new Intent();
                    feedBackIntent.setAction("com.evrovan.x1.tcp.action.timeline_news");
                    feedBackIntent.putExtra("CommentItemBean", feedBackItemBean);
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(feedBackIntent);
                    LocalVariable.getInstance().saveBoolSP(
                            LocalVariable.getInstance().getLocalUserId() + "_NewFeed", true);
                }
                return;
            case 123:
                // parseCommonData either returns a typed bean, which handleCommonData acts on and
                // which is then broadcast, or handles the message itself and returns null. In the
                // null case no action or extras are set on the intent.
                TcpCommonBean commonBean = parseCommonData(str);
                if (commonBean != null) {
                    handleCommonData(commonBean);
                    intent.setAction("com.evrovan.x1.tcp.action.common");
                    Bundle common = new Bundle();
                    common.putSerializable("common_bean", commonBean);
                    intent.putExtras(common);
                }
                break;
            default:
                break;
        }
        // Shared exit for every case that breaks. The intent carries whatever action and extras
        // that case set.
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
    }

    /**
     * 解析位置推送
     */
    private PositionBean parseUpdateLocation(String str) throws JSONException {
        // Fields outside geo (family, device, type and user ids) come from the outer JSON.
        // Coordinates, range, address and the rest are inside geo, which Utils.decryptWatch turns
        // into a second JSON object. With a blank geo, the bean holds only the outer ids, type,
        // user name and online flag.
        JSONObject jobj = new JSONObject(str);
        PositionBean ap = new PositionBean();
        ap.setFamily_id(jobj.optString("family_id"));
        String geo = jobj.optString("geo");
        if (StringUtils.isNotBlank(geo)) {
            String encriptString = Utils.decryptWatch(geo);
            TracLog.opAdsorb("driveadsorb=parseTMLocationInfo_tcp," + encriptString);
            JSONObject jsonObj = new JSONObject(encriptString);
            ap.setLatitude(jsonObj.optString("latitude"));
            ap.setLongitude(jsonObj.optString("longitude"));
            ap.setRange(jsonObj.optInt("range"));
            ap.setStamp(jsonObj.optLong("stamp"));
            try {
                // Only ParseException from the date formatting is caught here. getLong throws
                // JSONException when stamp is missing, and that ends handling of the whole packet.
                ap.setUpdate(Utils.viewLocationDate(jsonObj.getLong("stamp")));
                ap.setAddressInfo(StringUtils.getString(R.string.tv_update_at) + Utils.viewChatDate(ap.getStamp()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ap.setLocation(jsonObj.optString("address"));
            ap.setPedometerTime(jsonObj.optInt("pedometer_stamp"));
            ap.setStatus(jsonObj.optInt("status"));
            // Mode is remapped: 1 becomes 5, 2 becomes 4, and any other value from 0 up is kept. A
            // missing mode takes the -1 default and leaves the bean's mode unset.
            int modeStr = jsonObj.optInt("mode", -1);
            if (modeStr == 1) {
                ap.setMode(5);
            } else if (modeStr == 2) {
                ap.setMode(4);
            } else if (modeStr >= 0) {
                ap.setMode(modeStr);
            }
            if (jsonObj.has("wifis")) {
                JSONArray array = jsonObj.getJSONArray("wifis");
                List<String> wifis = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    wifis.add(array.getString(i));
                }
                ap.setWifis(wifis);
            }
            // Bearing and speed default to 0 when direct or rate is absent.
            ap.setBearing(jsonObj.optDouble("direct", 0));
            ap.setSpeed(jsonObj.optDouble("rate", 0));
            ap.setRecovery(jsonObj.optInt("recovery"));
        }
        ap.setTimo_id(jobj.optString("timo_id"));
        ap.setType(jobj.optString("type"));
        ap.setUser_id(jobj.optString("user_id"));
        ap.setUsername(FamilyUtils.getUserName(ap.getUser_id()));
        // Receiving a position marks the user online both in the bean and in FamilyManager.
        ap.setOnline(true);
        FamilyManager.setIfOnline(ap.user_id, 1);
        return ap;
    }

    /**
     * 解析聊天
     */
    private ChatMsgBean parseChatData(byte[] bs) throws JSONException {
        // Layout: two bytes of big-endian header length, that many bytes of JSON header, then the
        // binary payload. For example, bytes 0x01 0x2C give hLen 300, so the header is bytes 2 to
        // 301 and the payload is the remaining bs.length minus 302 bytes. Masking with 0xff keeps
        // bytes above 0x7f from sign-extending.
        int hLen = (bs[0] & 0xff) << 8 | (bs[1] & 0xff);
        byte[] headerBytes = new byte[hLen];
        System.arraycopy(bs, 2, headerBytes, 0, headerBytes.length);
        String headStr = new String(headerBytes);
        int curByteLen = bs.length - 2 - hLen;
        byte[] payloadBytes = new byte[curByteLen];
        System.arraycopy(bs, 2 + hLen, payloadBytes, 0, payloadBytes.length);
        ChatMsgBean chatBean = new ChatMsgBean();
        JSONObject jobj = new JSONObject(headStr);
        if (jobj.has("id")) {
            chatBean.setId(jobj.getString("id"));
        }
        if (jobj.has("chat_type")) {
            chatBean.setChatStyle(jobj.getInt("chat_type"));
        }
        // Checks the chat table for this id. A repeat returns a bean with only id and chat style
        // set, and nothing is stored, counted or notified again.
        boolean isRepeat = cleanRepeatData(chatBean.getId());
        if (!isRepeat) {
            // Only family, single and custom group chats are processed. Any other chat style also
            // returns a bean with just id and style.
            if (chatBean.getChatStyle() == Constants.ChatType.FAMILYCHAT.getValue()
                    || chatBean.getChatStyle() == Constants.ChatType.SINGLECHAT.getValue()
                    || chatBean.getChatStyle() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                chatBean.setLoginuserid(LocalVariable.getInstance().getLocalUserId());
                chatBean.setInsertstamp(System.currentTimeMillis());
                // Received messages get send flag 3 and are marked as incoming through
                // setComMeg(true).
                chatBean.setChatsendflag(3);
                chatBean.setComMeg(true);
                if (jobj.has("chat_type")) {
                    chatBean.setChatStyle(jobj.getInt("chat_type"));
                }
                String summary = null;
                // content_type stays 0 when absent. That value fails isValidContentType below, so
                // the method returns null.
                int content_type = 0;
                if (jobj.has("content_type")) {
                    content_type = jobj.getInt("content_type");
                    chatBean.setChattype(ChatMsgBean.changeType(content_type));
                }
                if (jobj.has("from_user_id")) {
                    chatBean.setUserid(jobj.getString("from_user_id"));
                }
                if (jobj.has("to_id")) {
                    chatBean.setToId(jobj.getLong("to_id") + "");
                }
                if (jobj.has("stamp")) {
                    chatBean.setServicestamp(jobj.getLong("stamp"));
                    Date date = new Date(jobj.getLong("stamp"));
                    // new Date takes milliseconds, so the formatted date is only right when stamp
                    // is in milliseconds. SimpleDateFormat uses the device's default time zone.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    chatBean.setDate(format.format(date));
                }
                if (jobj.has("content")) {
                    JSONObject bobj = jobj.getJSONObject("content");
                    if (content_type == 1) {
                        if (bobj.has("voice_length")) {
                            chatBean.setLength(bobj.getInt("voice_length"));
                        }
                        // content包含语音内容（第二份数据）
                        try {
                            // The binary payload is written to a file named from the sender id, an
                            // underscore, the server stamp and the recorder extension. The
                            // returned value becomes the content. An IOException is only logged:
                            // content stays unset, but the message is still stored.
                            String id = Files.saveSound(
                                    chatBean.getUserid() + "_" + chatBean.getServicestamp()
                                            + Constants.recorder_extension, payloadBytes);
                            chatBean.setContent(id);
                        } catch (IOException e) {
                            Logu.e(e);
                        }
                        if (bobj.has("url")) {
                            chatBean.setUrl(bobj.getString("url"));
                        }
                        summary = AppContext.getInstance().getString(R.string.notification_chat_voice);
                    } else if (content_type == 2) {
                        // 文本
                        chatBean.setContent(bobj.getString("text"));
                        if (bobj.has("message_type")) {
                            chatBean.setMessage_type(bobj.getInt("message_type"));
                            // A message_type field also resets the sender's remote photo time to
                            // 0; the image branch does the same.
                            LocalVariable.getInstance().setRemotePhotoTime(chatBean.getUserid(), 0L);
                        }
                        summary = chatBean.getContent();
                    } else if (content_type == 3) {
                        // A GIF origin URL is used for both large and small images. Other images
                        // take large_url for large and origin_url for small. getString throws when
                        // these or the size fields are missing.
                        if (bobj.getString("origin_url").endsWith(".gif")) {
                            chatBean.setLarge_url(bobj.getString("origin_url"));
                            chatBean.setSmall_url(bobj.getString("origin_url"));
                        } else {
                            chatBean.setLarge_url(bobj.getString("large_url"));
                            chatBean.setSmall_url(bobj.getString("origin_url"));
                        }
                        if (bobj.has("message_type")) {
                            chatBean.setMessage_type(bobj.getInt("message_type"));
                            LocalVariable.getInstance().setRemotePhotoTime(chatBean.getUserid(), 0L);
                        }

                        chatBean.setWidth(bobj.getLong("width"));
                        chatBean.setHeight(bobj.getLong("height"));
                        chatBean.setImage_size(bobj.getLong("size"));
                        summary = AppContext.getInstance().getString(R.string.notification_chat_image);
                    } else if (content_type == 4) {
                        // 表情
                        chatBean.setEmotion_id(bobj.getString("id"));
                        summary = AppContext.getInstance().getString(R.string.notification_chat_emoji);
                    } else if (content_type == 5) {
                        chatBean.setContent(bobj.getString("text"));
                        summary = chatBean.getContent();
                    } else if (content_type == 6) {
                        // Video prefers the high quality URL and size and falls back to the
                        // transformed ones. A value missing in both forms stays unset.
                        if (bobj.has("high_quality_url")) {
                            chatBean.setVideoUrl(bobj.getString("high_quality_url"));
                        } else if (bobj.has("transformed_url")) {
                            chatBean.setVideoUrl(bobj.getString("transformed_url"));
                        }

                        if (bobj.has("preview_pic_url")) {
                            chatBean.setVideoCoverUrl(bobj.getString("preview_pic_url"));
                        }

                        if (bobj.has("video_length")) {
                            chatBean.setVideoLength(bobj.getLong("video_length"));
                        }

                        if (bobj.has("high_quality_size")) {
                            chatBean.setVideoSize(bobj.getLong("high_quality_size"));
                        } else if (bobj.has("transformed_size")) {
                            chatBean.setVideoSize(bobj.getLong("transformed_size"));
                        }

                        if (bobj.has("width")) {
                            chatBean.setWidth(bobj.getInt("width"));
                        }

                        if (bobj.has("height")) {
                            chatBean.setHeight(bobj.getInt("height"));
                        }

                        summary = AppContext.getInstance().getString(R.string.notification_chat_video);
                    }
                }
                // The validity check comes after parsing, so an unknown type returns null without
                // touching the database, the session list or notifications.
                boolean isValid = isValidContentType(content_type);
                if (!isValid) {
                    return null;
                }
                chatBean.setName(FamilyUtils.getUserName(chatBean.getUserid()));
                chatBean.setIcon(FamilyUtils.getUserIcon(chatBean.getUserid()));
                chatBean.setFamilyid(LocalVariable.getInstance().getLocalFamilyId());
                // The message is stored, moved into its session, added to the static chatVectors
                // list, and announced through chatnums. The VOICE broadcast in handleReceivedData
                // is a separate, later one.
                DatabaseOperator.getInstance().insertChat(chatBean);
                ChatManager.getInstance().replace2Session(chatBean, "");
                Constants.chatVectors.add(chatBean);

                Intent intent = new Intent();
                intent.setAction("com.evrovan.x1.tcp.action.chatnums");
                intent.putExtra("ChatMsgBean", chatBean);
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                // Only while the app is in the background, a notification is posted. Its title is
                // the sender name plus a per-type summary: the text itself for types 2 and 5, a
                // fixed string for the others, and the generic chat text when no content field
                // arrived.
                if (!isForeground()) {
                    Intent intent1 = new Intent();
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent1.putExtra("PUSH", true);
                    intent1.setClass(AppContext.getInstance(), SessionActivity.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(AppContext.getInstance(), 0, intent1, 0);
                    if (summary == null) {
                        summary = AppContext.getInstance().getString(R.string.notification_chat_msg);
                    }
                    NotificationCompat.Builder builder2 = new NotificationCompat.Builder(AppContext.getInstance(),
                            "teemo")
                            .setSmallIcon(R.drawable.ic_icon)
                            .setContentTitle(chatBean.getName() + ":" + summary)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setContentIntent(contentIntent);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppContext
                            .getInstance());
                    // Each notification takes a new id from the shared counter, so earlier ones
                    // are not replaced.
                    notificationManager.notify(Constants.notifyId.incrementAndGet(), builder2.build());
                }
            }
        }
        return chatBean;
    }

    /**
     * 解析群消息
     */
    private ChatMsgBean parseGroupData(String str) throws JSONException {
        JSONObject jobj = new JSONObject(str);
        // When the packet has no id, the current time in milliseconds becomes the id before the
        // duplicate check.
        ChatMsgBean groupBean = new ChatMsgBean();
        if (jobj.has("id")) {
            groupBean.setId(jobj.getString("id"));
        } else { // no id
            groupBean.setId(System.currentTimeMillis() + "");
        }
        // A repeat returns a bean carrying only its id; nothing is stored, shown or notified for
        // it.
        boolean isRepeat = cleanRepeatData(groupBean.getId());
        if (!isRepeat) {
            groupBean.setLoginuserid(LocalVariable.getInstance().getLocalUserId());
            // Starts as chat type 3. Fence notices switch it to 2 and sos to 10 below, which keeps
            // them out of the chat table and changes what handleGroupData shows.
            groupBean.setChattype(3);
            groupBean.setInsertstamp(System.currentTimeMillis());
            groupBean.setChatsendflag(3);
            groupBean.setComMeg(true);
            if (jobj.has("chat_type")) {
                groupBean.setChat_type(jobj.getString("chat_type"));
            }
            if (jobj.has("content_type")) {
                groupBean.setContent_type(jobj.getString("content_type"));
            }
            if (jobj.has("notice_type")) {
                groupBean.setNotice_type(jobj.getString("notice_type"));
            }
            if (jobj.has("from_user_id")) {
                groupBean.setUserid(jobj.getString("from_user_id"));
            }
            if (jobj.has("stamp")) {
                groupBean.setServicestamp(jobj.getLong("stamp"));
                Date date = new Date(jobj.getLong("stamp"));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                groupBean.setDate(format.format(date));
            }
            if (jobj.has("snapshot")) {
                String sp = jobj.getString("snapshot");
                groupBean.setUrl(sp);
            }
            if (jobj.has("content")) {
                groupBean.setContent(jobj.getString("content"));
            }
            LocalVariable lv = LocalVariable.getInstance();
            groupBean.setName(FamilyUtils.getUserName(groupBean.getUserid()));
            groupBean.setIcon(FamilyUtils.getUserIcon(groupBean.getUserid()));

            // A family_id that is present, not empty and not "0" wins and also replaces the stored
            // local family id. Otherwise the local family id fills both fields.
            if (jobj.has("family_id") && !Utils.isEmpty(jobj.getString("family_id"))
                    && !"0".equals(jobj.getString("family_id"))) {
                groupBean.setFamilyid(jobj.getString("family_id"));
                lv.setLocalFamilyId(jobj.getString("family_id"));
                groupBean.setToId(jobj.getString("family_id"));
            } else {
                groupBean.setToId(lv.getLocalFamilyId());
                groupBean.setFamilyid(lv.getLocalFamilyId());
            }

            if (groupBean.getNotice_type().equals("fenceIn") || groupBean.getNotice_type().equals("fenceOut")
                    || groupBean.getNotice_type().equals("fence") || groupBean.getNotice_type().equals("sos")) {
                String text = "";
                // sos gets a fixed text built from the sender name; fence notices use their
                // content as the text.
                if (groupBean.getNotice_type().equals("sos")) {
                    groupBean.setChattype(10);
                    text = groupBean.getName() + "向你发出了SOS紧急求救，快去看看!";
                } else {
                    groupBean.setChattype(2);
                    text = groupBean.getContent();
                }

                // Notifications appear only while in the background. sos uses high priority and
                // opens LocationActivity with an extra naming HomeActivity; fence notices open
                // HomeActivity.
                if (!isForeground()) {
                    Intent gpsintent = new Intent();
                    gpsintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int priority = Notification.PRIORITY_DEFAULT;
                    if (groupBean.getNotice_type().equals("sos")) {
                        priority = Notification.PRIORITY_HIGH;
                        gpsintent.setClass(AppContext.getInstance(), LocationActivity.class);
                        gpsintent.putExtra("activity", "HomeActivity");
                    } else {
                        gpsintent.setClass(AppContext.getInstance(), HomeActivity.class);
                    }
                    PendingIntent contentIntent = PendingIntent.getActivity(AppContext.getInstance(), 0, gpsintent, 0);
                    NotificationCompat.Builder builder2 = new NotificationCompat.Builder(AppContext.getInstance(),
                            "teemo")
                            .setSmallIcon(R.drawable.ic_icon)
                            .setContentTitle(text).setPriority(priority).setContentIntent(contentIntent);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppContext
                            .getInstance());
                    notificationManager.notify(Constants.notifyId.incrementAndGet(), builder2.build());
                }
            }

            if (jobj.has("ext")) {
                groupBean.setExt(jobj.getString("ext"));
            }
            if (jobj.has("offline")) {
                groupBean.setOffline(jobj.getInt("offline"));
            }
            // Only chatMessage notices take to_id and chat_genre from the packet. Every other
            // notice gets chat style 1.
            if (groupBean.getNotice_type().equals("chatMessage")) {
                if (jobj.has("to_id")) {
                    groupBean.setToId(jobj.getInt("to_id") + "");
                }
                if (jobj.has("chat_genre")) {
                    groupBean.setChatStyle(jobj.getInt("chat_genre"));
                }
            } else {
                groupBean.setChatStyle(1);
            }

            if (groupBean.getNotice_type().equals("userQuit")) {
                // 退出家庭
            } else if (groupBean.getNotice_type().equals("userRemove")) {
                // 从家庭中移除
            }

            // friend_add lowers the baby's pending friend-apply count by one (for example 2
            // becomes 1) and broadcasts friend_apply. It reads baby_id from the ext JSON, which
            // throws if that field is missing.
            if (groupBean.getNotice_type().equals("friend_add") && jobj.has("ext")) {
                JSONObject extb = new JSONObject(jobj.getString("ext"));
                String timo_id = extb.getString("baby_id");
                int applys = LocalVariable.getInstance().getTimoFriendApplysForHomeRed(timo_id);
                applys = applys - 1;
                LocalVariable.getInstance().setTimoFriendApplysForHomeRed(timo_id, applys);
                Intent intent = new Intent();
                intent.setAction("com.evrovan.x1.tcp.action.friend_apply");
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
            }
            // This condition matches the vibration check in handleGroupData: sos, fence,
            // friend_add and friend_del notices are not stored, listed or counted.
            if (groupBean.getChattype() != 10 && groupBean.getChattype() != 2 && !groupBean.getNotice_type().equals("friend_add")
                    && !groupBean.getNotice_type().equals("friend_del")) {
                DatabaseOperator.getInstance().insertChat(groupBean);
                Constants.chatVectors.add(groupBean);
                ChatManager.getInstance().replace2Session(groupBean, "");

                Intent intent2 = new Intent();
                intent2.setAction("com.evrovan.x1.tcp.action.chatnums");
                intent2.putExtra("ChatMsgBean", groupBean);
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent2);
            }

        }
        return groupBean;
    }

    /**
     * 解析群消息事件
     */
    private void handleGroupData(int type, ChatMsgBean groupBean) {
        // Acks first, repeats included, so every group notice gets a reply. A bean whose chattype
        // is 0 gets nothing beyond the ack.
        sendAck(type, groupBean.getId());
        if (groupBean.getChattype() != 0) {
            Intent intent = new Intent();
            Application context = AppContext.getInstance();
            if (groupBean.getChattype() != 10 && groupBean.getChattype() != 2
                    && !groupBean.getNotice_type().equals("friend_add") && !groupBean.getNotice_type().equals("friend_del")) {
                vibrator.vibrate(pattern, -1);
            }
            if (groupBean.getChattype() == 10) {
                // An sos with offline 0 opens DialogActivity with the bean and its notice type. An
                // sos with any other offline value gets no dialog.
                if (groupBean.getOffline() == 0) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("msg", groupBean.getContent());
                    intent.putExtra("forcelogout", false);
                    intent.putExtra("remove", false);
                    intent.putExtra("ChatMsgBean", groupBean);
                    intent.putExtra("DialogType", groupBean.getNotice_type());
                    intent.setClass(context, DialogActivity.class);
                    context.startActivity(intent);
                }
            }
            // An editPhone notice from another user (sender id differs from the local id) opens
            // the phone change dialog when ext is not empty.
            if (!groupBean.getUserid().equals(LocalVariable.getInstance().getLocalUserId())) {
                if (groupBean.getNotice_type().equals("editPhone") && !TextUtils.isEmpty(groupBean.getExt())) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("ext", groupBean.getExt());
                    intent.setClass(context, PhoneChangeDialogActivity.class);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 解析电量消息
     */
    private ChatMsgBean parseLowBattery(String str) throws JSONException {
        // Builds the low-battery bean from optional fields. There is no id and no duplicate check,
        // so every such packet is shown.
        JSONObject jobj = new JSONObject(str);
        ChatMsgBean batteryBean = new ChatMsgBean();
        batteryBean.setLoginuserid(LocalVariable.getInstance().getLocalUserId());
        batteryBean.setInsertstamp(System.currentTimeMillis());
        if (jobj.has("chat_type")) {
            batteryBean.setChat_type(jobj.getString("chat_type"));
        }
        if (jobj.has("from_user_id")) {
            batteryBean.setUserid(jobj.getString("from_user_id"));
        }
        if (jobj.has("stamp")) {
            batteryBean.setServicestamp(jobj.getLong("stamp"));
            Date date = new Date(jobj.getLong("stamp"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            batteryBean.setDate(format.format(date));
        }
        if (jobj.has("content")) {
            batteryBean.setContent(jobj.getString("content"));
        }
        return batteryBean;
    }

    /**
     * 处理低电量消息
     */
    private void handleLowBattery(ChatMsgBean batteryBean) {
        // Vibrates and clears the sender's notify flag, then opens the generic DialogActivity with
        // the content. Both forcelogout and remove are false.
        vibrator.vibrate(pattern, -1);
        LocalVariable.getInstance().setTimoNotify(batteryBean.getUserid(), false); // 通知
        Application context = AppContext.getInstance();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", batteryBean.getContent());
        intent.putExtra("forcelogout", false);
        intent.putExtra("remove", false);
        intent.setClass(context, DialogActivity.class);
        context.startActivity(intent);
    }

    /**
     * 解析Notice消息
     */
    private RemoveOrApplyRequestBean parseNoticeData(String str) throws JSONException {
        // Three chat_type branches. associator only updates local flags. notice handles two
        // special notice types itself and builds a bean for the rest. group adjusts friend-apply
        // counts. Only the last part of the notice branch returns a bean; every other path,
        // including a missing chat_type, returns null.
        JSONObject jobj = new JSONObject(str);
        LocalVariable lv = LocalVariable.getInstance();
        String type_chat = "";
        if (jobj.has("chat_type")) {
            type_chat = jobj.getString("chat_type");
        }
        if (type_chat.equals("associator")) {
            AssociatorBean associatorBean = new AssociatorBean();
            if (jobj.has("chat_type")) {
                associatorBean.setChat_type((jobj.getString("chat_type")));
            }
            if (jobj.has("content")) {
                associatorBean.setContent(jobj.getString("content"));
            }
            if (jobj.has("content_type")) {
                associatorBean.setContent_type((jobj.getString("content_type")));
            }
            if (jobj.has("expired_flag")) {
                associatorBean.setExpired_flag((jobj.getString("expired_flag")));
            }
            if (jobj.has("from_user_id")) {
                associatorBean.setFrom_user_id((jobj.getString("from_user_id")));
            }
            if (jobj.has("notice_type")) {
                associatorBean.setNotice_type((jobj.getString("notice_type")));
            }
            if (jobj.has("stamp")) { // long
                associatorBean.setStamp(jobj.getString("stamp"));
            }
            // Associator notices clear the home notify flag and the sender's notify flag, and
            // reset the sender's click count to 0. The bean built above is not returned.
            lv.setHomeNotify(false);
            lv.setTimoNotify(associatorBean.getFrom_user_id(), false); // 通知
            lv.setClickAssociator(associatorBean.getFrom_user_id(), 0);
        } else if (type_chat.equals("notice")) {
            // getString throws JSONException when notice_type is missing, which ends handling of
            // the packet.
            String notice_type = jobj.getString("notice_type");
            if (notice_type.equals("contentNotSupport")) {
                // contentNotSupport is broadcast as a chat bean of chattype 3, keyed by
                // chat_msg_id, so listeners can find the original message.
                ChatMsgBean msgBean = new ChatMsgBean();
                msgBean.setNotice_type("contentNotSupport");
                msgBean.setContent(jobj.getString("content"));
                msgBean.setId(jobj.getString("chat_msg_id"));
                msgBean.setServicestamp(jobj.getLong("stamp"));
                msgBean.setChattype(3);
                Intent intentNot = new Intent();
                intentNot.setAction("com.evrovan.x1.tcp.action.notice.contentNotSupport");
                intentNot.putExtra("ChatMsgBean", msgBean);
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intentNot);
            } else if (notice_type.equals("cs_offline_msg")) { // 答案中心的有未读消息的通知
                // cs_offline_msg only sets the local user's unread flag and sends a bare
                // broadcast.
                lv.setAnswerCenterHasUnReadMsg(lv.getLocalUserId(), true);
                Intent intent = new Intent();
                intent.setAction("com.evrovan.x1.answercenter");
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
            } else {
                // Missing family_id and user_id default to the local ones. friend_id, friend_op,
                // title and phone are written directly to the fields.
                RemoveOrApplyRequestBean removeBean = new RemoveOrApplyRequestBean();
                if (jobj.has("applybind_id")) {
                    removeBean.setApplybind_id(jobj.getString("applybind_id"));
                }
                if (jobj.has("chat_type")) {
                    removeBean.setChat_type(jobj.getString("chat_type"));
                }
                if (jobj.has("content")) {
                    removeBean.setContent(jobj.getString("content"));
                }
                if (jobj.has("family_id")) {
                    removeBean.setFamily_id(jobj.getString("family_id"));
                } else {
                    removeBean.setFamily_id(LocalVariable.getInstance().getLocalFamilyId());
                }
                if (jobj.has("group_id")) {
                    removeBean.setGroup_id(jobj.getLong("group_id"));
                }
                if (jobj.has("from_user_id")) {
                    removeBean.setFrom_user_id(jobj.getString("from_user_id")); // 发送者的user_id
                }
                if (jobj.has("from_user_name")) {
                    removeBean.setFrom_user_name(jobj.getString("from_user_name"));
                }
                if (jobj.has("from_user_photo")) {
                    removeBean.setFrom_user_photo(jobj.getString("from_user_photo"));
                }
                if (jobj.has("notice_type")) {
                    removeBean.setNotice_type(jobj.getString("notice_type"));
                }
                if (jobj.has("role_name")) {
                    removeBean.setRole_name(jobj.getString("role_name"));
                }
                if (jobj.has("stamp")) { // long
                    removeBean.setStamp(jobj.getLong("stamp"));
                }
                if (jobj.has("user_id")) {
                    removeBean.setUser_id(jobj.getString("user_id"));
                } else {
                    removeBean.setUser_id(LocalVariable.getInstance().getLocalUserId());
                }
                if (jobj.has("friend_id")) {
                    removeBean.friend_id = jobj.getInt("friend_id");
                }
                if (jobj.has("friend_op")) {
                    removeBean.friend_op = jobj.getString("friend_op");
                }
                if (jobj.has("title")) {
                    removeBean.title = jobj.getString("title");
                }
                if (jobj.has("phone")) {
                    removeBean.phone = jobj.getString("phone");
                }
                removeBean.setFamilyChoice(false); // 是否为选择页面进入
                return removeBean;
            }
        } else if (type_chat.equals("group")) {
            String notice_type = jobj.getString("notice_type");
            // Both notice types change the stored count, and a negative count is first clamped to
            // 0. For example, a stored -1 becomes 0; a request then makes it 1 and sets both
            // apply-view flags, while a reject makes it -1.
            if (notice_type.equals("friend_request") || notice_type.equals("friend_reject")) {
                if (jobj.has("ext")) {
                    JSONObject extb = new JSONObject(jobj.getString("ext"));
                    String timo_id = extb.getString("baby_id");
                    int applys = LocalVariable.getInstance().getTimoFriendApplysForHomeRed(timo_id);
                    if (applys < 0) {
                        applys = 0;
                    }
                    if (notice_type.equals("friend_request")) {
                        applys = applys + 1;
                        LocalVariable.getInstance().setFriendListApplyView(timo_id, true);
                        LocalVariable.getInstance().setFriendHomeApplyView(timo_id, true);
                    } else {
                        applys = applys - 1;
                    }
                    LocalVariable.getInstance().setTimoFriendApplysForHomeRed(timo_id, applys);
                    Intent intent = new Intent();
                    intent.setAction("com.evrovan.x1.tcp.action.friend_apply");
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                }
            }

        }

        return null;
    }

    /**
     * 处理Notice消息
     */
    private void handleRemoveOrApplyRequest(RemoveOrApplyRequestBean removeBean) {
        // Acts by notice_type, and unknown types do nothing. The intent and context made here are
        // shared by whichever branch starts an activity.
        LocalVariable lv = LocalVariable.getInstance();
        Intent intent = new Intent();
        Application context = AppContext.getInstance();
        DatabaseOperator dbo = DatabaseOperator.getInstance();

        // userRemove wipes the local data: chat files and history, applies for this user and
        // family, static lists, the bind bean, the family id, comment counters and contacts. It
        // then records forceremove with its message, refetches user info, vibrates, and shows a
        // dialog with remove true. Everything is cleared before the dialog opens.
        if (removeBean.getNotice_type().equals("userRemove")) {
            // 本地删除
            Files.DeleteFolder(Constants.SAVECHATPATH);
            Utils.deleteUserData(lv.getToken());
            ChatDao.getInstance().deleteAllHistory(lv.getLocalUserId());
            dbo.deleteAllApply(removeBean.getUser_id(), removeBean.getFamily_id());
            Constants.chatVectors.clear();
            Constants.fbDataArrays.clear();
            Constants.feedBackBeanVectors.clear();

            Constants.btcb = new BindTimoConfirmBean();
            lv.saveStrSP("familyid", "");
            lv.saveBoolSP("forceremove", true); // 强制被移出家庭
            lv.saveStrSP("forceremovemsg", removeBean.getContent());
            SocialFragment.commentNewNums = 0;
            lv.saveIntSP(lv.getLocalUserId() + "_Comment_News", 0);
            TimeLineDao.getInstance().delCommentList(LocalVariable.getInstance().getLocalUserId());

            ContactDao.getInstance().delAllContact();
            HttpUtils.getUserInfo(context);
            // 收到被踢震动，不伴有通知
            vibrator.vibrate(pattern, -1);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("msg", removeBean.getContent()); // 删除用户的content
            intent.putExtra("remove", true);
            intent.putExtra("forcelogout", false);
            intent.setClass(context, DialogActivity.class);
            context.startActivity(intent);
        } else if (removeBean.getNotice_type().equals("applyBind")) {
            lv.setHomeNotify(false); // 本地通知
            // Stores the apply only when the table has no time for it (0) or the stored time is
            // older. A stored stamp that is equal or newer is kept.
            long stamp = dbo.getTime(removeBean.getApplybind_id());
            if (stamp == 0 || stamp < removeBean.getStamp()) {
                dbo.insertApply(removeBean);
            }
            vibrator.vibrate(pattern, -1);
            // In the foreground the dialog opens directly. Otherwise a notification carries the
            // same three extras.
            boolean isOnTop = Utils.isAppOnForeground(context);
            if (isOnTop) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("msg", removeBean.getContent());
                intent.putExtra("user_id", removeBean.getUser_id());
                intent.putExtra("family_id", removeBean.getFamily_id());
                intent.setClass(context, ApplyBindDialogActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent1 = new Intent();
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent1.putExtra("msg", removeBean.getContent());
                intent1.putExtra("user_id", removeBean.getUser_id());
                intent1.putExtra("family_id", removeBean.getFamily_id());
                intent1.setClass(AppContext.getInstance(), ApplyBindDialogActivity.class);
                // The notify id doubles as the PendingIntent request code, so each apply
                // notification keeps its own extras instead of sharing one PendingIntent.
                int applyNotifyId = Constants.notifyId.incrementAndGet();
                PendingIntent contentIntent = PendingIntent.getActivity(AppContext.getInstance(), applyNotifyId, intent1, 0);

                NotificationCompat.Builder builder2 = new NotificationCompat.Builder(AppContext.getInstance(),
                        "teemo")
                        .setSmallIcon(R.drawable.ic_icon)
                        .setContentTitle(removeBean.getContent()).setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(contentIntent);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AppContext
                        .getInstance());
                notificationManager.notify(applyNotifyId, builder2.build());
            }
        } else if (removeBean.getNotice_type().equals("applyDealed")) {
            // Marks the apply as handled with status 2 and the notice content.
            dbo.updateApply(removeBean.getApplybind_id(), 2, removeBean.getContent());
        } else if (removeBean.getNotice_type().equals("qqConnectFailed")) {
            // Both bind-failure notices clear the home and message notify flags, reset the
            // fail-view flag, set the failed flag and open the matching dialog.
            lv.setHomeNotify(false); // 本地通知
            lv.setMsgNotify(false);
            lv.setQQConnectFailView(false);
            lv.setQQBindFailed(true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, QQBindDialogActivity.class);
            context.startActivity(intent);
        } else if (removeBean.getNotice_type().equals("smsUnbinded")) {
            lv.setHomeNotify(false); // 本地通知
            lv.setMsgNotify(false);
            lv.setPhoneBindFailView(false);
            lv.setPhoneBindFailed(true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, PhoneBindDialogActivity.class);
            context.startActivity(intent);
        } else if (removeBean.getNotice_type().equals("generalNotice")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, NoticeDiaolgActivity.class);
            intent.putExtra("title", removeBean.getTitle());
            intent.putExtra("msg", removeBean.getContent());
            intent.putExtra("BtnStr", context.getString(R.string.know_btn));
            context.startActivity(intent);
        } else if (removeBean.getNotice_type().equals("unsubscribeCallerID")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, CommonDialogActivity.class);
            intent.putExtra("title", context.getString(R.string.tv_cannot_recognize_phone_number));
            intent.putExtra("content", removeBean.getContent());
            intent.putExtra("oktext", context.getString(R.string.tv_close_auto_filter_number));
            intent.putExtra("canceltext", context.getString(R.string.tv_btn_cancel));
            intent.putExtra("userid", removeBean.getFrom_user_id());
            intent.putExtra("type", 4);
            context.startActivity(intent);
        } else if (removeBean.getNotice_type().equals("autoOpenContactFilter")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, NoticeDiaolgActivity.class);
            intent.putExtra("title", removeBean.getTitle());
            intent.putExtra("msg", removeBean.getContent());
            intent.putExtra("BtnStr", context.getString(R.string.know_btn));
            context.startActivity(intent);
        } else if (removeBean.getNotice_type().equals("bill")) {
            // A bill notice becomes a received query result in QueryChargeDao, with the baby id
            // taken from the sender field, and is broadcast.
            QueryChargeBean qcb = new QueryChargeBean();
            qcb.userId = removeBean.user_id;
            qcb.babyId = removeBean.from_user_id;
            qcb.type = QueryChargeBean.TYPE_RECEIVER;
            qcb.queryType = QueryChargeBean.QUERY_TYPE_UNKNOWN;
            qcb.content = removeBean.content;
            qcb.stamp = removeBean.stamp;
            QueryChargeDao.getInstance().insertQuery(qcb);
            Intent Qcb = new Intent();
            Qcb.setAction("com.evrovan.x1.query.action.success");
            Qcb.putExtra("queryCharge", qcb);
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(Qcb);
        } else if (removeBean.getNotice_type().equals("sms")) {
            // An SMS notice is saved with replace, the baby's message-box red flag is set to 1,
            // and the entry is broadcast.
            SMSBoxBean smsbox = new SMSBoxBean();
            smsbox.user_id = LocalVariable.getInstance().getLocalUserId();
            smsbox.baby_id = removeBean.getFrom_user_id();
            smsbox.content = removeBean.getContent();
            smsbox.phone = removeBean.getPhone();
            smsbox.stamp = removeBean.getStamp();
            SMSBoxDao.getInstance().replace(smsbox);
            lv.setTimoMsgBoxForHomeRed(smsbox.baby_id, 1);
            Intent Qcb = new Intent();
            Qcb.setAction("com.evrovan.x1.smsbox.info");
            Qcb.putExtra("SMSBoxInfo", smsbox);
            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(Qcb);
        } else if (removeBean.getNotice_type().equals("removeFromGroup")) {
            // History is removed only for a nonzero group id; the notice dialog shows in either
            // case.
            if (removeBean.getGroup_id() != 0) {
                ChatManager.getInstance().removeHistory(removeBean.getGroup_id() + "");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, NoticeDiaolgActivity.class);
            intent.putExtra("msg", removeBean.getContent());
            intent.putExtra("BtnStr", context.getString(R.string.know_btn));
            context.startActivity(intent);
        }
    }

    /**
     * 解析FeedBack消息
     */
    private FeedBackBean parseFeedBackData(String str) throws JSONException {
        FeedBackBean feedbackBean = new FeedBackBean();
        // The fallback id is localUserId_currentMillis. It is used only when the packet has no id.
        feedbackBean.setId(LocalVariable.getInstance().getLocalUserId() + "_" + System.currentTimeMillis());
        JSONObject jobj = new JSONObject(str);
        if (jobj.has("id")) {
            feedbackBean.setId(jobj.getString("id"));
        }
        // A repeat keeps only its id. Parsing, storing and the session update happen only for new
        // ids.
        boolean ifRepeatFeedBack = ifRepeatFeedBackData(feedbackBean.getId());
        if (!ifRepeatFeedBack) {
            if (jobj.has("chat_type")) {
                feedbackBean.setChat_type(jobj.getString("chat_type"));
            }
            if (jobj.has("pushContentType")) {
                feedbackBean.setPushContentType(jobj.getString("pushContentType"));
            }
            if (jobj.has("content")) {
                feedbackBean.setContent(jobj.getString("content"));
            }
            if (jobj.has("from_user_id")) {
                feedbackBean.setUserid(jobj.getString("from_user_id"));
            }
            if (jobj.has("stamp")) {
                feedbackBean.setServicestamp(jobj.getLong("stamp"));
            }
            if (jobj.has("content_type")) {
                feedbackBean.setContent_type(jobj.getString("content_type"));
            }
            if (jobj.has("img_url")) {
                // img_url is read as an object only when its string form is longer than 10
                // characters, so an empty string or {} is skipped.
                if (jobj.get("img_url").toString().length() > 10) {
                    JSONObject jimg_url = jobj.getJSONObject("img_url");
                    if (jimg_url.has("small")) {
                        feedbackBean.setSmall_url(jimg_url.getString("small"));
                    }
                    if (jimg_url.has("large")) {
                        feedbackBean.setLarge_url(jimg_url.getString("large"));
                    }
                }
            }
            if (jobj.has("user_id")) {
                feedbackBean.setSend_to_userid(jobj.getString("user_id"));
            }

            if (jobj.has("alert")) {
                feedbackBean.setAlert(jobj.getInt("alert"));
                // alert 1 requires an alert_content object, and getJSONObject throws without it.
                if (feedbackBean.getAlert() == 1) {
                    JSONObject alertjobj = jobj.getJSONObject("alert_content");
                    if (alertjobj.has("img_url")) {
                        feedbackBean.getAlert_content().img_url = alertjobj.getString("img_url");
                    }
                    if (alertjobj.has("http_url")) {
                        feedbackBean.getAlert_content().http_url = alertjobj.getString("http_url");
                    }
                }
            }

            if (jobj.has("tuwen_title")) {
                feedbackBean.setTuwen_title(jobj.getString("tuwen_title"));
            }
            if (jobj.has("tuwen_time")) {
                feedbackBean.setTuwen_time(jobj.getLong("tuwen_time"));
            }

            if (jobj.has("link_url")) {
                feedbackBean.setLink_url(jobj.getString("link_url"));
            }
            if (jobj.has("source")) {
                feedbackBean.setSource(jobj.getInt("source"));
            }

            feedbackBean.setFamilyid(LocalVariable.getInstance().getLocalFamilyId());
            // Stored as received (send flag 3) and already previewed, under the local family id.
            feedbackBean.setSendflag(3);
            feedbackBean.setPreviewed(1);
            feedbackBean.setInsertstamp(System.currentTimeMillis());
            FeedBackDao.getInstance(AppContext.getInstance()).insertData(feedbackBean);
            ChatManager.getInstance().replace2Session(feedbackBean);
        }
        return feedbackBean;
    }

    /**
     * 处理FeedBack消息
     */
    private boolean handleFeedback(int type, FeedBackBean feedBackBean) {
        // Acks every feedback packet. It returns true, which makes handleReceivedData broadcast,
        // only when chat_type is set; parseFeedBackData sets it only for new ids that carry one.
        // Adding to fbDataArrays here lets ifRepeatFeedBackData catch later copies.
        sendAck(type, feedBackBean.getId());
        if (!Utils.isEmpty(feedBackBean.getChat_type())) {
            LocalVariable.getInstance().setHomeNotify(false); // 本地通知
            Constants.fbDataArrays.add(feedBackBean);
            Constants.feedBackBeanVectors.add(feedBackBean);
            // alert 1 also opens DialogActivity with the alert's image and link.
            if (feedBackBean.getAlert() == 1) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("forcelogout", false);
                intent.putExtra("remove", false);
                intent.putExtra("img_url", feedBackBean.getAlert_content().img_url);
                intent.putExtra("http_url", feedBackBean.getAlert_content().http_url);
                intent.putExtra("DialogType", "FeedBack");
                intent.setClass(AppContext.getInstance(), DialogActivity.class);
                AppContext.getInstance().startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * 解析控制端相关消息
     */
    private TcpCommonBean<?> parseCommonData(String data) throws JSONException {
        // Reads sub_type, and a missing or null sub_type returns null. Sub types 13, 10, 31 and 55
        // are deserialized into typed beans and returned. The others are acted on here and return
        // null, so handleReceivedData adds no action for them.
        TcpCommonBean<?> result = null;
        JSONObject jobj = new JSONObject(data);
        if (!jobj.isNull("sub_type")) {
            int subType = jobj.getInt("sub_type");
            Logu.d("_X1_Tcp", "handleCommonData subType:" + subType);
            switch (subType) {
                case 13: {
                    // WiFi info has no case in handleCommonData, so it is only broadcast.
                    result = JsonUtils.fromJson(data, new TypeToken<TcpCommonBean<TcpWifiInfoBean>>() {
                    }.getType());
                    break;
                }

                case 10: {
                    result = JsonUtils.fromJson(data, new TypeToken<TcpCommonBean<TcpWifiOprationBean>>() {
                    }.getType());
                    break;
                }

                case 5: {

                    if (jobj.has("data")) {
                        JSONObject dataObj = jobj.getJSONObject("data");
                        if (dataObj.has("refresh_type")) {
                            // refresh_type 0 or 5 sends refresh, 3 sends refresh.APP, and any
                            // other value sends nothing.
                            if (dataObj.getInt("refresh_type") == 0 || dataObj.getInt("refresh_type") == 5) {
                                Intent deleteIntent = new Intent("com.evrovan.x1.tcp.action.refresh");
                                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(deleteIntent);
                            } else if (dataObj.getInt("refresh_type") == 3) {
                                Intent deleteIntent = new Intent("com.evrovan.x1.tcp.action.refresh.APP");
                                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(deleteIntent);
                            }
                        }

                    }
                    break;
                }
                case 14: {
                    if (jobj.has("data")) {
                        JSONObject dataObj = jobj.getJSONObject("data");
                        if (dataObj.has("refresh_type")) {
                            // Only refresh_type 0 refetches the chat contacts.
                            if (dataObj.getInt("refresh_type") == 0) {
                                ChatHttpManager.getChatContacts(AppContext.getContext(), null);
                            }
                        }

                    }
                    break;
                }
                case 31:
                    result = JsonUtils.fromJson(data, new TypeToken<TcpCommonBean<AppStore>>() {
                    }.getType());
                    break;
                case 28:
                    // Routed by handleVideoCallMessage in this class.
                    handleVideoCallMessage(data);
                    break;
                case 29:
                    TcpCommonBean<?> tcpCommonBean = JsonUtils.fromJson(data, new TypeToken<TcpCommonBean<TcpConvert2AudioRequest>>() {
                    }.getType());
                    // Posts the request on RxBus only when both the bean and its data are present.
                    if (tcpCommonBean != null && tcpCommonBean.getData() != null) {
                        TcpConvert2AudioRequest tcpConvert2AudioRequest = (TcpConvert2AudioRequest) tcpCommonBean.getData();
                        RxBus.getDefault().post(tcpConvert2AudioRequest);
                    }
                    LogUtil.d("_Video_Call_X1_Tcp", "receive tcp 123-29:" + data);
                    break;
                case 34:
                    // Sub type 34 goes to the JVideoCallTCPPackDeal singleton instead of this
                    // class's video routing.
                    JVideoCallTCPPackDeal.INSTANCE.handleVideoCallMessage(data);
                    break;
                case 57:
                    Logu.d("_X1_Tcp", "tencent location:" + data);
                    TcpCommonBean<?> commonBean = JsonUtils.fromJson(data, new TypeToken<TcpCommonBean<TencentMapLocation>>() {
                    }.getType());
                    Intent intent = new Intent("com.evrovan.x1.tcp.action.TENCENT_LOCATION_UPDATE");
                    // The location data is put into the broadcast as a Serializable extra, so the
                    // cast requires the bean to implement Serializable.
                    intent.putExtra("data", (Serializable) commonBean.getData());
                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                    break;
                case 51:
                    if (jobj.has("data")) {
                        // The data object is read twice: as a string for Gson and as a JSON object
                        // for the checks. Only the one chat_type value tested here is kept. The
                        // item gets a formatted date when stamp is present and the local receive
                        // time, then it is appended to the per-user stored list, which is created
                        // when none exists.
                        String yanxuan = jobj.getString("data");
                        JSONObject shopObj = jobj.getJSONObject("data");
                        if (shopObj.has("chat_type")) {
                            if (shopObj.getString("chat_type").equals("yanxuan_eshopdetail")) {
                                ShoppingPopItem shoppingPopItem = JsonUtils.fromJson(yanxuan, ShoppingPopItem.class);
                                if (shopObj.has("stamp")) {
                                    shoppingPopItem.setDate(TimestampUtils.getTimeStringYMD_1(shopObj.getLong("stamp")));
                                }
                                shoppingPopItem.setReceivertime(System.currentTimeMillis());
                                List<ShoppingPopItem> shoppingPopItemList = LocalVariable.getInstance().getShoppingPopList(LocalVariable.getInstance().getLocalUserId());
                                if (shoppingPopItemList != null) {
                                    shoppingPopItemList.add(shoppingPopItem);
                                } else {
                                    shoppingPopItemList = new ArrayList<>();
                                    shoppingPopItemList.add(shoppingPopItem);
                                }
                                LocalVariable.getInstance().saveShoppingPopList(LocalVariable.getInstance().getLocalUserId(), shoppingPopItemList);
                                Intent shoppingIntent = new Intent();
                                shoppingIntent.setAction("com.evrovan.x1.shopping");
                                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(shoppingIntent);
                            }
                        }
                    }
                    break;

                case 55:
                    result = JsonUtils.fromJson(data, new TypeToken<TcpCommonBean<TcpGeneralBean>>() {
                    }.getType());
                    break;

                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 处理控制端相关操作
     */
    private void handleCommonData(TcpCommonBean<?> commonBean) {
        // Acts only on sub types 10 and 55. Other returned beans are only broadcast by the caller.
        int type = commonBean.getSubType();
        Application context = AppContext.getInstance();
        switch (type) {
            case 10: {
                TcpWifiOprationBean wifiBean = (TcpWifiOprationBean) commonBean.getData();
                // Handles a verify operation that failed. authRes 2 gives the cannot-find title
                // with a weak-signal text. 3 gives a connect-failed title, with the
                // password-or-security text when getType() is 1 and FamilyUtils.isTimoOverM1 is
                // false, and the wrong-password text otherwise. 4 gives the security-problem text.
                // Any other code leaves both strings empty, so no dialog opens.
                if (wifiBean.getOpType() == TimoSetSaveTrfcAddOrEditFragment.ActionType.verify
                        .getValue()) {
                    if (!wifiBean.authIsSuccess()) {
                        String title = "";
                        String content = "";
                        LogUtil.e("_X1_Tcp", "type========" + wifiBean.getType());
                        if (wifiBean.getAuthRes() == 2) {
                            title = context.getString(R.string.tv_cannot_find_network, wifiBean.getSsid());
                            content = context.getString(R.string.tv_wifi_weak);
                        } else if (wifiBean.getAuthRes() == 3) {
                            title = context.getString(R.string.tv_wifi_connect_failed, wifiBean.getSsid());
                            if (wifiBean.getType() == 1 && FamilyUtils.isTimoOverM1(wifiBean.getBabyId() + "") == false) {
                                content = context.getString(R.string.tv_wifi_password_or_securcy);
                            } else {
                                content = context.getString(R.string.tv_wifi_password_wrong);
                            }
                        } else if (wifiBean.getAuthRes() == 4) {
                            title = context.getString(R.string.tv_wifi_connect_failed, wifiBean.getSsid());
                            content = context.getString(R.string.tv_wifi_securcy_problem);
                        }
                        if (!Utils.isEmpty(title) || !Utils.isEmpty(content)) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(context, NoticeDiaolgActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("msg", content);
                            intent.putExtra("BtnStr", context.getString(R.string.know_btn));
                            context.startActivity(intent);
                        }

                    }
                }
                if (wifiBean.getOpType() == TimoSetSaveTrfcAddOrEditFragment.ActionType.add
                        .getValue()) {
                    // A failed add operation shows the sync-failed dialog with the SSID.
                    if (!wifiBean.opIsSuccess()) {
                        String title = context.getString(R.string.tv_wifi_synchronize_failed, wifiBean.getSsid());
                        String content = context.getString(R.string.tv_makesure_timo_has_network);
                        if (!Utils.isEmpty(title) || !Utils.isEmpty(content)) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(context, NoticeDiaolgActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("msg", content);
                            intent.putExtra("BtnStr", context.getString(R.string.know_btn));
                            context.startActivity(intent);
                        }
                    }
                }
                break;
            }
            case 55: {
                // Passes the general bean to listeners without any local change.
                TcpGeneralBean general = (TcpGeneralBean) commonBean.getData();
                Intent intent = new Intent();
                intent.setAction("com.evrovan.x1.tcp.action.general_operator");
                intent.putExtra("GeneralBean", general);
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                break;
            }

            default:
                break;
        }

    }

    /**
     * 解析视频通话的TCP指令。
     */
    public void handleVideoCallMessage(String message) {
        // Routes one sub-type-28 message by data.type. Each known type is deserialized from the
        // data string into its own bean class and posted on RxBus. An unknown or empty type does
        // nothing. Any exception is printed and swallowed.
        String type = getTcp_123_28_type(message);
        try {
            JSONObject jObj = new JSONObject(message);
            LogUtil.d("ServiceHandler_Video_Call_X1_Tcp_Main_Process", "receive tcp " + type + ":" + jObj);
            if ("apply_resp".equals(type)) {
                if (jObj.has("data")) {
                    String pkString = jObj.getString("data");
                    TcpVideoCallOutResponse pk = JsonUtils.fromJson(pkString, TcpVideoCallOutResponse.class);
                    RxBus.getDefault().post(pk);
                }
            } else if ("apply".equals(type)) {
                if (jObj.has("data")) {
                    String pkString = jObj.getString("data");
                    TcpVideoCallInRequest pk = JsonUtils.fromJson(pkString, TcpVideoCallInRequest.class);
                    RxBus.getDefault().post(pk);
                }
            } else if ("invite".equals(type)) {
                if (jObj.has("data")) {
                    String pkString = jObj.getString("data");
                    TcpVideoCallInviteMeRequest pk = JsonUtils.fromJson(pkString, TcpVideoCallInviteMeRequest.class);
                    RxBus.getDefault().post(pk);
                }
            } else if ("invite_cancle".equals(type)) {
                if (jObj.has("data")) {
                    String pkString = jObj.getString("data");
                    TcpVideoCallInviteCancelRequest pk = JsonUtils.fromJson(pkString, TcpVideoCallInviteCancelRequest.class);
                    RxBus.getDefault().post(pk);
                }
            } else if ("invite_resp".equals(type)) {
                if (jObj.has("data")) {
                    String pkString = jObj.getString("data");
                    TcpVideoCallInviteResponse pk = JsonUtils.fromJson(pkString, TcpVideoCallInviteResponse.class);
                    RxBus.getDefault().post(pk);
                }
            } else if ("invite_cancle_resp".equals(type)) {
                if (jObj.has("data")) {
                    String pkString = jObj.getString("data");
                    TcpVideoCallInviteCancelResp pk = JsonUtils.fromJson(pkString, TcpVideoCallInviteCancelResp.class);
                    RxBus.getDefault().post(pk);
                }
            } else if ("home_resp".equals(type)) {
                if (jObj.has("data")) {
                    String pkString = jObj.getString("data");
                    TcpOneKeyHomeResponse pk = JsonUtils.fromJson(pkString, TcpOneKeyHomeResponse.class);
                    RxBus.getDefault().post(pk);
                }
            } else if ("incoming_call".equals(type)) {
                // These last four branches read data without a has check, so a missing data field
                // ends in the catch block with nothing posted.
                String pkString = jObj.getString("data");
                TcpOtherReceiveMyCall pk = JsonUtils.fromJson(pkString, TcpOtherReceiveMyCall.class);
                RxBus.getDefault().post(pk);
            } else if ("online".equals(type)) {
                String pkString = jObj.getString("data");
                TcpOnline pk = JsonUtils.fromJson(pkString, TcpOnline.class);
                RxBus.getDefault().post(pk);
            } else if ("home_abort".equals(type)) {
                String pkString = jObj.getString("data");
                TcpHomeAbort pk = JsonUtils.fromJson(pkString, TcpHomeAbort.class);
                RxBus.getDefault().post(pk);
            } else if ("hungup_endcall".equals(type)) {
                String pkString = jObj.getString("data");
                TcpHungupEndCall pk = JsonUtils.fromJson(pkString, TcpHungupEndCall.class);
                RxBus.getDefault().post(pk);
            } else if ("hungup_reject".equals(type)) {
                String pkString = jObj.getString("data");
                TcpHungupRejectCall pk = JsonUtils.fromJson(pkString, TcpHungupRejectCall.class);
                RxBus.getDefault().post(pk);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****************************************
     * other procedure
     ************************************************/
    /**
     * 判断是否有重复的对话
     */
    private boolean cleanRepeatData(String chatMsgId) {
        // Returns true when ChatDao already holds a message with this id. Nothing is changed.
        return ChatDao.getInstance().hasChatId(chatMsgId);
    }

    private boolean isForeground() {
        // Foreground test for the whole app. It decides between opening dialogs directly and
        // posting notifications.
        return Utils.isAppOnForeground(AppContext.getInstance());
    }

    /**
     * 判断是否处于会话页面
     */
    private boolean isChatActivityOnTop() {
        // Compares the top activity's class name, relative to the app package, with
        // activity.ChatViewActivity. With no current activity the name stays empty and the result
        // is false.
        String globalTopActivity = "";
        Activity topActivity = AppManager.getAppManager().currentActivity();
        if (topActivity != null) {
            globalTopActivity = AppManager.getAppManager().currentActivity()
                    .getLocalClassName();
        }
        if (StringUtils.isNotBlank(globalTopActivity)
                && globalTopActivity.equals("activity.ChatViewActivity")) {
            return true;
        }
        return false;
    }

    private void sendAck(int type, String id) {
        // Builds a type-3 ack that echoes the id and the incoming type, and sends it through
        // TCP_SEND on this handler, so it is queued after the current message. Any failure is
        // printed and the ack is dropped.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", id);
            jobj.put("type", type);
            byte[] data = Utils.createJSONPacket(3, jobj);
            Message message = obtainMessage();
            message.what = TCPService.TCP_SEND;
            message.obj = data;
            sendMessage(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 是否重复的feedback数据
     */
    private boolean ifRepeatFeedBackData(String id) {
        // An empty id is never a repeat. Any exception is printed, and whatever was found so far
        // is returned.
        boolean ifRepeat = false;
        if (Utils.isEmpty(id)) {
            return ifRepeat;
        }
        try {
            if (Constants.fbDataArrays != null && Constants.fbDataArrays.size() > 0) {
                int startIndex = 0;
                // Scans only the last 100 entries. With 150 entries startIndex is 50 and indices
                // 50 to 149 are checked; with 100 or fewer, all entries are checked.
                if (Constants.fbDataArrays.size() > 100) {
                    startIndex = Constants.fbDataArrays.size() - 100;
                }
                for (int i = startIndex; i < Constants.fbDataArrays.size(); i++) {
                    String fbId = Constants.fbDataArrays.get(i).getId();
                    if (fbId != null && fbId.equals(id)) {
                        ifRepeat = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ifRepeat;
    }


    /**
     * 获取tcp123-28的type类型
     */
    public static String getTcp_123_28_type(String json) {
        // Returns data.type from the JSON, or an empty string when the body, data or type is
        // missing or malformed.
        String type = "";
        try {
            JSONObject chat = new JSONObject(json);
            if (chat.has("data")) {
                JSONObject content = chat
                        .getJSONObject("data");
                if (content.has("type")) {
                    type = content.getString("type");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * 去除已收到ack数据
     */
    private void removeWaitData(String id) {
        // The LinkedBlockingQueue iterator is weakly consistent and supports remove, so entries
        // can be dropped while the service adds more. Every entry whose bytes parse as JSON with a
        // matching id is removed, duplicates included. Entries that are not JSON are logged and
        // kept.
        Iterator<DataWrapper> it = mWriteQueue.iterator();
        while (it.hasNext()) {
            DataWrapper item = it.next();
            try {
                JSONObject tmp = new JSONObject(new String(item.bytes));
                if (tmp.has("id")) {
                    if (id.equals(tmp.getString("id"))) {
                        it.remove();
                    }
                }
            } catch (JSONException e) {
				Logu.e(e);
            }
        }
    }

    /*****************************************
     * assist method
     ****************************************************/

    public boolean isValidContentType(int pContentType) {
        // Accepts content types 1 to 6, the ones parseChatData fills in.
        return pContentType == 1 || pContentType == 2 || pContentType == 3 || pContentType == 4 || pContentType == 5 || pContentType == 6;
    }

    /****************************************
     * data definition
     **********************************************/

    private long[] pattern = new long[]{100, 400};

    /**
     * Every vibrate call uses pattern, which waits 100 ms and then vibrates 400 ms; the repeat
     * index -1 plays it once. The service is looked up once, when the handler is created.
     */
    private Vibrator vibrator = (Vibrator) AppContext.getInstance()
            .getSystemService(Context.VIBRATOR_SERVICE);
}
