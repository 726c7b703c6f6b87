/*
 * Shows a shop web page in the Youzan SDK's browser view and sends shop links back to native
 * screens. onCreate reads a "url" extra and starts a login through HttpPresenter. doLogin stores
 * the returned token and cookie in LocalVariable, and doSync pushes them into the SDK and the
 * view; a login request from the page repeats that sync through onActivityResult. Each navigation
 * passes through isIntercept, which either lets the view load the link or opens a native page
 * instead. After each page load, a delayed runnable on mHandler injects JavaScript that removes
 * page elements chosen by title, and a JavaScript bridge sends the page title back through
 * mHandler to tv_title.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.EShopLoginBean;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.AndroidBug5497Workaround;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

import java.util.HashMap;

/**
 * Implements OnClickListener so that both back icons in the title bar share the onClick handler
 * below.
 */
public class YouzanClientActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that separates the login result from file-chooser results in onActivityResult;
     * every other request code is handed to the browser as a file result.
     */
    private static final int CODE_REQUEST_LOGIN = 0x101;
    /**
     * COUPONS is the page loaded when the first navigation in isIntercept is a coupon-detail link.
     */
    public static String COUPONS = "https://h5.youzan.com/v2/coupons?kdt_id=19075839";
    public static String ORDERS_ALL_URL = "https://h5.youzan.com/v2/orders/all?kdt_id=19075839";
    public static String TRADECART_URL = "https://h5.youzan.com/v2/trade/cart?kdt_id=19075839";
    /**
     * Ends with "alias=", so a goods alias has to be appended before use.
     */
    public static String CUSTOMMER_SERVICE = "http://h5.youzan.com/v2/im?c=wsc&v=2&o=https%3A%2F%2Fh5.youzan.com&type=goods&kdt_id=19075839&alias=";
    public static final String SHOPPING_HOME1_URL = "https://h5.youzan.com/v2/home";
    public static final String SHOPPING_HOME2_URL = "https://h5.youzan.com/v2/showcase/homepage";
    /**
     * REVIEWS_URL, COMMAND_URL and GOODSDETAILS_URL also end with "alias=". COMMAND_URL is matched
     * in onPageFinished to pick the script for review pages.
     */
    public static final String REVIEWS_URL = "https://h5.youzan.com/v2/showcase/goodsfast?alias=";
    public static final String COMMAND_URL = "https://h5.youzan.com/v2/trade/reviews/oneReview?alias=";
    public static final String GOODSDETAILS_URL = "https://h5.youzan.com/v2/showcase/goods?alias=";
    public static final String SUPPORT_URL = "https://www.youzan.com/";
    public static long COUNT_DOWN;
    /**
     * doLogin writes the login result to LocalVariable under these three keys and doSync reads it
     * back under the same keys, so both methods must use the same names.
     */
    public static final String ACCESSTOKEN = "access_token";
    public static final String COOKIEKEY = "cookie_key";
    public static final String COOKIEVALUE = "cookie_value";
    public static final String TAG = "YouzanClientActivity";
    /**
     * SDK browser view; assigned in onCreate and destroyed in onDestroy.
     */
    private YouzanBrowser mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(8);
        setContentView(R.layout.activity_shopping_order_detail_layout);
        AndroidBug5497Workaround.assistActivity(this);
        mWebView = (YouzanBrowser) findViewById(R.id.order_web);
        // The title TextView is found inside the base content view, so the layout set above must
        // contain both ids. It has to be assigned before initData, which writes the title into it.
        tv_title = (TextView) findViewById(R.id.activity_base_content).findViewById(R.id.activity_base_title_tv);
        tv_nonet = (TextView) findViewById(R.id.tv_nonet);
        // initData starts the login asynchronously. doSync(true) then syncs whatever values are
        // already stored from an earlier run, and onNext syncs again once fresh values arrive.
        initData();
        doSync(true);
        setupYouzanView();
        Intent intent = getIntent();
        // The launching intent must carry a "url" string extra; both the extras and the string are
        // used without a null check.
        String url = intent.getExtras().getString("url");
        // Deep-link branch. For example, a map from Utils.getURLRequest holding itemid "12" and
        // tabname "x" gives a bundle with int itemid 12 and TabName "x", which opens the native
        // shopping detail page. finish() does not end onCreate, so the web setup below still runs.
        if (url.contains("timo://eshopdetail")) {
            HashMap<String, String> stringStringHashMap = Utils.getURLRequest(url);
            if (stringStringHashMap != null && stringStringHashMap.containsKey("itemid")) {
                String itemid = stringStringHashMap.get("itemid");
                Bundle b = new Bundle();
                if (!StringUtils.isBlank(itemid)) {
                    // Integer.parseInt throws NumberFormatException for a non-numeric itemid. A
                    // blank itemid is skipped, so the bundle is sent without it.
                    b.putInt("itemid", Integer.parseInt(itemid));
                }
                if (stringStringHashMap.containsKey("tabname")) {
                    b.putString("TabName", stringStringHashMap.get("tabname"));
                }
                EasyPageManager.shoppingdetail.showMyPage(this, b);
            }
            // Runs whether or not the map held an itemid, so a deep link never leaves this screen
            // open.
            finish();
        }
        // JavaScript must be enabled for the injected hiding scripts and for the bridge call to
        // work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The "local_obj" name must match the name used in the script that calls getTitle inside
        // the runnable below.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the view from loading the link itself; isIntercept then
                // decides whether a native page opens.
                return isIntercept(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.e(TAG, "url===" + url);
                super.onPageStarted(view, url, favicon
                );
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Only customer-service pages are tracked here. A URL ending in "history" is
                // stored in currentUrl and any other one in pageFinishUrl; onClick uses both for
                // the back icon.
                if (url.contains("http://h5.youzan.com/v2/im") || url.contains("http://shop19268007.youzan.com/v2/im")) {
                    if (url.endsWith("history")) {
                        currentUrl = url;
                    } else {
                        pageFinishUrl = url;
                    }
                }
                super.onPageFinished(view, url);
                // mHandler is assigned later in onCreate, after this client is set. This relies on
                // onPageFinished arriving after onCreate has returned.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // 按页面标题选择要隐藏的页面元素
                        String js;
                        // The script is chosen mainly by mTitle, the intent's title extra. Only
                        // the coupon branch also checks title, which comes from the page through
                        // the bridge. Each branch defines a hideOther function that removes
                        // elements by class name.
                        if ("评价详情".equals(mTitle)) {
                            js = "javascript:function hideOther() {" +
                                    "document.getElementsByClassName('ft-links')[0].remove();" +
                                    "document.getElementsByClassName('yz-logo')[0].remove();" +
                                    "document.getElementsByClassName('js-bottom-opts')[0].remove();" +
                                    "document.getElementsByClassName('js-tabber')[0].remove();" +
                                    "}";

                        } else if ("我的订单".equals(mTitle) || "糖猫严选".equals(mTitle)) {
                            // Under these two titles, a review page reached through COMMAND_URL
                            // gets a shorter script than other order pages.
                            if (url.contains(COMMAND_URL)) {
                                js = "javascript:function hideOther() {" +
                                        "document.getElementsByClassName('bottom-bar')[0].remove();" +
                                        "document.getElementsByClassName('ft-links')[0].remove();" +
                                        "document.getElementsByClassName('yz-logo')[0].remove();" +
                                        "document.getElementsByClassName('center c-blue')[0].remove();" +
                                        "document.getElementsByClassName('comment')[0].remove();" +
                                        "document.getElementsByClassName('bottom-bar')[0].remove();" +
                                        "document.getElementsByClassName('center c-blue')[0].remove();" +
                                        "}";
                            } else {
                                // Other order pages also lose the buy-again buttons, the tips and
                                // the bottom action bar, besides the footer links and the logo.
                                js = "javascript:function hideOther() {" +
                                        "document.getElementsByClassName('ft-links')[0].remove();" +
                                        "document.getElementsByClassName('yz-logo')[0].remove();" +
                                        "document.getElementsByClassName('js-buy-again')[0].remove();" +
                                        "var agains = document.getElementsByClassName('js-buy-again'); " +
                                        "for (var i = 0; i < agains.length; i++) { " +
                                        " agains[i].remove() }" +
                                        "var agains = document.getElementsByClassName('js-buy-again'); " +
                                        "for (var i = 0; i < agains.length; i++) { " +
                                        " agains[i].remove() }" +
                                        "var agains = document.getElementsByClassName('js-buy-again'); " +
                                        "for (var i = 0; i < agains.length; i++) { " +
                                        " agains[i].remove() }" +
                                        "var agains = document.getElementsByClassName('js-buy-again'); " +
                                        "for (var i = 0; i < agains.length; i++) { " +
                                        " agains[i].remove() }" +
                                        "document.getElementsByClassName('center c-blue')[0].remove();" +
                                        "document.getElementsByClassName('tips')[0].remove();" +
                                        "document.getElementsByClassName('js-bottom-action')[0].remove();" +
                                        "document.getElementsByClassName('js-buy-again')[0].remove();" +
                                        "var agains = document.getElementsByClassName('js-buy-again'); " +
                                        "for (var i = 0; i < agains.length; i++) { " +
                                        " agains[i].remove() }" +

                                        "document.getElementsByClassName('comment')[0].remove();" +
                                        "document.getElementsByClassName('bottom-bar')[0].remove();" +
                                        "document.getElementsByClassName('center c-blue')[0].remove();" +
                                        "}";
                            }

                        } else if (StringUtils.isBlank(mTitle)) {
                            // Used when no title extra was given. This script also removes the
                            // 'view-prize' element.
                            js = "javascript:function hideOther() {" +
                                    "document.getElementsByClassName('view-prize')[0].remove();" +
                                    "document.getElementsByClassName('ft-links')[0].remove();" +
                                    "document.getElementsByClassName('yz-logo')[0].remove();" +
                                    "document.getElementsByClassName('center c-blue')[0].remove();" +
                                    "document.getElementsByClassName('comment')[0].remove();" +
                                    "document.getElementsByClassName('bottom-bar')[0].remove();" +
                                    "document.getElementsByClassName('center c-blue')[0].remove();" +
                                    "}";
                        } else if (mTitle.equals("填写订单")) {
                            // The order-form title removes the 'bottom' element but keeps the
                            // footer links.
                            js = "javascript:function hideOther() {" +
                                    "document.getElementsByClassName('bottom')[0].remove();" +
                                    "document.getElementsByClassName('yz-logo')[0].remove();" +
                                    "document.getElementsByClassName('center c-blue')[0].remove();" +
                                    "document.getElementsByClassName('comment')[0].remove();" +
                                    "document.getElementsByClassName('bottom-bar')[0].remove();" +
                                    "document.getElementsByClassName('center c-blue')[0].remove();" +
                                    "}";

                        } else if (mTitle.equals("我的优惠券") || (!StringUtils.isBlank(title) && title.equals("优惠券列表"))) {
                            // Coupon pages are matched either by the intent title or, if that
                            // fails, by the page title that the bridge stored in title.
                            js = "javascript:function hideOther() {" +
                                    "document.getElementsByClassName('ft-links')[0].remove();" +
                                    "document.getElementsByClassName('yz-logo')[0].remove();" +
                                    "document.getElementsByClassName('header')[0].remove();" +
                                    "document.getElementsByClassName('tag tag-big tag-orange')[0].remove();" +
                                    "}";
                        } else {
                            // Fallback for any other non-blank title, covering headers, tabs, tags
                            // and bottom bars.
                            js = "javascript:function hideOther() {" +
                                    "document.getElementsByClassName('bottom-bar')[0].remove();" +
                                    "document.getElementsByClassName('ft-links')[0].remove();" +
                                    "document.getElementsByClassName('yz-logo')[0].remove();" +
                                    "document.getElementsByClassName('tag tag-big tag-orange')[0].remove();" +
                                    "document.getElementsByClassName('js-bottom-opts')[0].remove();" +
                                    "document.getElementsByClassName('js-tabber')[0].remove();" +
                                    "document.getElementsByClassName('ft-links')[0].remove();" +
                                    "document.getElementsByClassName('yz-logo')[0].remove();" +
                                    "document.getElementsByClassName('comment')[0].remove();" +
                                    "document.getElementsByClassName('bottom-bar')[0].remove();" +
                                    "document.getElementsByClassName('center c-blue')[0].remove();" +
                                    "document.getElementsByClassName('header')[0].remove();" +
                                    "document.getElementsByClassName('ft-links')[0].remove();" +
                                    "document.getElementsByClassName('yz-logo')[0].remove();" +
                                    "document.getElementsByClassName('tag tag-big tag-orange')[0].remove();" +
                                    "document.getElementsByClassName('header')[0].remove();" +
                                    "document.getElementsByClassName('ft-links')[0].remove();" +
                                    "document.getElementsByClassName('yz-logo')[0].remove();" +
                                    "}";
                        }
                        // The first call defines hideOther in the page and the second one runs it.
                        // Both target the same view, in this order.
                        view.loadUrl(js);
                        view.loadUrl("javascript:hideOther();");
                        // Without a title extra, the page's document.title is requested through
                        // the bridge, and getTitle then updates the title bar.
                        if (StringUtils.isBlank(mTitle)) {
                            //获取页面标题

                            view.loadUrl("javascript:window.local_obj.getTitle(document.title);");
                        }
                        LogUtil.e(TAG, "javascript ");
                    }
                };
                // Runs the runnable 1000 ms after the page finishes, on the main thread where
                // mHandler was created, because loadUrl must be called there.
                mHandler.postDelayed(runnable, 1000);

            }
        });
        // Loads the initial page, even after finish() in the deep-link branch.
        mWebView.loadUrl(url);
        // Created on the main thread with no explicit looper. Every message shows title, but only
        // when there is no intent title, so an explicit title is never overwritten.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (StringUtils.isBlank(mTitle)) {
                    tv_title.setText(title);
                }
            }

        };
    }

    /**
     * Reads the "title" extra into mTitle, shows it if it is not blank, then starts the login.
     */
    private void initData() {
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("title");
            if (!StringUtils.isBlank(mTitle)) {
                tv_title.setText(mTitle);
            }
        }
        doLogin();
    }

    /**
     * Sends an empty parameter map. On success, onNext stores the three values and calls doSync
     * again so the SDK and the view use the new token.
     */
    private void doLogin() {
        HashMap<String, String> stringStringHashMap = new HashMap();
        HttpPresenter.getInstance().eshopLogin(stringStringHashMap, new SubscriberListener<EShopLoginBean>() {
            @Override
            public void onNext(EShopLoginBean result) {
                super.onNext(result);
                String access_token = result.access_token;
                String cookieValue = result.cookie_value;
                String cookieKey = result.cookie_key;
                LocalVariable.getInstance().saveStrSP(ACCESSTOKEN, access_token);
                LocalVariable.getInstance().saveStrSP(COOKIEKEY, cookieKey);
                LocalVariable.getInstance().saveStrSP(COOKIEVALUE, cookieValue);
                doSync(true);
            }
        });

    }

    /**
     * Registers four SDK event subscriptions. onCreate calls this before the first loadUrl, so
     * events from the initial page are already covered.
     */
    private void setupYouzanView() {
        // 认证事件
        mWebView.subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean isLogin) {
                LogUtil.e(TAG, "认证事件 回调");
                // When the page asks for a login, MainActivity is started for a result.
                // doSync(false) does nothing, because doSync only acts on true.
                if (isLogin) {
                    Intent intent = new Intent(YouzanClientActivity.this, MainActivity.class);
                    startActivityForResult(intent, CODE_REQUEST_LOGIN);
                } else {
                    doSync(isLogin);
                }
            }
        });
        // 文件选择
        mWebView.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException {
                LogUtil.e(TAG, "文件选择事件 回调");

                // Forwards the SDK's chooser intent with the SDK's own request code.
                // onActivityResult hands the returned data to receiveFile when the result is
                // RESULT_OK.
                startActivityForResult(intent, requestCode);
            }
        });

        // 页面状态
        mWebView.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
                LogUtil.e(TAG, "页面状态 回调");
            }
        });
        // 页面分享事件
        mWebView.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel shareModel) {
                LogUtil.e(TAG, "订阅分享事件 回调");
                // For example, desc "Mug" and link "L" give the shared text "Mug L", with the
                // title as the subject.
                String contentStr = String.format("%s %s", shareModel.getDesc(), shareModel.getLink());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, contentStr);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareModel.getTitle());
                // NEW_TASK lets the share chooser start from the context given by this callback.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume only, so the no-network notice does not change while the screen
        // stays in front.
        if (!NetUtils.hasNet()) {
            tv_nonet.setVisibility(View.VISIBLE);
        } else {
            tv_nonet.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled here; repeats from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //按返回键操作
            //判断是否在第一页
            boolean pageGoBack = mWebView.pageGoBack();

            // When pageGoBack reports false, the activity handles the press itself: the default
            // back action normally, or HomeActivity when the screen was opened with the "PUSH"
            // flag. In that case this activity is not finished and the press is consumed.
            if (!pageGoBack) {
                boolean isPushed = getIntent().getBooleanExtra("PUSH", false);
                if (!isPushed) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, HomeActivity.class);
                    startActivity(intent);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //js回调类
    final class InJavaScriptLocalObj {
        /**
         * Called by the page, not on the main thread, so it only stores the value and posts
         * message 0; mHandler updates the view. An empty value or one fixed title string is
         * ignored and the earlier title stays.
         */
        @JavascriptInterface
        public void getTitle(String value) {
            if (!TextUtils.isEmpty(value) && !value.equals("糖猫助手")) {
                title = value;
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Works in two stages. First it keeps lastUrl up to date, with special cases for coupon-detail
     * links, then it sorts the link into groups that are blocked, opened natively or loaded
     * normally. It returns true whenever the view must not load the link.
     */
    private boolean isIntercept(String url) {
        boolean isIntercept = true;

        // lastUrl is null before the first call. If that first link is a coupon detail, it is
        // replaced by loading COUPONS.
        if (StringUtils.isBlank(lastUrl)) {
            if (url.contains("https://h5.youzan.com/v2/showcase/coupon/detail") || url.contains("https://shop19268007.youzan.com/v2/showcase/coupon/detail")) {
                lastUrl = url;
                mWebView.loadUrl(COUPONS);
                return true;
            } else {
                lastUrl = url;
            }
        } else if (lastUrl.contains("status=invalid")) {
            if (url.contains("https://h5.youzan.com/v2/showcase/coupon/detail") || url.contains("https://shop19268007.youzan.com/v2/showcase/coupon/detail")) {
                return true;
            } else {
                lastUrl = url;
            }
        } else {
            lastUrl = url;
        }
        // This group returns true and opens nothing, so the view stays on its current page. Cart
        // links are blocked only under the order-list title.
        if (url.contains("https://www.youzan.com/")
                || url.contains("https://h5.youzan.com/v2/home")
                || url.contains("https://shop19268007.youzan.com/v2/home")
                || url.contains("https://trade.koudaitong.com/trade/order/helplist")
                || ("我的订单".equals(mTitle) && (url.contains("https://h5.youzan.com/v2/trade/cart?") || url.contains("https://shop19268007.youzan.com/v2/trade/cart?")))
                ) {
            // 拦截，不在当前页面加载

        } else if (url.contains("https://h5.youzan.com/v2/showcase/coupon/detail")
                || url.contains("https://h5.youzan.com/v2/meetReduce/")
                || url.contains("https://h5.youzan.com/v2/showcase/homepage")
                || url.contains("https://h5.youzan.com/v2/showcase/promocard/goodslist")
                || url.contains("https://h5.youzan.com/v2/goods")
                || url.contains("https://shop19268007.youzan.com/v2/showcase/homepage")
                || url.contains("https://shop19268007.youzan.com/v2/showcase/coupon/detail")
                || url.contains("https://shop19268007.youzan.com/v2/meetReduce/")
                || url.contains("https://shop19268007.youzan.com/v2/showcase/promocard/goodslist")
                || url.contains("https://shop19268007.youzan.com/v2/goods")
                ) {
            // The goods alias lies between the last "/" and the "?". For example,
            // ".../v2/goods/abc?x=1" gives "abc". With no "?", or with a "?" before the last "/",
            // substring throws; the catch then opens the shopping tab.
            if (url.contains("https://h5.youzan.com/v2/goods") || url.contains("https://shop19268007.youzan.com/v2/goods")) {
                try {
                    // 商品别名位于最后一个 "/" 与 "?" 之间
                    String alias = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
                    if (!StringUtils.isBlank(alias)) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("alias", alias);
                        EasyPageManager.shoppingdetail.showMyPage(this, mBundle);
                        LogUtil.e(TAG, "alias========" + alias);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, HomeActivity.class);
                        intent.putExtra("TabType", "shopping");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setClass(this, HomeActivity.class);
                    intent.putExtra("TabType", "shopping");
                    startActivity(intent);
                }

            } else {
                // Homepage, promotion and meet-reduce links open HomeActivity on the shopping tab
                // instead of loading here.
                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                intent.putExtra("TabType", "shopping");
                startActivity(intent);
            }
            //商品跳转到详情页
        } else if (url.contains("https://h5.youzan.com/v2/showcase/goods?") || url.contains("https://h5.youzan.com/v2/showcase/goodsSnapRedirect/urlByOrder")
                || url.contains("https://shop19268007.youzan.com/v2/showcase/goods?") || url.contains("https://shop19268007.youzan.com/v2/showcase/goodsSnapRedirect/urlByOrder")
                ) {
            // The alias comes from the query map. Without one, nothing opens, but the link is
            // still blocked because isIntercept stays true.
            HashMap<String, String> stringStringHashMap = Utils.getURLRequest(url);
            if (stringStringHashMap != null && stringStringHashMap.containsKey("alias")) {
                String alias = stringStringHashMap.get("alias");
                Bundle mBundle = new Bundle();
                mBundle.putString("alias", alias);
                EasyPageManager.shoppingdetail.showMyPage(this, mBundle);
            }
        } else if (url.contains("timo://eshopdetail")) {
            //跳转到详情
            HashMap<String, String> stringStringHashMap = Utils.getURLRequest(url);
            // Same parsing as the deep link in onCreate. Here a non-numeric itemid makes
            // Integer.parseInt throw outside any catch.
            if (stringStringHashMap != null && stringStringHashMap.containsKey("itemid")) {
                String itemid = stringStringHashMap.get("itemid");
                Bundle b = new Bundle();
                if (!StringUtils.isBlank(itemid)) {
                    b.putInt("itemid", Integer.parseInt(itemid));
                }
                if (stringStringHashMap.containsKey("tabname")) {
                    b.putString("TabName", stringStringHashMap.get("tabname"));
                }
                EasyPageManager.shoppingdetail.showMyPage(this, b);
            }
        } else {
            // Only links that match no group above are loaded by the view.
            isIntercept = false;
        }
        return isIntercept;
    }

    /**
     * Set when a customer-service history page finishes loading; onClick clears it after one use.
     */
    private String currentUrl;//当前webview的url
    /**
     * The last customer-service page that finished loading and was not a history page; onClick
     * reloads it.
     */
    private String pageFinishUrl;//webview 刷新结束时的url
    /**
     * The previous link seen by isIntercept; read by its coupon-detail checks.
     */
    private String lastUrl;
    /**
     * title holds the page title from the bridge, while mTitle holds the intent's title extra and
     * picks the hiding script.
     */
    private String title;
    private String mTitle;
    private TextView tv_title;
    private TextView tv_nonet;
    /**
     * Posts the delayed hiding runnable and the title-update messages; onDestroy clears both.
     */
    private Handler mHandler;


    /**
     * Acts only when isLogin is true. It builds a YouzanToken from the three stored values and
     * syncs both the SDK, using the application context, and this browser view.
     */
    private void doSync(boolean isLogin) {
        if (isLogin) {
            YouzanToken youzanToken = new YouzanToken();
            youzanToken.setAccessToken(LocalVariable.getInstance().getStrSP(ACCESSTOKEN));
            youzanToken.setCookieKey(LocalVariable.getInstance().getStrSP(COOKIEKEY));
            youzanToken.setCookieValue(LocalVariable.getInstance().getStrSP(COOKIEVALUE));
            YouzanSDK.sync(getApplicationContext(), youzanToken);
            mWebView.sync(youzanToken);
        }
    }

    @Override
    public void onClick(View v) {
        // The checks run in order. With network and history, the view goes back. Otherwise, if a
        // history page was recorded, pageFinishUrl is reloaded and currentUrl is cleared so the
        // next press falls through. Otherwise the "PUSH" flag opens HomeActivity, and in all other
        // cases the activity finishes. For example, offline with no recorded history page and no
        // flag, the screen finishes.
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
            case R.id.zan_base_title_back_iv:
                if (NetUtils.hasNet() && mWebView.canGoBack()) {
                    mWebView.pageGoBack();
                } else if (!StringUtils.isBlank(currentUrl)) {
                    mWebView.loadUrl(pageFinishUrl);
                    currentUrl = "";
                } else if (getIntent().getBooleanExtra("PUSH", false)) {
                    Intent intent = new Intent();
                    intent.setClass(this, HomeActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled chooser or login passes nothing on.
        if (resultCode == Activity.RESULT_OK) {
            if (CODE_REQUEST_LOGIN == requestCode) {
                doSync(true);
            } else {
                mWebView.receiveFile(requestCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler cancels a pending hiding runnable and queued title messages, so
        // neither runs against the destroyed view.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
