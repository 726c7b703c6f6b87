/*
 * Entry point for a client app. Builder collects the settings, and build() copies them into an
 * OauthConfig and creates this object. The constructor writes the app ID and the silent flag into
 * the shared report parameters. It then picks ServiceOauth or WebOauthFlow by account manager
 * version and creates a UserInfoLoader. requestCode and requestAccesstoken tag the request type
 * and pass "code" or "token" through a permission check. Once permission is held or granted,
 * doRealWork hands the callback and then the response type to the flow object, which starts the
 * flow.
 */
package com.evmerel.account.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evmerel.account.base.AccountReportManager;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.ReportParams;
import com.evmerel.account.oauth.activity.PermissionActivity;
import com.evmerel.account.oauth.activity.PermissionCallback;
import com.evmerel.account.oauth.activity.PermissionChecker2;
import com.evmerel.account.oauth.constant.Constant;
import com.evmerel.account.oauth.userinfo.UserInfoLoader;
import com.vivo.utils.VLog;

import java.lang.ref.WeakReference;

/**
 * 第三方接入账号认证SDK
 *
 * 调用流程
 * 1、构建对象时创建Oauth对象
 * 2、授权方调用requestCode或requestAccesstoken，用户信息调用requestUserInfo，并传入回调
 * 3、调用unRegisterOauthCallback或unRegisterUserInfoCallback注销回调
 */

public class Oauth {
    private static final String TAG = "Oauth";

    private Context mContext;
    private OauthConfig mOauthConfig;
    private BaseOauth mAbsOauth;
    private UserInfoLoader mUserInfoPresenter;

    private Oauth(Builder builder) {
        // When the builder's activity is already gone, none of the fields are set and all of them
        // stay null.
        if (builder.mActivity != null && builder.mActivity.get() != null) {
            mContext = builder.mActivity.get().getApplicationContext();
            mOauthConfig = builder.getOauthConfig();

            // 设置上报参数
            ReportParams reportParams = AccountReportManager.getInstance(mContext).getReportParams();
            reportParams.appID = mOauthConfig.mAppID;
            reportParams.isSilentAuth = mOauthConfig.mSilentAuth;

            int version = BBKAccountManager.getInstance(mContext).getVersion(mContext);
            VLog.d(TAG, "version: " + version);

            // For example, version 4200 selects ServiceOauth and reports authType 1, while 4199
            // selects WebOauthFlow with authType 2.
            if (version >= 4200) {
                mAbsOauth = new ServiceOauth(mOauthConfig);
                reportParams.authType = 1;
            } else {
                mAbsOauth = new WebOauthFlow(mOauthConfig);
                reportParams.authType = 2;
            }

            mUserInfoPresenter = new UserInfoLoader(mContext);
        }
    }

    public void unRegisterOauthCallback() {
        // For ServiceOauth this also unregisters its listeners and releases the bound service.
        mAbsOauth.clearCallback();
    }

    public void unRegisterUserInfoCallback() {
        mUserInfoPresenter.clearCallback();
    }

    /**
     * 获取授权码(code)
     * @param oauthCallback
     */
    public void requestCode(final OauthCallback oauthCallback) {
        final ReportParams reportParams = AccountReportManager.getInstance(mContext).getReportParams();
        // The report parameters are a shared object, so this request type stays set until the next
        // request overwrites it; requestAccesstoken uses 1.
        reportParams.requestType = 0;
        requestCodeOrAccesstoken(oauthCallback, "code");
    }

    /**
     * 获取授权令牌(accessToken)
     * @param oauthCallback
     */
    public void requestAccesstoken(final OauthCallback oauthCallback) {
        final ReportParams reportParams = AccountReportManager.getInstance(mContext).getReportParams();
        reportParams.requestType = 1;
        requestCodeOrAccesstoken(oauthCallback, "token");
    }

    /**
     * 获取用户信息
     * @param openid openid
     * @param userInfoCallback 回调方法
     */
    public void requestUserInfo(String openid, final UserInfoCallback userInfoCallback) {
        mUserInfoPresenter.fetchUserInfo(mOauthConfig.mAppID, openid, userInfoCallback);
    }

