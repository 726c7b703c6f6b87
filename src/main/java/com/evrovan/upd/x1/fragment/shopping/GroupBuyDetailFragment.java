/*
 * Shows a group-buy product page: it loads the product detail by item id and alias, fills the
 * title, images, prices and HTML description, and, for products carrying the group tag, switches
 * the main button between buying and setting a calendar reminder depending on whether the listing
 * time has passed. Before opening, a timer that restarts itself every second rewrites the
 * countdown text until onDestroy cancels it. Buying or adding to the cart opens a bottom dialog
 * built by refreshBuyDialog. Spec picks there fill vidHM and specHM, and a complete pick resolves
 * to sku_id; the quantity controls set buyNums, and the message fields are collected in msgView.
 * doBuyNow and doAddShoppingCar read that shared state, check the messages and send the order or
 * cart request. Most click paths read detailItems directly, so they expect the detail request to
 * have succeeded first.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsDetailItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.ShoppingAddBean;
import com.evrovan.upd.x1.http.ShoppingCartCountBean;
import com.evrovan.upd.x1.http.ShoppingGoodsPayBean;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.CalendarUtils;
import com.evrovan.upd.x1.utils.HtmlUtils;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.ShareUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.GoodsViewGroup;
import com.evrovan.upd.x1.widget.DatePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 拼团商品详情
 */
public class GroupBuyDetailFragment extends BasePageFragment implements View.OnClickListener {

    /**
     * ITEMID and GOODSALIAS are the argument keys initData reads. The alias passed in is replaced
     * by the one in the loaded detail once the request succeeds.
     */
    public static final String ITEMID = "itemid";
    public static final String GOODSALIAS = "alias";
    /**
     * Created in initData. Only refreshGroupView starts it, and only while the listing time is
     * still ahead.
     */
    public CountDownTimer countDownTimer;
    private String goodsAlias;
    private ImageView iv_img, goods_icon;
    private TextView tv_info_price, tv_group_oldprice, tv_info_title, tv_title_view;
    private TextView tv_addcart, iv_buy, tv_group;
    private TextView tv_group_time;
    private WebView webView;
    private ShoppingGoodsDetailItem detailItems;
    /**
     * Listing time in epoch milliseconds, parsed from auto_listing_time. It stays 0 when that
     * string is blank, and then refreshGroupView treats the group as already open, because the
     * current time is never below 0.
     */
    private long openTime = 0;
    private String tabName;
    private int item_id;
    /**
     * 0 means no SKU is chosen. refreshBuyDialog resets it each time the dialog opens, and the
     * purchase methods fall back to the first SKU while it is still 0.
     */
    private int sku_id = 0;
    /**
     * Quantity sent with orders and cart adds. The dialog's buttons and text watcher keep it
     * between 1 and the current stock.
     */
    private int buyNums = 1;
    /**
     * The most recently opened buy dialog. onResume checks it before clearing msgView, and both
     * purchase methods dismiss it before sending.
     */
    private AlertDialog dialog;
    /**
     * groupView is static, so all instances share it. groupStart belongs to this page and decides
     * whether the buttons buy or set a reminder. It is only written in refreshGroupView.
     */
    private boolean groupStart;
    private static boolean groupView;

    //购物车小于100显示数字，大于100显示99+
    private int cartNum = 0;
    /**
     * This is first evaluated when the class is loaded, and is recomputed with the current user id
     * before each save in getCartCount. It keys the cart count saved there.
     */
    private static String CartNumTag = LocalVariable.getInstance().getLocalUserId() + "_CartNum";

    /**
     * SKU 规格
     */
    private Map<String, Integer> vidHM = new LinkedHashMap<>();//已选规格的vid
    /**
     * Holds the chosen value text for each spec name, kept in step with vidHM's chosen vid. Both
     * are LinkedHashMaps, so the spec summary lists names in the order they were first picked; a
     * re-pick replaces the value without moving the entry.
     */
    private Map<String, String> specHM = new LinkedHashMap<>();//规格名称value
    /**
     * One GoodsViewGroup per spec name, filled as the dialog rows are built, so that a pick in one
     * row can refresh every other row.
     */
    private Map<String, GoodsViewGroup> viewGroupMap = new LinkedHashMap<>();
    /**
     * Maps each message field to its definition, in display order. The purchase methods walk it in
     * this order to build the message list, so entries line up with getMsgBeanList.
     */
    private Map<EditText, ShoppingGoodsDetailItem.MsgBean> msgView = new LinkedHashMap<>();
    public Bitmap mBitmap;

