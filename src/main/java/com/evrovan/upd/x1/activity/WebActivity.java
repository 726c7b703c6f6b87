package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.AndroidBug5497Workaround;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PayResult;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.PhoneUtils;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.WebViewSafe;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One onClick serves the title-bar icons, the floating iv_back and iv_more icons and the close
 * icon.
 */
public class WebActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = WebActivity.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult in take() and matched in onActivityResult and
     * onActivityResultAboveL.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Message.what posted from the Alipay worker thread to mHandler. It has the same value as
     * FILECHOOSER_RESULTCODE, but one is a request code and the other a message code, so they
     * never meet.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Values of the "JumpType" intent extra. MAINTAIN and ANSWERCENTER turn the right title icon
     * into a refresh button. WELCOME makes back() report RESULT_OK before finishing.
     */
    public static final int JUMPTYPE_MAINTAIN = 1;
    public static final int JUMPTYPE_WELCOME = 2;
    public static final int JUMPTYPE_ANSWERCENTER = 3;
    public static final int JUMPTYPE_ALIPAY = 4;

    private WebViewSafe webView;
    private RelativeLayout rl_footLayout;
    /**
     * The full-screen view handed over by onShowCustomView. It is non-null only while a custom
     * view replaces the WebView, and onHideCustomView uses it and myCallBack to restore the page.
     */
    private View myView = null;
    private String webUrl;
    private String title;
    private String originalTitle;
    /**
     * Taken from the _sh query parameter. Only the value 1 shows the three share rows in
     * showShareDialog, and the default 0 hides them.
     */
    private int share;
    /**
     * Written by the page through getData and read in shouldOverrideUrlLoading. It starts as "" so
     * contains() is safe before the page has reported anything.
     */
    private String skipStatusStr = "";
    /**
     * Taken from the _fr query parameter. 0 hides the standard title bar and shows the floating
     * back and more icons instead; the default 1 keeps the web title bar.
     */
    private int fragment = 1;
    private ImageView iv_back;
    private ImageView iv_more;
    private WebChromeClient.CustomViewCallback myCallBack = null;
    /**
     * Set only after onPause has paused the WebView, so onResume calls WebView.onResume only when
     * a matching pause happened.
     */
    private boolean isOnPause = false;

    private IWXAPI api;
    /**
     * Guards that stop a second WeChat or Alipay payment from starting while one is pending. They
     * are cleared on each finished page, on a payment failure and in reloadPayResult.
     */
    private boolean wxPayFlag = false;
    private boolean zfbPayFlag = false;
    private MyReceiver mReceiver;
    private int jumpType;//跳转类型
    /**
     * When true, the next onPageFinished calls the page's AppPayResult(1) instead of the usual
     * data and title refresh, and resets the flag.
     */
    private boolean payResultB = false;
    /**
     * Upload callbacks, at most one pending at a time. The array form comes from onShowFileChooser
     * and the single-Uri form from the openFileChooser overloads. Whichever is set receives the
     * chooser result and is then nulled.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Content URI of the camera output file created in take(). It is returned as the upload result
     * when the chooser reports RESULT_OK without carrying data of its own.
     */
    private Uri imageUri;
    /**
     * Created in setupView on the main thread. The JavaScript bridge and the Alipay worker thread
     * post here so that title changes and payment results run on the UI thread.
     */
    private Handler mHandler;

    /**
     * Order matters: setupView needs webUrl, fragment and title from initData and the views from
     * initView. regToWx must run before any payment URL can reach weiXinSDKPay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logu.d();
        setContentView(R.layout.web);
        initData();
        initView();
        regToWx();
        setupView();
        AndroidBug5497Workaround.assistActivity(this);
    }

    private void initData() {
        Intent intent=getIntent();
        if (intent!=null) {
            title = intent.getStringExtra("title");
            originalTitle = title;
            title = StringUtils.subString(title, 10);
            webUrl = intent.getStringExtra("url");
            jumpType = intent.getIntExtra("JumpType", -1);

            if (!Utils.isEmpty(webUrl) && !webUrl.startsWith("http")) {
                webUrl = "http://" + webUrl;
            }
            Uri uri = Uri.parse(webUrl);
            // The contains() test is a quick pre-check. The parameter is parsed only when its
            // query value is also non-empty; otherwise share and fragment keep their defaults of 0
            // and 1.
            if (webUrl.contains("_sh") && !Utils.isEmpty(uri.getQueryParameter("_sh"))) {
                share = Integer.parseInt(uri.getQueryParameter("_sh"));
            }
            if (webUrl.contains("_fr") && !Utils.isEmpty(uri.getQueryParameter("_fr"))) {
                fragment = Integer.parseInt(uri.getQueryParameter("_fr"));
            }
            LogUtil.d(TAG, "webUrl:" + webUrl);
        }
        // The receiver registered here is unregistered in onDestroy.
        retisterReciver();
    }

    private void initView() {
        webView = (WebViewSafe) findViewById(R.id.webView);
        rl_footLayout = (RelativeLayout) findViewById(R.id.rl_footLayout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_more = (ImageView) findViewById(R.id.iv_more);
    }

    /**
     * Creates the IWXAPI client and registers the app id with it. weiXinSDKPay relies on this for
     * getWXAppSupportAPI and sendReq.
     */
    private void regToWx(){
        api = WXAPIFactory.createWXAPI(getApplicationContext(),"WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @SuppressLint({"SetJavaScriptEnabled", "HandlerLeak", "ResourceAsColor"})
    private void setupView() {
        setTitleTv(title);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleRightIv(R.drawable.selector_btn_more, this);
        // With fragment 0 the page draws its own header, so the native title bar is hidden and the
        // floating back and more icons take over.
        if (fragment == 0) {
            setTitleBar(View.GONE);
            iv_back.setVisibility(View.VISIBLE);
            iv_more.setVisibility(View.VISIBLE);
        } else {
            setTitleBarWeb(View.VISIBLE);
            iv_back.setVisibility(View.GONE);
            iv_more.setVisibility(View.GONE);
        }
        // Pages whose URL contains "awaken" never get the more (share) icon.
        if (webUrl.contains("awaken")) {
            iv_more.setVisibility(View.GONE);
        }

        //webview修改userAgent
        String userAgentStr = webView.getSettings().getUserAgentString();
        // The marker is appended with no separator, e.g. "...Safari/537.36teemoandroid", so that
        // pages and servers can tell they run inside the app.
        webView.getSettings().setUserAgentString(userAgentStr + "teemoandroid");
        LogUtil.d(TAG, "userAgentStr:" + userAgentStr + "teemoandroid");
        PhoneUtils.enableWebViewMixedContentMode(webView);


        // For maintenance and answer-center pages the right icon becomes a refresh button, which
        // onClick routes to refreshView, and the close icon is hidden.
        if (jumpType == JUMPTYPE_MAINTAIN || jumpType == JUMPTYPE_ANSWERCENTER) {
            setTitleRightIv(R.drawable.btn_refreshed, WebActivity.this);
            setTitleLeftIvClose(View.GONE);
        }

        LogUtil.e(TAG, "[setupView] webUrl ===" + webUrl);

        if (webUrl.contains("timo://eshopdetail")) {
            HashMap<String, String> requestMap = Utils.getURLRequest(webUrl);
            if (requestMap != null && requestMap.containsKey("itemid")) {
                String pid = requestMap.get("itemid");
                Bundle bundle = new Bundle();
                if (!StringUtils.isBlank(pid)) {
                    bundle.putInt("itemid", Integer.parseInt(pid));
                }
                if (requestMap.containsKey("tabname")) {
                    bundle.putString("TabName", requestMap.get("tabname"));
                }
                EasyPageManager.shoppingdetail.showMyPage(this, bundle);
            }
            finish();
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

            	LogUtil.e(TAG, "onPageFinished----" + url + "\n skipStatusStr====" + skipStatusStr);
            	// Removes the web_loading drawable that was set before the first loadUrl.
            	webView.setBackground(null);
            	if(payResultB){
            		payResultB = false;
            		view.loadUrl("javascript:AppPayResult(1)");
            	}else{
            		// Asks the page to call getData with the data attribute of its #timourl
            		// element, and getTitle with document.title. If the page has no #timourl
            		// element, the script throws before getData is called and skipStatusStr keeps
            		// its last value.
            		view.loadUrl("javascript:window.local_obj.getData(" + "document.getElementById('timourl')" + ".getAttribute('data'));");

                    view.loadUrl("javascript:window.local_obj.getTitle(" + "document.title" + ");");
                    LogUtil.d(TAG, "调用 javascript 代码 : getData（） 和 getTitle()，来更新标题和skipStatusStr");
                    // The new title arrives later through getTitle and mHandler, so this call
                    // still shows the previous title.
                    setTitleTv(title);
                    // Tracks the last finished page, which sharing, refreshing, openBrower and the
                    // WeChat fallback reload all use.
                    webUrl = url;
                    wxPayFlag = zfbPayFlag = false;
                    super.onPageFinished(view, url);
            	}
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

            	LogUtil.e(TAG, "shouldOverrideUrlLoading----" + url + "\n skipStatusStr====" + skipStatusStr);
                if (url.contains("timo://social") && skipStatusStr.contains("timo://social")) {
                    HashMap<String, String> requestMap = Utils.getURLRequest(skipStatusStr);
                    LogUtil.e(TAG, requestMap.get("c"));
                    Intent intent = new Intent();
                    intent.putExtra("Content", requestMap.get("c"));
                    ArrayList<String> path = new ArrayList<String>();
                    intent.putStringArrayListExtra("uri", path);
                    intent.setClass(WebActivity.this, PublishActivity.class);
                    startActivity(intent);
                } else if (url.contains("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("timo://awaken")) {
                    Bundle bundle = new Bundle();
                    EasyPageManager.teemoAudio.showMyPage(WebActivity.this, bundle);
                    finish();
                } else if (url.contains("timo://eshopdetail")) {  //商品进详情

                    // Unlike the same link at startup, this activity stays open behind the detail
                    // page.
                    HashMap<String, String> requestMap = Utils.getURLRequest(url);
                    if (requestMap != null && requestMap.containsKey("itemid")) {
                        String pid = requestMap.get("itemid");
                        Bundle bundle = new Bundle();
                        if (!StringUtils.isBlank(pid)) {
                            bundle.putInt("itemid", Integer.parseInt(pid));
                        }
                        if (requestMap.containsKey("tabname")) {
                            bundle.putString("TabName", requestMap.get("tabname"));
                        }
                        EasyPageManager.shoppingdetail.showMyPage(WebActivity.this, bundle);
                    }
                } else if (url.contains("timo://kfeshopdetail")) {
                    // Stores the shopping-tab selection for the local user id, then opens
                    // HomeActivity on its shopping tab.
                    TimoActivity.lv.setSelectedShoppingTab(TimoActivity.lv.getLocalUserId(),"糖猫");
                    Intent in3 = new Intent(WebActivity.this, HomeActivity.class);
                    in3.putExtra("TabType", "shopping");
                    startActivity(in3);
                } else if (url.contains("timo://kfmaintenance")) {
                    RequestParams params = new RequestParams();
                    params.put("id", TimoActivity.lv.getLocalUserId());
                    params.put("stamp", "" + System.currentTimeMillis());
                    params.put("token", TimoActivity.lv.getToken());
                    String sig = Utils.getSig(params);
                    params.put("sig", sig);
                    String paramStr = params.getParamString();
                    ConfigInfoBean configInfoBean = SaveOrReadUtil.readConfigData();
                    String remoteIp = configInfoBean != null ? configInfoBean.getWeb_ip() + ":" + configInfoBean.getWeb_port() : "";
                    String reDirectUrl = "http://" + remoteIp + "/u/as/login_app?" + paramStr;
                    // 不记录带token的参数
                    LogUtil.e(TAG, "orgUrl=" + url + ",reDirectUrl:" + "http://" + remoteIp + "/u/as/login_app");
                    Intent intent = new Intent(WebActivity.this, WebActivity.class);
                    intent.putExtra("JumpType", JUMPTYPE_MAINTAIN);
                    intent.putExtra("url", reDirectUrl);
                    startActivity(intent);
                } else if (url.contains("weiXinSdkPay")) {
                    // The flag lets only the first trigger start a payment. Later matching URLs
                    // are swallowed until the flag is cleared.
                    if (!wxPayFlag) {
                        wxPayFlag = true;
                        weiXinSDKPay(url);

                    }
                } else if (url.contains("zfbSdkPay")) {
                    if (!zfbPayFlag) {
                        zfbPayFlag = true;
                        zfbSDKPay(url);
                    }
                } else if (url.contains("timo://alipay")) {  //拉起支付宝
                    openAlipayPayPage(WebActivity.this);
                } else {
                    // Every other URL, including http and https links, stays inside this WebView.
                    view.loadUrl(url);
                }


                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	
            	LogUtil.e(TAG, "onPageStarted----" + url);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            	
            	LogUtil.e(TAG, "onReceivedSslError----" + error);

                handler.cancel(); // 证书无效时不继续加载
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.d(TAG, "onReceivedError,errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
                // Replaces the loading drawable with plain white so the error page is not drawn
                // over the loading image.
                webView.setBackgroundColor(Color.WHITE);
            }

        });

        // The transparent color is followed by the loading drawable, which stays visible until
        // onPageFinished clears the background.
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.setBackgroundResource(R.drawable.web_loading);
        webView.loadUrl(webUrl);

        WebSettings webSettings = webView.getSettings();
        webView.setDownloadListener(new WebViewDownLoadListener());
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true);//设置出现缩放工具
        webSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true); // 是否允许保存表单数据
        webSettings.setAllowFileAccess(true);//设置文件可读取
        webSettings.setDomStorageEnabled(true);//使用localstorage则webview必须打开
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口


        // The name "local_obj" must match the window.local_obj calls injected in onPageFinished
        // and addImageClickListner.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.setWebChromeClient(new MyChromeClient() {
        });

        CookieManager.getInstance().setAcceptCookie(true);

        // A back key-down is handed to back(), which always returns true, so the key is consumed
        // here.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return back();
                    }
                }
                return false;
            }
        });
        
        // Created without a Looper argument on the UI thread, so it handles messages there.
        // SDK_PAY_FLAG carries the Alipay result map; every other what, such as the 0 sent by
        // getTitle, only refreshes the title.
        mHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.showShort("支付成功");
                            // On success the result page is loaded and both pay flags are cleared.
                            // On failure only zfbPayFlag is reset, so the user can start the
                            // payment again.
                            reloadPayResult();
                        } else {
                            ToastUtil.showShort("支付失败");
                            zfbPayFlag = false;
                        }
                        break;
                    }
                    default:
                        setTitleTv(title);
                        break;
                }
            }
        };
    }
    
    /**
     * 检查 并调起支付宝支付页面.
     *
     * @return boolean.
     */
    public boolean openAlipayPayPage(Context context) {
        boolean result = true;
        try {
            Uri uri = Uri.parse("alipays://platformapi/startapp");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        if (!result) {
            ToastUtil.showShort(R.string.tv_install_alipay);
        }
        return result;
    }

    private void reloadPayResult() {
        try {
            String newUrl;
            String substr = "";
            newUrl = webUrl.replace("//", "##");
            int index = newUrl.indexOf("/");
            substr = webUrl.substring(index, webUrl.length());
            newUrl = webUrl.replace(substr, "/web/aftermarket/enquirestothought.html#/7");
            LogUtil.e("webactivity", "subStr=============" + substr);
            webView.loadUrl(newUrl);
            wxPayFlag = zfbPayFlag = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses LocalBroadcastManager, so only senders in this app process reach MyReceiver. The paysuc
     * and payfail actions report the WeChat payment outcome.
     */
    private void retisterReciver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.weixin.paysuc");
        intentFilter.addAction("com.evrovan.x1.weixin.payfail");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * The WebView's onResume is called by reflection, and only after a pause recorded in onPause.
     * resumeTimers runs on every resume to undo the pauseTimers done in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isOnPause) {
                if (webView != null) {
                    webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                }
                isOnPause = false;
            }
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads are not saved here. The URL is handed to whatever app handles ACTION_VIEW for it.
     */
    private class WebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Branches on getWXAppSupportAPI. At or above the hex threshold a PayReq is built from the
     * trigger URL's query (appid, partnerid, prepayid, package, noncestr, timestamp, sign) and
     * sent. The outcome comes back through MyReceiver. In the other two cases the current page is
     * reloaded and a toast says that WeChat is missing (0) or too old.
     */
    private void weiXinSDKPay(String url) {

        if (api.getWXAppSupportAPI() >= 0x22000001) {
            try {
                Map<String, String> map = getHashMap(url);
                PayReq req = new PayReq();
                req.appId = String.valueOf(map.get("appid"));
                req.partnerId = map.get("partnerid");
                req.prepayId = map.get("prepayid");
                req.packageValue = map.get("package");
                req.nonceStr = map.get("noncestr");
                req.timeStamp = map.get("timestamp");
                req.sign = map.get("sign");

                api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (api.getWXAppSupportAPI() == 0) {
            webView.loadUrl(webUrl);
            ToastUtil.showShort(R.string.wxnotinstall);
        } else {
            webView.loadUrl(webUrl);
            ToastUtil.showShort(R.string.wxversiontoolow);
        }
    }


    /**
     * Rebuilds the Alipay order string with every part URL-decoded except the sign pair, which
     * stays encoded. Example: query "a=1&b=%7B%7D&sign=x%2B&t=2" gives "a=1&b={}&" + "sign=x%2B" +
     * "&t=2". If no "&" follows the sign pair, substring(0, -1) throws, the exception is caught
     * and no payment starts.
     */
    private void zfbSDKPay(String url) {
        if (checkAliPayInstalled()) {
            try {
                LogUtil.e("orignal str decode======" + url);
                String start = url.substring(url.indexOf("?") + 1, url.length());
                Map<String, String> map = getHashMap(url);
                int signIndex = start.indexOf("sign");
                String before = start.substring(0, signIndex);
                String end = start.substring(signIndex, start.length());
                int firstInt = end.indexOf("&");
                String sign = end.substring(0, firstInt);
                String lastStr = end.substring(firstInt, end.length());
                String resultStr = URLDecoder.decode(before, "UTF-8") + sign + URLDecoder.decode(lastStr, "UTF-8");

                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 blocks until the Alipay flow ends. Its result map is passed to
                        // mHandler as SDK_PAY_FLAG so that it is handled on the UI thread.
                        PayTask alipay = new PayTask(WebActivity.this);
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
            }
        } else {
            ToastUtil.showShort(R.string.zfbnotinstall);
        }
    }
    /**
     * Returns true when some installed activity resolves the alipays scheme URI; no activity is
     * started.
     */
    public boolean checkAliPayInstalled() {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(getPackageManager());
        return componentName != null;
    }

    /**
     * Decodes the whole URL, keeps the text after the first "?" (or all of it if there is none)
     * and splits it on "&". Each pair is cut at its first "=" by swapping that "=" for a "<>"
     * marker. Example: "p?a=1&b&c=x=y" gives a → "1", b → "" and c → "x=y". Values are decoded a
     * second time. TreeMap keeps the keys sorted, and a duplicate key keeps its last value.
     */
    private Map<String, String> getHashMap(String urlString) {
        Map<String, String> map = new TreeMap<String, String>();
        try {
            urlString = URLDecoder.decode(urlString, "UTF-8");
            urlString = urlString.substring(urlString.indexOf("?") + 1, urlString.length());
            String[] paramPair = urlString.split("&");
            for (String s : paramPair) {
                String[] pair = s.replaceFirst("=", "<>").split("<>");
                if (pair.length == 1) {
                    map.put(pair[0], "");
                } else {
                    map.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 添加图片点击事件
     */
    private void addImageClickListner() {
        // Attaches a click handler only to the img elements that exist when the script runs. Each
        // handler sends the image's src to local_obj.openImage.
        String js = "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "        window.local_obj.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()";
        LogUtil.d(TAG, "addImageClickListner:" + js);
        webView.loadUrl(js);
    }


    /**
     * Goes back in the page history only when there is both a network connection and history to
     * return to; otherwise the activity finishes. Both paths return true, so callers always treat
     * the back key as handled.
     */
    private boolean back() {
        if (NetUtils.hasNet() && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        } else {
            if(jumpType == JUMPTYPE_WELCOME){
                setResult(RESULT_OK, new Intent());
            }
            finish();
            return true;
        }
    }


    @Override
    public void onClick(View v) {

        // The left title icon and the floating iv_back share one path. The right title icon
        // refreshes maintenance and answer-center pages and opens the share dialog for all others.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
            case R.id.iv_back:
                back();
                break;
            case R.id.activity_base_title_right_iv:
                if (jumpType == JUMPTYPE_MAINTAIN || jumpType == JUMPTYPE_ANSWERCENTER) {
                    refreshView();
                } else {
                    showShareDialog("H5SHARE");
                }
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_more:
                showShareDialog("H5SHARE");
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the last finished URL, shows a loading state on the right icon and puts the refresh
     * icon back 1000 ms later. The delay is posted as a Runnable, so handleMessage is not
     * involved.
     */
    private void refreshView() {
        webView.loadUrl(webUrl);
        setTitleRightLoading();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTitleRightIv(R.drawable.btn_refreshed, WebActivity.this);
            }
        }, 1000);
    }

    /**
     * page is the analytics tag that TracLog.opClick records together with the chosen channel.
     * show() is called before setContentView, so the custom bottom-sheet layout replaces the
     * dialog's default content.
     */
    public void showShareDialog(final String page) {

        OnClickListener ocln = new OnClickListener() {
            public void onClick(View v) {
                String channelName = "";
                // Only the three share rows use this listener, and each sets the static
                // Constants.shareType and a channel name. ShareActivity receives the current
                // webUrl and the untruncated originalTitle as both title and description.
                if (v.getId() == R.id.wxpyqlayout) {
                    Constants.shareType = ShareType.WECHAT_MOMENT;
                    channelName = "wxtimeline";
                } else if (v.getId() == R.id.wxhylayout) {
                    Constants.shareType = ShareType.WECHAT_SESSION;
                    channelName = "wxscenesession";
                } else if (v.getId() == R.id.sinabloglayout) {
                    Constants.shareType = ShareType.SINA_WEIBO;
                    channelName = "weibotimeline";
                }
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, ShareActivity.class);
                intent.putExtra("share_type", Constants.shareType.getValue());
                intent.putExtra("share_url", webUrl);
                intent.putExtra("share_title", originalTitle);
                intent.putExtra("share_desc", originalTitle);
                startActivity(intent);
                TracLog.opClick(page, channelName);
            }
        };

        final AlertDialog dlg = new AlertDialog.Builder(WebActivity.this)
                .create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.sharechoicepopup);
        window.setGravity(Gravity.BOTTOM);
        // This local TextView hides the title field inside this method.
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        RelativeLayout wxpyqlayout = (RelativeLayout) window
                .findViewById(R.id.wxpyqlayout);
        wxpyqlayout.setOnClickListener(ocln);
        RelativeLayout wxhylayout = (RelativeLayout) window
                .findViewById(R.id.wxhylayout);
        wxhylayout.setOnClickListener(ocln);
        RelativeLayout sinabloglayout = (RelativeLayout) window
                .findViewById(R.id.sinabloglayout);
        sinabloglayout.setOnClickListener(ocln);

        // Unless the URL carried _sh=1, only the browser and cancel rows stay visible, because the
        // delete row is always hidden.
        if (share == 1) {
            wxpyqlayout.setVisibility(View.VISIBLE);
            wxhylayout.setVisibility(View.VISIBLE);
            sinabloglayout.setVisibility(View.VISIBLE);
        } else {
            wxpyqlayout.setVisibility(View.GONE);
            wxhylayout.setVisibility(View.GONE);
            sinabloglayout.setVisibility(View.GONE);
        }


        RelativeLayout browser = (RelativeLayout) window
                .findViewById(R.id.browserlayout);
        browser.setVisibility(View.VISIBLE);
        browser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openBrower();
                dlg.cancel();
            }
        });

        RelativeLayout cancel = (RelativeLayout) window
                .findViewById(R.id.cancellayout);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

        RelativeLayout dellayout = (RelativeLayout) window
                .findViewById(R.id.dellayout);
        dellayout.setVisibility(View.GONE);

    }


    /**
     * Opens the current page in an external app when a network connection exists. A missing
     * handler is logged instead of crashing.
     */
    private void openBrower() {
        try {
            if (NetUtils.hasNet()) {
                Uri uri = Uri.parse(webUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                ToastUtil.showShort("网络异常");
            }
        } catch (ActivityNotFoundException ex) {
            LogUtil.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Methods called by page JavaScript through the local_obj bridge. These calls run on a WebView
     * background thread, which is why getTitle goes through mHandler instead of touching views
     * directly.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getTitle(String title) {
            WebActivity.this.title = title;
            originalTitle = WebActivity.this.title;
            // Example: the 16-character "Hello World Page" becomes "Hello Worl..." for the bar,
            // while originalTitle keeps the full text for sharing.
            if (!Utils.isEmpty(WebActivity.this.title) && WebActivity.this.title.length() > 10) {
                WebActivity.this.title = WebActivity.this.title.substring(0, 10) + "...";
            }
            mHandler.sendEmptyMessage(0);
            LogUtil.d(TAG, "InJavaScriptLocalObj - getTitle:" + title);
        }

        @JavascriptInterface
        public void getData(String orderId) {
        	
        	LogUtil.e(TAG, "InJavaScriptLocalObj - getData:" + orderId);
        	skipStatusStr = orderId;
        }

        @JavascriptInterface
        public void openImage(String imagePath) {
            LogUtil.d(TAG, "InJavaScriptLocalObj - openImage:" + imagePath);

            // A one-item list with the measured image size is handed to GalleryViewActivity
            // through its static setPaths before launch. The extras set ImageFrom 3 and start the
            // gallery at position 0.
            ArrayList<ImageItem> imgs = new ArrayList<ImageItem>();
            ImageItem imageItem = new ImageItem();
            imageItem.imagePath = imagePath;
            imageItem.height = ImageUtil.getBitmapHeight(imagePath);
            imageItem.width = ImageUtil.getBitmapWidth(imagePath);
            imgs.add(imageItem);
            Intent intent = new Intent();
            intent.putExtra("image", imagePath);
            intent.setClass(WebActivity.this, GalleryViewActivity.class);
            intent.putExtra("ImageFrom", 3);
            intent.putExtra("CurrentPosition", 0);
            GalleryViewActivity.setPaths(imgs);
            startActivity(intent);

        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (webView != null) {
                // Timers are paused first, then WebView.onPause is called by reflection. isOnPause
                // is set only if both succeed.
                webView.pauseTimers();
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                isOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same setAnswerCenterHasUnReadMsg(..., false) call for answer-center pages is also
        // made in onDestroy.
        if (jumpType == JUMPTYPE_ANSWERCENTER) {
            lv.setAnswerCenterHasUnReadMsg(lv.getLocalUserId(), false);
        }
    }


    @Override
    public void onBackPressed() {
        // back() always returns true, so super.onBackPressed is never reached.
        if (!back()) {
            super.onBackPressed();
        }
    }

    private void take() {

        PermissionUtils.getInstance(this).requestCameraPermissions(this, new PermissionUtils.SimplePermissionListener() {
            @Override
            public void accept() {
                super.accept();
                File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "MyApp");
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                File file = new File(imageStorageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis()) + ".jpg");
                imageUri = ImageUtil.getUriForFile(WebActivity.this, file);
                List<Intent> cameraIntents = new ArrayList<Intent>();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                for (ResolveInfo res : listCam) {
                    String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    cameraIntents.add(intent);
                    LogUtil.d(TAG, "packageName:" + packageName + "," + "activityInfo.name:" + res.activityInfo.name);
                }

                Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
                fileintent.addCategory(Intent.CATEGORY_OPENABLE);
                fileintent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(fileintent, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                LogUtil.e("result", result + "");
                if (result == null && resultCode == Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(imageUri);
                    mUploadMessage = null;
                    LogUtil.e("imageUri", imageUri + "");
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            results = resultCode == Activity.RESULT_OK ? new Uri[]{imageUri} : null;
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
        return;
    }

    public class MyChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            take();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            mUploadMessage = uploadFile;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            take();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            take();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            LogUtil.e(TAG, "---------onShowCustomView");
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(layoutParams);
            enterFullScreen();
            rl_footLayout.removeView(webView);
            rl_footLayout.addView(view);
            myView = view;
            myCallBack = callback;
        }

        @Override
        public void onHideCustomView() {
            LogUtil.e(TAG, "---------onHideCustomView");
            if (myView == null)
                return;

            rl_footLayout.removeView(myView);
            rl_footLayout.addView(webView);
            quitFullScreen();
            myView = null;
            myCallBack.onCustomViewHidden();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtil.e(TAG, consoleMessage.message() + "********at********" + consoleMessage.sourceId() + "-----:---------" + consoleMessage.lineNumber());
            consoleMessage.message().equals("retimer");
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public View getVideoLoadingProgressView() {
            LogUtil.e(TAG, "-------------getVideoLoadingProgressView");
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            LogUtil.e(TAG, "--------------onGeolocationPermissionsShowPrompt");
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Used only by onShowCustomView, and undone by quitFullScreen.
     */
    private void enterFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the full-screen bit through the window attributes and also clears
     * FLAG_LAYOUT_NO_LIMITS while going back to portrait.
     */
    private void quitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onDestroy() {

        if (webView != null) {
            if (webView.getSettings() != null) {
                webView.getSettings().setBuiltInZoomControls(true);
            }
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;

        }
        super.onDestroy();
        isOnPause = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);


        if (jumpType == JUMPTYPE_ANSWERCENTER) {
            lv.setAnswerCenterHasUnReadMsg(lv.getLocalUserId(), false);
        }
    }




    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event){
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            return back();
        }
        return super.onKeyDown(keyCoder,event);

    }




    /**
     * Receives the local broadcasts registered in retisterReciver. Success loads the payment
     * result page; failure clears only wxPayFlag, so the user can start the WeChat payment again.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.weixin.paysuc")) {
                reloadPayResult();
            }else if(action.equals("com.evrovan.x1.weixin.payfail")){
                wxPayFlag = false;
            }
        }
    }

}
