/*
 * Reports this device's push token and push receipt or click acknowledgements to the backend, and
 * turns a clicked push payload into navigation. A click enters clickCustomAction, which checks a
 * stored flag, the login token and the family member list before parsing the payload JSON. It then
 * hands the payload to clickCustomDoAction, which dispatches on the "page" field either to an
 * EasyPageManager page or to an explicit Intent. For video chat pushes, getVideoChatType and
 * getPushBean read the chat type and a session string from the same payload to build a trace ping.
 * Token and ack uploads read the access token and user id from LocalVariable and go through
 * HttpPresenter asynchronously.
 */
package com.evrovan.upd.x1.push;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.FamilyManagerActivity;
import com.evrovan.upd.x1.activity.FeedBackActivity;
import com.evrovan.upd.x1.activity.FeedItemDetailActivity;
import com.evrovan.upd.x1.activity.HabitActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.activity.IndexActivity;
import com.evrovan.upd.x1.activity.LocationActivity;
import com.evrovan.upd.x1.activity.MainActivity;
import com.evrovan.upd.x1.activity.QQBindActivity;
import com.evrovan.upd.x1.activity.QueryChargeActivity;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.activity.chat.SessionActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthDetailActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthHomeShareActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthMedalActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthMedalShareActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthReportActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthSetActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthShareRankActivity;
import com.evrovan.upd.x1.activity.health_sport.HealthSpaceActivity;
import com.evrovan.upd.x1.activity.phone.PhoneBindActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.shopping.ShoppingHeaderItem;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.fragment.friends.FriendFragment;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.AESCryptUtils;
import com.evrovan.upd.x1.utils.FamilyManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.VideoCallActivity;
import com.evrovan.upd.x1.videocall.bean.PushBean;
import com.evrovan.upd.x1.videocall.bean.TraceBean;
import com.evrovan.upd.x1.videocall.manger.TraceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {
    private static final String TAG = PushHelper.class.getName();
    private static final String PUSH_TAG = "_PUSH";
    private static final String DEVICE_TOKEN_STORE = "device_token_store";
    /**
     * Eager singleton built when the class loads; getInstance always hands back this same object.
     */
    private static final PushHelper instance = new PushHelper();
    /**
     * Opened during class initialization, so AppContext.getContext() must already return a context
     * the first time PushHelper is touched, or class initialization fails.
     */
    private static final SharedPreferences DEVICE_TOKEN_PREFS = AppContext
            .getContext().getSharedPreferences(DEVICE_TOKEN_STORE, Context.MODE_PRIVATE);

    public static PushHelper getInstance() {
        return instance;
    }

    /**
     * Uses Utils.getUniqueId() as the device token and looks the push type up by enum constant
     * name; valueOf throws IllegalArgumentException if PushType has no constant with that exact
     * name.
     */
    public void sendRandomMode(final Context context) {
        String deviceToken = Utils.getUniqueId();
        sendClientIdToServer(context,deviceToken, PushActionManager.PushType.valueOf("umeng"));
    }

    // 将友盟生成的token传给服务器
    public void sendClientIdToServer(final Context context, final String deviceToken, final PushActionManager.PushType pushType) {
        // Two early exits: a null context or a blank access token means no request is made and no
        // token is saved locally.
        if (context == null) {
            LogUtil.i(TAG + PUSH_TAG, "sendClientIdToServer|非法不同步device_token|" + pushType.getType());
            return;
        }
        final String token = LocalVariable.getInstance().getToken();
        if (StringUtils.isBlank(token)) {
            LogUtil.i(TAG + PUSH_TAG, "sendClientIdToServer|非法不同步access_token|" + pushType.getType());
            return;
        }

        LogUtil.e(TAG + PUSH_TAG, "sendClientIdToServer[]--devicetoken===" + deviceToken + ", pushtype===" + pushType.getType());
        // The request map carries the current time in milliseconds as "stamp", the push type's
        // numeric code as "device_type", and a constant "version" of 1.
        final HashMap<String, String> params = new HashMap<>();
        params.put("app_version", String.valueOf(Utils.getVersionCode()));//新增字段,将手机当前 app 版本号传给服务器
        params.put("device_token", deviceToken);
        params.put("udid", Utils.getDeviceId());
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", token);
        params.put("device_type", String.valueOf(pushType.getType()));
        params.put("model", Build.MODEL);
        params.put("version", String.valueOf(1));
        LogUtil.i(TAG + PUSH_TAG, "sendClientIdToServer|start|" + deviceToken + "|" + pushType.getType());
        // The call is asynchronous and returns at once. The device token is stored locally only
        // from onNext, so a rejected or failed upload leaves the previously saved token as it was.
        HttpPresenter.getInstance().updateDeviceToken(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                LogUtil.i(TAG + PUSH_TAG, "sendClientIdToServer|success|" + pushType.name());
                // Saves through the application context rather than the caller's context, so the
                // save does not depend on the lifetime of the context passed in.
                PushActionManager.getInstance().saveDeviceToken(AppContext.getContext(), pushType, deviceToken);
            }

            @Override
            public void onApiException(ApiException e) {
                // API failures are only logged, with the local user id and message; nothing is
                // retried and nothing is saved.
                super.onApiException(e);

                String sb = "push failuserid:" +
                        LocalVariable.getInstance().getLocalUserId();

                sb += ",message==";

                sb += e.getMessage();
                LogUtil.i(TAG + PUSH_TAG, "sendClientIdToServer|fails|" + pushType.name() + "|" + sb);
            }
        });
    }

    /**
     * Acknowledgement kinds and the numeric codes sent as "ack_type": receive is 1 and click is 2.
     */
    public enum PushActType {

        receive(1), click(2);
        private int type;

        PushActType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear scan over the constants; an unknown code such as 3 returns null, which
         * sendClientActToServer treats as "send nothing".
         */
        public static PushActType getByType(int type) {
            for (PushActType item : PushActType.values()) {
                if (item.getType() == type) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * 发送推送客户端反馈信息
     */
    public void sendClientActToServer(Context context, String msgId, final PushActionManager.PushType pushType, final PushActType ackType) {
        // Nothing is sent when either enum is null or msgId is blank.
        if (pushType == null || ackType == null || StringUtils.isBlank(msgId)) {
            return;
        }
        final String user_id = LocalVariable.getInstance().getLocalUserId();
        final String token = LocalVariable.getInstance().getToken();
        final HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_id", user_id);
        params.put("push_type", String.valueOf(pushType.getType()));
        params.put("msg_id", msgId);
        params.put("ack_type", String.valueOf(ackType.getType()));
        LogUtil.i(TAG + PUSH_TAG, "sendClientActToServer|" + msgId + "|" + user_id + "|" + ackType.name());
        HttpPresenter.getInstance().pushAck(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData data) {
                super.onNext(data);
                // A response reaching onNext does not by itself mean the ack was accepted; only a
                // body code of 200 is logged as success, and any other code is logged with the
                // server message.
                int code = data.getCode();
                if (code == 200) {
                    LogUtil.i(TAG, "sendClientActToServer|success|" + code);
                } else {
                    LogUtil.i(TAG, "sendClientActToServer|fails|" + code + "|" + data.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                StringBuilder sb = new StringBuilder();
                sb.append("push failuserid:");
                sb.append(
                        LocalVariable.getInstance().getLocalUserId());
                sb.append("message==");
                sb.append(e.getMessage());
                Utils.setLog(sb.toString());
            }
        });
    }

    /**
     * Entry point for a clicked push. It decides whether to route by payload, fall back to a start
     * screen, or do nothing at all.
     */
    public void clickCustomAction(final Context context, String payload){

        LogUtil.i("@@@@@@@@@@@@umeng|clickCustomAction|" + payload);

        if (context == null) {
            return;
        }

        // Any value of the "forceground" int preference other than 0 makes the click a no-op: no
        // screen opens.
        if (LocalVariable.getInstance().getIntSP("forceground") == 0) {

            // Routing by payload needs both a non-empty access token and at least one family
            // member in Constants.aui.members. Otherwise the payload is not parsed: an empty
            // payload opens IndexActivity and any other payload opens MainActivity.
            if (!Utils.isEmpty(LocalVariable.getInstance().getToken())
                    && Constants.aui.members != null && Constants.aui.members.size() > 0) {

                try {

                    // Invalid JSON, and any JSONException thrown inside clickCustomDoAction (for
                    // example a missing "page"), lands in the catch below and opens IndexActivity
                    // instead.
                    JSONObject jsonObject = new JSONObject(payload);
                    clickCustomDoAction(context, jsonObject, payload);

                }catch (JSONException e){
                    LogUtil.e(TAG, e.getMessage(), e);
                    Intent intent = new Intent(context, IndexActivity.class);
                    // NEW_TASK is needed because the context here need not be an Activity, and
                    // Android requires this flag to start an activity from a non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            }else {
                if (Utils.isEmpty(payload)) {
                    Intent intent = new Intent(context, IndexActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }

        }
    }

    /**
     * Routes a parsed push to its screen by the "page" value. Unknown pages fall through to
     * HomeActivity. JSONExceptions from required fields propagate to clickCustomAction.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void clickCustomDoAction(Context context,JSONObject jsonObject,String payload) throws JSONException {
        LogUtil.d(TAG, " push jsonObject:" + jsonObject.toString());
        // Records the click with the raw payload before any routing, so it is logged even if
        // routing later throws.
        TracLog.opClick("apppush", payload);
        // Disables the keyguard through a KeyguardLock before launching the target screen.
        KeyguardManager mKeyguardManager = (KeyguardManager) (context
                .getSystemService(Context.KEYGUARD_SERVICE));
        KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager
                .newKeyguardLock("Lock");
        mKeyguardLock.disableKeyguard();

        // "page" is required: getString throws JSONException when it is absent. "user_id" is
        // optional and defaults to the empty string.
        String page = jsonObject.getString("page");
        LogUtil.e(TAG, "page===" + page);
        String userid = "";

        if (jsonObject.has("user_id")) {
            userid = jsonObject.getString("user_id");
        }
        if (page.equals("friend")) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userid);
            if (jsonObject.has("extra")) {
                // "extra" holds a JSON object encoded as a string, which is parsed a second time
                // here.
                JSONObject object= new JSONObject(jsonObject.getString("extra"));
                LogUtil.e(TAG, "friend_push_extra====" + object.toString());
                if (object.has("phone")) {
                    bundle.putString("Phone", object.getString("phone"));
                }
                if (object.has("friend_id")) {
                    bundle.putLong("friend_id", object.getLong("friend_id"));
                }
                // Only two extra types set "source": friend_request maps to ActionType.apply, and
                // friend_add maps to ActionType.fromChatorPush. Any other type leaves source
                // unset.
                if (object.has("type")) {
                    String type = object.getString("type");
                    if (type.equals("friend_request")) {
                        bundle.putString("source", FriendFragment.ActionType.apply.toString());
                    } else if (type.equals("friend_add")) {
                        bundle.putString("source", FriendFragment.ActionType.fromChatorPush.toString());
                    }
                }
                if (object.has("request_id")) {
                    bundle.putLong("request_id", object.getLong("request_id"));
                }
            }
            bundle.putBoolean("PUSH", true);
            LogUtil.e(TAG, "friend userid===" + userid + ", phone===" + jsonObject.optString("extra"));
            // This branch alone passes 1 as the last showMyPage argument; every other
            // EasyPageManager call here passes 0.
            EasyPageManager.friendInfo.showMyPage(context, bundle,Intent.FLAG_ACTIVITY_NEW_TASK,1);
        } else if (page.equals("eshopdetail")){
            Bundle bundle = new Bundle();
            bundle.putBoolean("PUSH", true);
            bundle.putString("type", "");
            if (jsonObject.has("extra")) {
                JSONObject object = new JSONObject(jsonObject.getString("extra"));
                if (object.has("id")) {
                    bundle.putInt("itemid", object.getInt("id"));
                }
                if (object.has("type")) {
                    // Without "extra", or without an "extra.type" matching one of the handled
                    // JumpType values, this branch opens nothing. Goods or group detail opens the
                    // shopping detail page, HTML opens a web client only for a non-blank url, and
                    // GROUPSOFT opens the group page.
                    if (object.getInt("type") == ShoppingHeaderItem.JumpType.GOODSDETAIL.getValue()
                            || object.getInt("type") == ShoppingHeaderItem.JumpType.GROUPDETAIL.getValue()) {
                        bundle.putString("TabName","通知");
                        EasyPageManager.shoppingdetail.showMyPage(context, bundle,Intent.FLAG_ACTIVITY_NEW_TASK,0);
                    }else if (object.getInt("type") == ShoppingHeaderItem.JumpType.HTML.getValue()){
                        if (object.has("url") && !StringUtils.isBlank(object.getString("url"))){
                            // Any exception while building or starting this intent is only
                            // printed, so the click then shows nothing.
                            try {
                                    LogUtil.e(TAG, "url===" + object.getString("url"));
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setClass(context, YouzanClientActivity.class);
                                    intent.putExtra("PUSH", true);
                                    intent.putExtra("title", "糖猫严选");
                                    intent.putExtra("url", object.getString("url"));
                                    context.startActivity(intent);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else if (object.getInt("type") == ShoppingHeaderItem.JumpType.GROUPSOFT.getValue()){
                        bundle.putString("TabName","通知");
                        EasyPageManager.shoppinggroupdetail.showMyPage(context, bundle,Intent.FLAG_ACTIVITY_NEW_TASK,0);
                    }
                }
            }
        }
        else if (page.equals("habit")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("user_id", userid);
            intent.putExtra("PUSH", true);
            intent.setClass(context, HabitActivity.class);
            context.startActivity(intent);
        } else if (page.equals("newsflowdetail")){
            Bundle bundle = new Bundle();
            bundle.putBoolean("PUSH", true);
            bundle.putString("type", "");
            if (jsonObject.has("extra")){
                JSONObject object = new JSONObject(jsonObject.getString("extra"));
                LogUtil.e(TAG, "news_push_extra====" + object.toString());
                if (object.has("gid")) {
                    // "gid" is read as a string and parsed to long. A non-numeric value throws
                    // NumberFormatException, which is not a JSONException, so the handler in
                    // clickCustomAction does not catch it.
                    bundle.putLong("gid", Long.valueOf(object.getString("gid")));
                }
            }
            EasyPageManager.teemoNewsNormal.showMyPage(context, bundle,Intent.FLAG_ACTIVITY_NEW_TASK,0);
        }
        else if (page.equals("customerService")) {
            LocalVariable localVariable = LocalVariable.getInstance();
            // The phone of the local user's family member is sent as "cellNo". A blank phone is
            // normalized to the empty string.
            String x1Tel = FamilyUtils.getMember(localVariable.getLocalUserId()).phone;
            if (StringUtils.isBlank(x1Tel)) {
                x1Tel = "";
            }

            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("uid", localVariable.getLocalUserId());
            // Seconds, not milliseconds: for example 123456789 ms becomes 123456.
            paramMap.put("ts", System.currentTimeMillis() / 1000);//获取当前时间（秒）
            paramMap.put("plat", "app");
            paramMap.put("cellNo", x1Tel);
            paramMap.put("nickName", "123");
            // The map is serialized with Gson and then AES-encrypted. If encryption throws, the
            // exception is only printed and encodeParams stays null. The decrypt that follows is
            // used only for the debug log.
            String json = new Gson().toJson(paramMap, Map.class);
            LogUtil.d(TAG, "json:" + json);
            String encodeParams = null;
            try {
                encodeParams = AESCryptUtils.encrypt(json, "<AES_KEY>");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String decodeParams = null;
            decodeParams = AESCryptUtils.decrypt(encodeParams, "<AES_KEY>");
            LogUtil.d(TAG, "encodeParams:" + encodeParams);
            LogUtil.d(TAG, "decodeParams:" + decodeParams);
            String url = "https://support.example/m-user/f-login?param=" + encodeParams;
            LogUtil.d(TAG, "url===" + url);

            // Opens the built URL in WebActivity with JumpType 3.
            Intent intent = new Intent(context, WebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("JumpType", 3);
            intent.putExtra("url", url);
            context.startActivity(intent);

            // After the page is launched, the unread-message flag for the local user's answer
            // center is cleared.
            localVariable.setAnswerCenterHasUnReadMsg(localVariable.getLocalUserId(), false);
        }
        else if (page.equals("magicvoice")){
            Bundle bundle = new Bundle();
            if (jsonObject.has("extra")){
                JSONObject object = new JSONObject(jsonObject.getString("extra"));
                if (object.has("story_id")) {
                    // "story_id" is read as a string from the nested extra and parsed to long,
                    // then passed as "TrackId".
                    bundle.putLong("TrackId", Long.valueOf(object.getString("story_id")));
                }
            }
            EasyPageManager.voicechangelist.showMyPage(context, bundle,Intent.FLAG_ACTIVITY_NEW_TASK,0);
        }
        else if (page.equals("dubbing")){
            Bundle bundle = new Bundle();
            bundle.putString("user_id", userid);
            EasyPageManager.interestingdubbing.showMyPage(context, bundle,Intent.FLAG_ACTIVITY_NEW_TASK,0);
        }
        else if (page.equals("vxpUpdated")) {
            // Passes the optional user id under the key "UserId", unlike the "user_id" key used by
            // the dubbing branch above.
            Bundle bundle = new Bundle();
            bundle.putString("UserId", userid);
            EasyPageManager.firmwareversion.showMyPage(context, bundle,Intent.FLAG_ACTIVITY_NEW_TASK,0);
        }
        else {
            // Every remaining page shares this one intent, with REORDER_TO_FRONT | NEW_TASK and
            // PUSH=true. Each branch only sets the class and extras, and a single startActivity at
            // the end launches it. The videoChat branch may return before that launch.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PUSH", true);
            if (page.equals("chat")) {
                intent.setClass(context, SessionActivity.class);
            }
            else if (page.equals("set")){
                intent.setClass(context, HomeActivity.class);
                intent.putExtra("TabType", "timo");
            }
            else if (page.equals("members")){
                intent.setClass(context, FamilyManagerActivity.class);
            }
            else if (page.equals("home")) {
                intent.setClass(context, HomeActivity.class);
                intent.putExtra("TabType", "timo");
            } else if (page.equals("feedback")) {
                intent.setClass(context, FeedBackActivity.class);
            } else if (page.equals("associator")) {
                // The static list is created lazily and grows by one entry per associator click.
                // The same flag is appended again on repeated clicks, and a missing "expired_flag"
                // throws JSONException.
                if (Constants.associatorPushList == null) {
                    Constants.associatorPushList = new ArrayList<>();
                }
                Constants.associatorPushList.add(jsonObject.getString("expired_flag"));   // 到期时间字段

                String signatureUrl = null;
                // The TreeMap keeps keys in sorted order (id, stamp, token) when they are handed
                // to signatureURL. The stamp here is in milliseconds, unlike the seconds used for
                // customer service. If signing fails, the url becomes the empty string.
                SortedMap<String, String> sortedMap = new TreeMap<>();
                // Reads "user_id" with getString directly, so this page throws JSONException when
                // the push has no user_id, even though userid above defaults to the empty string.
                sortedMap.put("id", jsonObject.getString("user_id"));
                sortedMap.put("stamp", "" + System.currentTimeMillis());
                sortedMap.put("token", LocalVariable.getInstance().getToken());
                try {
                    signatureUrl = Utils.signatureURL(URLs.DOMAIN_NAME + "/mall/info.do?", sortedMap, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    signatureUrl = "";
                }
                intent.putExtra("id", jsonObject.getString("user_id"));
                intent.putExtra("url", signatureUrl);
                intent.putExtra("title", StringUtils.getString(R.string.h5_title_period_of_validity));
                intent.setClass(context, HowDownAppActivity.class);
                TracLog.opClick("apppush", "renewals");

            } else if (page.equals("qqbind")) {
                intent.setClass(context, QQBindActivity.class);
            } else if (page.equals("smsbind")) {
                intent.setClass(context, PhoneBindActivity.class);
            } else if (page.equals("rank")) {
                intent.setClass(context, HealthDetailActivity.class);
                intent.putExtra("UserId", userid);
                intent.putExtra("ShowType", 1);
            } else if (page.equals("info")) {
                intent.setClass(context, HealthActivity.class);
                // Writes the shared static FamilyManager.currentUserId before launching, so the
                // user chosen by the push stays in effect beyond this intent.
                FamilyManager.currentUserId = userid;
                intent.putExtra("UserId", userid);
            } else if (page.equals("sport")) {
                intent.setClass(context, HealthDetailActivity.class);
                intent.putExtra("UserId", userid);
                intent.putExtra("ShowType", 0);
            } else if (page.equals("medal")) {
                // Here "extra" is read directly as an int medal id, not as a nested JSON string. A
                // value that cannot be coerced to an int throws JSONException.
                int medal = jsonObject.getInt("extra");
                intent.setClass(context, HealthMedalActivity.class);
                intent.putExtra("UserId", userid);
                intent.putExtra("medalId", medal);
            } else if (page.equals("measure")) {
                intent.setClass(context, HealthSetActivity.class);
                intent.putExtra("UserId", userid);
            } else if (page.equals("report")) {
                intent.setClass(context, HealthReportActivity.class);
                intent.putExtra("UserId", userid);
                intent.putExtra("height", -1);
                intent.putExtra("From", "FromInitSet");
            } else if (page.equals("sport-share")) {
                intent.setClass(context, HealthHomeShareActivity.class);
                intent.putExtra("UserId", userid);
            } else if (page.equals("rank-share")) {
                intent.setClass(context, HealthShareRankActivity.class);
                intent.putExtra("UserId", userid);
                intent.putExtra("ShowType", 1);
            } else if (page.equals("medal-share")) {
                int medal = jsonObject.getInt("extra");
                intent.setClass(context, HealthMedalShareActivity.class);
                intent.putExtra("UserId", userid);
                intent.putExtra("medalId", medal);
            } else if (page.equals("sport-manage")) {
                intent.setClass(context, HealthSpaceActivity.class);
                intent.putExtra("UserId", userid);
            }else if (page.equals("map")){
                intent.setClass(context, LocationActivity.class);
                intent.putExtra("activity","HomeActivity");
            }
            // 圈子模块跳转
            else if (page.equals("feed")) {
                intent.setClass(context, FeedItemDetailActivity.class);
                // "sender" and "extra" are parsed to longs only when they are non-empty. "obj_id"
                // becomes the comment id only when "type" is "comment", and then Input=true is
                // added. getString("type") throws when obj_id is present but type is absent.
                FeedCommentItemBean bean = new FeedCommentItemBean();
                if (jsonObject.has("sender")) {
                    String sender = jsonObject.getString("sender");
                    if (!Utils.isEmpty(sender)) {
                        bean.sender.user_id = Long.valueOf(sender);
                    }
                }
                if (jsonObject.has("extra")) {
                    String id = jsonObject.getString("extra");
                    if (!Utils.isEmpty(id)) {
                        bean.setFeed_id(Long.valueOf(id));
                    }
                }
                if (jsonObject.has("obj_id")) {
                    String comment_id = jsonObject.getString("obj_id");
                    if (jsonObject.getString("type").equals("comment")) {
                        if (!Utils.isEmpty(comment_id)) {
                            bean.setComment_id(Long.valueOf(comment_id));
                            // 评论带输入法弹出
                            intent.putExtra("Input", true);
                        }
                    }
                }
                intent.putExtra("Bean", bean);
            }
            else if (page.equals("social")){
                intent.setClass(context, HomeActivity.class); // 直接跳到圈子的tab上
                intent.putExtra("TabType", page);
            }
            else if (page.equals("phoneCharge")){   // 手机充值
                intent.setClass(context, QueryChargeActivity.class);
                intent.putExtra("from", "push");
                intent.putExtra("user_id",userid);
            }
            else if (page.equals("videoChat")) {
                // "stamp" is compared with System.currentTimeMillis(), so it must be epoch
                // milliseconds. A missing or zero stamp leaves push_time at 0, so the elapsed time
                // always exceeds one minute.
                long time = 0;
                if (jsonObject.has("stamp")) {
                    time = jsonObject.getLong("stamp");
                }
                long push_time = 0;
                if(time != 0){
                    push_time = time;
                }
                long current_time = System.currentTimeMillis();
                String title = "";
                if (jsonObject.has("title")) {
                    title = jsonObject.getString("title");
                }
                String localToast = "\"" + title + "\"的邀请已经超时啦~";
                // More than 60000 ms since the push stores a timeout toast for later display. For
                // example, a push from 90000 ms ago sets it, and one from 30000 ms ago does not.
                if (current_time - push_time > 60000L) {
                    LocalVariable.getInstance().setOfflineVideoCallToast(localToast);
                }

                // Chat type "1", which is also the default when the type is missing or unparsable,
                // sends the createJClickPushBean ping. Any other type sends the
                // createClickPushBean ping.
                if (PushHelper.getVideoChatType(payload).equals("1")){
                    TraceManager.getInstance().sendPing(TraceBean.createJClickPushBean("",getPushBean(payload)));
                }else {
                    TraceManager.getInstance().sendPing(TraceBean.createClickPushBean("", getPushBean(payload)));
                }

                // When VideoCallActivity is already in the foreground, the method returns before
                // startActivity, so nothing is launched. Otherwise HomeActivity opens with
                // jump2videocall=true.
                if (Utils.isForeground(context, VideoCallActivity.class)) {
                    LogUtil.d(TAG, "点击了视频聊天的push通知，VideoCallActivity 当前在前台,不做任何处理,just return");
                    return;
                } else {
                    LogUtil.d(TAG, "点击了视频聊天的push通知，VideoCallActivity 当前不在前台,此时跳转到HomeActivity");
                    intent.setClass(context, HomeActivity.class);
                    intent.putExtra("jump2videocall", true);
                }
            } else {
                intent.setClass(context, HomeActivity.class);
            }

            // The only launch for the shared intent. Pages with no branch of their own reach it
            // with HomeActivity as the target.
            context.startActivity(intent);
        }
    }

    /**
     * Returns "video_chat_type" as a string. getString also turns a numeric value such as 2 into
     * "2". When the payload cannot be parsed or the key is absent, the result is "1".
     */
    public static String getVideoChatType(String payload){
        String type = "1";
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if(jsonObject.has("video_chat_type")){
                type = jsonObject.getString("video_chat_type");
            }
        } catch (Exception e) {
            e.printStackTrace();
            type = "1";
        }
        LogUtil.d(TAG,"getVideoChatType:" + type);
        return type;
    }

    /**
     * Builds a trace PushBean holding the raw payload and a session string. The session string is
     * read from "localSession" inside "source_data", which is itself a JSON object encoded as a
     * string.
     */
    public static PushBean getPushBean(String payload) {
        PushBean pushBean = new PushBean();
        pushBean.payload = payload;
        String localSession = "";
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.has("source_data")){
                String source_data = jsonObject.getString("source_data");
                if (!StringUtils.isBlank(source_data)){
                    JSONObject jsonObject1 = new JSONObject(source_data);
                    if (jsonObject1.has("localSession")){
                         localSession =  jsonObject1.getString("localSession");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            localSession = "";
        }

        // Parses the payload a second time to pick the fallback by chat type.
        String PushType = PushHelper.getVideoChatType(payload);
        // A blank session and the literal "0.0" are treated alike, and both are replaced by a
        // fixed value chosen by whether the chat type is "1".
        if (StringUtils.isBlank(localSession) || "0.0".equals(localSession)){
            if (PushType.equals("1")){
                localSession = "000000000000.6";
            }else {
                localSession = "00000000000.22";
            }
        }

        pushBean.localSession = localSession;
        return pushBean;
    }
}
