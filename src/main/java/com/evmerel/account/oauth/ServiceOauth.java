/*
 * Runs authorization through a bound account service. setResponseType signals loading, then starts
 * at once if the user is logged in, or opens login and waits for onAccountsChanged. Starting means
 * binding the service. On connect, a background task sends the request bundle together with
 * authCallbackStub, and the service's status replies drive the next step. Status 1 asks for
 * password verification, which on success sends the request again with the retry flag. Status 3
 * opens the authorization page from a returned intent. Statuses 4, 5 and 6, or a cancel, deliver
 * the final OauthResult on the main thread. oauthService and serviceBound are shared across these
 * steps, and releaseService clears both.
 */
package com.evmerel.account.oauth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.evmerel.account.aidl.IOauthCallBack;
import com.evmerel.account.aidl.OauthServiceAIDL;
import com.evmerel.account.base.AccountReportManager;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountsChangeListener;
import com.evmerel.account.base.OnPasswordInfoVerifyListener;
import com.evmerel.account.oauth.executor.TaskExecutor;
import com.evmerel.account.oauth.constant.Constant;
import com.vivo.utils.VLog;

import org.json.JSONObject;

public class ServiceOauth extends BaseOauth implements OnAccountsChangeListener {

    /**
     * Field initializers run after the BaseOauth constructor, so context is already set from the
     * activity when this executes.
     */
    private BBKAccountManager accountManager = BBKAccountManager.getInstance(context);

    private OauthServiceAIDL oauthService;
    /**
     * Holds the return value of bindService, so that unbindService is called only after a bind
     * that succeeded.
     */
    private boolean serviceBound;
    /**
     * Taken from the page intent's dialog_oauth extra when the page opens, then passed to later
     * success and failure reports.
     */
    private boolean dialogMode;// 是否是Dialog模式

    public ServiceOauth(Oauth.OauthConfig config) {
        super(config);
    }

    @Override
    public void setResponseType(String responseType) {
        // Loading is signalled before the login check, so the caller sees onStartLoading on both
        // the logged-in path and the login path.
        if (callback != null) {
            callback.onStartLoading();
            VLog.i("AccountOauth", "callback---onstartLoading");
        }
        this.responseType = responseType;
        boolean isLogin = accountManager.isLogin();
        if (isLogin) {
            VLog.i("AccountOauth", "account already log in");
            // Removes a listener that an earlier call may have left registered while it waited for
            // login.
            accountManager.unRegistOnAccountsChangeListeners(this);
            startOauthFlow();
        } else {
            VLog.i("AccountOauth", "account not login, start LoginActivity");
            // Registered before login is launched, so the change event that ends login is not
            // missed.
            accountManager.registeOnAccountsChangeListeners(this);
            if(activityRef != null && activityRef.get() != null) {
                accountManager.accountLogin(context.getPackageName(), "Oauth_login", "2", activityRef.get());
            }
        }
    }

    @Override
    public void clearCallback() {
        super.clearCallback();
        accountManager.unRegistOnAccountsChangeListeners(this);
        accountManager.unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);

