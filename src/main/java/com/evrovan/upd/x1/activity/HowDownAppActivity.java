/*
 * Shows a web page named by the launching intent in a full-screen WebView and turns certain
 * navigations into native actions: WeChat and Alipay SDK payments, phone dialing and external
 * downloads. Every link goes through shouldOverrideUrlLoading, which starts a payment, opens the
 * dialer or loads the URL in the same view. Two pay flags stop a payment URL from starting an SDK
 * twice until a page finishes, the activity resumes or a result arrives. After each page finishes,
 * injected JavaScript reports a back-navigation hint and the document title through the local_obj
 * bridge, and mHandler applies the title on the main thread. Alipay results come back as a
 * mHandler message and WeChat results as local broadcasts; success loads a fixed result page on
 * the current host.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PayResult;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.WebViewSafe;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

public class HowDownAppActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HowDownAppActivity";
    /**
     * Title bar text; replaced by the document title reported from JavaScript, by the community
     * string on community pages, and by the renewals string for URLs containing "alipay".
     */
    private String title;
    /**
     * Starts as the intent URL and is updated to each finished page, so onResume and a failed
     * WeChat pay reload the last finished page.
     */
    private String webUrl;
    private String originalUrl;
    private LocalVariable lv;
    private WebViewSafe webView;
    /**
     * When it equals PASSWORD the page is loaded once in onCreate; for any other value, including
     * null, onResume loads webUrl instead.
     */
    private String source;
    public static final String PASSWORD = "password";
    /**
     * Alternates so that a URL containing '#' is loaded a second time after its first finish, then
     * the flag clears on the next finish.
     */
    public boolean flag = false;
    /**
     * Back-navigation hint from the page's 'timourl' element; cleared on every page finish and
     * stays empty if the page has no such element, because the injected script then throws before
     * calling the bridge.
     */
    private String skipStatusStr = "";
    private String userid;
    private IWXAPI api;
    private MyReceiver mReceiver;
    /**
     * While set, further weiXinSdkPay URLs are ignored; cleared on page finish, on resume, on
     * other link loads, after reloadPayResult and on the pay-fail broadcast.
     */
    private boolean wxPayFlag = false;
    private boolean zfbPayFlag = false;
    /**
     * Only ever assigned "" here; onResume loads it with an error code appended when it is
     * non-empty.
     */
    private String callBackUrl;
    private static final int SDK_PAY_FLAG = 1;

    @JavascriptInterface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleLeftIv(R.drawable.btn_left, this);
        lv = LocalVariable.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            webUrl = intent.getStringExtra("url");
            source = intent.getStringExtra("source");
            originalUrl = webUrl;
        }
        if ("糖猫手表服务有效期".equals(title)) {
            userid = intent.getStringExtra("id");
            // The "id" extra is read only for this one title; goBack applies the same three
            // settings again when the title matches tv_serve_time.
            lv.setClickAssociator(userid, Integer.MIN_VALUE);
            lv.setTimoNotify(userid, true);
            lv.setHomeNotify(true);
        }
        webView = new WebViewSafe(this);
        setContentView(webView);
        setTitleTv(title);

        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");

        String userAgent = webView.getSettings().getUserAgentString();
        // Pages can detect this app through the marker appended to the existing User-Agent string.
        webView.getSettings().setUserAgentString(userAgent + "teemoandroid");
        PhoneUtils.enableWebViewMixedContentMode(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                LogUtil.e(TAG, "onPageFinished----" + url);
                // Reaching this fixed URL closes the screen instead of showing it.
                if (url.equals("http://wap.watchapp.example/")) {
                    finish();
                    return;
                }
                if (url.contains("#") && !flag) {
                    webView.loadUrl(url);
                    flag = true;
                } else {
                    flag = false;
                }
                skipStatusStr = "";
                if (!getString(R.string.tv_question_list).equals(title)
                        && !getString(R.string.tv_timo_community).equals(title)) {
                    // Both injected calls go to InJavaScriptLocalObj; they are skipped on
                    // question-list and community pages, so those keep their current title and
                    // skipStatusStr stays empty.
                    view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('timourl').getAttribute('data'));");
                    view.loadUrl("javascript:window.local_obj.getTitle(document.title);");
                }
                if (url.contains("bbs.watchapp.example")) {
                    title = getString(R.string.tv_timo_community);
                    setTitleTv(title);
                }
                // A finished page means any earlier pay attempt is over, so the same payment link
                // may start the SDK again.
                wxPayFlag = zfbPayFlag = false;
                webUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(TAG, "shouldOverrideUrlLoading----" + url);
                if (url.contains("weiXinSdkPay")) {
                    if (!wxPayFlag) {
                        wxPayFlag = true;
                        weiXinSDKPay(url);
                    }
                } else if (url.contains("zfbSdkPay")) {
                    if (!zfbPayFlag) {
                        zfbPayFlag = true;
                        zfbSDKPay(url);
                    }
                } else if (url.startsWith("tel:")) {
                    Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse(url));//拨打电话
                    startActivity(intent1);
                } else {
                    wxPayFlag = zfbPayFlag = false;
                    callBackUrl = "";
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates by itself; all
                // normal links are reloaded explicitly in the else branch.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.e(TAG, "onPageStarted----" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page simply does not appear.
                handler.cancel();
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Download links are handed to whatever app handles ACTION_VIEW for that URL instead of
        // being saved by the WebView.
        webView.setDownloadListener(new WebViewDownLoadListener());
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes the bridge under the name used by the scripts injected in onPageFinished.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebChromeClient(new WebChromeClient() {
        });
        if (source != null && source.equals(PASSWORD)) {
            webView.loadUrl(webUrl);
        }
//自动获取cookie
        CookieManager.getInstance().setAcceptCookie(true);

//物理返回健
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the key in every case, so the activity's own back
                    // handling never runs from the WebView.
                    return back();
                }
                return false;
            }
        });
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        // The Alipay result map is wrapped so its status code can be compared as a
                        // string.
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();

                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.showShort("支付成功");
                            reloadPayResult();
                        } else {
                            ToastUtil.showShort("支付失败");
                        }
                        break;
                    }
                    default:
                        // Message 0 comes from getTitle on the JavaScript thread; handling it here
                        // moves the title update onto the main thread.
                        setTitleByUrl(webUrl);
                        break;
                }
            }
        };
        retisterReciver();
    }

    private void retisterReciver() {
        mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evrovan.x1.weixin.paysuc");
		filter.addAction("com.evrovan.x1.weixin.payfail");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,filter);
        
    }

    private void reloadPayResult() {
        try {
            int lastIndex = webUrl.replace("//", "##").indexOf("/");
            String subStr = webUrl.substring(lastIndex, webUrl.length());
            String resultUrl = webUrl.replace(subStr, "/web/aftermarket/enquirestothought.html#/7");
            LogUtil.e("webactivity", "subStr=============" + subStr);
            webView.loadUrl(resultUrl);
            wxPayFlag = zfbPayFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void weiXinSDKPay(String url) {
        if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            try {
                // Each PayReq field is filled from the same-named query parameter; a missing
                // parameter leaves that field null.
                Map<String, String> map = getHashMap(url);
                PayReq request = new PayReq();
                request.appId = map.get("appid");
                request.partnerId = map.get("partnerid");
                request.prepayId = map.get("prepayid");
                request.packageValue = map.get("package");
                request.nonceStr = map.get("noncestr");
                request.timeStamp = map.get("timestamp");
                request.sign = map.get("sign");
                api.sendReq(request);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (api.getWXAppSupportAPI() == 0) { // 未安装微信
            // The pay URL was intercepted, so reloading the last finished page keeps the view on a
            // real page while the toast explains why paying failed.
            webView.loadUrl(webUrl);
            ToastUtil.showShort(R.string.wxnotinstall);
        } else { //微信版本过低
            webView.loadUrl(webUrl);
            ToastUtil.showShort(R.string.wxversiontoolow);
        }
    }

    private void zfbSDKPay(String url) {
        if (checkAliPayInstalled()) {
            try {
                // Splits the query around the sign parameter so that every other part is
                // URL-decoded while the signature keeps its encoded form. For
                // "a=1&sign=AB%2B&b=c%20d", partBeforeSign is "a=1&", sign is "sign=AB%2B",
                // partAfter2Sign is "&b=c%20d", and resultStr becomes "a=1&sign=AB%2B&b=c d".
                // Without any "&sign=" and no leading "sign=", the index becomes 0 and the first
                // parameter is kept encoded instead.
                String zfbPayUrl = url.substring(url.indexOf("?") + 1, url.length());
                getHashMap(url);
                int firstSignIndex = zfbPayUrl.startsWith("sign=") ? 0 : zfbPayUrl.indexOf("&sign=") + 1;
                String partBeforeSign = zfbPayUrl.substring(0, firstSignIndex);
                String partAfterSign = zfbPayUrl.substring(firstSignIndex, zfbPayUrl.length());
                int sign2Index = partAfterSign.indexOf("&");
                if (sign2Index < 0) {
                    sign2Index = partAfterSign.length();
                }
                final String sign = partAfterSign.substring(0, sign2Index);
                final String partAfter2Sign = partAfterSign.substring(sign2Index, partAfterSign.length());
                final String resultStr = URLDecoder.decode(partBeforeSign, "UTF-8") + sign + URLDecoder.decode(partAfter2Sign, "UTF-8");
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(HowDownAppActivity.this);
                        // payV2 blocks until the user finishes in Alipay, so it runs on its own
                        // thread and hands the result map to mHandler.
                        Map<String, String> result = alipay.payV2(resultStr, true);
                        Log.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag lets the same payment link be tried again after a parse or
                // decode failure.
                zfbPayFlag = false;
                ToastUtil.showShort("支付失败");
            }

        } else {
            ToastUtil.showShort(R.string.zfbnotinstall);
        }
    }

    //判断支付宝客户端是否已安装
    public boolean checkAliPayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A non-null component means some installed app handles the alipays scheme.
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        boolean bIsAliPayInstalled = componentName != null;
        return bIsAliPayInstalled;
    }

    /**
     * Parses the query after the first '?' (or the whole string when there is none) into a
     * key-sorted map with decoded keys and values. Only the first '=' splits a pair, and a key
     * without '=' maps to "": "p?a=1&b=x%20y&c" gives {a=1, b=x y, c=}. A repeated key keeps its
     * last value.
     */
    private Map<String, String> getHashMap(String str) {
        Map<String, String> map = new TreeMap<>();
        try {
            str = str.substring(str.indexOf("?") + 1, str.length());
            for (String param : str.split("&")) {
                String[] strArr = param.replaceFirst("=", "<>").split("<>");
                strArr[0] = URLDecoder.decode(strArr[0], "UTF-8");
                if (strArr.length == 1) {
                    map.put(strArr[0], "");
                } else {
                    map.put(strArr[0], URLDecoder.decode(strArr[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            default:
                break;
        }
    }

    private boolean back() {
        // Leaves the screen when offline, when there is no web history, when the page gave no hint
        // or when it asks for the device detail page; otherwise it steps back in history or, for
        // the mall-home hint, reloads the start URL.
        if (!NetUtils.hasNet() || !webView.canGoBack() || skipStatusStr == null || skipStatusStr.equals("timo://devicedetail")) {
            goBack();
        } else if (skipStatusStr.equals("timo://webmallhome")) {
            webView.loadUrl(originalUrl);
        } else {
            webView.goBack();
        }
        return true;
    }

    private Handler mHandler;

    private class WebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showSource(String src) {
            // Called from the injected script after each page finish; a missing 'data' attribute
            // arrives as null, which back() treats as a request to leave.
            skipStatusStr = src;
        }

        @JavascriptInterface
        public void getTitle(String src) {
            // Runs on a WebView background thread, so the view is not touched here; the empty
            // message makes mHandler set the title on the main thread.
            title = src;
            mHandler.sendEmptyMessage(0);
        }

    }

    private void setTitleByUrl(String url) {
        if (url.contains("alipay"))
            title = getString(R.string.tv_timo_renewals);
        setTitleTv(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Utils.isEmpty(callBackUrl)) {//集成微信或者支付宝回调副链的方法
            // callBackUrl must already contain a query string, because the error code is appended
            // with '&'.
            String wxorzfbBackUrl = callBackUrl + "&ec=" + Constants.payErrcode;
            webView.loadUrl(wxorzfbBackUrl);
            LogUtil.e(TAG, "wxorzfbBackUrl====" + wxorzfbBackUrl);
            callBackUrl = "";
        } else if ((source != null && !source.equals(PASSWORD)) || source == null) {
            webView.loadUrl(webUrl);
        }
        wxPayFlag = zfbPayFlag = false;
        TracLog.opIn("question");
    }

    @Override
    protected void onPause() {
        super.onPause();
        TracLog.opOut("question");
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before the WeChat API is detached and the receiver
            // unregistered; the receiver was registered in onCreate, so unregistering here matches
            // it.
            webView.destroy();
        }
        api.detach();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success loads the result page just like an Alipay "9000"; failure only clears the
            // WeChat flag so the pay link can start the SDK again.
            if (action.equals("com.evrovan.x1.weixin.paysuc")) {
                reloadPayResult();
            } else if (action.equals("com.evrovan.x1.weixin.payfail")) {
                wxPayFlag = false;
            }
        }
    }

    private void goBack() {
        TracLog.opBack("setting");
        if (this.getString(R.string.tv_serve_time).equals(title)) {
            lv.setClickAssociator(userid, Integer.MIN_VALUE);
            lv.setTimoNotify(userid, true);
            lv.setHomeNotify(true);
        }
        String from=getIntent().getStringExtra("from");
        // A push launch returns to HomeActivity and a launch from LocationActivity returns there
        // with a slide animation; in every case this screen then finishes.
        if (getIntent().getBooleanExtra("PUSH", false)) {
            Intent it = new Intent();
            it.setClass(this, HomeActivity.class);
            startActivity(it);
        }else if(from!=null&& "LocationActivity".equals(from)){
            Intent it = new Intent();
            it.setClass(this, LocationActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        finish();
    }
}