    /**
     * Only inflates the layout here. The views are looked up later, in initView, through caller.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView must run before initData, because the detail callback's refreshView writes into
        // the views that initView finds.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // Hides the host's title bar, since the page layout carries its own title view.
        caller.setTitleBar(View.GONE);
        // The lookups go through caller rather than the inflated root, so these ids must resolve
        // in that hierarchy.
        tv_title_view = (TextView) caller.findViewById(R.id.tv_title_view);
        iv_img = (ImageView) caller.findViewById(R.id.iv_img);
        goods_icon = (ImageView) caller.findViewById(R.id.goods_icon);
        tv_info_title = (TextView) caller.findViewById(R.id.tv_info_title);
        tv_info_price = (TextView) caller.findViewById(R.id.tv_group_price);
        tv_group_oldprice = (TextView) caller.findViewById(R.id.tv_group_oldprices);
        tv_group = (TextView) caller.findViewById(R.id.tv_group);
        iv_buy = (TextView) caller.findViewById(R.id.iv_buy);
        tv_addcart = (TextView) caller.findViewById(R.id.tv_addcart);
        tv_group_time = (TextView) caller.findViewById(R.id.tv_group_time);
        webView = (WebView) caller.findViewById(R.id.webview);
        initWebView();
    }

    /**
     * 初始化webview加载属性配置
     */
    private void initWebView() {
        // The WebView only shows the product description HTML that refreshView passes in with a
        // null base URL.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false); // 不支持缩放
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);
        webSettings.setAllowFileAccess(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // DensityUtil.sp2px turns 12sp into pixels for both the normal and the fixed-width default
        // font size.
        webSettings.setDefaultFontSize(DensityUtil.sp2px(12));
        webSettings.setDefaultFixedFontSize(DensityUtil.sp2px(12));
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // setMixedContentMode only exists from Lollipop on. Compatibility mode lets a secure page
        // load some insecure content, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Together with setUseWideViewPort, this zooms wide content out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy whenever one exists, even an expired one, and
        // only goes to the network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    private void initData() {
        // Arguments are optional. Without them the request is sent with item_id 0 and a null
        // alias.
        if (getArguments() != null) {
            goodsAlias = getArguments().getString(GOODSALIAS);
            item_id = getArguments().getInt(ITEMID);
            tabName = getArguments().getString("TabName");
        }
        HttpListener httpListener = new HttpListener() {
            @Override
            public void onSuccess(Object... obj) {
                // The first callback value is cast to ShoppingGoodsDetailItem. The server alias
                // replaces the argument alias, so the customer-service URL in the dialog uses the
                // loaded value.
                detailItems = (ShoppingGoodsDetailItem) obj[0];
                if (detailItems != null) {
                    goodsAlias = detailItems.getAlias();
                    refreshView();
                }
            }

            @Override
            public void onFailure(Object... message) {

            }
        };
        // The timer is created after this call. refreshGroupView checks countDownTimer for null
        // before starting it.
        ShoppingDataManager.doGoodsDetail(getActivity(), httpListener, item_id, goodsAlias);

        // Total and interval are both 1000 ms, so onTick does nothing. onFinish redraws the
        // countdown and restarts the timer, which updates the text once a second until onDestroy
        // cancels it.
        countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                refreshGroupCountTime();
                countDownTimer.start();
            }
        };
        groupView = false;
        //统计
        HashMap<String, String> messageMap = new HashMap<>();
        // Entry event. onDestroy sends the matching exit event with the same tab name and item id.
        messageMap.put("tabname", tabName);
        messageMap.put("itemid", item_id + "");
        TracLog.opClick("shopinggroup", "shoppingitemin", messageMap);
    }

    private void refreshView() {
        // HtmlUtils.dealContent adapts the description to screenWidth before loading. With a null
        // base URL, relative links in it have no base to resolve against.
        if (webView != null && !StringUtils.isBlank(detailItems.getDesc())) {
            String data = HtmlUtils.dealContent(detailItems.getDesc(), screenWidth);
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
        // 商品名称
        tv_title_view.setText(detailItems.getTitle());

        //商品Banner
        if (detailItems.getItem_imgs() != null && detailItems.getItem_imgs().size() > 0) {
            // The first image's medium URL is used for both the banner and the small icon.
            ImageLoader.showImage(getActivity(), iv_img, detailItems.getItem_imgs().get(0).getMedium());
            ImageLoader.showImage(getActivity(), goods_icon, detailItems.getItem_imgs().get(0).getMedium());
        }

        //商品信息
        //商品名称
        tv_info_title.setText(detailItems.getTitle());

        //商品价格
        String realPrice = detailItems.getPriceInterval();
        // The SKU price interval is shown when present. Otherwise the single item price is
        // formatted through getRealPrice.
        if (!StringUtils.isBlank(realPrice)) {
            tv_info_price.setText(realPrice);
        } else {
            tv_info_price.setText(StringUtils.getRealPrice(detailItems.getPrice()));
        }

        //商品原价
        tv_group_oldprice.setText("￥0");
        if (!StringUtils.isBlank(detailItems.getOrigin_price())) {
            tv_group_oldprice.setText("￥" + detailItems.getOrigin_price());
        }
        //中横线
        tv_group_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        //拼团时间
        String groupTime = detailItems.getAuto_listing_time();
        if (!StringUtils.isBlank(groupTime)) {
            // The fixed pattern turns the listing time into milliseconds, which can be compared
            // with System.currentTimeMillis.
            openTime = TimestampUtils.str2Stamp(groupTime, "yyyy-MM-dd HH:mm:ss");
        }
        //带拼团标签的商品刷新拼团视图
        if (detailItems.getTag_ids() != null && detailItems.getTag_ids().size() > 0) {
            // refreshGroupView runs once for each tag id equal to the group tag id. If none match,
            // groupStart keeps its false default, and onClick sends iv_buy to the reminder branch.
            for (int i = 0; i < detailItems.getTag_ids().size(); i++) {
                if (detailItems.getTag_ids().get(i) == LocalVariable.getInstance().getGroupTagsId())
                    refreshGroupView();
            }
        }
    }

    private void refreshGroupView() {
        //刷新拼团视图
        if (System.currentTimeMillis() < openTime) {
            groupStart = false;
            tv_group_time.setVisibility(View.VISIBLE);
            tv_addcart.setVisibility(View.GONE);
            // This start-time text stays until the first timer finish, one second later, replaces
            // it with the live countdown.
            tv_group_time.setText(TimestampUtils.viewShoppingGroupTime(openTime) + "\n准点开抢");
            if (countDownTimer != null) {
                countDownTimer.start();
            }
            iv_buy.setText(R.string.shopping_group_notice);
            iv_buy.setBackgroundResource(R.drawable.btn_groupnotice_selector);
        } else {
            // Once open, the countdown is hidden and both add-to-cart and buy now are offered.
            groupStart = true;
            tv_group_time.setVisibility(View.GONE);
            tv_addcart.setVisibility(View.VISIBLE);
            iv_buy.setText(R.string.shopping_detail_buynow);
            iv_buy.setBackgroundResource(R.drawable.btn_buynow_selector);
        }
    }

    private void refreshGroupCountTime() {
        // Whole seconds until opening. Example: 3,725,000 ms left gives 3725 s, so hour = 1,
        // minute = 125 / 60 = 2 and second = 5.
        long nowTime = (openTime - System.currentTimeMillis()) / 1000;
        long hour = nowTime / 3600;
        long minute = nowTime % 3600 / 60;
        long second = nowTime % 60;
        tv_group_time.setText("距开始\n" + StringUtils.fomatData(hour) + ":" + StringUtils.fomatData(minute)
                + ":" + StringUtils.fomatData(second));
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取cart数量
        getCartCount();
        // msgView holds the fields of the last dialog, and doBuyNow reads it even when no dialog
        // is opened. Clearing it unless a dialog is showing keeps a direct purchase from reading
        // fields of a dialog that was already closed.
        if (dialog == null || !dialog.isShowing()) {
            msgView.clear();
        }
    }

    private void getCartCount() {
        // The count is kept in cartNum for the dialog badge and saved under CartNumTag. A null
        // response leaves both unchanged.
        ShoppingDataManager.getCartCount(lv.getKitId(), new SubscriberListener<ShoppingCartCountBean>() {
            @Override
            public void onNext(ShoppingCartCountBean cartCountBean) {
                super.onNext(cartCountBean);
                if (cartCountBean.response != null) {
                    cartNum = cartCountBean.response.data;
                    // The key is rebuilt from the current user id before each save, so a user
                    // change after class loading saves under the new user's key.
                    CartNumTag = LocalVariable.getInstance().getLocalUserId() + "_CartNum";
                    lv.saveIntSP(CartNumTag, cartNum);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back ids close the host.
            case R.id.activity_base_title_left_iv:
            case R.id.btn_back:
                caller.finish();
                break;

            case R.id.btn_share:
                // The product title is used for both the share title and the share text.
                ShareUtil.showShareDialog(getActivity(), "H5SHARE",
                        detailItems.getTitle(), detailItems.getTitle(), detailItems.getShare_url());
                break;
            case R.id.rl_bottom_group:
                //查看商品详情
                Bundle bundle = new Bundle();
                bundle.putString("alias", detailItems.getAlias());
                bundle.putInt("itemid", detailItems.getItem_id());
                // The listing time "end" marks a finished group, and the detail page receives the
                // GroupEnd flag.
                if (!StringUtils.isBlank(detailItems.getAuto_listing_time()) && detailItems.getAuto_listing_time().equals("end"))
                    bundle.putBoolean("GroupEnd", true);
                bundle.putString("TabName", "精选团购详情");
                EasyPageManager.shoppingdetail.showMyPage(getActivity(), bundle);
                //统计
                HashMap<String, String> messageMap = new HashMap<>();
                messageMap.put("itemid", detailItems.getItem_id() + "");
                TracLog.opClick("shopinggroup", "detail", messageMap);
                break;
            case R.id.iv_buy:
                //立即购买
                if (groupStart) {
                    //判断是否选择规格
                    if (detailItems != null && detailItems.getSkus() != null && detailItems.getSkus().size() > 1) {
                        if (sku_id != 0) {
                            if (detailItems.getMsgBeanList() != null && detailItems.getMsgBeanList().size() != 0) {
                                showBuyDialog(0);
                            } else {
                                doBuyNow();
                            }
                        } else {
                            showBuyDialog(0);
                        }
                    } else {
                        if (detailItems.getMsgBeanList() != null && detailItems.getMsgBeanList().size() != 0) {
                            showBuyDialog(0);
                        } else {
                            doBuyNow();
                        }
                    }
                    //统计
                    HashMap<String, String> messageMap2 = new HashMap<>();
                    messageMap2.put("itemid", detailItems.getItem_id() + "");
                    TracLog.opClick("shopinggroup", "buynow", messageMap2);
                } else {
                    // Before opening, the same button adds a calendar reminder for openTime
                    // instead of buying.
                    CalendarUtils.setGroupNotice(getContext(), detailItems.getTitle(), detailItems.getItem_id() + "", openTime);

                    //统计
                    HashMap<String, String> messageMap3 = new HashMap<>();
                    messageMap3.put("itemid", detailItems.getItem_id() + "");
                    TracLog.opClick("shopinggroup", "remind", messageMap3);
                }
                break;
            case R.id.tv_addcart:
                //底部加入购物车
                showBuyDialog(1);
                break;
            default:
                break;
        }
    }


    /**
     * buyType 0 means buy now and 1 means add to cart. The window is set up after show(): its
     * content becomes the goods_spec layout, full width, 430dp high, at the bottom of the screen.
     */
    public void showBuyDialog(int buyType) {
        dialog = new AlertDialog.Builder(getActivity(), R.style.BottomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        // 设置宽度为屏宽, 靠近屏幕底部。
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard stays hidden when the dialog opens, and the window resizes when it appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(430));
        window.setContentView(R.layout.goods_spec);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        dialog.setCanceledOnTouchOutside(true);
        refreshBuyDialog(window, buyType);
    }

    /**
     * 立即购买和加入购物车dialog
     */
    private void refreshBuyDialog(Window window, int buyType) {
        // Every opening starts from a clean state: no spec picks, sku_id 0 and quantity 1.
        vidHM.clear();
        specHM.clear();//重置记录
        sku_id = 0;
        buyNums = 1;
        viewGroupMap.clear();//规格ViewGroup
        final StringBuilder specTxt = new StringBuilder();
        LinearLayout ll_spec = (LinearLayout) window.findViewById(R.id.ll_spec);
        TextView tv_sepc = (TextView) window.findViewById(R.id.tv_sepc);
        ImageView iv_img = (ImageView) window.findViewById(R.id.iv_img);
        TextView tv_price = (TextView) window.findViewById(R.id.tv_price);

        //购物车
        RelativeLayout rl_cart = (RelativeLayout) window.findViewById(R.id.rl_cart);
        final TextView tv_detail_cartnum = (TextView) window.findViewById(R.id.tv_detail_cartnum);
        //加入购物车
        TextView tv_detail_addcart = (TextView) window.findViewById(R.id.tv_detail_addcart);

        //数量
        final EditText tv_num = (EditText) window.findViewById(R.id.tv_num);
        tv_num.setCursorVisible(false);
        final Button btn_sub = (Button) window.findViewById(R.id.btn_sub);
        final Button btn_add = (Button) window.findViewById(R.id.btn_add);
        //提醒我
        TextView tv_group_notice = (TextView) window.findViewById(R.id.tv_group_notice);
        //立即购买
        TextView tv_detail_buynow = (TextView) window.findViewById(R.id.tv_detail_buynow);
        ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        // 底部按钮设置
        tv_detail_buynow.setBackgroundResource(R.drawable.btn_buynow_selector);
        //未开团时只显示提醒我
        if (!groupStart) {
            tv_group_notice.setVisibility(View.VISIBLE);
            tv_detail_buynow.setVisibility(View.GONE);
            tv_detail_addcart.setVisibility(View.GONE);
        }

        //留言功能
        LinearLayout ll_msg = (LinearLayout) window.findViewById(R.id.ll_msg);
        // The message area stays hidden unless at least one message definition exists. msgView is
        // refilled below with this dialog's fields only.
        ll_msg.setVisibility(View.GONE);
        msgView.clear();
        //留言
        if (!StringUtils.isBlank(detailItems.getMessages()) && detailItems.getMsgBeanList() != null && detailItems.getMsgBeanList().size() > 0) {
            for (final ShoppingGoodsDetailItem.MsgBean msgBean : detailItems.getMsgBeanList()) {
                ll_msg.setVisibility(View.VISIBLE);
                View messageItemView = null;
                // ID-number messages use their own item layout. All other types share the plain
                // one.
                if (!StringUtils.isBlank(msgBean.getType()) && msgBean.getType().equals(ShoppingGoodsDetailItem.MsgType.IDNO.getValue())) {
                    messageItemView = LayoutInflater.from(getContext()).inflate(R.layout.detail_message_card_item, null);
                } else {
                    messageItemView = LayoutInflater.from(getContext()).inflate(R.layout.detail_message_item, null);
                }
                TextView tv_title = (TextView) messageItemView.findViewById(R.id.tv_title);
                tv_title.setText(msgBean.getName());
                final EditText et_content = (EditText) messageItemView.findViewById(R.id.et_content);
                //填写提示
                if (!StringUtils.isBlank(msgBean.getType()) && detailItems.getMsgTypeHint().containsKey(msgBean.getType())) {
                    et_content.setHint(detailItems.getMsgTypeHint().get(msgBean.getType()));
                    if (msgBean.getType().equals(ShoppingGoodsDetailItem.MsgType.TEL.getValue())) {
                        //手机号限制数字
                        et_content.setInputType(InputType.TYPE_CLASS_PHONE);
                    } else if (msgBean.getType().equals(ShoppingGoodsDetailItem.MsgType.DATE.getValue())) {
                        et_content.setInputType(16);
                        // Not focusable, so a tap opens the date picker instead of the keyboard.
                        et_content.setFocusable(false);
                        et_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePicker.showSelectDate(getActivity(), et_content, false, odtl);
                            }
                        });
                    } else if (msgBean.getType().equals(ShoppingGoodsDetailItem.MsgType.TIME.getValue())) {
                        et_content.setFocusable(false);
                        et_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The time picker opens at the current hour and minute. odtl's
                                // onTimeSet writes the result into the field.
                                Calendar cal = Calendar.getInstance();
                                int hour = cal.get(Calendar.HOUR_OF_DAY);
                                int minute = cal.get(Calendar.MINUTE);
                                DatePicker.showSelectDate(getActivity(), et_content, true, true, hour, minute, odtl);
                            }
                        });
                    }
                }
                msgView.put(et_content, msgBean);
                ll_msg.addView(messageItemView);
            }
        }

        //限制数量不能为0,不能超过库存
        tv_num.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // A typed "0" is replaced by "1". setText fires this watcher again with the new
                // text.
                if (s != null && s.toString().equals("0")) {
                    tv_num.setText("1");
                }
                // Clamps to stock. Example: with stock 3, typing 7 shows a toast, sets the text to
                // "3" and makes buyNums 3. Any value within stock is copied into buyNums.
                if (s != null && s.length() > 0) {
                    int numNow = Integer.parseInt(s.toString());//当前数量
                    int maxnum = detailItems.getQuantity();//最大库存
                    // Uses the chosen SKU's stock when sku_id maps to one, and the item-level
                    // quantity otherwise.
                    if (detailItems.getSkuIdSkusBeanHM().containsKey(sku_id)) {
                        maxnum = detailItems.getSkuIdSkusBeanHM().get(sku_id).getQuantity();
                    }
                    if (numNow > maxnum) {
                        ToastUtil.showShort(R.string.shopping_buy_maxnums);
                        tv_num.setText(maxnum + "");
                        buyNums = maxnum;
                    } else {
                        buyNums = Integer.parseInt(tv_num.getEditableText().toString());
                    }
                }

                // Keeps the caret at the end after the text has been changed in code.
                tv_num.setSelection(tv_num.length());

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        if (buyNums > 1) {
            tv_num.setText(buyNums + "");
            btn_sub.setEnabled(true);
        }

        //判断立即购买/加入购物车
        if (groupStart) {
            if (buyType == 0) {
                tv_detail_buynow.setVisibility(View.VISIBLE);
                tv_detail_addcart.setVisibility(View.GONE);
            } else if (buyType == 1) {
                tv_detail_buynow.setVisibility(View.GONE);
                tv_detail_addcart.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 加载商品图片
         */
        if (detailItems.getItem_imgs() != null && detailItems.getItem_imgs().size() > 0) {
            ImageLoader.newBuilder().targetImageView(iv_img)
                    .imageUrl(detailItems.getItem_imgs().get(0).getMedium())
                    .placeHolder(R.drawable.icon_photo2).build().load();
        }
        //价格区间,商品的SKU名片区间，若不存在，则显示整商品价格
        String realPrice = detailItems.getPriceInterval();
        // Same price rule as the page, with a label prefix.
        if (!StringUtils.isBlank(realPrice)) {
            tv_price.setText("价格：￥" + realPrice);
        } else {
            tv_price.setText("价格：￥" + StringUtils.getRealPrice(detailItems.getPrice()));
        }

        //选择sku之后
        if (sku_id != 0) {
            tv_price.setText("价格：￥" + StringUtils.getRealPrice(detailItems.getSkuIdSkusBeanHM().get(sku_id).getPrice()));
        }

        //关闭
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //设置购买数量
        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: from 2, a tap makes it 1 and disables the minus button. Either way the
                // plus button is enabled again.
                if (buyNums > 1) {
                    buyNums--;
                    if (buyNums == 1) {
                        btn_sub.setEnabled(false);
                    }
                } else {
                    btn_sub.setEnabled(false);
                }
                btn_add.setEnabled(true);
                // setText fires the text watcher, which reads buyNums back from the text.
                tv_num.setText(buyNums + "");
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is the chosen SKU's stock if there is one, and the item stock
                // otherwise. Example: with stock 5, a tap at 4 gives 5 and disables the plus
                // button.
                int minus = detailItems.getQuantity();
                if (detailItems.getSkuIdSkusBeanHM().containsKey(sku_id)) {
                    minus = detailItems.getSkuIdSkusBeanHM().get(sku_id).getQuantity();
                }
                if (buyNums < minus) {
                    buyNums++;
                    if (buyNums == minus) {
                        btn_add.setEnabled(false);
                    }
                } else {
                    btn_add.setEnabled(false);
                }
                btn_sub.setEnabled(true);
                tv_num.setText("" + buyNums);
            }
        });

        rl_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart page in the in-app web activity.
                Intent intent = new Intent(getActivity(), YouzanClientActivity.class);
                intent.putExtra("title", "购物车");
                intent.putExtra("url", YouzanClientActivity.TRADECART_URL);
                getActivity().startActivity(intent);
            }
        });

        // Badge example: 0 keeps it hidden, 42 shows "42", and 100 or more shows "99+".
        if (cartNum > 0) {
            tv_detail_cartnum.setVisibility(View.VISIBLE);
            tv_detail_cartnum.setText(cartNum + "");
            if (cartNum >= 100) {
                tv_detail_cartnum.setText("99+");
            }
        }

        window.findViewById(R.id.iv_detail_custom_serv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), YouzanClientActivity.class);
                intent.putExtra("title", "客服");
                // The customer-service URL ends with the alias, which comes from the loaded
                // detail.
                intent.putExtra("url", YouzanClientActivity.CUSTOMMER_SERVICE + goodsAlias);
                getActivity().startActivity(intent);
            }
        });

        //立即购买/加入购物车
        tv_detail_buynow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否选择规格
                if (detailItems.getSkus() != null && detailItems.getSkus().size() > 0 && sku_id == 0) {
                    ToastUtil.showShort("请选择规格");
                } else {
                    doBuyNow();
                }

            }
        });
        tv_detail_addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否选择规格
                if (detailItems.getSkus() != null && detailItems.getSkus().size() > 0 && sku_id == 0) {
                    ToastUtil.showShort("请选择规格");
                } else {
                    //购买数量
                    if (!TextUtils.isEmpty(tv_num.getEditableText().toString())) {
                        buyNums = Integer.parseInt(tv_num.getEditableText().toString());
                    }
                    doAddShoppingCar();
                }
            }
        });

        tv_group_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds a calendar reminder for openTime, using the title and item id.
                CalendarUtils.setGroupNotice(getContext(), detailItems.getTitle(), detailItems.getItem_id() + "", openTime);
            }
        });

        //规格信息加载
        ll_spec.removeAllViews();
        if (detailItems.getSkusPropertyList() != null && detailItems.getSkusPropertyList().size() > 0 && detailItems.getListHashMap() != null && detailItems.getListHashMap().size() > 0) {
            // Row index, passed as currentPos to the other rows' refreshView calls.
            int pos = 0;
            for (final Map.Entry<String, List<ShoppingGoodsDetailItem.SkusProperty>> entry : detailItems.getListHashMap().entrySet()) {
                View convertView = null;
                ArrayList<String> specList = new ArrayList<>();
                final String specName = entry.getKey();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spec_item, null);
                TextView tv_sepc_title = (TextView) convertView.findViewById(R.id.tv_sepc_title);
                final GoodsViewGroup viewGroup = (GoodsViewGroup) convertView.findViewById(R.id.viewgroup);
                if (!StringUtils.isBlank(specName)) {
                    tv_sepc_title.setText(specName);
                }
                final List<ShoppingGoodsDetailItem.SkusProperty> valueList = entry.getValue();
                if (valueList != null && valueList.size() > 0) {
                    for (ShoppingGoodsDetailItem.SkusProperty skusProperty : valueList) {
                        // Display values follow valueList order, so a clicked position indexes
                        // straight into valueList.
                        specList.add(skusProperty.getV());
                    }
                }
                // "TEVMODE" is passed through to GoodsViewGroup as it stands.
                viewGroup.addItemViews(specList, "TEVMODE");
                // 规格监听
                final TextView mPrice = tv_price;
                final TextView mSpecTxt = tv_sepc;
                final int currentPos = pos;

                GoodsViewGroup.OnGroupItemClickListener listener = new GoodsViewGroup.OnGroupItemClickListener() {
                    @Override
                    public void onGroupItemClick(int position) {
                        String skuIdKey = "";
                        //选择数据
                        vidHM.put(specName, valueList.get(position).getVid());
                        specHM.put(specName, valueList.get(position).getV());
                        //记录现在选择的规格
                        StringBuilder vidStr = new StringBuilder();
                        StringBuilder specStr = new StringBuilder();
                        Iterator<Map.Entry<String, Integer>> iterator = vidHM.entrySet().iterator();
                        while (iterator.hasNext()) {
                            vidStr.append(iterator.next().getValue() + "  ");
                        }
                        Iterator<Map.Entry<String, String>> iterator_spec = specHM.entrySet().iterator();
                        while (iterator_spec.hasNext()) {
                            specStr.append(iterator_spec.next().getValue() + "  "); // 规格名称
                        }
                        // Builds the lookup key from all picked vids. Example: vids 7 and 12 give
                        // "7  12  ", split into ["7","12"], sorted as strings into ["12","7"],
                        // then formatted as "[12, 7]".
                        if (!StringUtils.isBlank(vidStr.toString())) {
                            String[] arrays = vidStr.toString().split("  ");
                            Arrays.sort(arrays);
                            skuIdKey = Arrays.toString(arrays);
                        }

                        // The key is only looked up once every spec row has a pick. A match
                        // updates the page price and the dialog price from that SKU.
                        if (vidHM.size() == detailItems.getListHashMap().size()) {
                            //加载商品信息
                            if (!StringUtils.isBlank(skuIdKey) && detailItems.getIntegerHashMap().containsKey(skuIdKey)) {
                                sku_id = detailItems.getIntegerHashMap().get(skuIdKey);
                                if (sku_id != 0) {
                                    //更新商品信息
                                    tv_info_price.setText(StringUtils.getRealPrice(detailItems.getSkuIdSkusBeanHM().get(sku_id).getPrice()));
                                    mPrice.setText("价格：￥" + StringUtils.getRealPrice(detailItems.getSkuIdSkusBeanHM().get(sku_id).getPrice()));
                                }
                            }
                        }

                        mSpecTxt.setText(specStr.toString());

                        //刷新界面,处理sku失效
                        int vid = 0;
                        if (vidHM != null && vidHM.containsKey(specName)) {
                            vid = vidHM.get(specName);
                        }
                        for (Map.Entry<String, GoodsViewGroup> viewGroup : viewGroupMap.entrySet()) {
                            String key_spec = viewGroup.getKey();
                            GoodsViewGroup groupV = viewGroup.getValue();
                            //刷新规格展示
                            String sku_id = skuIdKey.replace("[", "").replace("]", "");
                            if (!specName.equals(key_spec)) {
                                boolean isChoose = false;
                                if (vidHM != null && vidHM.containsKey(key_spec)) {
                                    isChoose = true;
                                }
                                // Other rows get this vid, the joined key, this row's index and
                                // whether they have their own pick. The clicked row only marks its
                                // position.
                                groupV.refreshView(vid, sku_id, currentPos, isChoose);
                            } else {
                                if (specName.equals(key_spec)) {
                                    groupV.setChoose(position);
                                }
                            }
                        }

                        //设置规格大图片
                        if (detailItems.getSkusImgMap() != null && detailItems.getSkusImgMap().containsKey(valueList.get(position).getVid())) {
                            ImageLoader.newBuilder().targetImageView(iv_img)
                                    .imageUrl(detailItems.getSkusImgMap().get(valueList.get(position).getVid()).getImg_url())
                                    .placeHolder(R.drawable.icon_photo2)
                                    .build().load();
                        }
                    }

                    @Override
                    public void onGroupItemUnChoose(int position) {
                        // Removing a pick clears sku_id, so the dialog buttons ask for a spec
                        // again.
                        sku_id = 0;
                        String skuIdKey = "";
                        int vid = 0;
                        // The vid is read before removal, so the other rows are refreshed against
                        // the value being dropped.
                        if (vidHM != null && vidHM.containsKey(specName)) {
                            vid = vidHM.get(specName);
                        }
                        //清除数据记录
                        vidHM.remove(specName);
                        specHM.remove(specName);
                        // This branch checks whether any picks remain after the removal.
                        if (specHM != null && specHM.size() > 0) {
                            //记录现在选择的规格
                            StringBuilder specStr = new StringBuilder();
                            StringBuilder vidStr = new StringBuilder();
                            Iterator<Map.Entry<String, String>> iterator_spec = specHM.entrySet().iterator();
                            while (iterator_spec.hasNext()) {
                                specStr.append(iterator_spec.next().getValue() + "  ");
                            }
                            mSpecTxt.setText(specStr.toString());

                            Iterator<Map.Entry<String, Integer>> iterator = vidHM.entrySet().iterator();
                            while (iterator.hasNext()) {
                                vidStr.append(iterator.next().getValue() + "  ");
                            }
                            if (!StringUtils.isBlank(vidStr.toString())) {
                                String[] arrays = vidStr.toString().split("  ");
                                Arrays.sort(arrays);
                                skuIdKey = Arrays.toString(arrays);
                            }

                            //刷新界面
                            for (Map.Entry<String, GoodsViewGroup> viewGroup : viewGroupMap.entrySet()) {
                                String key_spec = viewGroup.getKey();
                                GoodsViewGroup viewGroup1 = viewGroup.getValue();
                                if (!specName.equals(key_spec)) {
                                    //刷新规格展示
                                    String sku_id = skuIdKey.replace("[", "").replace("]", "");
                                    boolean isChoose = false;
                                    //是否选中规格
                                    if (vidHM != null && vidHM.containsKey(key_spec)) {
                                        isChoose = true;
                                    }
                                    viewGroup1.refreshView(vid, sku_id, currentPos, isChoose);
                                } else {
                                    if (specName.equals(key_spec)) {
                                        viewGroup1.setUnChoose(position);
                                    }
                                }
                            }
                        } else { //恢复界面
                            // No picks left: every row's styles are cleared, the page price goes
                            // back to the interval or base price, and the summary returns to the
                            // select prompt.
                            for (Map.Entry<String, GoodsViewGroup> viewGroup : viewGroupMap.entrySet()) {
                                String key_spec = viewGroup.getKey();
                                GoodsViewGroup viewGroup1 = viewGroup.getValue();
                                viewGroup1.clearItemsStyle();
                                if (specName.equals(key_spec)) {
                                    viewGroup1.setUnChoose(position);
                                }
                            }
                            String realPrice = detailItems.getPriceInterval();
                            if (!StringUtils.isBlank(realPrice)) {
                                tv_info_price.setText("￥" + realPrice);
                            } else {
                                tv_info_price.setText(StringUtils.getRealPrice(detailItems.getPrice()));
                            }
                            mSpecTxt.setText(getString(R.string.shopping_detail_spec_select));
                        }
                    }
                };
                // The listener is attached before previously picked values are marked again.
                viewGroup.setGroupClickListener(listener);
                if (valueList != null && valueList.size() > 0) {
                    for (int i = 0; i < valueList.size(); i++) {
                        ShoppingGoodsDetailItem.SkusProperty skusProperty = valueList.get(i);
                        // Marks each value whose vid is recorded in vidHM for this spec and
                        // appends its name to the summary text.
                        if (vidHM.containsKey(specName) && skusProperty.getVid() == vidHM.get(specName)) {
                            viewGroup.setChoosePos(i);
                            viewGroup.setChooseItem(true, i);
                            specTxt.append(specHM.get(specName)).append("  ");
                        }
                    }
                }
                if (specTxt.length() > 0) {
                    tv_sepc.setText(specTxt.toString());
                }

                // The row receives its values, the full SKU list and its spec name as key.
                viewGroup.setSkusBeanList(valueList, detailItems.getSkus());
                viewGroup.setKey(specName);
                ll_spec.addView(convertView);
                // Rows are registered in build order, and the listeners walk viewGroupMap in that
                // order.
                viewGroupMap.put(specName, viewGroup);
                pos++;
            }
        }
    }

    /**
     * 立即购买接口
     */
    private void doBuyNow() {
        //未选择规格时默认第一个sku
        if (detailItems != null && detailItems.getSkus() != null && detailItems.getSkus().size() > 0 && sku_id == 0) {
            // When no SKU is picked and SKUs exist, the first one is used. A product with no SKUs
            // keeps sku_id 0.
            sku_id = detailItems.getSkus().get(0).getSku_id();
        }
        String leaveMsg = "";
        if (msgView != null && msgView.size() > 0) {
            try {
                List<String> leaveMsgList = new ArrayList<>();
                for (Map.Entry<EditText, ShoppingGoodsDetailItem.MsgBean> msgEntry : msgView.entrySet()) {
                    ShoppingGoodsDetailItem.MsgBean msgBean = msgEntry.getValue();
                    EditText et_content = msgEntry.getKey();
                    // A blank required field shows a toast and returns before the dialog is
                    // dismissed and before any request, so the user can fill it in.
                    if (msgBean.getRequired() == 1 && StringUtils.isBlank(et_content.getText().toString())) {
                        ToastUtil.showLong(msgBean.getName() + "为必填项");
                        return;
                    }
                    // A non-blank ID entry shorter than 18 characters is refused. A blank one
                    // passes unless it is required.
                    if (ShoppingGoodsDetailItem.MsgType.IDNO.getValue().equals(msgBean.getType()) && !StringUtils.isBlank(et_content.getText().toString()) && et_content.getText().toString().length() < 18) {
                        ToastUtil.showLong("请填写正确的身份证号");
                        return;
                    }
                    // Blank entries become "" so list positions still match the message
                    // definitions.
                    if (!StringUtils.isBlank(et_content.getText().toString())) {
                        leaveMsgList.add(et_content.getText().toString());
                    } else {
                        leaveMsgList.add("");
                    }
                }
                // Example: two fields holding "abc" and nothing produce a JSON list of "abc" and
                // "".
                leaveMsg = JsonUtils.toJson(leaveMsgList);
            } catch (Exception e) {
                leaveMsg = "";
            }
        }

        // Dismissed only after validation passes, just before the request.
        if (dialog != null) {
            dialog.dismiss();
        }
        //下单后跳转填写订单页
        ShoppingDataManager.doGoodsPay(detailItems.getPrice(), detailItems.getKdt_id(), detailItems.getItem_id(), sku_id, buyNums, leaveMsg, new SubscriberListener<ShoppingGoodsPayBean>() {
            @Override
            public void onNext(ShoppingGoodsPayBean goodsPayBean) {
                super.onNext(goodsPayBean);
                if (goodsPayBean.response != null) {
                    String url = goodsPayBean.response.url;
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.contains("http")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(getActivity(), YouzanClientActivity.class);
                        intent.putExtra("title", "填写订单");
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * 加入购物车
     */
    private void doAddShoppingCar() {
        //未选择规格时默认第一个sku
        if (detailItems != null && detailItems.getSkus() != null && detailItems.getSkus().size() > 0 && sku_id == 0) {
            // Same SKU default and message checks as doBuyNow, followed by a cart request without
            // a price.
            sku_id = detailItems.getSkus().get(0).getSku_id();
        }
        String leaveMsg = "";
        if (msgView != null && msgView.size() > 0) {
            try {
                List<String> leaveMsgList = new ArrayList<>();
                for (Map.Entry<EditText, ShoppingGoodsDetailItem.MsgBean> msgEntry : msgView.entrySet()) {
                    ShoppingGoodsDetailItem.MsgBean msgBean = msgEntry.getValue();
                    EditText et_content = msgEntry.getKey();
                    if (msgBean.getRequired() == 1 && StringUtils.isBlank(et_content.getText().toString())) {
                        ToastUtil.showLong(msgBean.getName() + "为必填项");
                        return;
                    }
                    if (ShoppingGoodsDetailItem.MsgType.IDNO.getValue().equals(msgBean.getType()) && !StringUtils.isBlank(et_content.getText().toString()) && et_content.getText().toString().length() < 18) {
                        ToastUtil.showLong("请填写正确的身份证号");
                        return;
                    }
                    if (!StringUtils.isBlank(et_content.getText().toString())) {
                        leaveMsgList.add(et_content.getText().toString());
                    } else {
                        leaveMsgList.add("");
                    }
                }
                leaveMsg = JsonUtils.toJson(leaveMsgList);
            } catch (Exception e) {
                leaveMsg = "";
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        ShoppingDataManager.doAddCart(detailItems.getKdt_id(), detailItems.getItem_id(), sku_id, buyNums, leaveMsg, new SubscriberListener<ShoppingAddBean>() {
            @Override
            public void onNext(ShoppingAddBean addBean) {
                super.onNext(addBean);
                if (addBean.response != null) {
                    //是否成功
                    if (addBean.response.is_success) {
                        ToastUtil.showShort(R.string.shopping_addcart_success);
                        //获取cart数量
                        getCartCount();
                    } else {
                        ToastUtil.showShort(R.string.shopping_addcart_fail);
                    }
                }
                // An error message is shown on its own check, so it can appear together with the
                // failure toast.
                if (addBean.error_response != null && !TextUtils.isEmpty(addBean.error_response.msg)) {
                    ToastUtil.showShort(addBean.error_response.msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and cancels the timer before super. Cancelling stops onFinish,
        // which ends the one-second restart loop.
        if (webView != null) {
            webView.destroy();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();

        //统计
        HashMap<String, String> messageMap = new HashMap<>();
        // Exit event matching the entry event sent in initData.
        messageMap.put("tabname", tabName);
        messageMap.put("itemid", item_id + "");
        TracLog.opClick("shopinggroup", "shoppingitemout", messageMap);
    }

    /**
     * Shared by the date and time message fields. onTimeSet casts the view to EditText and writes
     * the time as padded hour and minute, for example "08:05".
     */
    private DatePicker.onDataTimeListener odtl = new DatePicker.onDataTimeListener() {
        @Override
        public void onTimeSet(int hour, int minute, View v) {
            EditText editText = (EditText) v;
            editText.setText(new StringBuilder()
                    .append(Utils.pad(hour)).append(":").append(Utils.pad(minute)));
        }

        @Override
        public void onDateSet(String date, View v) {
        }
    };

}