    private void requestCodeOrAccesstoken(final OauthCallback oauthCallback, final String responseType) {
        // With the account permission already held, the flow starts at once. Otherwise the SDK
        // permission screen is tried, or the request fails straight away.
        if (PermissionChecker2.hasAccountPermission(mContext)) {
            VLog.d(TAG, "" + mContext.getPackageName() + " has getAccount permission");
            doRealWork(oauthCallback, responseType);
        } else {
            boolean hasSupportV4 = false;
            // Probes for the support library by class name. Any Throwable, including a missing
            // class, leaves hasSupportV4 false.
            try {
                Class.forName("android.support.v4.content.ContextCompat");
                hasSupportV4 = true;
            } catch (Throwable e) {
                VLog.e(TAG, "", e);
            }

            VLog.d(TAG, "hasSupportV4: " + hasSupportV4 + "\t useSDKPermissonActivity: " + mOauthConfig.mUseSDKPermissonActivity);
            // The SDK permission screen is used only when the config asks for it and the support
            // library is present. Otherwise the caller gets STATUS_NO_PERMISSION immediately.
            if (mOauthConfig.mUseSDKPermissonActivity && hasSupportV4) {
                // If the activity is gone, no screen is shown and no result is sent.
                if (mOauthConfig.mActivity != null && mOauthConfig.mActivity.get() != null) {
                    Intent intent = new Intent(mOauthConfig.mActivity.get(), PermissionActivity.class);
                    //  申请权限用的callback
                    PermissionActivity.permissionCallback = new PermissionCallback() {

                        @Override
                        public void onPermissonRequestResult(boolean permissionGrant) {
                            VLog.d(TAG, "permission granted result: " + permissionGrant);
                            if(permissionGrant) {
                                doRealWork(oauthCallback, responseType);
                            } else {
                                onNoPermission(oauthCallback, Constant.STATUS.STATUS_PERMISSION_DENIED, Constant.STATUS_MSG.STATUS_MSG_PERMISSION_DENIED);
                            }
                        }
                    };

                    mOauthConfig.mActivity.get().startActivity(intent);
                }

            } else {
                onNoPermission(oauthCallback, Constant.STATUS.STATUS_NO_PERMISSION, Constant.STATUS_MSG.STATUS_MSG_NO_PERMISSION);
            }
        }
    }

    /**
     * Calls the callback directly on the current thread, unlike BaseOauth.sendError, which posts
     * to the main thread.
     */
    private void onNoPermission(OauthCallback oauthCallback, int status, String msg) {
        OauthResult result = new OauthResult();
        result.setStatusCode(status);
        result.setStatusMsg(msg);
        oauthCallback.onResult(result);
    }

    private void doRealWork(OauthCallback oauthCallback, String responseType) {
        // The callback must be set before the response type, because ServiceOauth.setResponseType
        // uses it at once for onStartLoading and then starts login or binding.
        AccountReportManager.getInstance(mContext).reportRequestAuth();
        mAbsOauth.setCallback(oauthCallback);
        mAbsOauth.setResponseType(responseType);
    }

    /**
     * 授权参数
     */
    static class OauthConfig {
        public String mAppID;               // 认证接入方的标识
        public String mRedirectUrl;         // 重定向url
        public String mScope;               // 授权范围
        public String mState;               // 验证状态码
        public Constant.OauthStyle mOauthPageType;   // 授权页面样式
        public WeakReference<Activity> mActivity;   // 发起授权的Activity
        public boolean mSilentAuth;         // 是否静默授权
        public boolean mUseDefaultAccount;
        public boolean mKeepCookies;
        public boolean mSwitchAccount;      // 是否切换账号
        public boolean mUseSDKPermissonActivity;

        OauthConfig(Builder builder) {
            this.mAppID = builder.mAppID;
            this.mRedirectUrl = builder.mRedirectUrl;
            this.mScope = builder.mScope;
            this.mState = builder.mState;
            this.mActivity = builder.mActivity;
            this.mSilentAuth = builder.mSilentAuth;
            this.mOauthPageType = builder.mOauthPageType;
            this.mKeepCookies = builder.mKeepCookie;
            this.mUseDefaultAccount = builder.mUseDefaultAccount;
            this.mUseSDKPermissonActivity = builder.mUseSDKPermissonActivity;
        }
    }

    /**
     * 授权参数管理
     */
    public static class Builder {
        private String mAppID;
        private String mRedirectUrl;
        private String mScope;
        public String mState;
        private boolean mSilentAuth;
        private boolean mKeepCookie;
        private boolean mUseDefaultAccount;
        private boolean mUseSDKPermissonActivity;

        private WeakReference<Activity> mActivity;
        private Constant.OauthStyle mOauthPageType; // 权限授权页面样式

        public Builder(Activity activity) {
            // Weak, so that a held builder or config does not keep the activity alive.
            mActivity = new WeakReference<>(activity);
            mUseDefaultAccount = true;
        }

        public Builder setAppID(String appID) {
            mAppID = appID;
            return this;
        }

        public Builder setOauthStyle(Constant.OauthStyle oauthStyle) {
            VLog.e(TAG, "setOauthPageType : " + oauthStyle);
            mOauthPageType = oauthStyle;
            return this;
        }

        public Builder setUseSDKPermissionActivity(boolean useSDKPermissonActivity) {
            mUseSDKPermissonActivity = useSDKPermissonActivity;
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            mRedirectUrl = redirectUrl;
            return this;
        }

        public Builder setScope(String scope) {
            mScope = scope;
            return this;
        }

        public Builder setSilentAuth(boolean silentAuth) {
            mSilentAuth = silentAuth;
            return this;
        }

        public Builder setKeepCookie(boolean keepCookie) {
            mKeepCookie = keepCookie;
            return this;
        }

        public Oauth build() {
            return new Oauth(this);
        }

        OauthConfig getOauthConfig() {
            // Returns a new config on each call; build() reaches it through the Oauth constructor.
            return new OauthConfig(this);
        }
    }
}
