/*
 * Decodes one framed packet from the server: byte 0 is a version, byte 1 a message type, and the
 * remaining bytes a payload that is optionally decrypted and then read as text. parseData switches
 * on the type and parses the payload as JSON, or for type 122 as a length-prefixed JSON header
 * followed by a binary body. Depending on the type, it fills a result map for the caller, writes
 * to the chat, feedback or timeline stores and shared singletons, sends local broadcasts, or posts
 * beans on the RxBus. Sub-type 28 of type 123 goes to handleVideoCallMessage, which uses
 * getTcp_123_28_type to choose which bean class to post. cleanRepeatData and ifRepeatFeedBackData
 * stop chat and feedback records with an already-seen id from being stored twice.
 */
package com.evrovan.upd.x1.tcp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.AppLoginBean;
import com.evrovan.upd.x1.bean.AppStore;
import com.evrovan.upd.x1.bean.AssociatorBean;
import com.evrovan.upd.x1.bean.BindTimoConfirmBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.FeedBackBean;
import com.evrovan.upd.x1.bean.FrimVersionUpgradeBean;
import com.evrovan.upd.x1.bean.PositionBean;
import com.evrovan.upd.x1.bean.RemoveOrApplyRequestBean;
import com.evrovan.upd.x1.bean.TcpCommonBean;
import com.evrovan.upd.x1.bean.TcpGeneralBean;
import com.evrovan.upd.x1.bean.TcpWifiInfoBean;
import com.evrovan.upd.x1.bean.TcpWifiOprationBean;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.bean.shopping.ShoppingPopItem;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.bus.RxBus;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.database.FeedBackDao;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.fragment.SocialFragment;
import com.evrovan.upd.x1.jvideocall.bean.TimoUnBind;
import com.evrovan.upd.x1.jvideocall.tcp.JVideoCallTCPPackDeal;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VerifyUtil;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： tcp 数据包 回调
 */
@SuppressLint("SimpleDateFormat")
public class TCPPackSocketCallback implements TCPSocketCallback {
    /**
     * Log tag. parseData and handleVideoCallMessage add suffixes to it so the packet traces of
     * each path can be filtered separately.
     */
    public static String TAG = "TCPPackSocketCallback";

    /**
     * Left empty. Connection state is not acted on here.
     */
    @Override
    public void tcpConnected() {

    }

    /**
     * Left empty. Received bytes are decoded only when a caller passes a whole packet to
     * parseData.
     */
    @Override
    public void tcpReceive(byte[] recvBytes) {

    }

    /**
     * Left empty. A disconnect does not clear any state built up by parseData.
     */
    @Override
    public void tcpDisconnect() {

    }