        releaseService();
    }

    @Override
    public void onAccountsChanged(String accounts) {
        // These defaults put an unparsable payload on the cancel path: stat 0 and an empty
        // fromContext.
        int stat = 0;
        String fromContext = "";
        try {
            JSONObject response = new JSONObject(accounts);
            fromContext = response.optString("fromcontext", "");
            stat = response.optInt("stat", 0);
        } catch (Exception e) {
            VLog.e("AccountOauth", "",e);
        }
        // stat为-1或已登录时视为登录成功，否则视为取消登录
        if (stat == -1 || accountManager.isLogin()) {
            VLog.i("AccountOauth", "onAccountsUpdated, user login success");
            accountManager.unRegistOnAccountsChangeListeners(this);
            startOauthFlow();
        } else {
            // Only a login started by this activity ends the request, which requires fromcontext
            // to equal the activity's toString(). Events from other callers are only logged, and
            // the flow keeps waiting.
            if(activityRef != null && activityRef.get() != null && activityRef.get().toString().equals(fromContext)) {
                VLog.i("AccountOauth", "onAccountsUpdated, canceled");
                sendError(Constant.STATUS_MSG.STATUS_MSG_USER_ABORT_LOGIN, Constant.STATUS.STATUS_USER_ABORT_LOGIN);
                AccountReportManager.getInstance(context).reportAuthFailed(6);
            } else {
                VLog.i("AccountOauth", "onAccountsUpdated, canceled by others");
            }
        }
    }

    private void startOauthFlow() {
        VLog.i("AccountOauth", "startOauth begin");
        bindOauthService();
    }

    private void bindOauthService() {
        Intent intent = new Intent();
        intent.setPackage("com.evmerel.account");
        intent.setAction("com.evmerel.account.OauthService");
        // BIND_AUTO_CREATE creates the service if needed. When bind returns false, the error goes
        // to the callback here, synchronously.
        boolean isOk = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = isOk;
        if (!isOk && callback != null) {
            callback.onEndLoading();
            VLog.i("AccountOauth", "onEndLoading");
            OauthResult result = new OauthResult();
            result.setStatusCode(Constant.STATUS.STATUS_SERVICE_ERROR);
            result.setStatusMsg(Constant.STATUS_MSG.STATUS_MSG_SERVICE_ERROR);
            callback.onResult(result);
            VLog.i("AccountOauth", "callback---onResult: " + result);
        }
        VLog.i("AccountOauth", "bindService result: " + isOk);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            oauthService = OauthServiceAIDL.Stub.asInterface(service);
            VLog.i("AccountOauth", "onServiceConnected");
            // Passing 1 marks the first request; requestOauthStatus sets the retry flag only for
            // 2.
            requestOauthStatus(1);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared before the error is sent, so releaseService later skips its remove call on
            // the dead service.
            oauthService = null;
            sendError(Constant.STATUS_MSG.STATUS_MSG_SERVICE_DISCONNECT_ERROR, Constant.STATUS.STATUS_SERVICE_ERROR);
            AccountReportManager.getInstance(context).reportAuthFailed(5);
        }
    };

    // 构建授权请求参数
    private String buildRequestJson() {
        // Booleans are sent as "1" or "0" strings. A failing put, or a null config, yields ""
        // instead of partial JSON.
        JSONObject json = new JSONObject();
        if(config != null) {
            try {
                json.put("client_pkgname", context.getPackageName());
                json.put("client_id", config.mAppID);
                json.put("redirect_uri", config.mRedirectUrl);
                json.put("scope", config.mScope);
                json.put("slient_authorized", config.mSilentAuth ? "1" : "0");
                json.put("response_type", responseType);
                json.put("oauth_page_type", String.valueOf(config.mOauthPageType));
                json.put("switch_account", config.mSwitchAccount ? "1" : "0");
                json.put("sdkVersion", "SysOauthSdk_1.3.20");
            } catch (Exception e) {
                VLog.e("AccountOauth", "",e);
                return "";
            }
            return json.toString();
        }
        return "";
    }

    // 构建唯一标识: appID + pkg
    private String getUniqueIndex() {
        if (config != null) {
            // For example, app ID "abc" in package "com.x" gives "abccom.x". The same key is used
            // to start the request and to remove it.
            return  config.mAppID + context.getPackageName();
        }
        return context.getPackageName();
    }

    IOauthCallBack.Stub authCallbackStub = new IOauthCallBack.Stub() {
        @Override
        public void onResult(int statusCode, final Bundle result) {
            VLog.i("AccountOauth", "oauthResult: " + statusCode);
            if (statusCode == 1) {
                verifyPassword();
            } else if (statusCode == 3) {
                openAuthPage(result);
            } else if (statusCode == 4) {
                deliverResult(result);
                // Success is reported as 2 for status 4 and as 3 for status 5, with the dialog
                // mode recorded when the page opened.
                AccountReportManager.getInstance(context).reportAuthSuccess(2, dialogMode);
            } else if (statusCode == 5) {
                deliverResult(result);
                AccountReportManager.getInstance(context).reportAuthSuccess(3, dialogMode);
            } else if(statusCode == 6) {
                AccountReportManager.getInstance(context).reportAuthFailed(3, dialogMode);
                deliverResult(result);
            }
        }

        @Override
        public void onCancel(int statusCode, final Bundle result) {
            AccountReportManager.getInstance(context).reportAuthFailed(3, dialogMode);
            deliverResult(result);
        }
    };

    private void requestOauthStatus(final int status) {
        // The service call runs on TaskExecutor's thread, not on the main thread where
        // onServiceConnected is delivered.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String oauthInfoBody = buildRequestJson();
                    Bundle bundle = new Bundle();
                    bundle.putString("unique_index", getUniqueIndex());
                    // True only for status 2, which is sent after the password check succeeds.
                    bundle.putBoolean("pwd_ok_oauth_again", status == 2);
                    bundle.putString("oauth_extra_value", oauthInfoBody);
                    VLog.i("AccountOauth", "requestOauthStatus: " + oauthInfoBody);
                    oauthService.startOauth(bundle, authCallbackStub);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void verifyPassword() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing before adding keeps repeated status-1 replies from registering the
                // listener twice.
                accountManager.unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);
                accountManager.registeOnPasswordInfoVerifyListener(passwordVerifyListener);
                if (activityRef != null && activityRef.get() != null) {
                    accountManager.verifyPasswordInfo(1, context.getPackageName(), activityRef.get(), null);
                }
            }
        });
    }

    private OnPasswordInfoVerifyListener passwordVerifyListener = new OnPasswordInfoVerifyListener() {
        @Override
        public void onPasswordInfoVerifyResult(String verifyResult) {
            // One-shot: the listener is removed on the first result, whatever that result is.
            accountManager.unRegistOnPasswordInfoVerifyListener(passwordVerifyListener);
            String msg;
            try {
                JSONObject response = new JSONObject(verifyResult);
                int stat = response.optInt("stat");
                VLog.d("AccountOauth", "verify result: " + stat);
                // stat -1 resends the request with the retry flag and keeps the service bound. 13
                // reports failure code 1 with the no-network message. Any other value, including
                // 400, reports code 2 with the cancel message.
                if (stat == -1) {
                    // 密码验证成功
                    requestOauthStatus(2);
                    return;
                } else if (stat == 13) {
                    // 当前无网络
                    AccountReportManager.getInstance(context).reportAuthFailed(1);
                    msg = Constant.STATUS_MSG.STATUS_MSG_VERIFY_PWD_NO_NET_CANCEL;
                } else if (stat == 400) {
                    AccountReportManager.getInstance(context).reportAuthFailed(2);
                    // 用户取消验证
                    msg = Constant.STATUS_MSG.STATUS_MSG_VERIFY_PWD_CANCEL;
                } else {
                    AccountReportManager.getInstance(context).reportAuthFailed(2);
                    // 用户取消验证
                    msg = Constant.STATUS_MSG.STATUS_MSG_VERIFY_PWD_CANCEL;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure uses the exception text as the message.
                msg = e.getMessage();
            }

            if (oauthService != null) {
                try {
                    oauthService.remove(getUniqueIndex());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // sendError only posts, so the caller's callback runs after releaseService below has
            // already finished.
            sendError(msg, Constant.STATUS.STATUS_USER_ABORT);
            releaseService();
        }
    };

    private void deliverResult(final Bundle result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stays null if the bundle is null or has no oauth_result, and the callback then
                // receives null.
                OauthResult oauthResult = null;
                try {
                    fixClassLoader(result);
                    oauthResult = result.getParcelable("oauth_result");
                } catch (Exception e) {
                    VLog.e("AccountOauth", "", e);
                }

                if(callback != null) {
                    callback.onEndLoading();
                    VLog.i("AccountOauth", "onEndLoading");
                    callback.onResult(oauthResult);
                    VLog.i("AccountOauth", "onResult: " + oauthResult);
                }
                // The service is released after every delivered result, even when no callback is
                // registered.
                releaseService();
            }
        });
    }

    private void fixClassLoader(Bundle bundle) {
        if (bundle != null) {
            // A bundle that arrives from another process needs this SDK's class loader to unparcel
            // its classes, such as OauthResult.
            bundle.setClassLoader(getClass().getClassLoader());
        }
    }

    private void openAuthPage(Bundle result) {
        try {
            fixClassLoader(result);
            Intent intent = result.getParcelable("oauth_activity_intent");
            // The page gets the same authorize URL that BaseOauth.buildAuthUrl builds from the
            // current responseType.
            intent.putExtra("url", buildAuthUrl(config));
            intent.putExtra("redirect_uri", config.mRedirectUrl);
            intent.putExtra("default_account_enabled", config.mUseDefaultAccount);
            if(activityRef != null && activityRef.get() != null) {
                int orientation = activityRef.get().getResources().getConfiguration().orientation;
                // Passes the activity's current orientation value as screen_type.
                intent.putExtra("screen_type", orientation);
            }

            if(config.mActivity != null && config.mActivity.get() != null) {
                config.mActivity.get().startActivity(intent);
                // Read from the intent the service supplied, after the page has been started.
                dialogMode = intent.getBooleanExtra("dialog_oauth", false);
                AccountReportManager.getInstance(context).reportShowAuthPage(dialogMode);
            }
        } catch (Exception e) {
            VLog.e("AccountOauth", "", e);
        }
    }

    private void releaseService() {
        // Remove and unbind are guarded separately, so a failed remove still lets unbind run.
        // Clearing the service and the bound flag makes repeated calls do nothing.
        try {
            if (oauthService != null) {
                oauthService.remove(getUniqueIndex());
            }
        } catch (Exception e) {
            e.printStackTrace();
            VLog.e("AccountOauth", "", e);
        }

        try {
            if (serviceBound) {
                context.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
            VLog.e("AccountOauth", "", e);
        }
        oauthService = null;
        serviceBound = false;
    }
}
