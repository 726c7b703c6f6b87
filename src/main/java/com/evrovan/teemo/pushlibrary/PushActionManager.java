/*
 * Dispatches push-service work across a fixed set of vendor channels. Each channel is a PushType
 * constant that implements IPush by forwarding to its own helper class. The singleton manager
 * loops over PushType.values() and acts only on constants whose accept() is true for the current
 * device, so more than one channel can be active at once. Initialization clears expired push ids
 * before any channel starts, and token queries gather each accepted channel's non-blank token. A
 * notification click reads the payload extra through huawei or oppo and rebroadcasts it inside the
 * app.
 */
package com.evrovan.teemo.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.push.PushTokenBean;
import com.evrovan.teemo.push.StringUtils;
import com.evrovan.teemo.push.huawei.HMSPushHelper;
import com.evrovan.teemo.push.oppo.OppoPushHelper;
import com.evrovan.teemo.push.sogou.SogouPushHelper;
import com.evrovan.teemo.push.umeng.UmengPushHelper;
import com.evrovan.teemo.push.vivo.VivoPushHelper;
import com.evrovan.teemo.push.xiaomi.MiPushHelper;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class PushActionManager {

    private static final String TAG = "PushActionManager";

    /**
     * Action of the in-app broadcast sent by sendBroadcastMessageClick; a receiver has to register
     * for exactly this string to get click payloads.
     */
    public static final String BROADCAST_ACTION_CLICK_MESSAGE = "sogou.timo.push.message.click";

    /**
     * Name of the SharedPreferences file used by setLocalCacheDeviceToken.
     */
    private static final String SP_NAME = "sogou.push.sp";

    private static final String SP_NAME_LOCAL_TOKEN = "device.token";

    private static final String SP_NAME_PUSH_TYPE = "device.token.pushtype";

    /**
     * Intent extra that huawei and oppo read in getPushParams; the other channels return null
     * without looking at the intent.
     */
    private static final String KEY_PUSH_PARAMS = "payload";

    /**
     * Created eagerly when the class loads; with the private constructor, getInstance always
     * returns this one object.
     */
    private static final PushActionManager instance = new PushActionManager();

    /**
     * Per-channel contract. The manager calls these methods only on channels whose accept returns
     * true, except saveDeviceToken(Context, PushType, String), which calls the given type
     * directly.
     */
    public interface IPush {

        boolean accept(Context context);

        void init(Context context);

        /**
         * Each constant decides what "not yet initialized" means: xiaomi, umeng, sogou and vivo
         * check their helper's isInit, oppo leaves it to its helper, and huawei does nothing.
         */
        void initWhenNot(Context context);

        void saveDeviceToken(Context context, String token);

        String getDeviceToken(Context context);

        void cleanDeviceToken(Context context);

        String getPushParams(Intent intent);

        void onCreate(Activity activity);

        void onDestroy(Activity activity);
    }

    /**
     * Declaration order matters. values() walks xiaomi, huawei, oppo, umeng, sogou, vivo in that
     * order, and cleanDeviceToken() acts on every accepted constant. The number passed to each
     * constant is separate from its ordinal.
     */
    public enum PushType implements IPush {

        xiaomi(3) {
            @Override
            public boolean accept(Context context) {
                // Device check that ignores the context argument.
                return MiPushHelper.isXiaoMi();
            }

            @Override
            public void init(Context context) {
                MiPushHelper.init(context);
            }

            @Override
            public void initWhenNot(Context context) {
                if (!MiPushHelper.isInit(context)) {
                    MiPushHelper.init(context);
                }
            }

            @Override
            public void saveDeviceToken(Context context, String token) {
                MiPushHelper.saveDeviceToken(context, token);
            }

            @Override
            public String getDeviceToken(Context context) {
                return MiPushHelper.getDeviceToken(context);
            }

            @Override
            public void cleanDeviceToken(Context context) {
                MiPushHelper.cleanDeviceToken(context);
            }

            // Click payloads are not read for this channel; the manager's getPushParams only asks
            // huawei and oppo.
            @Override
            public String getPushParams(Intent intent) {
                return null;
            }

            @Override
            public void onCreate(Activity activity) {
            }

            @Override
            public void onDestroy(Activity activity) {
            }
        },

        /**
         * Both init methods are empty, so init in the manager only logs this channel's name. Its
         * activity hooks forward to HMSPushHelper, which is why PushLandingActivity routes
         * onCreate through the manager.
         */
        huawei(8){
            @Override
            public boolean accept(Context context) {
                return HMSPushHelper.isHuaWei();
            }

            @Override
            public void init(Context context) {
            }

            @Override
            public void initWhenNot(Context context) {
            }

            @Override
            public void saveDeviceToken(Context context, String token) {
                HMSPushHelper.saveDeviceToken(context, token);
            }

            @Override
            public String getDeviceToken(Context context) {
                return HMSPushHelper.getDeviceToken(context);
            }

            @Override
            public void cleanDeviceToken(Context context) {
                HMSPushHelper.cleanDeviceToken(context);
            }

            @Override
            public String getPushParams(Intent intent) {
                // The intent must be non-null here; PushLandingActivity checks it before calling.
                return intent.getStringExtra(KEY_PUSH_PARAMS);
            }

            @Override
            public void onCreate(Activity activity) {
                HMSPushHelper.onCreate(activity);
            }

            @Override
            public void onDestroy(Activity activity) {
                HMSPushHelper.onDestroy(activity);
            }
        },

        oppo(9) {
            @Override
            public boolean accept(Context context) {
                return OppoPushHelper.isSupportOppoPush(context);
            }

            @Override
            public void init(Context context) {
                OppoPushHelper.init(context);
            }

            @Override
            public void initWhenNot(Context context) {
                OppoPushHelper.initWhenNot(context);
            }

            @Override
            public void saveDeviceToken(Context context, String token) {
                OppoPushHelper.saveDeviceToken(context, token);
            }

            @Override
            public String getDeviceToken(Context context) {
                return OppoPushHelper.getDeviceToken(context);
            }

            @Override
            public void cleanDeviceToken(Context context) {
                OppoPushHelper.cleanDeviceToken(context);
            }

            @Override
            public String getPushParams(Intent intent) {
                // Logs at error level, and any exception from reading the extra is printed and
                // turned into a null payload.
                PushLogUtils.e(TAG, "getPushParams OPPO , intent="+intent);
                try {
                    return intent.getStringExtra(KEY_PUSH_PARAMS);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onCreate(Activity activity) {
            }

            @Override
            public void onDestroy(Activity activity) {
            }
        },

        umeng(5) {
            @Override
            public boolean accept(Context context) {
                // Accepts whenever the device is neither xiaomi nor huawei, so it runs next to
                // oppo or vivo. Example: on a device where oppo accepts and the other two checks
                // fail, both oppo and umeng accept, and init starts both.
                return !xiaomi.accept(context) && !huawei.accept(context);
            }

            @Override
            public void init(Context context) {
                UmengPushHelper.init(context);
            }

            @Override
            public void initWhenNot(Context context) {
                if (!UmengPushHelper.isInit(context)) {
                    UmengPushHelper.init(context);
                }
            }

            @Override
            public void saveDeviceToken(Context context, String token) {
                UmengPushHelper.saveDeviceToken(context, token);
            }

            @Override
            public String getDeviceToken(Context context) {
                return UmengPushHelper.getDeviceToken(context);
            }

            @Override
            public void cleanDeviceToken(Context context) {
                UmengPushHelper.cleanDeviceToken(context);
            }

            @Override
            public String getPushParams(Intent intent) {
                return null;
            }


            @Override
            public void onCreate(Activity activity) {
                // Runs on every onCreate routed through the manager while umeng is accepted.
                PushAgent.getInstance(activity).onAppStart();
            }

            @Override
            public void onDestroy(Activity activity) {

            }
        },

        sogou(6) {
            @Override
            public boolean accept(Context context) {
                // Always false, so every accept-based loop in the manager skips sogou; its methods
                // are reached only through saveDeviceToken with PushType.sogou.
                return false;
            }

            @Override
            public void init(Context context) {
                SogouPushHelper.init(context);
            }

            @Override
            public void initWhenNot(Context context) {
                if(!SogouPushHelper.isInit(context)){
                    SogouPushHelper.init(context);
                }
            }

            @Override
            public void saveDeviceToken(Context context, String token) {
                SogouPushHelper.saveDeviceToken(context, token);
            }

            @Override
            public String getDeviceToken(Context context) {
                return SogouPushHelper.getDeviceToken(context);
            }

            @Override
            public void cleanDeviceToken(Context context) {
                SogouPushHelper.cleanDeviceToken(context);
            }

            @Override
            public String getPushParams(Intent intent) {
                return null;
            }

            @Override
            public void onCreate(Activity activity) {
            }

            @Override
            public void onDestroy(Activity activity) {
            }
        },

        vivo(10) {
            @Override
            public boolean accept(Context context) {
                // Support check that takes the context, unlike the xiaomi and huawei checks.
                return VivoPushHelper.isSupportVivoPush(context);
            }

            @Override
            public void init(Context context) {
                VivoPushHelper.init(context);
            }


            @Override
            public void initWhenNot(Context context) {
                if (!VivoPushHelper.isInit(context)) {
                    VivoPushHelper.init(context);
                }
            }

            @Override
            public void saveDeviceToken(Context context, String token) {
                VivoPushHelper.saveDeviceToken(context, token);
            }

            @Override
            public String getDeviceToken(Context context) {
                return VivoPushHelper.getDeviceToken(context);
            }

            @Override
            public void cleanDeviceToken(Context context) {
                VivoPushHelper.cleanDeviceToken(context);
            }

            @Override
            public String getPushParams(Intent intent) {
                return null;
            }

            @Override
            public void onCreate(Activity activity) {
            }

            @Override
            public void onDestroy(Activity activity) {
            }
        };

        /**
         * Fixed at construction, with no setter, so getType returns the constructor argument, such
         * as 8 for huawei.
         */
        private int type;

        PushType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private PushActionManager() {
    }

    public static PushActionManager getInstance() {
        return instance;
    }

    /**
     * Expired push ids are removed first, then each accepted channel's init runs in declaration
     * order. Example: with xiaomi accepted, xiaomi inits and umeng is skipped because its accept
     * excludes xiaomi devices.
     */
    public void init(Context context) {
        PushHelper.removeExpiredPushId(context);
        for(PushType push :PushType.values()){
            if (push.accept(context)) {
                PushLogUtils.d(TAG, "init:" + push.name());
                push.init(context);
            }
        }
    }

    /**
     * Same accept loop as init, but without removing expired ids or logging; the skip-if-started
     * logic lives in each constant.
     */
    public void initWhenNot(Context context) {
        for(PushType push :PushType.values()){
            if (push.accept(context)) {
                push.initWhenNot(context);
            }
        }
    }

    private void sendBroadcastMessageClick(Context context, String channel, String goal) {
        PushLogUtils.i(TAG+"_PUSH", "MessageClick from=" + channel + ", payload=" + goal);
        Intent intent = new Intent();
        // setPackage keeps the broadcast inside this app. "from" carries the constant's name, such
        // as "oppo", and "message" carries the payload, which may be null.
        intent.setPackage(context.getPackageName());
        intent.setAction(BROADCAST_ACTION_CLICK_MESSAGE);
        intent.putExtra("from", channel);
        intent.putExtra("message", goal);
        context.sendBroadcast(intent);
    }

    /**
     * Package-private, for PushLandingActivity. huawei is checked before oppo and the first
     * accepted one wins. Its payload is broadcast even when null. If neither accepts, the result
     * is null and nothing is broadcast.
     */
    String getPushParams(Context context, Intent intent) {
        PushType[] checks = new PushType[]{PushType.huawei, PushType.oppo};
        for (PushType push : checks) {
            if (push.accept(context)) {
                String payload = push.getPushParams(intent);
                sendBroadcastMessageClick(context, push.name(), payload);
                return payload;
            }
        }
        return null;
    }

    public void setLocalCacheDeviceToken(Context context, String token){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_NAME_LOCAL_TOKEN, token);
        // commit writes synchronously. A null token removes the key, since SharedPreferences
        // treats putString with null as remove.
        editor.commit();
    }

    /**
     * Beans come out in declaration order, and blank tokens are dropped. Example: if oppo and
     * umeng accept but only umeng has a token, the list holds one umeng bean. If no channel has a
     * token, the list is empty, never null.
     */
    public List<PushTokenBean> getPushTokenBean(Context context){
        List<PushTokenBean> pushTokenBeans = new ArrayList<>();

        for(PushType push :PushType.values()){
            if(push.accept(context)){
                String token = push.getDeviceToken(context);
                if(StringUtils.isNotBlank(token)){
                    PushTokenBean push_bean = new PushTokenBean(push ,token);
                    pushTokenBeans.add(push_bean);
                }
            }
        }

        return pushTokenBeans;
    }

    /**
     * Skips the accept check and writes through the given channel even if it does not apply to
     * this device.
     */
    public void saveDeviceToken(Context context, PushType type, String token) {
        type.saveDeviceToken(context, token);
    }

    public void cleanDeviceToken(Context context) {
        // Every accepted channel clears its token, then the locally cached token key is cleared.
        PushType[] values = PushType.values();
        for(PushType push : values){
            if(push.accept(context)){
                push.cleanDeviceToken(context);
            }
        }
        setLocalCacheDeviceToken(context, null);
    }

    /**
     * Forwards to accepted channels; only huawei and umeng have non-empty bodies, and they never
     * accept together.
     */
    public void onCreate(Activity activity) {
        for(PushType push :PushType.values()){
            if(push.accept(activity)){
                push.onCreate(activity);
            }
        }
    }

    /**
     * Only huawei has a non-empty onDestroy, so on other devices this loop has no effect.
     */
    public void onDestroy(Activity activity) {
        for(PushType push :PushType.values()){
            if(push.accept(activity)){
                push.onDestroy(activity);
            }
        }
    }
}