    /**
     * Decodes a single packet. pack must hold at least the two header bytes; a shorter array makes
     * the payload length negative, and the array allocation below throws. The returned map always
     * contains "length", "version" and "type". Other keys depend on the type, and a failed JSON
     * parse in a case simply leaves that case's keys out. The method returns null in one situation
     * only: a type 122 chat whose content type fails isValidContentType. context is used only by
     * the type 35 feedback insert.
     */
    public HashMap<String, Object> parseData(byte[] pack, Context context, Handler handler) {
        // These beans are created for every packet whatever its type. Each case fills only the
        // ones it needs and puts them in the map under a fixed key.
        DatabaseOperator DBO = DatabaseOperator.getInstance();
        AppLoginBean lgbean = new AppLoginBean();
        BindTimoConfirmBean cnbean = new BindTimoConfirmBean();
        ChatMsgBean singleChatBean = new ChatMsgBean();
        PositionBean basebean = new PositionBean();
        AckInfoBean ackbean = new AckInfoBean();
        RemoveOrApplyRequestBean memwebean = new RemoveOrApplyRequestBean();
        Gson gson = new Gson();

        HashMap<String, Object> dataMap = new HashMap<>();
        int length = pack.length;
        // The payload length excludes the version and type bytes. For example, a 10-byte pack
        // gives length 8, and payload bytes 2 to 9 are copied into data.
        length = length - 2;
        dataMap.put("length", length);
        byte version = pack[0];
        // Java bytes are signed, so a version or type byte of 0x80 or above is stored, and later
        // compared, as a negative int. Every case label below is under 128.
        dataMap.put("version", (int) version);
        byte type = pack[1];
        dataMap.put("type", (int) type);
        byte[] data = new byte[length];
        System.arraycopy(pack, 2, data, 0, length);

        // Decryption runs only when the flag is on and the payload is non-empty. Type 122 reads
        // its header length from the decrypted bytes, so this step must come before the switch.
        if (Constants.encryptTcp) {
            if (data.length > 0) {
                data = VerifyUtil.decryptTCP(data);
            }
        }
        // The text is built with the platform default charset. Type 122 ignores this string and
        // works from the raw data bytes instead.
        String parsedata = new String(data);

        LogUtil.d(TAG + "_X1_Tcp", "type:" + type + ",data:" + parsedata);

        // Packet types not listed fall to the default branch, so the map holds only the three
        // header entries.
        switch (type) {
            case 0:
                // Type 0 carries a plain error text that is passed on unparsed.
                dataMap.put("errormsg", parsedata);
                break;
            case 3:
                // Type 3 is an acknowledgement. id, url and type are each optional, and the bean
                // is added to the map only when the JSON parses.
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("id")) {
                        ackbean.setId(obj.getString("id"));
                    }
                    if (obj.has("url")) {
                        ackbean.setUrl(obj.getString("url"));
                    }
                    if (obj.has("type")) {
                        ackbean.setType(obj.getInt("type"));
                    }
                    // The stamp is the local receive time, not a value sent by the server.
                    ackbean.setStamp(System.currentTimeMillis());
                    dataMap.put("ackinfobean", ackbean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                // Type 12 is a position report. The fields at the top level describe whose
                // position it is, and the coordinates sit in a nested "geo" string.
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("family_id")) {
                        basebean.setFamily_id(obj.getString("family_id"));
                    }
                    if (obj.has("geo")) {
                        // "geo" arrives as an encoded string. Utils.decryptWatch must turn it into
                        // JSON text before it is parsed, and the decoded text is written to the
                        // trace log.
                        String geo = Utils.decryptWatch(obj.getString("geo"));
                        TracLog.opAdsorb("driveadsorb=parseTMLocationInfo_tcp," + geo);
                        JSONObject geoObj = new JSONObject(geo);
                        if (geoObj.has("latitude")) {
                            basebean.setLatitude(geoObj.getString("latitude"));
                        }
                        if (geoObj.has("longitude")) {
                            basebean.setLongitude(geoObj.getString("longitude"));
                        }
                        if (geoObj.has("range")) {
                            basebean.setRange(geoObj.getInt("range"));
                        }
                        if (geoObj.has("stamp")) {
                            // The raw stamp is kept even if formatting fails. A ParseException
                            // from either formatter leaves the update text, or the address info,
                            // or both, unset. The address info is a fixed prefix joined to the
                            // chat-style date.
                            basebean.setStamp(geoObj.getLong("stamp"));
                            try {
                                basebean.setUpdate(Utils.viewLocationDate(geoObj.getLong("stamp")));
                                basebean.setAddressInfo("\u66f4\u65b0\u4e8e" + Utils.viewChatDate(basebean.getStamp()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        if (geoObj.has("location")) {
                            basebean.setLocation(geoObj.getString("location"));
                        }
                        if (geoObj.has("pedometer_stamp")) {
                            basebean.setPedometerTime(geoObj.getInt("pedometer_stamp"));
                        }
                        if (geoObj.has("status")) {
                            basebean.setStatus(geoObj.getInt("status"));
                        }
                        if (geoObj.has("mode")) {
                            // 服务端 mode 1 对应本地 5，2 对应本地 4
                            if (geoObj.getInt("mode") == 1) {
                                basebean.setMode(5);
                            } else if (geoObj.getInt("mode") == 2) {
                                basebean.setMode(4);
                            } else {
                                // Any other server mode, for example 3, is copied unchanged. A
                                // local 4 or 5 can therefore come either from the mapping above or
                                // directly from the server.
                                basebean.setMode(geoObj.getInt("mode"));
                            }
                        }
                        if (geoObj.has("wifis")) {
                            // The Wi-Fi entries are copied as strings in their original order. An
                            // empty array gives an empty list, while a missing key leaves the list
                            // unset.
                            JSONArray wifiArray = geoObj.getJSONArray("wifis");
                            List<String> wifis = new ArrayList<>();
                            for (int i = 0; i < wifiArray.length(); i++) {
                                wifis.add(wifiArray.getString(i));
                            }
                            basebean.setWifis(wifis);
                        }
                        // The server's "direct" becomes the bearing and its "rate" becomes the
                        // speed.
                        if (geoObj.has("direct")) {
                            basebean.setBearing(geoObj.getDouble("direct"));
                        }
                        if (geoObj.has("rate")) {
                            basebean.setSpeed(geoObj.getDouble("rate"));
                        }
                        if (geoObj.has("recovery")) {
                            basebean.setRecovery(geoObj.getInt("recovery"));
                        }
                    }
                    if (obj.has("timo_id")) {
                        basebean.setTimo_id(obj.getString("timo_id"));
                    }
                    if (obj.has("type")) {
                        basebean.setType(obj.getString("type"));
                    }
                    if (obj.has("user_id")) {
                        basebean.setUser_id(obj.getString("user_id"));
                        // The display name is looked up in local family data at parse time, so an
                        // unknown user gets whatever FamilyUtils returns for that id.
                        basebean.setUsername(FamilyUtils.getUserName(basebean.getUser_id()));
                    }
                    // Any position packet that parses this far marks the sender as online.
                    // FamilyManager records online state 1 here, and type 4 sets it back to 0.
                    basebean.setOnline(true);
                    if (obj.has("user_id")) {
                        FamilyManager.setIfOnline(obj.getString("user_id"), 1);
                    }
                    // If any getter above throws, including inside the geo block, the catch skips
                    // the online flag and this map entry together.
                    dataMap.put("apppositionbean", basebean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 22:
                // Type 22 is a bind confirmation. Every field is read as a string, including the
                // error code, and each field is optional.
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("type")) {
                        cnbean.setType(obj.getString("type"));
                    }
                    if (obj.has("binded_user_id")) {
                        cnbean.setBinded_user_id(obj.getString("binded_user_id"));
                    }
                    if (obj.has("code")) {
                        cnbean.setCode(obj.getString("code"));
                    }
                    if (obj.has("selecting_user_ids")) {
                        cnbean.setSelecting_user_ids(obj.getString("selecting_user_ids"));
                    }
                    if (obj.has("udid")) {
                        cnbean.setUdid(obj.getString("udid"));
                    }
                    if (obj.has("error_code")) {
                        cnbean.setError_code(obj.getString("error_code"));
                    }
                    if (obj.has("error_msg")) {
                        cnbean.setError_msg(obj.getString("error_msg"));
                    }
                    dataMap.put("bindconfirmbean", cnbean);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                break;
            case 27:
                // The raw text goes into the map before parsing, so the caller receives it even
                // when the JSON is invalid.
                dataMap.put("gamestatus", parsedata);
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    String stamp = "";
                    if (obj.has("stamp")) {
                        stamp = obj.getString("stamp");
                    }
                    String rongIm = "";
                    if (obj.has("user_id")) {
                        rongIm = obj.getString("user_id");
                    }
                    String game = "";
                    if (obj.has("game")) {
                        game = obj.getString("game");
                    }
                    // Missing fields are passed to FamilyManager as empty strings rather than
                    // skipped.
                    FamilyManager.setGameStatus(rongIm, game, stamp);

                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                break;
            case 4:
                // Type 4 is a shutdown notice. It keeps the raw text and marks the user offline,
                // which is the opposite of the online flag set by type 12.
                dataMap.put("shutdown", parsedata);
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("user_id")) {
                        FamilyManager.setIfOnline(obj.getString("user_id"), 0);
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                break;
            case 28: {
                // Type 28 is an unbind. The raw text is both returned and posted on the RxBus as a
                // TimoUnBind without being parsed here.
                dataMap.put("unbind_userid", parsedata);

                String unbindString = parsedata;
                TimoUnBind timoUnBind = new TimoUnBind();
                timoUnBind.setInfo(unbindString);
                RxBus.getDefault().post(timoUnBind);
            }
            break;
            case 29:
                dataMap.put("volume", parsedata);
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    // The volume is applied only when the payload carries both the volume and the
                    // user id.
                    if (obj.has("volume") && obj.has("user_id")) {
                        FamilyManager.setVolume(obj.getString("user_id"), obj.getInt("volume"));
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                break;
            case 36:
                dataMap.put("bright", parsedata);

                try {
                    JSONObject obj = new JSONObject(parsedata);
                    // The brightness, like the volume, needs both fields to be present.
                    if (obj.has("bright") && obj.has("user_id")) {
                        FamilyManager.setBright(obj.getString("user_id"), obj.getInt("bright"));
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
                break;
            case 123:

                // Type 123 is an envelope whose "sub_type" selects the handler. This catch handles
                // Exception, which covers JSON errors, failed casts and deserialization failures
                // in any sub-type.
                try {
                    JSONObject obj = new JSONObject(parsedata);

                    // isNull is true both when "sub_type" is absent and when it is JSON null, and
                    // in either case nothing further happens.
                    if (!obj.isNull("sub_type")) {
                        int sub_type = obj.getInt("sub_type");
                        switch (sub_type) {
                            case 10:

                                // The whole payload, including the envelope, is deserialized with
                                // a TypeToken. The cast is unchecked because the generic type is
                                // erased at runtime.
                                TcpCommonBean<TcpWifiOprationBean> commonBean = (TcpCommonBean<TcpWifiOprationBean>) JsonUtils.fromJson(parsedata, new TypeToken<TcpCommonBean<TcpWifiOprationBean>>() {
                                }.getType());
                                dataMap.put("common_bean", commonBean);
                                break;
                            // Sub-types 10, 13, 55 and 31 all return their bean under the same
                            // "common_bean" key, so the caller tells them apart by sub_type.
                            case 13:
                                TcpCommonBean<TcpWifiInfoBean> commonBean1 = (TcpCommonBean<TcpWifiInfoBean>) JsonUtils.fromJson(parsedata, new TypeToken<TcpCommonBean<TcpWifiInfoBean>>() {
                                }.getType());
                                dataMap.put("common_bean", commonBean1);

                                break;
                            // Sub-type 5 maps refresh_type to local broadcasts: 0 or 5 send one
                            // action, and 3 sends a second action. Any other value, for example 2,
                            // sends nothing.
                            case 5:

                                if (obj.has("data")) {
                                    JSONObject data1 = obj.getJSONObject("data");
                                    if (data1.has("refresh_type")) {
                                        if (data1.getInt("refresh_type") == 0 || data1.getInt("refresh_type") == 5) {
                                            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(new Intent("com.evrovan.x1.tcp.action.refresh"));
                                        } else if (data1.getInt("refresh_type") == 3) {
                                            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(new Intent("com.evrovan.x1.tcp.action.refresh.APP"));
                                        }
                                    }
                                }

                                break;
                            case 51: //yanxuan_eshopdetail 购物推送
                                if (obj.has("data")) {
                                    // The data object is read twice, as raw text for
                                    // deserialization and as a JSONObject for the checks. Only an
                                    // exact "yanxuan_eshopdetail" chat_type is handled.
                                    String shoppingObj = obj.getString("data");
                                    JSONObject jsonObject = obj.getJSONObject("data");
                                    if (jsonObject.has("chat_type")) {
                                        String chat_type = jsonObject.getString("chat_type");
                                        if (chat_type.equals("yanxuan_eshopdetail")) {
                                            ShoppingPopItem shoppingPopItem = JsonUtils.fromJson(shoppingObj, ShoppingPopItem.class);
                                            if (jsonObject.has("stamp")) {
                                                long stamp = jsonObject.getLong("stamp");
                                                // The server stamp becomes a date string, and
                                                // receivertime records the local arrival time.
                                                String time = TimestampUtils.getTimeStringYMD_1(stamp);
                                                shoppingPopItem.setDate(time);
                                            }
                                            shoppingPopItem.setReceivertime(System.currentTimeMillis());
                                            // The shopping pop list is kept per logged-in user. A
                                            // new item is appended and the whole list is saved
                                            // back, so 2 stored items become 3. A null list is
                                            // replaced by a new one-item list.
                                            List<ShoppingPopItem> popItem = LocalVariable.getInstance().getShoppingPopList(LocalVariable.getInstance().getLocalUserId());
                                            if (popItem != null) {
                                                popItem.add(shoppingPopItem);
                                            } else {
                                                popItem = new ArrayList<>();
                                                popItem.add(shoppingPopItem);
                                            }
                                            LocalVariable.getInstance().saveShoppingPopList(LocalVariable.getInstance().getLocalUserId(), popItem);
                                            Intent intent = new Intent();
                                            intent.setAction("com.evrovan.x1.shopping");
                                            // Listeners are told only that the list changed. They
                                            // have to read it back from LocalVariable.
                                            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                                        }
                                    }
                                }
                                break;
                            case 14:
                                // Sub-type 14 with refresh_type 0 triggers a fresh fetch of chat
                                // contacts. Other refresh types are ignored.
                                if (obj.has("data")) {
                                    JSONObject jsonObject = obj.getJSONObject("data");
                                    if (jsonObject.has("refresh_type")) {
                                        int type1 = jsonObject.getInt("refresh_type");
                                        if (type1 == 0) {
                                            ChatHttpManager.getChatContacts(AppContext.getContext(), null);
                                        }
                                    }
                                }
                                break;

                            case 28: {

                                // Sub-type 28 is handled by handleVideoCallMessage in this class,
                                // while sub-type 34 goes to JVideoCallTCPPackDeal.
                                handleVideoCallMessage(parsedata);

                            }
                            break;
                            case 55:
                                TcpCommonBean<TcpGeneralBean> commonBean2 = (TcpCommonBean<TcpGeneralBean>) JsonUtils.fromJson(parsedata, new TypeToken<TcpCommonBean<TcpGeneralBean>>() {
                                }.getType());
                                dataMap.put("common_bean", commonBean2);
                                break;
                            // Sub-type 31 uses a raw TcpCommonBean, so callers cast its data to
                            // AppStore themselves.
                            case 31:
                                TcpCommonBean commonBean3 = JsonUtils.fromJson(parsedata, new TypeToken<TcpCommonBean<AppStore>>() {
                                }.getType());
                                dataMap.put("common_bean", commonBean3);
                                break;
                            case 34:
                                JVideoCallTCPPackDeal.INSTANCE.handleVideoCallMessage(parsedata);
                                break;

                            case 29:
                                // The audio-conversion request is posted on the RxBus only when
                                // both the envelope and its data deserialize to non-null values.
                                // Nothing is added to the map for this sub-type.
                                TcpCommonBean commonBean4 = JsonUtils.fromJson(parsedata, new TypeToken<TcpCommonBean<TcpConvert2AudioRequest>>() {
                                }.getType());
                                if (commonBean4 != null) {

                                    if (commonBean4.getData() != null) {
                                        TcpConvert2AudioRequest tcpConvert2AudioRequest = (TcpConvert2AudioRequest) commonBean4.getData();
                                        RxBus.getDefault().post(tcpConvert2AudioRequest);
                                    }

                                }

                                LogUtil.d(TAG + "_Video_Call_X1_Tcp", "receive tcp " + type + ":" + parsedata);


                                break;

                            default:
                                break;
                        }
                    }


                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            // Type 122 carries a chat message laid out as [header length high byte][header length
            // low byte][header JSON][binary body].
            case 122:
                String parseHead = null;// 消息头
                byte[] parseBodyData = null;// 消息体

                // 前两个字节为消息头JSON长度(取值范围0-65535)
                if (data.length < 2) {
                    break;
                }
                // The header length is read big-endian. Masking with 0xFF stops sign extension of
                // bytes at or above 0x80. For example, data[0]=0x01 and data[1]=0x2C give
                // 256+44=300.
                int parseBodyDataSize = (data[1] & 0x000000FF) | ((data[0] << 8)
                        & 0x0000FF00);
                // A header length that does not fit in the bytes after the prefix ends the case
                // with only the header entries. For example, 10 data bytes and a declared length
                // of 9 fail because 9 > 8.
                if (parseBodyDataSize > data.length - 2) {
                    break;
                }
                byte[] heard = new byte[parseBodyDataSize];
                System.arraycopy(data, 2, heard, 0, parseBodyDataSize);
                parseHead = new String(heard);
                // 截取消息JSON后的数据区 (语音或图片)
                byte[] inforSize = new byte[data.length - 2 - parseBodyDataSize];
                System.arraycopy(data, parseBodyDataSize + 2, inforSize, 0,
                        inforSize.length);
                parseBodyData = inforSize;
                // The message is processed only when Utils reports free storage above zero.
                // Otherwise no chat bean is filled, stored or returned, and only the logs below
                // run.
                if (Utils.getSDAvailableSize() > 0) {
                    try {
                        JSONObject Obj = new JSONObject(parseHead);
                        String data_id = "";
                        if (Obj.has("id")) {
                            data_id = Obj.getString("id");
                            singleChatBean.setId(data_id);
                        }
                        int chat_type = 0;
                        if (Obj.has("chat_type")) {
                            chat_type = Obj.getInt("chat_type");
                            singleChatBean.setChatStyle(chat_type);
                        }
                        // A chat id that is already in ChatDao is not stored again. The bean still
                        // reaches the map at the end, holding only its id and chat style.
                        if (!cleanRepeatData(singleChatBean.getId())) {
                            // Only family, single and custom-group chat styles are stored. Other
                            // styles fall through to the map entry unprocessed.
                            if (singleChatBean.getChatStyle() == Constants.ChatType.FAMILYCHAT.getValue() || singleChatBean.getChatStyle() == Constants.ChatType.SINGLECHAT.getValue() || singleChatBean.getChatStyle() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                                singleChatBean.setLoginuserid(LocalVariable
                                        .getInstance().getLocalUserId());
                                singleChatBean.setInsertstamp(System
                                        .currentTimeMillis());
                                // The values sendflag 3 and setComMeg(true) are also set for type
                                // 31 chats, which keeps incoming records consistent across both
                                // paths.
                                singleChatBean.setChatsendflag(3);
                                singleChatBean.setComMeg(true);
                                if (Obj.has("chat_type")) {
                                    singleChatBean.setChatStyle(Obj.getInt("chat_type"));
                                }
                                int content_type = 0;
                                if (Obj.has("content_type")) {
                                    content_type = Obj.getInt("content_type");
                                    // The wire content_type is converted through
                                    // ChatMsgBean.changeType for display. The raw value is kept
                                    // locally for the branches below and for the validity check.
                                    singleChatBean.setChattype(ChatMsgBean.changeType(content_type));
                                }
                                if (Obj.has("from_user_id")) {
                                    singleChatBean.setUserid(Obj
                                            .getString("from_user_id"));
                                }
                                if (Obj.has("to_id")) {
                                    // to_id is read as a long and stored as text.
                                    singleChatBean.setToId("" + Obj.getLong("to_id"));
                                }
                                if (Obj.has("stamp")) {
                                    // The server stamp is kept in milliseconds and also formatted
                                    // in the device's default time zone.
                                    singleChatBean.setServicestamp(Obj.getLong("stamp"));
                                    Date time = new Date(Obj.getLong("stamp"));
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String sendtime = format.format(time);
                                    singleChatBean.setDate(sendtime);
                                }
                                if (Obj.has("content")) {
                                    JSONObject contentObj = Obj.getJSONObject("content");
                                    if (content_type == 1) {//语音
                                        if (contentObj.has("voice_length")) {
                                            singleChatBean.setLength(contentObj.getInt("voice_length"));
                                        }
                                        // The voice file name relies on the sender id and stamp
                                        // already read above. For example, user 42 with stamp 1000
                                        // gives "42_1000" followed by the recorder extension. The
                                        // content then holds whatever Files.saveSound returns.
                                        String filename = singleChatBean.getUserid() + "_" + singleChatBean
                                                .getServicestamp() + Constants.recorder_extension;
                                        singleChatBean.setContent(Files.saveSound(filename, parseBodyData));
                                        if (contentObj.has("url")) {
                                            singleChatBean.setUrl(contentObj.getString("url"));
                                        }
                                    } else if (content_type == 2) {//文本
                                        singleChatBean.setContent(contentObj.getString("text"));
                                        if (contentObj.has("message_type")) {
                                            singleChatBean.setMessage_type(contentObj.getInt("message_type"));
                                            // A message_type field resets the sender's remote
                                            // photo time to 0, and the image branch does the same.
                                            LocalVariable.getInstance().setRemotePhotoTime(singleChatBean.getUserid(), 0L);
                                        }
                                    } else if (content_type == 3) {//图片
                                        // A GIF uses origin_url for both sizes so the animation is
                                        // kept. Other images take large_url as the large image and
                                        // origin_url as the small one. width, height and size are
                                        // mandatory: if any is missing, getLong throws and nothing
                                        // is stored.
                                        if (contentObj.getString("origin_url").endsWith(".gif")) {
                                            singleChatBean.setLarge_url(contentObj.getString("origin_url"));
                                            singleChatBean.setSmall_url(contentObj.getString("origin_url"));
                                        } else {
                                            singleChatBean.setLarge_url(contentObj.getString("large_url"));
                                            singleChatBean.setSmall_url(contentObj.getString("origin_url"));
                                        }

                                        if (contentObj.has("message_type")) {
                                            singleChatBean.setMessage_type(contentObj.getInt("message_type"));
                                            LocalVariable.getInstance().setRemotePhotoTime(singleChatBean.getUserid(), 0L);
                                        }
                                        singleChatBean.setWidth(contentObj.getLong("width"));
                                        singleChatBean.setHeight(contentObj.getLong("height"));
                                        singleChatBean.setImage_size(contentObj.getLong("size"));
                                    } else if (content_type == 4) {//表情
                                        singleChatBean.setEmotion_id(contentObj.getString("id"));
                                    } else if (content_type == 5) {
                                        singleChatBean.setContent(contentObj.getString("text"));
                                    } else if (content_type == 6) {//视频
                                        // The high-quality video URL and size are preferred, with
                                        // the transformed ones as fallback. The two choices are
                                        // made separately.
                                        if (contentObj.has("high_quality_url")) {
                                            singleChatBean.setVideoUrl(contentObj.getString("high_quality_url"));
                                        } else if (contentObj.has("transformed_url")) {
                                            singleChatBean.setVideoUrl(contentObj.getString("transformed_url"));
                                        }
                                        Log.d(TAG, "high:" + contentObj.optString("high_quality_url") + ",low:" + contentObj.optString("transformed_url") + ",current:" + singleChatBean.getVideoUrl());
                                        if (contentObj.has("preview_pic_url")) {
                                            singleChatBean.setVideoCoverUrl(contentObj.getString("preview_pic_url"));
                                        }
                                        if (contentObj.has("video_length")) {
                                            singleChatBean.setVideoLength(contentObj.getLong("video_length"));
                                        }
                                        if (contentObj.has("high_quality_size")) {
                                            singleChatBean.setVideoSize(contentObj.getLong("high_quality_size"));
                                        } else if (contentObj.has("transformed_size")) {
                                            singleChatBean.setVideoSize(contentObj.getLong("transformed_size"));
                                        }

                                        if (contentObj.has("width")) {
                                            singleChatBean.setWidth(contentObj.getInt("width"));
                                        }

                                        if (contentObj.has("height")) {
                                            singleChatBean.setHeight(contentObj.getInt("height"));
                                        }


                                    }
                                }

                                // An unsupported content type, including 0 when the field is
                                // missing, makes the whole method return null before anything is
                                // stored. The caller therefore gets no header entries either.
                                if (!isValidContentType(content_type)) {
                                    return null;
                                }

                                // Name, icon and family id are filled from local data just before
                                // saving. The bean is inserted, merged into its session, added to
                                // the shared in-memory chat list, and then broadcast with the bean
                                // as an extra.
                                singleChatBean.setName(FamilyUtils.getUserName(singleChatBean.getUserid()));
                                singleChatBean.setIcon(FamilyUtils.getUserIcon(singleChatBean.getUserid()));
                                singleChatBean.setFamilyid(LocalVariable.getInstance().getLocalFamilyId());
                                DBO.insertChat(singleChatBean);
                                ChatManager.getInstance().replace2Session(singleChatBean, "");
                                Constants.chatVectors.add(singleChatBean);
                                Intent intent = new Intent();
                                intent.setAction("com.evrovan.x1.tcp.action.chatnums");
                                intent.putExtra("ChatMsgBean", singleChatBean);
                                LocalBroadcastManager.getInstance(
                                        AppContext.getContext()).sendBroadcast(
                                        intent);
                            }
                        }
                        dataMap.put("chatmsgbean", singleChatBean);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // parseHead is still null here if the case stopped earlier. In that case the break
                // statements above already skipped this logging.
                LogUtil.d(TAG, "TCPPackSocketCallback.parseData:version="
                        + version + ", type=" + type + ", parsedata=" + parseHead);
                Utils.setLog("TCPPackSocketCallback.parseData:version="
                        + version + ", type=" + type + ", parsedata=" + parseHead);

                break;
            case 64://app->服务器 登录返回
                try {
                    // Every login field is optional. The bean enters the map only when the JSON
                    // parses.
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("status")) {
                        lgbean.setStatus(obj.getInt("status"));
                    }
                    if (obj.has("error_code")) {
                        lgbean.setError_code(obj.getInt("error_code"));
                    }
                    if (obj.has("msg")) {
                        lgbean.setMsg(obj.getString("msg"));
                    }
                    if (obj.has("profile_completed")) {
                        lgbean.setProfile_completed(obj.getInt("profile_completed"));
                    }
                    if (obj.has("timo_binded")) {
                        lgbean.setTimo_binded((obj.getInt("timo_binded")));
                    }
                    if (obj.has("family_id")) {
                        lgbean.setFamily_id(obj.getString("family_id"));
                    }
                    dataMap.put("apploginbean", lgbean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 31://--->微聊
                try {
                    // A chat without an id gets the current time in milliseconds as its id, so the
                    // duplicate check below always has a key.
                    JSONObject Obj = new JSONObject(parsedata);
                    if (Obj.has("id")) {
                        String id = Obj.getString("id");
                        singleChatBean.setId(id);
                    } else {
                        singleChatBean.setId("" + System.currentTimeMillis());
                    }

                    boolean isRepeat = cleanRepeatData(singleChatBean.getId());
                    if (!isRepeat) {
                        singleChatBean.setLoginuserid(LocalVariable.getInstance().getLocalUserId());
                        // Chat type defaults to 3. Further down, sos notices change it to 10 and
                        // fence notices change it to 2.
                        singleChatBean.setChattype(3);
                        singleChatBean.setInsertstamp(System.currentTimeMillis());
                        singleChatBean.setChatsendflag(3);
                        singleChatBean.setComMeg(true);
                        if (Obj.has("chat_type")) {
                            // Unlike type 122, chat_type and content_type are stored here as
                            // strings.
                            singleChatBean.setChat_type(Obj.getString("chat_type"));
                        }
                        if (Obj.has("content_type")) {
                            singleChatBean.setContent_type(Obj.getString("content_type"));
                        }
                        if (Obj.has("notice_type")) {
                            singleChatBean.setNotice_type(Obj.getString("notice_type"));
                        }
                        if (Obj.has("from_user_id")) {
                            singleChatBean.setUserid(Obj.getString("from_user_id"));
                        }
                        if (Obj.has("stamp")) {
                            singleChatBean.setServicestamp(Obj.getLong("stamp"));
                            Date time = new Date(Obj.getLong("stamp"));
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String sendtime = format.format(time);
                            singleChatBean.setDate(sendtime);
                        }
                        if (Obj.has("snapshot")) {
                            singleChatBean.setUrl(Obj.getString("snapshot"));
                        }
                        if (Obj.has("content")) {
                            singleChatBean.setContent(Obj.getString("content"));
                        }

                        LocalVariable localVariable = LocalVariable.getInstance();
                        singleChatBean.setName(FamilyUtils.getUserName(singleChatBean.getUserid()));
                        singleChatBean.setIcon(FamilyUtils.getUserIcon(singleChatBean.getUserid()));
                        // A non-empty family id other than "0" from the payload becomes the target
                        // and also overwrites the stored local family id. Otherwise the stored
                        // local family id is used for both.
                        if (Obj.has("family_id") && !Utils.isEmpty(Obj.getString("family_id")) && !"0".equals(Obj.getString("family_id"))) {
                            singleChatBean.setFamilyid(Obj.getString("family_id"));
                            localVariable.setLocalFamilyId(Obj.getString("family_id"));
                            singleChatBean.setToId(Obj.getString("family_id"));
                        } else {
                            singleChatBean.setToId(localVariable.getLocalFamilyId());
                            singleChatBean.setFamilyid(localVariable.getLocalFamilyId());
                        }
                        if (singleChatBean.getNotice_type().equals("fenceIn") || singleChatBean.getNotice_type().equals("fenceOut") ||
                                singleChatBean.getNotice_type().equals("fence") || singleChatBean.getNotice_type().equals("sos")) {
                            if (singleChatBean.getNotice_type().equals("sos")) {
                                singleChatBean.setChattype(10);
                            } else {
                                singleChatBean.setChattype(2);
                            }

                        }

                        if (Obj.has("ext")) {
                            singleChatBean.setExt(Obj.getString("ext"));
                        }

                        if (Obj.has("offline")) {
                            singleChatBean.setOffline(Obj.getInt("offline"));
                        }

                        // Only chatMessage notices carry their own target and chat style. Every
                        // other notice is given chat style 1.
                        if (singleChatBean.getNotice_type().equals("chatMessage")) {
                            if (Obj.has("to_id")) {//发送to ID
                                singleChatBean.setToId("" + Obj.getInt("to_id"));
                            }

                            if (Obj.has("chat_genre")) {//单聊、群聊区分
                                singleChatBean.setChatStyle(Obj.getInt("chat_genre"));
                            }
                        } else {
                            singleChatBean.setChatStyle(1);
                        }

                        if (singleChatBean.getNotice_type().equals("userQuit")) {

                        }

                        if (singleChatBean.getNotice_type().equals("userRemove")) {

                        }
                        // A friend_add with ext lowers that baby's home red-dot count by one, for
                        // example from 3 to 2, and then tells listeners to refresh.
                        if (singleChatBean.getNotice_type().equals("friend_add")) {
                            if (Obj.has("ext")) {
                                JSONObject jsonObject = new JSONObject(Obj.getString("ext"));
                                String babyUserId = jsonObject.getString("baby_id");
                                int homePageReds = LocalVariable.getInstance().getTimoFriendApplysForHomeRed(babyUserId);
                                homePageReds--;
                                LocalVariable.getInstance().setTimoFriendApplysForHomeRed(babyUserId, homePageReds);
                                Intent intent = new Intent();
                                intent.setAction("com.evrovan.x1.tcp.action.friend_apply");
                                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                            }
                        }

                        // Besides fence notices, sos (10), friend_add and friend_del are also kept
                        // out of the database, the chat list and the broadcast. They are still
                        // returned in the map.
                        if (singleChatBean.getChattype() != 10 && singleChatBean.getChattype() != 2
                                && !singleChatBean.getNotice_type().equals("friend_add")
                                && !singleChatBean.getNotice_type().equals("friend_del")) {//安全围栏不需要写入数据库
                            DBO.insertChat(singleChatBean);
                            Constants.chatVectors.add(singleChatBean);
                            ChatManager.getInstance().replace2Session(singleChatBean, "");

                            Intent intent = new Intent();
                            intent.setAction("com.evrovan.x1.tcp.action.chatnums");
                            intent.putExtra("ChatMsgBean", singleChatBean);
                            LocalBroadcastManager.getInstance(AppContext
                                    .getContext()).sendBroadcast(intent);
                        }
                    }
                    dataMap.put("chatmsgbean", singleChatBean);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case 33://--->设备推送消息
                try {
                    JSONObject Obj = new JSONObject(parsedata);
                    // Type 33 device pushes are not checked for duplicates and not stored. They
                    // are returned under "devicenotice" with the local family id.
                    singleChatBean.setLoginuserid(LocalVariable.getInstance().getLocalUserId());
                    singleChatBean.setInsertstamp(System.currentTimeMillis());
                    if (Obj.has("chat_type")) {
                        singleChatBean.setChat_type(Obj.getString("chat_type"));
                    }
                    if (Obj.has("from_user_id")) {
                        singleChatBean.setUserid(Obj.getString("from_user_id"));
                    }
                    if (Obj.has("stamp")) {
                        singleChatBean.setServicestamp(Obj.getLong("stamp"));

                        Date time = new Date(Obj.getLong("stamp"));
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String sendtime = format.format(time);
                        singleChatBean.setDate(sendtime);
                    }
                    if (Obj.has("content")) {
                        singleChatBean.setContent(Obj.getString("content"));
                    }
                    singleChatBean.setFamilyid(LocalVariable.getInstance().getLocalFamilyId());

                    dataMap.put("devicenotice", singleChatBean);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case 34://--->离线数据推送 包括 AssociatorBean
                try {
                    String type2 = "";
                    JSONObject Obj = new JSONObject(parsedata);
                    // The numeric "type2" entry tells the caller which bean to read: 1 for
                    // AssociatorBean, 2 for removeorapplybean, 3 for a ChatMsgBean, and 4 with no
                    // bean. The "group" branch adds no type2.
                    LogUtil.e(TAG, "34--Obj.toString=============" + Obj.toString());
                    if (Obj.has("chat_type")) {
                        type2 = Obj.getString("chat_type");
                    }
                    if (type2.equals("associator")) {//离线动态推送
                        AssociatorBean bean = new AssociatorBean();


                        if (Obj.has("chat_type")) bean.setChat_type(Obj.getString("chat_type"));
                        if (Obj.has("content")) bean.setContent(Obj.getString("content"));
                        if (Obj.has("content_type"))
                            bean.setContent_type(Obj.getString("content_type"));
                        if (Obj.has("expired_flag"))
                            bean.setExpired_flag(Obj.getString("expired_flag"));
                        if (Obj.has("from_user_id"))
                            bean.setFrom_user_id(Obj.getString("from_user_id"));
                        if (Obj.has("notice_type"))
                            bean.setNotice_type(Obj.getString("notice_type"));
                        if (Obj.has("stamp")) bean.setStamp(Obj.getString("stamp"));

                        dataMap.put("type2", 1);
                        dataMap.put("AssociatorBean", bean);
                    } else if (type2.equals("notice")) {//通知讯息
                        // In this branch notice_type is required. If it is missing, getString
                        // throws and the catch drops the packet.
                        String notice_type = Obj.getString("notice_type");
                        if (notice_type.equals("contentNotSupport")) {
                            ChatMsgBean beanx = new ChatMsgBean();

                            beanx.setNotice_type("contentNotSupport");
                            beanx.setContent(Obj.getString("content"));
                            beanx.setId(Obj.getString("chat_msg_id"));
                            beanx.setServicestamp(Obj.getLong("stamp"));
                            beanx.setChattype(3);
                            dataMap.put("type2", 3);
                            dataMap.put("ChatMsgBean", beanx);
                            // This break leaves the outer switch, so the method returns the map
                            // with the unsupported-content bean straight away.
                            break;
                        }
                        if (notice_type.equals("cs_offline_msg")) {
                            dataMap.put("type2", 4);
                            break;
                        }
                        if (Obj.has("applybind_id"))
                            memwebean.setApplybind_id(Obj.getString("applybind_id"));
                        if (Obj.has("chat_type"))
                            memwebean.setChat_type(Obj.getString("chat_type"));
                        if (Obj.has("content")) memwebean.setContent(Obj.getString("content"));
                        // A missing family id or user id falls back to the locally stored value.
                        if (Obj.has("family_id")) {
                            memwebean.setFamily_id(Obj.getString("family_id"));
                        } else {
                            memwebean.setFamily_id(LocalVariable.getInstance().getLocalFamilyId());
                        }
                        if (Obj.has("group_id")) memwebean.setGroup_id(Obj.getLong("group_id"));
                        if (Obj.has("from_user_id"))
                            memwebean.setFrom_user_id(Obj.getString("from_user_id"));
                        if (Obj.has("from_user_name"))
                            memwebean.setFrom_user_name(Obj.getString("from_user_name"));
                        if (Obj.has("from_user_photo"))
                            memwebean.setFrom_user_photo(Obj.getString("from_user_photo"));
                        if (Obj.has("notice_type"))
                            memwebean.setNotice_type(Obj.getString("notice_type"));
                        if (Obj.has("role_name"))
                            memwebean.setRole_name(Obj.getString("role_name"));
                        if (Obj.has("stamp")) memwebean.setStamp(Obj.getLong("stamp"));
                        if (Obj.has("user_id")) {
                            memwebean.setUser_id(Obj.getString("user_id"));
                        } else {
                            memwebean.setUser_id(LocalVariable.getInstance().getLocalUserId());
                        }

                        if (Obj.has("friend_id")) {
                            memwebean.friend_id = Obj.getInt("friend_id");

                        }
                        if (Obj.has("friend_op")) {
                            memwebean.friend_op = Obj.getString("friend_op");

                        }
                        if (Obj.has("title")) {
                            memwebean.title = Obj.getString("title");
                        }
                        if (Obj.has("phone")) {
                            memwebean.phone = Obj.getString("phone");
                        }
                        // The apply or remove bean always starts with familyChoice false.
                        memwebean.setFamilyChoice(false);
                        dataMap.put("type2", 2);
                        dataMap.put("removeorapplybean", memwebean);
                    } else if (type2.equals("group")) {
                        String notice_type = Obj.getString("notice_type");

                        // Friend request and reject notices adjust a per-baby counter that is
                        // first clamped at 0. For example, a stored -1 becomes 0, then a request
                        // makes it 1 and a reject makes it -1.
                        if ((notice_type.equals("friend_request") || notice_type.equals("friend_reject")) && Obj.has("ext")) {
                            JSONObject jsonObject = new JSONObject(Obj.getString("ext"));
                            String babyUserId = jsonObject.getString("baby_id");
                            int homePageReds = LocalVariable.getInstance().getTimoFriendApplysForHomeRed(babyUserId);
                            if (homePageReds < 0) {
                                homePageReds = 0;
                            }
                            if (notice_type.equals("friend_request")) {//添加好友申请
                                homePageReds++;
                                // A request also turns on both red-dot flags for that baby. A
                                // reject changes only the counter.
                                LocalVariable.getInstance().setFriendListApplyView(babyUserId, true);//个人端好友申请红点
                                LocalVariable.getInstance().setFriendHomeApplyView(babyUserId, true);//个人端好友申请红点
                            } else {
                                homePageReds--;
                            }
                            LocalVariable.getInstance().setTimoFriendApplysForHomeRed(babyUserId, homePageReds);
                            Intent intent = new Intent();
                            intent.setAction("com.evrovan.x1.tcp.action.friend_apply");
                            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            case 35: {
                //--->反馈
                FeedBackBean fbbean = new FeedBackBean();
                try {
                    // The default id is the local user id, an underscore and the current
                    // milliseconds. It is replaced by the payload id when one is present, and then
                    // checked against recent feedback.
                    fbbean.setId(LocalVariable.getInstance().getLocalUserId() + "_" + System.currentTimeMillis());
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("id")) {
                        fbbean.setId(obj.getString("id"));
                    }
                    boolean isRepeat = ifRepeatFeedBackData(fbbean.getId());
                    if (!isRepeat) {
                        if (obj.has("chat_type")) {
                            fbbean.setChat_type(obj.getString("chat_type"));
                        }
                        if (obj.has("content")) {
                            fbbean.setContent(obj.getString("content"));
                        }
                        if (obj.has("from_user_id")) {
                            fbbean.setUserid(obj.getString("from_user_id"));
                        }
                        if (obj.has("stamp")) {
                            fbbean.setServicestamp(obj.getLong("stamp"));
                        }
                        if (obj.has("content_type")) {
                            fbbean.setContent_type(obj.getString("content_type"));
                        }
                        if (obj.has("img_url")) {
                            // img_url is read only when its text form is longer than 10
                            // characters, so short values such as "" or "{}" are skipped.
                            if (obj.get("img_url").toString().length() > 10) {
                                JSONObject imgurl = obj.getJSONObject("img_url");
                                if (imgurl.has("small")) {
                                    fbbean.setSmall_url(imgurl.getString("small"));
                                }
                                if (imgurl.has("large")) {
                                    fbbean.setLarge_url(imgurl.getString("large"));
                                }
                            }
                        }
                        if (obj.has("user_id")) {
                            fbbean.setSend_to_userid(obj.getString("user_id"));
                        }
                        if (obj.has("alert")) {
                            fbbean.setAlert(obj.getInt("alert"));
                            // Only alert value 1 reads the alert_content object. Its image and
                            // link fields are each optional.
                            if (fbbean.getAlert() == 1) {
                                JSONObject ac = obj.getJSONObject("alert_content");
                                if (ac.has("img_url"))
                                    fbbean.getAlert_content().img_url = ac.getString("img_url");
                                if (ac.has("http_url"))
                                    fbbean.getAlert_content().http_url = ac.getString("http_url");
                            }
                        }
                        if (obj.has("tuwen_title")) {
                            fbbean.setTuwen_title(obj.getString("tuwen_title"));
                        }
                        if (obj.has("tuwen_time")) {
                            fbbean.setTuwen_time(obj.getLong("tuwen_time"));
                        }
                        if (obj.has("link_url")) {
                            fbbean.setLink_url(obj.getString("link_url"));
                        }
                        if (obj.has("source")) {
                            fbbean.setSource(obj.getInt("source"));
                        }
                        fbbean.setFamilyid(LocalVariable.getInstance().getLocalFamilyId());
                        // Incoming feedback is stored with sendflag 3 and previewed set to 1.
                        fbbean.setSendflag(3);
                        fbbean.setPreviewed(1);
                        fbbean.setInsertstamp(System.currentTimeMillis());
                        //写入数据库
                        FeedBackDao.getInstance(context).insertData(fbbean);
                        ChatManager.getInstance().replace2Session(fbbean);
                    }
                    dataMap.put("feedbackbean", fbbean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 41:
                try {
                    JSONObject dataObject = new JSONObject(parsedata);
                    // Both values are copied into the map as strings, and each one is optional.
                    if (dataObject.has("hand")) {
                        dataMap.put("hand", dataObject.getString("hand"));
                    }
                    if (dataObject.has("user_id")) {
                        dataMap.put("user_id", dataObject.getString("user_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 59: //--->动态评论推送
                try {
                    // Gson fills the comment bean. It is marked unread and tagged with the local
                    // family before picture list setup.
                    FeedCommentItemBean itembean = gson.fromJson(parsedata, FeedCommentItemBean.class);
                    itembean.setIsread(0);
                    itembean.setFamily_id(LocalVariable.getInstance().getLocalFamilyId());

                    itembean.setPicList();

                    boolean inserted;
                    if (itembean.getNotice_type().equals("comment") || itembean.getNotice_type().equals("like") || itembean.getNotice_type().equals("system")) {
                        // The unread counter changes only when TimeLineDao reports a real insert.
                        // It is read from preferences, incremented (for example 4 becomes 5),
                        // broadcast and then saved back.
                        inserted = TimeLineDao.getInstance().insertCommentList(itembean);
                        if (inserted) {
                            SocialFragment.commentNewNums = LocalVariable.getInstance().getIntSP(LocalVariable.getInstance().getLocalUserId() + "_Comment_News");
                            SocialFragment.commentNewNums++;
                            Intent intent = new Intent();
                            intent.setAction("com.evrovan.x1.tcp.action.timeline_news");
                            intent.putExtra("CommentItemBean", itembean);
                            LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                            LocalVariable.getInstance().saveIntSP(LocalVariable.getInstance().getLocalUserId() + "_Comment_News", SocialFragment.commentNewNums);
                        }
                    } else if (itembean.getNotice_type().equals("feed")) {
                        // A new feed item is not stored. It is broadcast, and a per-user
                        // preference flag is set so the new feed can be shown later. Other notice
                        // types do nothing.
                        Intent intent = new Intent();
                        intent.setAction("com.evrovan.x1.tcp.action.timeline_news");
                        intent.putExtra("CommentItemBean", itembean);
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                        LocalVariable.getInstance().saveBoolSP(LocalVariable.getInstance().getLocalUserId() + "_NewFeed", true);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;

            case 62: { //--->身份变更状态推送
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("permission")) {
                        // The new permission updates the shared Constants.aui and is persisted in
                        // LocalVariable, so both hold the same value.
                        Constants.aui.permission = obj.getString("permission");
                        LocalVariable.getInstance().setLocalPermission(Constants.aui.permission);
                    }
                    if (obj.has("content")) {
                        dataMap.put("content", obj.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case 66: {
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("msg_num")) {
                        // Only the message count is returned, and only when present.
                        dataMap.put("msg_num", obj.getInt("msg_num"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case 70: {  //--->健康更新推送
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    // Each listed baby's health prompt count goes up by one. Constants.promptNums
                    // serves as shared scratch storage for the value. One red point and one
                    // broadcast follow for the whole packet.
                    if (obj.has("type") && obj.getString("type").equals("unread")) {
                        JSONArray babyArray = obj.getJSONArray("baby_id");
                        for (int i = 0; i < babyArray.length(); i++) {
                            String baby_id = babyArray.getString(i);
                            Constants.promptNums = LocalVariable.getInstance().getHealthPrompt(baby_id);
                            Constants.promptNums++;
                            LocalVariable.getInstance().setHealthPrompt(baby_id, Constants.promptNums);
                        }
                        LocalVariable.getInstance().setHealthRedPoint(LocalVariable.getInstance().getLocalUserId(), 1);
                        Intent intent = new Intent();
                        intent.setAction("com.evrovan.x1.tcp.action.healthredpoint");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            break;

            case 71: {  //--->用户流量更新推送
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("baby_id")) {
                        Intent intent = new Intent();
                        // The baby id is passed on as an intent extra so receivers know whose data
                        // usage changed.
                        intent.putExtra("baby_id", obj.getString("baby_id"));
                        intent.setAction("com.evrovan.x1.tcp.action.new_flow");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            break;

            case 52: {  //新号码提醒功能
                try {
                    LogUtil.d("shortnum", parsedata);
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("calllogs")) {
                        JSONArray jsonArray = obj.getJSONArray("calllogs");
                        // Only the first call log entry is looked at.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            String phone = jsonObject.getString("phone");
                            long stamp = jsonObject.getLong("stamp");
                            long lastCallTime = LocalVariable.getInstance().getLastCallTime();
                            long baby_id = jsonObject.getLong("baby_id");//手表user_id

                            // The window is reject_internal in seconds, or 60 when it is 0. With
                            // 60, the limit is 60000 ms: a call stamp 50000 ms from the last call
                            // time triggers the prompt, and one 70000 ms away does not.
                            long time = SaveOrReadUtil.readConfigData().getReject_internal();
                            if (time == 0) {
                                time = 60;
                            }
                            if (Math.abs(stamp - lastCallTime) < time * 1000) {
                                Intent intent = new Intent("com.evrovan.x1.tcp.action.contactadd");
                                intent.putExtra("shortnum", phone);
                                intent.putExtra("baby_id", baby_id);
                                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                                // The number, the baby id and a not-yet-shown flag are saved so
                                // the prompt can be shown again later.
                                LocalVariable.getInstance().saveShortNum(phone);
                                LocalVariable.getInstance().saveShortByby_id(baby_id);
                                LocalVariable.getInstance().saveShortNumShow(false);
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            break;

            case 72: {   //设备配置信息
                // Gson fills the config first. The two switches are then read again from the raw
                // JSON and set to -1 whenever their keys are absent, which overrides any value
                // Gson produced.
                TimoConfigInfoBean configInfoBean = gson.fromJson(parsedata, TimoConfigInfoBean.class);
                try {
                    JSONObject jsonObject = new JSONObject(parsedata);
                    JSONObject settingJSONObject = jsonObject.optJSONObject("setting");
                    if (settingJSONObject != null) {
                        int friend_radar_switch = settingJSONObject.optInt("friend_radar_switch", -1);
                        configInfoBean.setting.friend_radar_switch = friend_radar_switch;
                        int recommend_switch = settingJSONObject.optInt("recommend_switch", -1);
                        configInfoBean.setting.recommend_switch = recommend_switch;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The config is broadcast even when the switch re-read fails.
                Intent intent = new Intent();
                intent.setAction("com.evrovan.x1.tcp.action.timoconfig");
                intent.putExtra("TimoConfigInfoBean", configInfoBean);
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
            }
            break;

            case 61: {  //--->版本更新消息
                try {
                    // The upgrade bean is returned as Gson builds it, without further checks.
                    FrimVersionUpgradeBean frimVersionUpgradeBean = gson.fromJson(parsedata, FrimVersionUpgradeBean.class);
                    dataMap.put("FrimVersionUpgrade", frimVersionUpgradeBean);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            break;

            case 56: { //媒体状态消息
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    if (obj.has("status")) {
                        String str = obj.getString("status");
                        // Only "downloaded" and "received" statuses are passed on, together with
                        // the optional content.
                        if (str.equals("downloaded") || (str.equals("received"))) {
                            dataMap.put("status", str);
                            if (obj.has("content")) {
                                dataMap.put("content", obj.getString("content"));
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            break;

            case 58: {
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    // The baby id only gates the broadcast. It is not added to the intent.
                    if (obj.has("baby_id")) {
                        Intent intent = new Intent();
                        intent.setAction("com.evrovan.x1.tcp.action.monitor");
                        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case 54: {
                try {
                    JSONObject obj = new JSONObject(parsedata);
                    LogUtil.e("54", "json===" + obj.toString());
                    // Only "contact" and "timostep" set an action on the intent. The step update
                    // also carries the baby id as "UserId".
                    if (obj.has("type")) {
                        String type2 = obj.getString("type");
                        Intent intent = new Intent();
                        if (type2.equals("contact")) {//联系人红点
                            intent.setAction("com.evrovan.x1.tcp.action.contactrefresh");
                        } else if (type2.equals("timostep")) {//步数
                            intent.setAction("com.evrovan.x1.health.action.healthtimosteps");
                            if (obj.has("baby_id")) {
                                intent.putExtra("UserId", obj.getString("baby_id"));
                            }
                        }
                        LocalBroadcastManager.getInstance(AppContext
                                .getContext()).sendBroadcast(intent);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
        // Cases that stop early with break still return this map with at least the header entries.
        return dataMap;
    }

    /**
     * Reads the event type from data.type, deserializes the data string into the bean class for
     * that type, and posts the bean on the RxBus. Unknown types are ignored. The first seven types
     * check for "data" first. The last five call getString directly, so a missing "data" throws
     * and is caught. The payload is parsed once here and once more inside getTcp_123_28_type.
     */
    public void handleVideoCallMessage(String parsedata) {
        String type1 = getTcp_123_28_type(parsedata);
        try {
            JSONObject Obj = new JSONObject(parsedata);

            LogUtil.d(TAG + "_Video_Call_X1_Tcp_Main_Process", "receive tcp " + type1 + ":" + Obj);
            if ("apply_resp".equals(type1)) {
                if (Obj.has("data")) {
                    TcpVideoCallOutResponse tcpVideoCallOutResponse2 = JsonUtils.fromJson(Obj.getString("data"), TcpVideoCallOutResponse.class);
                    RxBus.getDefault().post(tcpVideoCallOutResponse2);
                }
            } else if ("apply".equals(type1)) {
                if (Obj.has("data")) {
                    TcpVideoCallInRequest tcpVideoCallInRequest = JsonUtils.fromJson(Obj.getString("data"), TcpVideoCallInRequest.class);
                    RxBus.getDefault().post(tcpVideoCallInRequest);
                }
            } else if ("invite".equals(type1)) {
                if (Obj.has("data")) {
                    TcpVideoCallInviteMeRequest tcpVideoCallInviteMeRequest = JsonUtils.fromJson(Obj.getString("data"), TcpVideoCallInviteMeRequest.class);
                    RxBus.getDefault().post(tcpVideoCallInviteMeRequest);
                }
            } else if ("invite_cancle".equals(type1)) {   //对方取消了呼叫我
                if (Obj.has("data")) {
                    TcpVideoCallInviteCancelRequest tcpVideoCallInviteCancelRequest = JsonUtils.fromJson(Obj.getString("data"), TcpVideoCallInviteCancelRequest.class);
                    RxBus.getDefault().post(tcpVideoCallInviteCancelRequest);
                }

            } else if ("invite_resp".equals(type1)) {// 呼叫我的响应
                if (Obj.has("data")) {
                    TcpVideoCallInviteResponse tcpVideoCallInviteResponse = JsonUtils.fromJson(Obj.getString("data"), TcpVideoCallInviteResponse.class);
                    RxBus.getDefault().post(tcpVideoCallInviteResponse);
                }
            } else if ("invite_cancle_resp".equals(type1)) { // 用户取消呼叫我的响应
                if (Obj.has("data")) {

                    TcpVideoCallInviteCancelResp tcpVideoCallInviteCancelResp = JsonUtils.fromJson(Obj.getString("data"), TcpVideoCallInviteCancelResp.class);
                    RxBus.getDefault().post(tcpVideoCallInviteCancelResp);

                }
            } else if ("home_resp".equals(type1)) {
                if (Obj.has("data")) {
                    TcpOneKeyHomeResponse tcpOneKeyHomeResponse = JsonUtils.fromJson(Obj.getString("data"), TcpOneKeyHomeResponse.class);
                    RxBus.getDefault().post(tcpOneKeyHomeResponse);

                }
            } else if ("incoming_call".equals(type1)) {

                TcpOtherReceiveMyCall tcpOtherReceiveMyCall = JsonUtils.fromJson(Obj.getString("data"), TcpOtherReceiveMyCall.class);
                RxBus.getDefault().post(tcpOtherReceiveMyCall);


            } else if ("online".equals(type1)) {
                TcpOnline tcpOnline = JsonUtils.fromJson(Obj.getString("data"), TcpOnline.class);
                RxBus.getDefault().post(tcpOnline);
            } else if ("home_abort".equals(type1)) {
                TcpHomeAbort tcpHomeAbort = JsonUtils.fromJson(Obj.getString("data"), TcpHomeAbort.class);
                RxBus.getDefault().post(tcpHomeAbort);

            } else if ("hungup_endcall".equals(type1)) {
                TcpHungupEndCall tcpHungupEndCall = JsonUtils.fromJson(Obj.getString("data"), TcpHungupEndCall.class);
                RxBus.getDefault().post(tcpHungupEndCall);

            } else if ("hungup_reject".equals(type1)) {
                TcpHungupRejectCall tcpHungupRejectCall = JsonUtils.fromJson(Obj.getString("data"), TcpHungupRejectCall.class);
                RxBus.getDefault().post(tcpHungupRejectCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns data.type from the payload, or an empty string when the JSON is invalid or either
     * key is missing. An empty string matches no type in handleVideoCallMessage.
     */
    public static String getTcp_123_28_type(String parsedata) {
        String type1 = "";
        try {
            JSONObject obj = new JSONObject(parsedata);
            if (obj.has("data")) {
                JSONObject data1 = obj.getJSONObject("data");
                if (data1.has("type")) {
                    type1 = data1.getString("type");
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return type1;
    }

    /**
     * Returns true when ChatDao already holds a chat with this id. Both chat paths skip storing
     * the message in that case.
     */
    private boolean cleanRepeatData(String dataId) {

        return ChatDao.getInstance().hasChatId(dataId);
    }

    /**
     * An empty id never counts as a repeat. Only the last 100 entries of Constants.fbDataArrays
     * are scanned: with 250 entries, indices 150 to 249 are checked. Entries with a null id are
     * ignored, and an error during the scan counts as no repeat.
     */
    private boolean ifRepeatFeedBackData(String dataId) {
        if (Utils.isEmpty(dataId)) {
            return false;
        }
        boolean isRepeat = false;
        try {
            if (Constants.fbDataArrays != null && Constants.fbDataArrays.size() > 0) {
                // 只检查最近的100条
                int i = 0;
                if (Constants.fbDataArrays.size() > 100) {
                    i = Constants.fbDataArrays.size() - 100;
                }
                for (; i < Constants.fbDataArrays.size(); ++i) {
                    String uuid = Constants.fbDataArrays.get(i).getId();
                    if (uuid != null) {
                        if (uuid.equals(dataId)) {
                            isRepeat = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRepeat;
    }


    /**
     * Accepts content types 1 through 6. Any other value, such as 0 from a missing field or 7,
     * makes parseData return null for a type 122 chat.
     */
    public boolean isValidContentType(int contentType) {
        return contentType == 1    //语音
                || contentType == 2  //文本
                || contentType == 3  //图片
                || contentType == 4  //表情
                || contentType == 5
                || contentType == 6  //视频
                ;
    }
}
