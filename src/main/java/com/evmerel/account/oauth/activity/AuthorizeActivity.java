/*
 * Shows an authorization page in a WebView and turns the redirect that page makes into an
 * OauthResult for the caller. onCreate reads the intent extras, prepares cookies and WebView
 * settings, installs AuthWebViewClient and loads the URL. The client watches navigation: once a
 * URL matches the redirect URI and UrlParser returns parameters, setResultAndFinish builds the
 * result, sends it through the parcelable callback and finishes. Back, the title-bar button and
 * onDestroy without a result all end as a user-abort result. WebMonitorBridge and the page-finish
 * and error hooks share mIsWebLoadFinished, so page timing or a failure is reported once per load.
 */
package com.evmerel.account.oauth.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.account.base.AccountReportManager;
import com.evmerel.account.oauth.OauthResult;
import com.evmerel.account.oauth.VivoOauthResponse;
import com.evmerel.account.oauth.constant.Constant;
import com.evmerel.account.oauth.util.LaunchChecker;
import com.evmerel.account.oauth.util.ResourceHelper;
import com.evmerel.account.oauth.util.UrlParser;
import com.vivo.frameworksupportLib.widget.CommonDialog;
import com.vivo.utils.DeviceInfo;
import com.vivo.utils.VLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AuthorizeActivity extends BaseAuthActivity {

    public static final String TAG = "AuthorizeActivity";

    private VivoOauthResponse mCallback;
    private boolean mKeepCookies = false;
    /**
     * Cleared when a page starts and set once its timing is injected or an error is reported; this
     * keeps a load from being reported twice.
     */
    private AtomicBoolean mIsWebLoadFinished = new AtomicBoolean(false);

    public static final Pattern ACCEPTED_URI_SCHEMA = Pattern
            .compile("(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    public static int RESULT_SUCCESS = -1;
    public static int RESULT_CANCEL = 0;

    protected TextView mRetryBtn;
    protected RelativeLayout mLayoutErrorPage;

    protected WebProgressBar mWebProgressBar;

    private ResourceHelper mResourceHelper;
    private int pageFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchChecker launchChecker = new LaunchChecker();
        // When the checker refuses, the activity finishes before any view or WebView is created.
        if (!launchChecker.canLaunch(this)) {
            finish();
            return;
        }
        DeviceInfo.initInfo(getApplicationContext());
        // get resource helper
        mResourceHelper = new ResourceHelper(AuthorizeActivity.this);

        setContentView(getLayoutID("oauth_authorizelayout"));
        mWebView = new WebView(this);
        mWebviewLayout = (RelativeLayout) findViewById(getID("webview_layout"));
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mWebviewLayout.addView(mWebView,mLayoutParams);
        mWebProgressBar = (WebProgressBar) findViewById(getID("web_progress"));
        mLayoutErrorPage = (RelativeLayout) findViewById(getID("layout_error_page"));
        mLayoutErrorPage.setVisibility(View.GONE);

        mRetryBtn = (TextView) findViewById(getID("comm_retry_btn"));
        mRetryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry only acts when an active network exists. The WebView is hidden until
                // onPageFinished makes it visible again after the reload.
                ConnectivityManager conn = (ConnectivityManager) getSystemService
                        (Context.CONNECTIVITY_SERVICE);
                boolean isConnected = conn.getActiveNetworkInfo() != null;
                if (isConnected) {
                    mLayoutErrorPage.setVisibility(View.GONE);
                    mWebView.reload();
                    mWebView.setVisibility(View.INVISIBLE);
                }
            }
        });

        setStatusBarFullScreen(this);
        setTitleView();

        Intent startIntent = getIntent();
        String destUrl = startIntent.getStringExtra("url");
        String openid = startIntent.getStringExtra("vvc_openid");
        String vvcR = startIntent.getStringExtra("vvc_r");
        mCallback = startIntent.getParcelableExtra("webview_oauth_callback");
        mKeepCookies = startIntent.getBooleanExtra("keepcookie", false);
        pageFrom = startIntent.getIntExtra("auth_from", 1);

        AccountReportManager.getInstance(getApplicationContext()).reportShowAuthPage(false);

        // Cookies are cleared only on a fresh start, so a recreated activity keeps its session.
        // Clearing comes before setCookies, so the injected cookies survive.
        if (savedInstanceState == null) {
            removeCookiesIfNeeded();
        }

        String redirectUrl = startIntent.getStringExtra("redirect_uri");
        WebSettings ws = mWebView.getSettings();
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        ws.setSavePassword(false);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        try {
            // Reflection lets this run where WebSettings has no such method; the exception is
            // swallowed and the default mode stays.
            Method m = ws.getClass().getMethod("setMixedContentMode", int.class);
            m.invoke(ws, 1); // WebSettings.MIXED_CONTENT_NEVER_ALLOW
        } catch (Exception e) {
        }
        mWebView.setWebViewClient(new AuthWebViewClient(redirectUrl));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                VLog.i(TAG, "----onProgressChanged(), newProgress:" + newProgress);
                if (mWebProgressBar != null) {
                    mWebProgressBar.updateProgress(newProgress);
                }
            }
        });

        // Cookies are set before loadUrl so that the first request to the authorize page already
        // carries them.
        setCookies(openid, vvcR);
        mWebView.loadUrl(destUrl);
        mWebViewMonitor = new WebMonitorBridge(this);
        // Exposes the bridge to page JavaScript as "android"; onPageFinished injects a script that
        // calls sendResource by that name.
        mWebView.addJavascriptInterface(mWebViewMonitor, "android");
        VLog.d(TAG, "webview loadurl: " + destUrl);
    }

    protected void setTitleView() {
        setStatusBarViewLayout(findViewById(getID("top_layout")));
        setStatusBarColor(this, Color.parseColor("#f6f6f6"));
        HeaderView titleBar = (HeaderView) findViewById(getID("title_bar"));
        titleBar.setBackgroundResource(android.R.color.transparent);
        titleBar.setTitle(getStringID("authorize"));
        titleBar.setTitleColor(0xFF000000);
        titleBar.setLeftButtonBackground(getDrawableID("back_btn_drawable"));
        titleBar.setLeftButtonVisibility(View.VISIBLE);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultAndFinish(RESULT_CANCEL, null);
            }
        });
    }

    /**
     * The abort result comes after the end-loading signal, so the receiver stops its loading state
     * before handling the result.
     */
    private void onFailedCallback() {
        if (mCallback != null) {
            OauthResult result = new OauthResult();
            result.setStatusCode(Constant.STATUS.STATUS_USER_ABORT);
            result.setStatusMsg(Constant.STATUS_MSG.STATUS_MSG_USER_ABORT);
            mCallback.sendEndLoading();
            mCallback.sendResult(result);
            VLog.d(TAG, "onFailedCallback result: " + result);
        } else {
            VLog.e(TAG, "call back is null");
        }
    }

    private void setCookies(String openid, String vvc_r) {
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        HashMap<String, String> cookies = new HashMap<String, String>();
        // Both values must be non-empty; if either is missing, no cookie is set, not even the one
        // that is present.
        if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(vvc_r)) {
            cookies.put("vvc_openid", openid);
            cookies.put("vvc_r", vvc_r);
        }

        for (Map.Entry<String, String> e : cookies.entrySet()) {
            // Each cookie is scoped to path "/" of the authorize URL; the sync afterwards flushes
            // the cookie store.
            cookieManager.setCookie("https://passport.example/oauth/2.0/authorize", e.getKey() + "=" + e.getValue()
                    + ";path=/;");
        }
        CookieSyncManager.getInstance().sync();

    }

    private WebView mWebView;
    protected RelativeLayout mWebviewLayout;

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and cancels the authorization only when no
        // earlier page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setResultAndFinish(RESULT_CANCEL, null);
        }
    }

    /*
     * Sets the activity result, hands the outcome to the callback once and finishes.
     */
    void setResultAndFinish(int resultCode, Bundle params) {

        Intent rst = new Intent();
        if (params != null) {
            rst.putExtras(params);
        }

        setResult(resultCode, rst);

        if (mCallback != null) {

            String access_token;
            String code;
            String scope;

            try {
                // RESULT_CANCEL is 0, so back, the title button and any other cancel take this
                // abort path.
                if (resultCode == 0) {
                    // callback with progress error
                    onFailedCallback();
                    if (pageFrom == 1) {
                        AccountReportManager.getInstance(
                                getApplicationContext()).reportAuthFailed(3);
                    } else {
                        AccountReportManager.getInstance(
                                getApplicationContext()).reportAuthFailed(4);
                    }
                } else {
                    mCallback.sendEndLoading();
                    OauthResult result = new OauthResult();

                    // Success always comes from shouldOverrideUrlLoading with the non-null bundle
                    // that UrlParser returned.
                    access_token = params.getString("access_token");
                    code = params.getString("code");
                    int exp = 0;
                    try {
                        // A missing or non-numeric value leaves exp at 0: "3600" gives 3600, while
                        // a null string throws and is caught.
                        exp = Integer.parseInt(params.getString("expires_in"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    scope = params.getString("scope");
                    result.setAccesstoken(access_token);
                    result.setExpireIn(exp);
                    result.setScope(scope);
                    result.setCode(code);

                    // An implicit-grant token or an authorization code alone counts as success;
                    // with neither, the redirect's "error" parameter becomes the message.
                    if (TextUtils.isEmpty(access_token) && TextUtils.isEmpty(code)) {
                        result.setStatusCode(Constant.STATUS.STATUS_OTHER_ERROR);
                        result.setStatusMsg(params.getString("error"));
                    } else {
                        result.setStatusCode(Constant.STATUS.STATUS_SUCCESS);
                        result.setStatusMsg(Constant.STATUS_MSG.STATUS_MSG_SUCCESS);
                    }

                    mCallback.sendResult(result);
                    VLog.d(TAG, "oncallback success");
                    if (pageFrom == 1) {
                        AccountReportManager.getInstance(
                                getApplicationContext()).reportAuthSuccess(3, false);
                    } else {
                        AccountReportManager.getInstance(
                                getApplicationContext()).reportAuthSuccess(1, false);
                    }
                }
            } catch (Exception e) {
                VLog.e(TAG, "", e);
            }

            // Clearing the callback keeps onDestroy from sending a second, abort result after this
            // one.
            mCallback = null; // callback only once
        }

        // Non-kept cookies are removed again on the way out, so the next launch does not inherit
        // this session.
        removeCookiesIfNeeded();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VLog.d(TAG, "on newIntent");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent before destroy, as the WebView must be removed
        // from the view tree before it is destroyed.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if ((parent != null) && (parent instanceof ViewGroup)) {
                ViewGroup parentViewGroup = (ViewGroup) parent;
                parentViewGroup.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        // A callback still set here means the activity closed without setResultAndFinish, so the
        // caller is told the user aborted.
        if (mCallback != null) {
            onFailedCallback();
        }

        VLog.d(TAG, "onDestory");
        mCallback = null;
    }

    private void removeCookiesIfNeeded() {
        if (!mKeepCookies) {
            // createInstance is called before the cookie store is used, as the legacy sync manager
            // requires an instance first.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private WebMonitorBridge mWebViewMonitor;

    /**
     * Methods marked with JavascriptInterface are callable from page scripts; both report the page
     * URL last stored through setPageUrl.
     */
    public class WebMonitorBridge {

        private String pageUrl;

        private Context context;

        public WebMonitorBridge(Context context) {
            this.context = context;
        }

        public void setPageUrl(String url) {
            this.pageUrl = url;
        }

        @JavascriptInterface
        public void sendError(String msg) {
            VLog.d(TAG, "sendError(),msg=" + msg);
            AccountReportManager.getInstance(context.getApplicationContext()).
                    reportWebAuthPageLoadResult(false, "null", pageUrl, msg);
        }

        @JavascriptInterface
        public void sendResource(String jsonStr) {
            VLog.d(TAG, "handleResource(),jsonStr=" + jsonStr);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                long loadEventEnd = jsonObj.optLong("loadEventEnd");
                long navigationStart = jsonObj.optLong("navigationStart");
                // Load time in milliseconds from the page's timing object: loadEventEnd 1500 and
                // navigationStart 1000 give 500. optLong yields 0 for a missing key.
                int pageLoadTotalTime = (int) Math.abs(loadEventEnd - navigationStart);
                VLog.d(TAG, "pageLoadTotalTime=" + pageLoadTotalTime);
                AccountReportManager.getInstance(context.getApplicationContext())
                        .reportWebAuthPageLoadResult(true, String.valueOf(pageLoadTotalTime), pageUrl, "null");
            } catch (Exception e) {
                VLog.e(TAG, "handleResource()", e);
            }
        }
    }

    public class AuthWebViewClient extends WebViewClient {

        private String redirectUri;

        public AuthWebViewClient(String redirect_uri) {
            redirectUri = redirect_uri;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            VLog.d(TAG, "---onPageStarted---");
            mIsWebLoadFinished.set(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (view == null) {
                return;
            }
            VLog.d(TAG, "---onPageFinished---view.getProgress()=" + view.getProgress()
                    + "\tmIsWebLoadFinished=" + mIsWebLoadFinished.get() + "\turl=" + url);
            // Undoes the hiding done by the retry button once any page finishes.
            if (mWebView.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
            // onPageFinished can fire more than once per load; injecting only at progress 100 with
            // the flag clear sends the timing script once.
            if (view.getProgress() == 100) {
                if (!mIsWebLoadFinished.get()) {
                    VLog.d(TAG, "---------page finished, inject timing js--------------");
                    mIsWebLoadFinished.set(true);
                    mWebViewMonitor.setPageUrl(url);
                    view.loadUrl(String.format("javascript:%s.sendResource(JSON.stringify(window.performance.timing));", "android"));
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Skipped while finishing, so a redirect that ends the activity does not flash the
            // error page.
            if (!isFinishing()) {
                mLayoutErrorPage.setVisibility(View.VISIBLE);
                // Marking the load finished stops onPageFinished from also injecting timing for
                // the failed page.
                mIsWebLoadFinished.set(true);
                mWebViewMonitor.setPageUrl(failingUrl);
                mWebViewMonitor.sendError(description);
            }
            VLog.e(TAG, "" + " error : " + description + "\t url: " + failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // the redirect url may carry the access token or code, so it is not logged
            VLog.d(TAG, "start shouldOverrideUrlLoading");

            if (redirectUri == null
                    || url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
                Bundle rst = UrlParser.parse(url);
                // A matching URL that UrlParser cannot turn into parameters is not consumed and
                // falls through to external-URL handling.
                if (rst != null) {
                    VLog.d(TAG, "it's redirect url");
                    setResultAndFinish(RESULT_SUCCESS, rst);
                    return true;
                }
            } else {
                VLog.d(TAG, "not redirect url");
            }

            return handleExternalUrl(url);
        }

        // Blocks non-web urls that no installed activity can handle.
        private boolean handleExternalUrl(final String url) {
            final Intent i;
            try {
                // An unparsable URL returns false, so the WebView attempts to load it itself.
                i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (Exception e) {
                VLog.e("shouldOverrideUrl", "Bad URI " + url + ": " + e.getMessage());
                return false;
            }
            if (ACCEPTED_URI_SCHEMA.matcher(url).matches()) {
                return false;
            }
            // Returning true drops the navigation. Non-web URLs that some app can handle return
            // false and are left to the WebView; no activity is started here.
            if (getPackageManager().resolveActivity(i, 0) == null) {
                VLog.w(TAG, "this is strange url: " + url);
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                       final SslError error) {
            VLog.d(TAG, "---------onReceivedSslError----------");
            String content = "There are problems with the security certificate for this site.";
            String pos = "Continue";
            String neg = "Back";
            String title = "Warning";
            // The fallback English texts stay in place if any resource lookup fails.
            try {
                title = getString(getStringID("vivo_account_web_ssl_error_title"));
                content = getString(getStringID("vivo_account_web_ssl_error_content"));
                pos = getString(getStringID("vivo_account_web_ssl_error_continue"));
                neg = getString(getStringID("vivo_account_web_ssl_error_exit"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CommonDialog dialog =
                    new CommonDialog(AuthorizeActivity.this).setTitle(title).setMessage(content)
                            .setPositiveButton(pos).setNegativeButton(neg).create();
            // Whichever button closes the dialog, dismissal cancels the request and reports the
            // SSL failure.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlg) {
                    handleSSLErrorCancel(handler, view);
                }
            });
            dialog.show();
        }
    }

    private void handleSSLErrorCancel(SslErrorHandler handler, WebView view) {
        if (handler != null) {
            handler.cancel();
        }
        // The failure is reported only if the load was not already reported, and the flag is then
        // set either way.
        if (view != null && mWebViewMonitor != null && !mIsWebLoadFinished.get()) {
            mWebViewMonitor.setPageUrl(view.getUrl());
            mWebViewMonitor.sendError("SSLError");
        }
        mIsWebLoadFinished.set(true);
    }

    private int getID(String idName) {
        // The resource IDs are looked up by name through the helper, which onCreate must create
        // first.
        return mResourceHelper.getId(idName);
    }

    private int getLayoutID(String idName) {
        return mResourceHelper.getLayoutId(idName);
    }

    private int getDrawableID(String resName) {
        return mResourceHelper.getDrawableId(resName);
    }

    private int getStringID(String resName) {
        return mResourceHelper.getStringId(resName);
    }

}
