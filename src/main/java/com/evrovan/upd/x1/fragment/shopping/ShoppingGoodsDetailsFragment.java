/*
 * Shows one shop item's detail page and runs its purchase flow. onActivityCreated binds the views.
 * initData then requests the item detail by id or alias and the first review, and refreshView
 * fills the page when the detail arrives. Buy and add-to-cart either call doBuyNow or
 * doAddShoppingCar directly or first open the spec dialog built by refreshBuyDialog, where
 * property choices in vidHM and specHM resolve to sku_id and the quantity is kept in buyNums.
 * Those fields, detailItems and msgView are state shared by the page, the dialog and both order
 * calls, and the static groupView flag carries the group-sale state from refreshGroupView into
 * later dialogs.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.ShareType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.GalleryViewActivity;
import com.evrovan.upd.x1.activity.ShareActivity;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.adapter.shopping.DetailHeaderLoopAdapter;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.shopping.ShoppingCommentItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsDetailItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.http.ShoppingAddBean;
import com.evrovan.upd.x1.http.ShoppingCartCountBean;
import com.evrovan.upd.x1.http.ShoppingGoodsPayBean;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.CalendarUtils;
import com.evrovan.upd.x1.utils.HtmlUtils;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.GoodsViewGroup;
import com.evrovan.upd.x1.views.ObservableScrollView;
import com.evrovan.upd.x1.widget.DatePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城商品详情界面
 */

public class ShoppingGoodsDetailsFragment extends BasePageFragment implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

    private static String TAG = "ShoppingGoodsDetailsFragment";

    private TextView tv_detail_title;
    private TextView tv_detail_delivery;
    private TextView tv_detail_price;
    private TextView tv_detail_cartnum;
    private TextView tv_detail_comment_num;
    private TextView tv_detail_comment_content;
    private TextView tv_detail_serv_desc1;
    private TextView tv_detail_serv_desc2;
    private TextView tv_detail_serv_desc3;
    private TextView tv_detail_serv_desc4;
    private TextView tv_detail_qua;
    private TextView tv_detail_comment_down_num;
    private TextView tv_detail_comment_username;
    private TextView tv_detail_comment_time;
    private TextView tv_group_oldprice;
    private TextView tv_group_notice;
    private TextView tv_group_status;


    private TextView tv_detail_buynow;
    private TextView tv_detail_addcart;
    private TextView tv_good_btn;
    private TextView tv_good_detail_btn;

    private LinearLayout ll_gallery;
    private LinearLayout ll_detail_serv;
    private LinearLayout rl_bottom;

    private RelativeLayout rl_detail_comment_up;
    private RelativeLayout rl_detail_comment_down;
    private RelativeLayout rl_detail_serv;
    private RelativeLayout rl_group_oldprice;

    private ImageView iv_detail_comment_header;
    private ImageView iv_comment_line;
    private ImageView sdv_icon;

    private HorizontalScrollView hsv_pics;

    private ObservableScrollView scrollView;

    private DetailHeaderLoopAdapter mPagerAdapter;
    private WebView webView;
    private Bitmap mBitmap;

    private TextView mPicCount;
    private List<ShoppingCommentItem> commentItemList;
    /**
     * First review returned by getReviewInfo. It stays null until a review arrives, and the detail
     * callback checks it to decide whether to ask for reviews again.
     */
    private ShoppingCommentItem item;

    /**
     * Detail returned by the goods request, null until its onSuccess runs. Every click case except
     * back checks it before use and shows a toast while it is null.
     */
    private ShoppingGoodsDetailItem detailItems;

    private String goodsAlias;
    private String tabName;
    /**
     * Starts at 0 and is replaced first from the arguments and then from the loaded detail.
     * getReviewInfo sends no request while it is still 0.
     */
    private int item_id = 0;
    private AlertDialog dialog;
    /**
     * Set by refreshGroupView once the group sale has started. The dialog then forces its buy
     * button text to white.
     */
    private boolean groupStart = false;
    /**
     * Listing time parsed from getAuto_listing_time and compared with System.currentTimeMillis, so
     * it uses the same units. It stays 0 when that string is blank.
     */
    private long openTime = 0;
    /**
     * 0 means no SKU is chosen. It is set by a complete property selection in the dialog, reset to
     * 0 by onGroupItemUnChoose, and replaced by the first SKU in doBuyNow and doAddShoppingCar
     * when still 0.
     */
    private int sku_id = 0;
    /**
     * Quantity sent with an order. It starts at 1, is clamped to the stock limit by the dialog
     * controls, and is kept across dialog rebuilds, which write it back into the field when it is
     * above 1.
     */
    private int buyNums = 1;
    /**
     * Cart badge count. initData seeds it from the value lv returns for CartNumTag, and each
     * getCartCount response replaces it.
     */
    private int cartNum = 0;
    /**
     * Maps a property name to the vid of its selected value. The values are sorted before being
     * used as the key into getIntegerHashMap, so insertion order does not affect the SKU lookup.
     */
    private Map<String, Integer> vidHM = new LinkedHashMap<>();
    /**
     * Maps a property name to the text of its selected value. Insertion order sets the order of
     * the texts shown in tv_sepc and tv_detail_qua.
     */
    private Map<String, String> specHM = new LinkedHashMap<>();
    /**
     * Maps each property name to the GoodsViewGroup built for it in the current dialog.
     * refreshBuyDialog clears it before every rebuild, and the selection listeners read it to
     * update the other groups.
     */
    private Map<String, GoodsViewGroup> viewGroupMap = new LinkedHashMap<>();
    /**
     * This maps each message EditText in the current dialog to its definition. It is cleared in
     * onResume while no dialog is showing, and whenever the dialog is rebuilt.
     */
    private Map<EditText, ShoppingGoodsDetailItem.MsgBean> msgView = new LinkedHashMap<>();
    /**
     * Static, so all instances share one value; initData resets it. refreshGroupView sets it when
     * the sale has not started yet, and refreshBuyDialog then hides the dialog's buy and cart
     * buttons and shows its notice button.
     */
    private static boolean groupView;
    /**
     * Price text captured at the end of refreshView, after any group-sale change. It is put back
     * on tv_detail_price when every spec is unselected.
     */
    private String detailPriceOld = "";
    /**
     * Once started, the timer runs one second, then its onFinish rewrites the countdown and calls
     * start again. This repeats every second until refreshGroupView or onPause cancels it.
     */
    public CountDownTimer countDownTimer;
    /**
     * Static initializers run once per class load, so this key holds the user id current at that
     * moment and all later instances reuse it.
     */
    private static String CartNumTag = LocalVariable.getInstance().getLocalUserId() + "_" + "CartNum";

    /**
     * Argument keys read in initData: GOODSID carries the goods alias string, ITEMID an int item
     * id and TABNAME the tab name used for tracking.
     */
    public final static String GOODSID = "alias";
    public final static String ITEMID = "itemid";
    public final static String TABNAME = "TabName";

    /**
     * Only inflates the layout. initView looks the views up later through caller, after the
     * activity has been created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_details, container, false);
    }

    /**
     * initView must run before initData, because the callbacks of the requests started in initData
     * write into the views that initView finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }


    private void initView() {
        caller.setTitleBar(View.GONE);
        tv_detail_title = (TextView) caller.findViewById(R.id.tv_detail_title);
        tv_detail_delivery = (TextView) caller.findViewById(R.id.tv_detail_delivery);
        tv_detail_price = (TextView) caller.findViewById(R.id.tv_detail_price);
        tv_detail_cartnum = (TextView) caller.findViewById(R.id.tv_detail_cartnum);
        // The badge stays hidden until a positive count arrives, either from the cached value in
        // refreshView or from getCartCount.
        tv_detail_cartnum.setVisibility(View.INVISIBLE);
        mPicCount = (TextView) caller.findViewById(R.id.txt_pic_count);

        ViewPager viewPager = (ViewPager) caller.findViewById(R.id.viewPager);
        LinearLayout indicators = (LinearLayout) caller.findViewById(R.id.indicators);
        sdv_icon = (ImageView) caller.findViewById(R.id.sdv_icon);

        // The adapter receives the pager, the indicator layout, the counter text and the watermark
        // image view, and it is also registered as the pager's page-change listener.
        mPagerAdapter = new DetailHeaderLoopAdapter(viewPager, indicators, mPicCount, sdv_icon);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(mPagerAdapter);

        rl_detail_comment_up = (RelativeLayout) caller.findViewById(R.id.rl_detail_comment_up);
        // The top review row stays hidden until refreshCommentView shows it for a loaded review.
        rl_detail_comment_up.setVisibility(View.GONE);
        tv_detail_comment_num = (TextView) caller.findViewById(R.id.tv_detail_comment_num);

        rl_detail_comment_down = (RelativeLayout) caller.findViewById(R.id.rl_detail_comment_down);
        tv_detail_comment_down_num = (TextView) caller.findViewById(R.id.tv_detail_comment_down_num);
        iv_detail_comment_header = (ImageView) caller.findViewById(R.id.iv_detail_comment_header);
        tv_detail_comment_content = (TextView) caller.findViewById(R.id.tv_detail_comment_content);
        tv_detail_comment_time = (TextView) caller.findViewById(R.id.tv_detail_comment_time);
        tv_detail_comment_username = (TextView) caller.findViewById(R.id.tv_detail_comment_username);
        ll_gallery = (LinearLayout) caller.findViewById(R.id.ll_gallery);
        hsv_pics = (HorizontalScrollView) caller.findViewById(R.id.hsv_pics);
        iv_comment_line = (ImageView) caller.findViewById(R.id.iv_comment_line);


        tv_good_btn = (TextView) caller.findViewById(R.id.tv_good_btn);
        tv_good_detail_btn = (TextView) caller.findViewById(R.id.tv_good_detail_btn);

        scrollView = (ObservableScrollView) caller.findViewById(R.id.scv_view);
        tv_detail_buynow = (TextView) caller.findViewById(R.id.tv_detail_buynow);
        tv_detail_addcart = (TextView) caller.findViewById(R.id.tv_detail_addcart);
        tv_group_oldprice = (TextView) caller.findViewById(R.id.tv_group_oldprice);
        tv_group_notice = (TextView) caller.findViewById(R.id.tv_group_notice);
        rl_bottom = (LinearLayout) caller.findViewById(R.id.rl_bottom);
        rl_detail_serv = (RelativeLayout) caller.findViewById(R.id.rl_detail_serv);
        // Only refreshView shows the service block, and only when the detail lists services.
        rl_detail_serv.setVisibility(View.GONE);

        tv_detail_serv_desc1 = (TextView) caller.findViewById(R.id.tv_detail_serv_desc1);
        tv_detail_serv_desc2 = (TextView) caller.findViewById(R.id.tv_detail_serv_desc2);
        tv_detail_serv_desc3 = (TextView) caller.findViewById(R.id.tv_detail_serv_desc3);
        tv_detail_serv_desc4 = (TextView) caller.findViewById(R.id.tv_detail_serv_desc4);
        tv_detail_qua = (TextView) caller.findViewById(R.id.tv_detail_qua);

        webView = (WebView) caller.findViewById(R.id.dv_goods_desc);
        // Must follow the findViewById above, because initWebView configures the settings of this
        // exact instance.
        initWebView();

        // Scroll positions reach onScrollChanged, which keeps the two tab buttons matched to the
        // part of the page in view.
        scrollView.setScrollViewListener(this);
        tv_group_status = (TextView) caller.findViewById(R.id.tv_group_status);
        rl_group_oldprice = (RelativeLayout) caller.findViewById(R.id.rl_group_oldprice);

        ll_detail_serv = (LinearLayout) caller.findViewById(R.id.ll_detail_serv);
    }

    /**
     * Sets up the description WebView for HTML loaded from a string. It uses a wide viewport with
     * overview mode, turns zoom off, turns JavaScript and DOM storage on, and scales text to 240
     * percent. LOAD_CACHE_ELSE_NETWORK makes it use cached resources when present, even if they
     * are stale.
     */
    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setTextZoom(240);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDefaultFontSize(15);
        webSettings.setDefaultFixedFontSize(15);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // setMixedContentMode exists only from API 21 onward, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    /**
     * Reads the arguments, starts the detail and review requests, builds the countdown timer,
     * seeds the cart count and logs the page-entry event. Both requests complete later on their
     * callbacks.
     */
    private void initData() {
        dm = new DisplayMetrics();//定义一个DisplayMetrics 对象
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getArguments() != null) {
            goodsAlias = getArguments().getString(GOODSID);
            item_id = getArguments().getInt(ITEMID);
            tabName = getArguments().getString(TABNAME);
        }
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                // Only result[0] is read and cast. A null detail is just logged and leaves the
                // page unfilled.
                detailItems = (ShoppingGoodsDetailItem) result[0];
                if (detailItems != null) {
                    goodsAlias = detailItems.getAlias();
                    item_id = detailItems.getItem_id();
                    // When the page is opened by alias alone, item_id was 0 and the first
                    // getReviewInfo sent nothing. Now that the detail has supplied the id, reviews
                    // are requested unless one has already loaded.
                    if (item == null) {
                        getReviewInfo();
                    }
                    // getContext returns null once the fragment is detached. A response arriving
                    // after that skips refreshView, which needs a context to inflate service rows.
                    if (getContext() != null) {
                        refreshView();
                    }
                } else {
                    Logu.e("detailItems == null");
                }
            }

            @Override
            public void onFailure(Object... result) {
                Logu.e("onFailure !");
            }
        };
        ShoppingDataManager.doGoodsDetail(getActivity(), httpListener, item_id, goodsAlias);

        // This early request goes out only when the arguments held a nonzero item id.
        getReviewInfo();
        // onTick is empty; all of the work happens in onFinish.
        countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                refreshGroupCountTime();
                start();
            }
        };

        // The field is static, so it is reset here in case a previous page left it true.
        groupView = false;

        // Only a positive value replaces the initial count of 0.
        if (lv.getIntSP(CartNumTag) > 0) {
            cartNum = lv.getIntSP(CartNumTag);
        }

        // Entry tracking event. onDestroy sends the matching exit event with the same tabname and
        // itemid keys.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tabname", tabName);
        params.put("itemid", item_id + "");
        TracLog.opClick("shopingdetail", "shoppingitemin", params);
    }

    /**
     * The cart count is requested on every resume, so the badge catches up after the user returns
     * from the cart page.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCartCount();
        // A visible dialog keeps its entries because its buttons still submit them. Once no dialog
        // is showing, clearing the map stops a direct order from the page from validating fields
        // of a dismissed dialog.
        if (dialog == null || !dialog.isShowing()) {
            msgView.clear();
        }
    }

    /**
     * Requests the cart count, stores it under CartNumTag and updates the badge. A count of 0 or
     * less hides the badge, 1 to 99 shows the number, and 100 or more shows 99+, so 150 displays
     * as 99+.
     */
    private void getCartCount() {
        ShoppingDataManager.getCartCount(lv.getKitId(), new SubscriberListener<ShoppingCartCountBean>() {
            @Override
            public void onNext(ShoppingCartCountBean bean) {
                super.onNext(bean);
                // A response without a body leaves both the count and the badge unchanged.
                if (null != bean.response) {
                    cartNum = bean.response.data;
                    lv.saveIntSP(CartNumTag, cartNum);
                    if (cartNum > 0) {
                        tv_detail_cartnum.setVisibility(View.VISIBLE);
                        tv_detail_cartnum.setText(cartNum + "");
                        if (cartNum >= 100) {
                            tv_detail_cartnum.setText("99+");
                        }
                    } else {
                        tv_detail_cartnum.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Fetches reviews for item_id and shows only the first one. Results are ignored once the
     * fragment is no longer added, and failures are ignored as well.
     */
    private void getReviewInfo() {
        HttpListener httpCommentListener = new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                if (isAdded()) {
                    commentItemList = (List<ShoppingCommentItem>) result[0];
                    // A null or empty list leaves item null and the review rows hidden.
                    if (commentItemList != null && commentItemList.size() > 0) {
                        item = commentItemList.get(0);
                        if (item != null && getContext() != null) {
                            refreshCommentView(item);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object... result) {

            }
        };
        if (item_id != 0) {
            ShoppingDataManager.doCommentsList(getContext(), item_id, httpCommentListener, 1, 1);
        }
    }

    /**
     * Fills the page from detailItems in this order: description HTML, title, digest, price,
     * images, watermark, services, share thumbnail, default spec for a single-SKU item, cart
     * badge, and finally the group-sale state. detailPriceOld is read last so it reflects any
     * group pricing.
     */
    private void refreshView() {

        // webView is null after destroyWebView, so a response that arrives after onDestroy skips
        // the description. Otherwise the HTML passes through HtmlUtils.dealContent with
        // screenWidth and is loaded with no base URL.
        if (webView != null && !StringUtils.isBlank(detailItems.getDesc())) {
            String detailHtml = HtmlUtils.dealContent(detailItems.getDesc(), screenWidth);
            webView.loadDataWithBaseURL(null, detailHtml, "text/html", "utf-8", null);
        }
        tv_detail_title.setText(detailItems.getTitle());
        if (!StringUtils.isBlank(detailItems.getDigest())) {
            tv_detail_delivery.setVisibility(View.VISIBLE);
            tv_detail_delivery.setText(detailItems.getDigest());
        }
        // When a non-blank interval string is present it is shown; otherwise the single price is
        // formatted by StringUtils.getRealPrice.
        String intervalPrice = detailItems.getPriceInterval();
        if (!StringUtils.isBlank(intervalPrice)) {
            tv_detail_price.setText(intervalPrice);
        } else {
            tv_detail_price.setText(StringUtils.getRealPrice(detailItems.getPrice()));

        }

        if (detailItems.getItem_imgs() != null && detailItems.getItem_imgs().size() > 0) {
            mPagerAdapter.setList(detailItems.getItem_imgs());
            // The counter starts on the first image, so five images show 1/5.
            mPicCount.setText("1/" + detailItems.getItem_imgs().size());
        }
        if (!StringUtils.isBlank(detailItems.getWatermark_pic())) {
            ImageLoader.showImage(getActivity(), sdv_icon, detailItems.getWatermark_pic());
        }

        // One row is inflated for each service string and appended to ll_detail_serv.
        if (detailItems.getService() != null && detailItems.getService().size() > 0) {
            rl_detail_serv.setVisibility(View.VISIBLE);
            for (int i = 0; i < detailItems.getService().size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.detail_serv_item,null);
                TextView serv_desc = (TextView) view.findViewById(R.id.tv_desc);
                serv_desc.setText(detailItems.getService().get(i));

                ll_detail_serv.addView(view);
            }
        }


        // Loads the thumbnail asynchronously through Universal Image Loader. A non-null bitmap is
        // passed to ShareUtil and kept in mBitmap for showShareDialog.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(detailItems.getPic_thumb_url(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logu.e("onLoadingComplete");
                if (loadedImage != null) {
                    ShareUtil.getInstance().setThumbBitmap(loadedImage);
                    mBitmap = loadedImage;
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });

        rl_bottom.setVisibility(View.VISIBLE);
        // With exactly one SKU, its properties are preselected: each property with a non-blank
        // value goes into vidHM and specHM, so the dialog shows it as chosen. The label ends with
        // the last such value followed by X1. sku_id stays 0 here, and the order methods fall back
        // to the first SKU.
        if (detailItems.getSkus() != null && detailItems.getSkus().size() == 1) {
            List<ShoppingGoodsDetailItem.SkusProperty> propertyList = detailItems.getSkusPropertyList();
            for (ShoppingGoodsDetailItem.SkusProperty sp : propertyList) {
                if (!StringUtils.isBlank(sp.getV())) {
                    tv_detail_qua.setText("已选择：" + sp.getV() + " X" + 1);
                    vidHM.put(sp.getK(), sp.getVid());
                    specHM.put(sp.getK(), sp.getV());
                }
            }
        }
        // Shows the cached count before getCartCount replies, using the same 99+ cap, and saves it
        // back under CartNumTag.
        if (cartNum > 0) {
            tv_detail_cartnum.setVisibility(View.VISIBLE);
            tv_detail_cartnum.setText(cartNum + "");
            if (cartNum >= 100) {
                tv_detail_cartnum.setText("99+");
            }
            lv.saveIntSP(CartNumTag, cartNum);
        }
        // The group-sale widgets are reset to the normal state before the tag check below may
        // switch them on.
        tv_group_status.setVisibility(View.GONE);
        rl_group_oldprice.setVisibility(View.GONE);
        tv_group_oldprice.setVisibility(View.GONE);
        tv_detail_buynow.setBackgroundResource(R.drawable.btn_buynow_selector);
        tv_detail_buynow.setTextColor(Color.parseColor("#ffffff"));

        // Parsed with the pattern yyyy-MM-dd HH:mm:ss. A blank string leaves openTime at its
        // previous value.
        String openTimeStr = detailItems.getAuto_listing_time();
        if (!StringUtils.isBlank(openTimeStr)) {
            openTime = TimestampUtils.str2Stamp(openTimeStr, "yyyy-MM-dd HH:mm:ss");
        }
        // Each tag id equal to the group tag id from LocalVariable shows the status badge and runs
        // refreshGroupView.
        if (detailItems.getTag_ids() != null && detailItems.getTag_ids().size() > 0) {
            for (int i = 0; i < detailItems.getTag_ids().size(); i++) {
                if (detailItems.getTag_ids().get(i) == LocalVariable.getInstance().getGroupTagsId()) {
                    tv_group_status.setVisibility(View.VISIBLE);
                    refreshGroupView();
                }
            }
        }
        detailPriceOld = tv_detail_price.getText().toString();
    }

    /**
     * Shows the struck-through original price (0 when there is none) and then picks one of three
     * states. Not listed: the ended text, with the bottom bar hidden. Listed before openTime: the
     * start time, with buy and cart hidden and the notice button shown. Listed at or after
     * openTime: the started text, with buy and cart visible.
     */
    private void refreshGroupView() {
        rl_group_oldprice.setVisibility(View.VISIBLE);
        tv_group_oldprice.setVisibility(View.VISIBLE);
        tv_group_oldprice.setText("0");
        if (!StringUtils.isBlank(detailItems.getOrigin_price())) {
            tv_group_oldprice.setText(detailItems.getOrigin_price());
        }
        // setFlags replaces all of the paint's flags with the strike-through flag alone.
        tv_group_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (detailItems == null) {
            return;
        }
        if (!detailItems.isIs_listing()) {
            countDownTimer.cancel();
            tv_group_status.setBackgroundColor(Color.parseColor("#9B9B9B"));
            tv_group_status.setText(R.string.shopping_group_over);
            rl_bottom.setVisibility(View.GONE);
        } else {
            // An openTime of 0, meaning there was no listing time, makes this test false, so such
            // items take the started branch.
            if (System.currentTimeMillis() < openTime) {
                // Setting groupView here makes every dialog opened later hide its buy and cart
                // buttons.
                groupView = true;
                tv_group_status.setBackgroundColor(Color.parseColor("#7BB8FF"));
                String intervalPrice = detailItems.getPriceInterval();
                if (!StringUtils.isBlank(intervalPrice)) {
                    tv_detail_price.setText(intervalPrice);
                } else {
                    tv_detail_price.setText(StringUtils.getRealPrice(detailItems.getPrice()));
                }
                tv_group_notice.setVisibility(View.VISIBLE);
                tv_detail_buynow.setVisibility(View.GONE);
                tv_detail_addcart.setVisibility(View.GONE);
                // The status text is the start time formatted by
                // TimestampUtils.viewShoppingGroupTime followed by a fixed suffix.
                tv_group_status.setText(TimestampUtils.viewShoppingGroupTime(openTime) + " 准点开抢");
            } else {
                countDownTimer.cancel();
                tv_group_status.setBackgroundColor(Color.parseColor("#F2486B"));
                String intervalPrice = detailItems.getPriceInterval();
                if (!StringUtils.isBlank(intervalPrice)) {
                    tv_detail_price.setText(intervalPrice);
                } else {
                    tv_detail_price.setText(StringUtils.getRealPrice(detailItems.getPrice()));
                }
                tv_group_status.setText(R.string.shopping_group_starting);
                tv_group_notice.setVisibility(View.GONE);
                tv_detail_addcart.setVisibility(View.VISIBLE);
                tv_detail_buynow.setVisibility(View.VISIBLE);
                tv_detail_buynow.setTextColor(Color.parseColor("#ffffff"));
                groupStart = true;
            }
        }
    }

    /**
     * Splits the remaining seconds into hours, minutes and seconds, each passed through
     * StringUtils.fomatData. With 3725 s left, h is 1, c is 125, m is 2 and sec is 5. Hours are
     * not reduced modulo 24, so 90000 s gives h of 25.
     */
    private void refreshGroupCountTime() {
        long longtime = (openTime - System.currentTimeMillis()) / 1000;
        long h = longtime / 3600;
        long c = longtime % 3600;
        long m = c / 60;
        long sec = longtime % 60;
        tv_group_status.setText("距开始" + " " + StringUtils.fomatData(h) + ":" + StringUtils.fomatData(m) + ":" + StringUtils.fomatData(sec));
    }

    /**
     * Shows both review rows with the total count, avatar, name (a fixed placeholder when the name
     * is blank), time and text, then rebuilds the picture strip.
     */
    private void refreshCommentView(ShoppingCommentItem item) {
        rl_detail_comment_up.setVisibility(View.VISIBLE);
        rl_detail_comment_down.setVisibility(View.VISIBLE);

        tv_detail_comment_num.setText(item.getTotal_count() + "");
        tv_detail_comment_down_num.setText("用户评价(" + item.getTotal_count() + ")");

        ImageLoader.loadCircler(getActivity(), iv_detail_comment_header, item.getFans_picture()); //头像

        String username = item.getFans_nickname();
        if (StringUtils.isBlank(username)) {
            username = "匿名";
        }
        tv_detail_comment_username.setText(username);

        tv_detail_comment_time.setText(item.getCreated_time());
        tv_detail_comment_content.setText(item.getReview());
        iv_comment_line.setVisibility(View.VISIBLE);
        // Old thumbnails are removed first, so a second call does not duplicate them.
        ll_gallery.removeAllViews();
        final List<String> pictures = item.getPicture();
        if (pictures != null && pictures.size() > 0) {
            hsv_pics.setVisibility(View.VISIBLE);
            // All thumbnail click handlers share one list of ImageItem. Each tap hands the gallery
            // every picture, with the tapped index num as the start position.
            final ArrayList<ImageItem> items = new ArrayList<>();

            for (int i = 0; i < pictures.size(); i++) {
                ImageItem imageItem = new ImageItem();
                imageItem.imagePath = pictures.get(i);
                items.add(imageItem);

                View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_detail_comment_pic_item, ll_gallery, false);
                ImageView iv_item = (ImageView) view.findViewById(R.id.iv_detail_comment_pic);
                ImageLoader.showImage(getActivity(), iv_item, pictures.get(i));

                ll_gallery.addView(view);

                final int num = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(), GalleryViewActivity.class);
                        intent.putExtra("ImageFrom", 3);
                        intent.putExtra("CurrentPosition", num);
                        // The path list is passed through the static setPaths rather than the
                        // intent; only ImageFrom and CurrentPosition travel as extras.
                        GalleryViewActivity.setPaths(items);
                        v.getContext().startActivity(intent);
                    }
                });
            }
        } else {
            hsv_pics.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and sends a purchase. It picks a SKU, validates the message fields and collects them
     * into a JSON list, dismisses the dialog, and calls doGoodsPay. A non-empty returned URL is
     * opened in a new activity with a title extra.
     */
    private void doBuyNow() {
        // With no selection, the first SKU is used. Single-SKU items that skip the dialog take
        // this path.
        if (detailItems != null && detailItems.getSkus() != null && detailItems.getSkus().size() > 0 && sku_id == 0) {
            sku_id = detailItems.getSkus().get(0).getSku_id();
        }
        String msg = "";
        // Fields are read in msgView insertion order, which follows getMsgBeanList, so the n-th
        // JSON string matches the n-th message definition. A filled field and a blank one give a
        // list such as ["abc",""].
        if (msgView != null && msgView.size() > 0) {
            try {
                List<String> list = new ArrayList<>();
                for (Map.Entry<EditText, ShoppingGoodsDetailItem.MsgBean> entry : msgView.entrySet()) {
                    ShoppingGoodsDetailItem.MsgBean msgBean = entry.getValue();
                    EditText editText = entry.getKey();
                    // A required field left blank, or an ID-number field holding 1 to 17
                    // characters, shows a toast and returns before the dialog is dismissed, so the
                    // user can correct the input.
                    if (msgBean.getRequired() == 1 && StringUtils.isBlank(editText.getText().toString())) {
                        ToastUtil.showLong(msgBean.getName() + "为必填项");
                        return;
                    }
                    if (ShoppingGoodsDetailItem.MsgType.IDNO.getValue().equals(msgBean.getType()) && !StringUtils.isBlank(editText.getText().toString()) && editText.getText().toString().length() < 18) {
                        ToastUtil.showLong("请填写正确的身份证号");
                        return;
                    }
                    if (!StringUtils.isBlank(editText.getText().toString())) {
                        list.add(editText.getText().toString());
                    } else {
                        list.add("");
                    }
                }
                // Any exception while reading leaves msg as the empty string, and the order still
                // goes out.
                msg = JsonUtils.toJson(list);
            } catch (Exception e) {
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        ShoppingDataManager.doGoodsPay(detailItems.getPrice(), detailItems.getKdt_id(), detailItems.getItem_id(), sku_id, buyNums, msg, new SubscriberListener<ShoppingGoodsPayBean>() {
            @Override
            public void onNext(ShoppingGoodsPayBean bean) {
                super.onNext(bean);
                if (bean.response != null) {
                    String url = bean.response.url;
                    if (!TextUtils.isEmpty(url)) {
                        String newUrl = url.contains("http") ? url : "http://" + url;
                        Intent intent = new Intent(getActivity(), YouzanClientActivity.class);
                        intent.putExtra("title", "填写订单");
                        intent.putExtra("url", newUrl);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Uses the same SKU fallback and message validation as doBuyNow, then calls doAddCart. On
     * success the badge is refreshed through getCartCount. A failure flag and a non-empty error
     * message each produce their own toast.
     */
    private void doAddShoppingCar() {
        if (detailItems != null && detailItems.getSkus() != null && detailItems.getSkus().size() > 0 && sku_id == 0) {
            sku_id = detailItems.getSkus().get(0).getSku_id();
        }
        String msg = "";
        if (msgView != null && msgView.size() > 0) {
            try {
                List<String> list = new ArrayList<>();
                for (Map.Entry<EditText, ShoppingGoodsDetailItem.MsgBean> entry : msgView.entrySet()) {
                    ShoppingGoodsDetailItem.MsgBean msgBean = entry.getValue();
                    EditText editText = entry.getKey();
                    if (msgBean.getRequired() == 1 && StringUtils.isBlank(editText.getText().toString())) {
                        ToastUtil.showLong(msgBean.getName() + "为必填项");
                        return;
                    }
                    if (ShoppingGoodsDetailItem.MsgType.IDNO.getValue().equals(msgBean.getType()) && !StringUtils.isBlank(editText.getText().toString()) && editText.getText().toString().length() < 18) {
                        ToastUtil.showLong("请填写正确的身份证号");
                        return;
                    }
                    if (!StringUtils.isBlank(editText.getText().toString())) {
                        list.add(editText.getText().toString());
                    } else {
                        list.add("");
                    }
                }
                msg = JsonUtils.toJson(list);
            } catch (Exception e) {
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        ShoppingDataManager.doAddCart(detailItems.getKdt_id(), detailItems.getItem_id(), sku_id, buyNums, msg, new SubscriberListener<ShoppingAddBean>() {
            @Override
            public void onNext(ShoppingAddBean bean) {
                super.onNext(bean);
                if (null != bean.response) {
                    if (bean.response.is_success) {
                        ToastUtil.showShort(R.string.shopping_addcart_success);
                        getCartCount();
                    } else {
                        ToastUtil.showShort(R.string.shopping_addcart_fail);
                    }
                }
                if ((null != bean.error_response) && (!TextUtils.isEmpty(bean.error_response.msg))) {
                    ToastUtil.showShort(bean.error_response.msg);
                }
            }
        });
    }


    /**
     * Stops the repeating countdown when the page leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back steps through the description's web history while a network is available and
            // the web view can go back. Otherwise it finishes the host through caller.
            case R.id.activity_base_title_left_iv:
            case R.id.btn_back:
                if (NetUtils.hasNet() && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    caller.finish();
                }
                break;
            case R.id.btn_share:
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    showShareDialog();
                }
                break;
            case R.id.rl_cart://购物车
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    Intent intent = new Intent(getActivity(), YouzanClientActivity.class);
                    intent.putExtra("title", "购物车");
                    intent.putExtra("url", YouzanClientActivity.TRADECART_URL);
                    getActivity().startActivity(intent);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("itemid", detailItems.getItem_id() + "");
                    TracLog.opClick("shopingdetail", "shopingcart", params);
                }
                break;

            // Both review entry points open the review list page and pass the item id in a Bundle
            // under item_id.
            case R.id.rl_detail_comment_up:
            case R.id.tv_detail_comment_down_num:
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("itemid", detailItems.getItem_id() + "");
                    Bundle comment = new Bundle();
                    comment.putInt("item_id", detailItems.getItem_id());
                    EasyPageManager.shoppingcommentlist.showMyPage(getActivity(), comment);
                    TracLog.opClick("shopingdetail", "comments", params);
                }
                break;

            case R.id.iv_detail_custom_serv://客服
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("itemid", detailItems.getItem_id() + "");
                    TracLog.opClick("shopingdetail", "customerservices", params);

                    Intent intent = new Intent(getActivity(), YouzanClientActivity.class);
                    intent.putExtra("title", "客服");
                    // The service URL is CUSTOMMER_SERVICE with goodsAlias appended.
                    intent.putExtra("url", YouzanClientActivity.CUSTOMMER_SERVICE + goodsAlias);
                    getActivity().startActivity(intent);
                }
                break;

            case R.id.tv_detail_qua://选择规格
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    showBuyDialog();

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("itemid", detailItems.getItem_id() + "");
                    TracLog.opClick("shopingdetail", "specifications", params);
                }
                break;

            case R.id.tv_detail_addcart://加到购物车
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    // With several SKUs and none chosen, the dialog opens so one can be picked.
                    // With a choice made, or with at most one SKU, the call goes straight to
                    // doAddShoppingCar, unless the item defines messages, which need the dialog's
                    // fields.
                    if (detailItems.getSkus() != null && detailItems.getSkus().size() > 1) {
                        if (sku_id != 0) {
                            if (detailItems.getMsgBeanList() == null || detailItems.getMsgBeanList().size() == 0) {
                                doAddShoppingCar();
                            } else {
                                showBuyDialog();
                            }
                        } else {
                            showBuyDialog();
                        }
                    } else {
                        if (detailItems.getMsgBeanList() == null || detailItems.getMsgBeanList().size() == 0) {
                            doAddShoppingCar();
                        } else {
                            showBuyDialog();
                        }
                    }

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("itemid", detailItems.getItem_id() + "");
                    TracLog.opClick("shopingdetail", "addshopingcart", params);
                }
                break;


            case R.id.tv_detail_buynow://立即购买
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    // Routes the same way as add-to-cart, but ends in doBuyNow.
                    if (detailItems != null && detailItems.getSkus() != null && detailItems.getSkus().size() > 1) {
                        if (sku_id != 0) {
                            if (detailItems.getMsgBeanList() == null || detailItems.getMsgBeanList().size() == 0) {
                                doBuyNow();
                            } else {
                                showBuyDialog();
                            }
                        } else {
                            showBuyDialog();
                        }
                    } else {
                        if (detailItems.getMsgBeanList() == null || detailItems.getMsgBeanList().size() == 0) {
                            doBuyNow();
                        } else {
                            showBuyDialog();
                        }
                    }

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("itemid", detailItems.getItem_id() + "");
                    TracLog.opClick("shopingdetail", "buynow", params);
                }
                break;

            case R.id.tv_good_btn://商品
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    // Jumps to the top and marks the goods tab as pressed; onScrollChanged keeps
                    // the marks in step during later scrolling.
                    scrollView.scrollTo(0, 0);
                    tv_good_btn.setBackgroundResource(R.drawable.btn_shangpin_press);
                    tv_good_detail_btn.setBackgroundResource(R.drawable.btn_xiangqing);
                }

                break;

            case R.id.tv_good_detail_btn://商品详情
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    // Jumps to the top edge of the description web view and marks the details tab
                    // as pressed.
                    scrollView.scrollTo(0, webView.getTop());
                    tv_good_btn.setBackgroundResource(R.drawable.btn_shangpin);
                    tv_good_detail_btn.setBackgroundResource(R.drawable.btn_xiangqing_press);
                }
                break;

            case R.id.tv_group_notice://通知我
                if (detailItems == null) {
                    ToastUtil.showShort("未获取到商品信息");
                } else {
                    // Registers a reminder through CalendarUtils with the title, the item id as a
                    // string and openTime.
                    CalendarUtils.setGroupNotice(getContext(), detailItems.getTitle(), detailItems.getItem_id() + "", openTime);
                }
                break;
        }

    }

    /**
     * Creates a new bottom dialog on every call, full width and 430 dp tall, and fills it through
     * refreshBuyDialog. The new instance replaces dialog, which the order methods dismiss.
     */
    public void showBuyDialog() {
        dialog = new AlertDialog.Builder(getActivity(), R.style.BottomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditTexts bring up the soft keyboard,
        // and ADJUST_RESIZE shrinks the window to make room for it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(430));
        window.setContentView(R.layout.spec_dialog);
        window.setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        // Must run after setContentView, because it looks up every view in this window.
        refreshBuyDialog(window);
    }

    /**
     * Rebuilds the dialog from detailItems and the shared state. Message fields are registered in
     * msgView, the quantity controls are bound to buyNums, the price reflects the current sku_id,
     * and one GoodsViewGroup is built per property, with listeners that update vidHM, specHM and
     * sku_id.
     */
    private void refreshBuyDialog(Window window) {
        viewGroupMap.clear();

        // sb gathers the previously chosen value texts across all groups for tv_sepc.
        final StringBuilder sb = new StringBuilder();
        LinearLayout ll_spec_container = (LinearLayout) window.findViewById(R.id.ll_spec);
        final TextView tv_sepc = (TextView) window.findViewById(R.id.tv_sepc);
        final ImageView iv_img = (ImageView) window.findViewById(R.id.iv_img);
        final TextView tv_price = (TextView) window.findViewById(R.id.tv_price);
        RelativeLayout rl_spec_cart = (RelativeLayout) window.findViewById(R.id.rl_cart);
        final TextView tv_cart_cartnum = (TextView) window.findViewById(R.id.tv_detail_cartnum);
        final TextView tv_spec_addcart = (TextView) window.findViewById(R.id.tv_detail_addcart);
        final EditText tv_num = (EditText) window.findViewById(R.id.tv_num);
        tv_num.setCursorVisible(false);
        final Button btn_sub = (Button) window.findViewById(R.id.btn_sub);
        final Button btn_add = (Button) window.findViewById(R.id.btn_add);
        final TextView tv_spec_buynow = (TextView) window.findViewById(R.id.tv_detail_buynow);
        final TextView tv_spec_notice = (TextView) window.findViewById(R.id.tv_group_notice);
        ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        // Before a group sale starts, the dialog offers only the notice button.
        if (groupView) {
            tv_spec_notice.setVisibility(View.VISIBLE);
            tv_spec_buynow.setVisibility(View.GONE);
            tv_spec_addcart.setVisibility(View.GONE);
        }
        final ScrollView sv_spec = (ScrollView) window.findViewById(R.id.sv_spec);
        // Caps the spec list at 200 dp. When a layout makes it taller, fixed LayoutParams are
        // applied; the next layout finds it at the cap and changes nothing.
        sv_spec.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = v.getHeight();
                int scroHeight = sv_spec.getHeight();
                LogUtil.e("高度", height + " /  / " + scroHeight);

                int maxScoreH = DensityUtil.dip2px(200);
                if (scroHeight > maxScoreH) {
                    sv_spec.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, maxScoreH));
                }
            }
        });

        LinearLayout ll_msg = (LinearLayout) window.findViewById(R.id.ll_msg);
        ll_msg.setVisibility(View.GONE);
        // Cleared before the rebuild so that msgView holds only this dialog's fields.
        msgView.clear();
        // Fields are built only when the messages string is non-blank and the parsed list is
        // non-empty; otherwise ll_msg stays hidden.
        if (!StringUtils.isBlank(detailItems.getMessages()) && detailItems.getMsgBeanList() != null && detailItems.getMsgBeanList().size() > 0) {
            for (ShoppingGoodsDetailItem.MsgBean msgBean : detailItems.getMsgBeanList()) {
                ll_msg.setVisibility(View.VISIBLE);
                View view;
                // ID-number messages use their own row layout, and every other type uses the plain
                // one.
                if (!StringUtils.isBlank(msgBean.getType()) && msgBean.getType().equals(ShoppingGoodsDetailItem.MsgType.IDNO.getValue())) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.detail_message_card_item, null);
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.detail_message_item, null);
                }
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                title.setText(msgBean.getName());
                final EditText et_content = (EditText) view.findViewById(R.id.et_content);
                // Hints and input behaviour apply only to types listed in getMsgTypeHint; other
                // types keep the layout defaults.
                if (!StringUtils.isBlank(msgBean.getType()) && detailItems.getMsgTypeHint().containsKey(msgBean.getType())) {
                    et_content.setHint(detailItems.getMsgTypeHint().get(msgBean.getType()));
                    if (msgBean.getType().equals(ShoppingGoodsDetailItem.MsgType.TEL.getValue())) {
                        et_content.setInputType(InputType.TYPE_CLASS_PHONE);
                    } else if (msgBean.getType().equals(ShoppingGoodsDetailItem.MsgType.DATE.getValue())) {
                        et_content.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                        // Date and time fields cannot take focus, so a tap opens a picker instead
                        // of the keyboard. The picker writes its result back into et_content
                        // through dateTimeListener.
                        et_content.setFocusable(false);
                        et_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePicker.showSelectDate(getActivity(), et_content, false, dateTimeListener);
                            }
                        });
                    } else if (msgBean.getType().equals(ShoppingGoodsDetailItem.MsgType.TIME.getValue())) {
                        et_content.setFocusable(false);
                        et_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The time picker opens at the current hour and minute.
                                Calendar calendar = Calendar.getInstance();
                                int h = calendar.get(Calendar.HOUR_OF_DAY);
                                int m = calendar.get(Calendar.MINUTE);
                                DatePicker.showSelectDate(getActivity(), et_content, true, true, h, m, dateTimeListener);
                            }
                        });
                    }
                }
                // The order of registration here sets the order of the strings sent by doBuyNow
                // and doAddShoppingCar.
                msgView.put(et_content, msgBean);
                ll_msg.addView(view);
            }
        }

        tv_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A typed 0 is replaced by 1, and that setText re-enters this watcher with the new
                // text.
                if (s != null && s.toString().equals("0")) {
                    tv_num.setText("1");
                }
                // Caps the quantity at the stock of the chosen SKU, or of the whole item when
                // sku_id is not a known SKU. With a max of 5, typing 8 shows a toast, rewrites the
                // field to 5 and sets buyNums to 5.
                if (s != null && s.length() > 0) {
                    int num = Integer.parseInt(s.toString());
                    int max = detailItems.getQuantity();
                    if (detailItems.getSkuIdSkusBeanHM().containsKey(sku_id)) {
                        max = detailItems.getSkuIdSkusBeanHM().get(sku_id).getQuantity();
                    }
                    if (num > max) {
                        ToastUtil.showShort(R.string.shopping_buy_maxnums);
                        tv_num.setText(max + "");
                        buyNums = max;
                    } else {
                        buyNums = Integer.parseInt(tv_num.getEditableText().toString());
                    }
                }
                // Keeps the cursor at the end of the text after any rewrite.
                tv_num.setSelection(tv_num.length());
            }
        });
        // Restores a quantity kept from an earlier dialog. At 1 the field is left as laid out.
        if (buyNums > 1) {
            tv_num.setText(buyNums + "");
            btn_sub.setEnabled(true);
        }

        if (groupStart) {
            tv_spec_buynow.setTextColor(Color.parseColor("#ffffff"));
        }

        if (detailItems.getItem_imgs() != null && detailItems.getItem_imgs().size() > 0) {
            ImageLoader.showImage(getActivity(), iv_img, detailItems.getItem_imgs().get(0).getMedium());
        }

        String intervalPrice = detailItems.getPriceInterval();
        if (!StringUtils.isBlank(intervalPrice)) {
            tv_price.setText("价格：￥" + intervalPrice);
        } else {
            tv_price.setText("价格：￥" + StringUtils.getRealPrice(detailItems.getPrice()));
        }
        // A chosen SKU replaces the item or interval price with its own price, looked up in
        // getSkuIdSkusBeanHM.
        if (sku_id != 0) {
            tv_price.setText("价格：￥" + StringUtils.getRealPrice(detailItems.getSkuIdSkusBeanHM().get(sku_id).getPrice()));
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Decrements down to 1 and disables minus on reaching it, so 3 becomes 2 and then 1. The
        // setText then runs through the watcher, which reads buyNums back from the text.
        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyNums > 1) {
                    buyNums--;
                    if (buyNums == 1) {
                        btn_sub.setEnabled(false);
                    }
                } else {
                    btn_sub.setEnabled(false);
                }
                btn_add.setEnabled(true);
                tv_num.setText(buyNums + "");
            }
        });
        // Increments up to the stock of the chosen SKU or of the item, disabling plus on reaching
        // it. With a max of 3, taps go 1, 2, 3, and then plus is off.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int max = detailItems.getQuantity();
                if (detailItems.getSkuIdSkusBeanHM().containsKey(sku_id)) {
                    max = detailItems.getSkuIdSkusBeanHM().get(sku_id).getQuantity();
                }
                if (buyNums < max) {
                    buyNums++;
                    if (buyNums == max) {
                        btn_add.setEnabled(false);
                    }
                } else {
                    btn_add.setEnabled(false);
                }
                btn_sub.setEnabled(true);
                tv_num.setText(buyNums + "");
            }
        });
        // The cart and service buttons inside the dialog open the same pages as the page buttons
        // but send no tracking events.
        rl_spec_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), YouzanClientActivity.class);
                intent.putExtra("title", "购物车");
                intent.putExtra("url", YouzanClientActivity.TRADECART_URL);
                getActivity().startActivity(intent);
            }
        });
        // The dialog's own badge shows the cached count with the 99+ cap; getCartCount updates
        // only the page badge.
        if (cartNum > 0) {
            tv_cart_cartnum.setVisibility(View.VISIBLE);
            tv_cart_cartnum.setText(cartNum + "");
            if (cartNum >= 100) {
                tv_cart_cartnum.setText("99+");
            }
        }

        window.findViewById(R.id.iv_detail_custom_serv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), YouzanClientActivity.class);
                intent.putExtra("title", "客服");
                intent.putExtra("url", YouzanClientActivity.CUSTOMMER_SERVICE + goodsAlias);
                getActivity().startActivity(intent);
            }
        });

        // Inside the dialog, any item with SKUs needs sku_id set by a complete property selection.
        // The first-SKU fallback in the order methods is never reached from here while sku_id is
        // 0.
        tv_spec_buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailItems.getSkus() != null && detailItems.getSkus().size() > 0 && sku_id == 0) {
                    ToastUtil.showShort("请选择规格");
                } else {
                    doBuyNow();
                }
            }
        });

        tv_spec_addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailItems.getSkus() != null && detailItems.getSkus().size() > 0 && sku_id == 0) {
                    ToastUtil.showShort("请选择规格");
                } else {
                    // Add-to-cart reads the field text back into buyNums before ordering; buy-now
                    // relies on the value the watcher has already stored.
                    if (tv_num.length() > 0) {
                        buyNums = Integer.parseInt(tv_num.getEditableText().toString());
                    }
                    doAddShoppingCar();
                }
            }
        });

        tv_spec_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarUtils.setGroupNotice(getContext(), detailItems.getTitle(), detailItems.getItem_id() + "", openTime);
            }
        });

        // Groups are rebuilt from getListHashMap in its iteration order. currentPos numbers them
        // from 0, and each listener keeps its own copy of that number.
        ll_spec_container.removeAllViews();
        if (detailItems.getSkusPropertyList() != null && detailItems.getSkusPropertyList().size() > 0 && detailItems.getListHashMap() != null && detailItems.getListHashMap().size() > 0) {
            int currentPos = 0;
            for (Map.Entry<String, List<ShoppingGoodsDetailItem.SkusProperty>> entry : detailItems.getListHashMap().entrySet()) {
                final ArrayList<String> strings = new ArrayList<>();
                final String key = entry.getKey();
                View view = LayoutInflater.from(getContext()).inflate(R.layout.spec_item, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_sepc_title);
                final GoodsViewGroup viewGroup = (GoodsViewGroup) view.findViewById(R.id.viewgroup);
                if (!StringUtils.isBlank(key)) {
                    tv_title.setText(key);
                }
                final List<ShoppingGoodsDetailItem.SkusProperty> list = entry.getValue();
                if (list != null && list.size() > 0) {
                    for (ShoppingGoodsDetailItem.SkusProperty sp : list) {
                        strings.add(sp.getV());
                    }
                }

                // The value texts are added in list order, so a tapped position indexes straight
                // into list.
                viewGroup.addItemViews(strings, "TEVMODE");

                final int finalCurrentPos = currentPos;
                viewGroup.setGroupClickListener(new GoodsViewGroup.OnGroupItemClickListener() {
                    @Override
                    public void onGroupItemClick(int pos) {
                        // Records the tap, then builds two strings: the selected vids and the
                        // selected texts, each value followed by two spaces.
                        vidHM.put(key, list.get(pos).getVid());
                        specHM.put(key, list.get(pos).getV());

                        String skusStr = "";

                        StringBuilder sb = new StringBuilder();
                        StringBuilder sc = new StringBuilder();
                        for (Map.Entry<String, Integer> ent : vidHM.entrySet()) {
                            sb.append(ent.getValue() + "" + "  ");
                        }
                        for (Map.Entry<String, String> ent : specHM.entrySet()) {
                            sc.append(ent.getValue() + "" + "  ");
                        }
                        // The vid string is split on the two-space separator, sorted as text and
                        // rendered by Arrays.toString. Vids 34 then 12 give "34  12  ", then [34,
                        // 12], then [12, 34], so the key does not depend on tap order. The sort is
                        // textual, so 100 sorts before 99.
                        if (!StringUtils.isBlank(sb.toString())) {
                            String[] infoIds = sb.toString().split("  ");
                            Arrays.sort(infoIds);
                            skusStr = Arrays.toString(infoIds);
                        }

                        // A SKU is resolved only when every property has a selection and the
                        // sorted key exists in getIntegerHashMap. Both the page price and the
                        // dialog price then switch to that SKU's price.
                        if (vidHM.size() == detailItems.getListHashMap().size() && !StringUtils.isBlank(skusStr)) {
                            if (detailItems.getIntegerHashMap().containsKey(skusStr)) {
                                sku_id = detailItems.getIntegerHashMap().get(skusStr);
                                if (sku_id != 0) {
                                    if (tv_detail_price.getPaint().getFlags() != Paint.STRIKE_THRU_TEXT_FLAG) {
                                        tv_detail_price.setText(StringUtils.getRealPrice(detailItems.getSkuIdSkusBeanHM().get(sku_id).getPrice()));
                                    }
                                    LogUtil.e(TAG, "getPrice====" + StringUtils.getRealPrice(detailItems.getSkuIdSkusBeanHM().get(sku_id).getPrice()));
                                    tv_detail_price.setText(StringUtils.getRealPrice(detailItems.getSkuIdSkusBeanHM().get(sku_id).getPrice()));
                                    tv_price.setText("价格：￥" + StringUtils.getRealPrice(detailItems.getSkuIdSkusBeanHM().get(sku_id).getPrice()));
                                }
                                LogUtil.e(TAG, "sku_id====" + sku_id);
                            }
                        }

                        // The selected texts, in specHM order, appear both in the dialog header
                        // and in the page's spec row.
                        tv_sepc.setText(sc.toString());

                        tv_detail_qua.setText("已选择：" + sc.toString());
                        // checkStatus holds the vid just chosen for this group. Every other
                        // group's refreshView receives it together with the sorted ids with
                        // brackets stripped, such as "12, 34"; the tapped group only marks its own
                        // item.
                        int checkStatus = 0;
                        if (vidHM != null && vidHM.containsKey(key)) {
                            checkStatus = vidHM.get(key);
                        }
                        for (Map.Entry<String, GoodsViewGroup> entry : viewGroupMap.entrySet()) {
                            String k = entry.getKey();
                            GoodsViewGroup value = entry.getValue();
                            String koi = skusStr.replace("[", "").replace("]", "");
                            if (!key.equals(k)) {
                                boolean isChoosePosition = false;
                                if (vidHM != null && vidHM.containsKey(k)) {
                                    isChoosePosition = true;
                                }
                                value.refreshView(checkStatus, koi, finalCurrentPos, isChoosePosition);
                            } else {
                                if (key.equals(k)) {
                                    value.setChoose(pos);
                                }
                            }
                        }
                        // When the chosen value has its own image in getSkusImgMap, the dialog
                        // picture switches to that image.
                        if (detailItems.getSkusImgMap() != null && detailItems.getSkusImgMap().containsKey(list.get(pos).getVid())) {
                            ImageLoader.showImage(getActivity(), iv_img, detailItems.getSkusImgMap().get(list.get(pos).getVid()).getImg_url());
                        }
                    }

                    // Deselecting drops the SKU and this property's entries. If other selections
                    // remain, the other groups are refreshed against them; if nothing is left,
                    // every group is cleared and the default texts come back.
                    @Override
                    public void onGroupItemUnChoose(int pos) {
                        sku_id = 0;
                        String skusStr = "";
                        int checkStatus = 0;
                        // checkStatus is read before the removal, so the other groups learn which
                        // vid was released.
                        if (vidHM != null && vidHM.containsKey(key)) {
                            checkStatus = vidHM.get(key);
                        }
                        vidHM.remove(key);
                        specHM.remove(key);
                        if (specHM != null && specHM.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            StringBuilder sc = new StringBuilder();
                            for (Map.Entry<String, String> ent : specHM.entrySet()) {
                                sb.append(ent.getValue() + "" + "  ");
                            }
                            tv_sepc.setText(sb.toString());
                            tv_detail_qua.setText("已选择：" + sb.toString());

                            for (Map.Entry<String, Integer> ent : vidHM.entrySet()) {
                                sc.append(ent.getValue() + "" + "  ");
                            }
                            if (!StringUtils.isBlank(sc.toString())) {
                                String[] infoIds = sc.toString().split("  ");
                                Arrays.sort(infoIds);
                                skusStr = Arrays.toString(infoIds);
                            }

                            for (Map.Entry<String, GoodsViewGroup> entry : viewGroupMap.entrySet()) {
                                String k = entry.getKey();
                                GoodsViewGroup value = entry.getValue();
                                if (!key.equals(k)) {
                                    String koi = skusStr.replace("[", "").replace("]", "");
                                    boolean isChoosePosition = false;
                                    if (vidHM != null && vidHM.containsKey(k)) {
                                        isChoosePosition = true;
                                    }
                                    value.refreshView(checkStatus, koi, finalCurrentPos, isChoosePosition);
                                } else {
                                    if (key.equals(k)) {
                                        value.setUnChoose(pos);
                                    }
                                }
                            }
                        } else {
                            // With no selection left, every group's styles are cleared and the
                            // tapped item is unmarked.
                            for (Map.Entry<String, GoodsViewGroup> entry : viewGroupMap.entrySet()) {
                                String k = entry.getKey();
                                GoodsViewGroup value = entry.getValue();
                                value.clearItemsStyle();
                                if (key.equals(k)) {
                                    value.setUnChoose(pos);
                                }
                            }

                            // The dialog price returns to the interval or item price, while
                            // tv_detail_price ends on detailPriceOld.
                            String intervalPrice = detailItems.getPriceInterval();
                            if (!StringUtils.isBlank(intervalPrice)) {
                                tv_detail_price.setText(intervalPrice);
                                tv_price.setText("价格：￥" + intervalPrice);
                            } else {
                                tv_detail_price.setText(StringUtils.getRealPrice(detailItems.getPrice()));
                                tv_price.setText("价格：￥" + StringUtils.getRealPrice(detailItems.getPrice()));
                            }
                            tv_detail_price.setText(detailPriceOld);
                            tv_sepc.setText(getString(R.string.shopping_spec_desc));
                            tv_detail_qua.setText(getString(R.string.shopping_detail_spec_select));
                        }
                    }
                });

                // Restores an earlier choice: the value whose vid matches this property's entry in
                // vidHM is marked as chosen, and its text is appended to sb.
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ShoppingGoodsDetailItem.SkusProperty sp = list.get(i);
                        if (vidHM.containsKey(key) && sp.getVid() == vidHM.get(key)) {
                            viewGroup.setChoosePos(i);
                            viewGroup.setChooseItem(true, i);
                            sb.append(specHM.get(key) + "  ");
                        }
                    }
                }
                if (sb.length() > 0) {
                    tv_sepc.setText(sb.toString());
                }

                // The group receives its values and the full SKU list before it is stored under
                // key in viewGroupMap, which the listeners of every group read.
                viewGroup.setSkusBeanList(list, detailItems.getSkus());
                viewGroup.setKey(key);
                ll_spec_container.addView(view);
                viewGroupMap.put(key, viewGroup);
                currentPos++;
            }
        }
        // For an item that is not listed, the dialog's bottom area is made invisible, so its space
        // stays in the layout.
        if (!detailItems.isIs_listing()) {
            LinearLayout ll_spec_bottom = (LinearLayout) window.findViewById(R.id.ll_spec_bottom);
            ImageView iv_line6 = (ImageView) window.findViewById(R.id.iv_line6);
            iv_line6.setVisibility(View.INVISIBLE);
            ll_spec_bottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared picker callback. A chosen time is written into the tapped field as Utils.pad of the
     * hour, a colon, and Utils.pad of the minute.
     */
    private DatePicker.onDataTimeListener dateTimeListener = new DatePicker.onDataTimeListener() {
        @Override
        public void onDateSet(String date, View v) {
        }

        @Override
        public void onTimeSet(int hourOfDay, int minute, View v) {
            ((EditText) v).setText(new StringBuilder().append(Utils.pad(hourOfDay)).append(":").append(Utils.pad(minute)));
        }
    };

    /**
     * Hands the thumbnail to ShareUtil once it has loaded, then opens the share sheet. A tap sets
     * the global Constants.shareType from the tapped target, starts ShareActivity with the item
     * title as both title and text plus its share URL, and logs the target.
     */
    public void showShareDialog() {
        if (mBitmap != null) {
            ShareUtil.getInstance().setThumbBitmap(mBitmap);
        }
        ShareUtil.showShareDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unmatched view id leaves Constants.shareType at its previous value and logs
                // an empty target.
                String type = "";
                if (v.getId() == R.id.wxpyqlayout) {
                    Constants.shareType = ShareType.WECHAT_MOMENT;
                    type = "wxtimeline";
                } else if (v.getId() == R.id.wxhylayout) {
                    Constants.shareType = ShareType.WECHAT_SESSION;
                    type = "wxscenesession";

                } else if (v.getId() == R.id.sinabloglayout) {
                    Constants.shareType = ShareType.SINA_WEIBO;
                    type = "weibotimeline";
                }

                ShareActivity.startActivity(getActivity(), detailItems.getTitle(), detailItems.getTitle(), detailItems.getShare_url(), Constants.shareType);

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("shareto", type);
                params.put("itemid", detailItems.getItem_id() + "");
                TracLog.opClick("shopingdetail", "share", params);

            }
        });
    }

    /**
     * The web view is torn down before super.onDestroy; the exit event then mirrors the entry
     * event sent from initData.
     */
    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tabname", tabName);
        params.put("itemid", item_id + "");
        TracLog.opClick("shopingdetail", "shoppingitemout", params);
    }

    /**
     * Hides and destroys the WebView, then nulls the field, which refreshView checks before
     * loading HTML for a late response.
     */
    private void destroyWebView() {
        if (webView != null) {
            if (webView.getSettings() != null) {
                webView.getSettings().setBuiltInZoomControls(true);
            }
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Marks the goods tab while y is more than 200 px above the description's top, and the details
     * tab once y reaches that top; positions in between change nothing. With the description at
     * 1500, y of 1299 marks goods, 1400 keeps the current marks, and 1500 marks details.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y < webView.getTop() - 200) {
            tv_good_btn.setBackgroundResource(R.drawable.btn_shangpin_press);
            tv_good_detail_btn.setBackgroundResource(R.drawable.btn_xiangqing);
        } else if (y >= webView.getTop()) {
            tv_good_btn.setBackgroundResource(R.drawable.btn_shangpin);
            tv_good_detail_btn.setBackgroundResource(R.drawable.btn_xiangqing_press);
        }
    }
}
