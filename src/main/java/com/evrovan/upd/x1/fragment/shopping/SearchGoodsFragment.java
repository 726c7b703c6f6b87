/*
 * Shows a two-column grid of goods that match a typed keyword, with paged loading and three sort
 * tabs. onActivityCreated finds views on the hosting caller and then wires listeners. Pressing
 * Enter, pulling to refresh or picking a sort tab starts again at page 1, and scrolling to the
 * bottom loads the next page; each path goes through doLoad. doLoad builds the sort string, asks
 * ShoppingDataManager for one page, and its listener merges the rows into sections, switches
 * between the result and empty views and logs the outcome. The sort key and price direction are
 * static, so they carry over to later instances of this fragment.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.shopping.ShoppingCategoryGoodsAdapter;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索产品列表
 */
public class SearchGoodsFragment extends BasePageFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private static final String TAG = "goods_tags";
    private static final String SHOPPING_ORDER_TAG = "shopping_order";
    private static final String ARG_PARAM1 = "param1";

    private EditText exKeyWord;
    private RecyclerView recyclerView;
    private ShoppingCategoryGoodsAdapter mAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;

    public static final String SHOPPING_ORDER_ALL = "shopping_order_all";//综合
    public static final String SHOPPING_ORDER_SALES = "sold_num";//销量
    public static final String SHOPPING_ORDER_PRICE = "price";//价格
    public static final int TYPE_LIST = 1;
    public static final int TYPE_GRID = 2;
    /**
     * Static, so a new search screen opens with the sort chosen last time rather than the default.
     */
    private static String order = SHOPPING_ORDER_ALL;
    /**
     * -1 means no price direction has been picked yet. This value is static as well and survives
     * across instances.
     */
    private static int priceAscorDesc = -1;//0升，1降
    private TextView orderAll, orderSales, orderPrice;
    private ImageView iv_price_shang, iv_price_xia, iv_clear;
    List<ShoppingGoodsListItem> sections;
    private ShoppingTagsItem tagsItem;
    /**
     * One-based page index. onLoadMore raises it before the request, and every failed or skipped
     * load-more lowers it again.
     */
    private int pageNum = 1;
    /**
     * Total number of matches reported by the server. onSuccess compares it with sections.size()
     * to decide whether load-more stays enabled.
     */
    private int count;//总个数；
    private LinearLayout ll_order;
    private ImageView btn_back;
    private TextView btn_search;
    private RelativeLayout ll_no_data;

    public SearchGoodsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_search_goods, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setupView();
    }

    private void initView() {
        caller.setTitleBar(8);
        // Views are looked up on the caller activity, not on this fragment's inflated view, so
        // these ids must exist in the activity's hierarchy.
        btn_back = (ImageView) caller.findViewById(R.id.btn_back);
        btn_search = (TextView) caller.findViewById(R.id.btn_search_shop);

        // The back button stays hidden until a search returns rows; onSuccess then shows it in
        // place of the search button.
        btn_back.setVisibility(View.GONE);
        ll_no_data = (RelativeLayout) caller.findViewById(R.id.ll_no_data);
        exKeyWord = (EditText) caller.findViewById(R.id.ex_key);
        swipeToLoadLayout = (SwipeToLoadLayout) caller.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) caller.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new GridLayoutManager(caller, 2));
        sections = new ArrayList<>();
        // The adapter is built on the same sections list that doLoad clears and appends to, and
        // doLoad passes that list back through setList after each page.
        mAdapter = new ShoppingCategoryGoodsAdapter(getContext(), 2, sections, "search");
        orderAll = (TextView) caller.findViewById(R.id.order_1);
        orderSales = (TextView) caller.findViewById(R.id.order_2);
        orderPrice = (TextView) caller.findViewById(R.id.order_3);
        iv_price_shang = (ImageView) caller.findViewById(R.id.iv_price_shang);
        iv_price_xia = (ImageView) caller.findViewById(R.id.iv_price_xia);
        iv_clear = (ImageView) caller.findViewById(R.id.iv_clear_search);
        // Hidden until the field has text; the text watcher below toggles it as the user types or
        // clears.
        iv_clear.setVisibility(View.INVISIBLE);
        ll_order = (LinearLayout) caller.findViewById(R.id.ll_order);
        initOrderViews();
    }

    /**
     * Resets all three tabs to black and both arrows to their plain images, then marks the current
     * sort in red. For price, it also highlights the arrow for the chosen direction. For example,
     * order "price" with priceAscorDesc 1 gives a red price tab and the highlighted down arrow;
     * with -1 the tab is red but neither arrow is highlighted.
     */
    private void initOrderViews() {
        iv_price_shang.setImageResource(R.drawable.shang);
        iv_price_xia.setImageResource(R.drawable.xia);
        orderAll.setTextColor(Color.BLACK);
        orderPrice.setTextColor(Color.BLACK);
        orderSales.setTextColor(Color.BLACK);
        if (SHOPPING_ORDER_ALL.equals(order)) {
            orderAll.setTextColor(Color.RED);
        } else if (SHOPPING_ORDER_SALES.equals(order)) {
            orderSales.setTextColor(Color.RED);
        } else if (SHOPPING_ORDER_PRICE.equals(order)) {
            orderPrice.setTextColor(Color.RED);
            if (priceAscorDesc == 0) {
                iv_price_shang.setImageResource(R.drawable.shang2);
            } else if (priceAscorDesc == 1) {
                iv_price_xia.setImageResource(R.drawable.xia2);
            }
        }

    }

    private void setupView() {
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops and the list can no longer scroll down (direction 1), the
                // layout is put into loading-more state to fetch the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }


        });
        exKeyWord.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-up, so one Enter press triggers one search rather than two.
                // Returning false leaves the key to the field's normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    Utils.hideSoftInput(exKeyWord, getContext());
                    pageNum = 1;
                    doLoad(true);
                }
                return false;
            }
        });
        exKeyWord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field swaps the back button for the search button. Returning false
                // keeps the field's own focus and cursor handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_back.setVisibility(View.GONE);
                    btn_search.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        exKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null or empty Editable hides the clear icon; any text shows it.
                if (s != null) {
                    if (s.length() > 0) {
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.INVISIBLE);
                    }
                } else {
                    iv_clear.setVisibility(View.INVISIBLE);
                }
            }
        });
        // One-shot timer that opens the soft keyboard on the field after 200 ms. It runs on the
        // Timer's own thread and cancels itself after firing, so the thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) exKeyWord.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(exKeyWord, 0);
                timer.cancel();
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any refresh or load-more indicator so it does not stay on when the screen returns.
        closeLoading();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onFailure and the empty-keyword branch in doLoad roll it
        // back so the same page is asked for again.
        pageNum++;
        doLoad(false);
    }

    @Override
    public void onRefresh() {
        // Page 1 together with isRefresh true makes onSuccess replace the list instead of
        // appending.
        pageNum = 1;
        doLoad(true);
    }


    /**
     * Runs one page request for the current keyword, sort and pageNum. The listener's callbacks
     * update the list, the views and the pageNum rollback.
     */
    private void doLoad(final boolean isRefresh) {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // objects[0] is read as the total match count and objects[1] as the page of goods.
                count = (int) objects[0];
                // A refresh drops the old rows before adding, while load-more appends to them.
                if (isRefresh) {
                    sections.clear();
                }
                sections.addAll((List<ShoppingGoodsListItem>) objects[1]);
                mAdapter.setList(sections);
                mAdapter.setSearchKeyWord(exKeyWord.getText().toString());
                closeLoading();
                // Load-more is disabled only when the row count equals the total exactly. For
                // example, count 30 with 30 rows loaded disables it, while 28 rows keeps it on.
                if (sections.size() == count) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                }
                // sections is never null here, so the branch depends on whether any rows are
                // loaded at all.
                if (sections != null && sections.size() > 0) {
                    btn_back.setVisibility(View.VISIBLE);
                    btn_search.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.GONE);
                    ll_order.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The keyword goes into the analytics map only when it is not blank; otherwise
                    // an empty map is logged.
                    HashMap<String, String> map = new HashMap<>();
                    if (exKeyWord.getText() != null && !StringUtils.isBlank(exKeyWord.getText().toString())) {
                        map.put("keyword", exKeyWord.getText().toString());
                    }
                    TracLog.opClick("shopingsearch", "resultyes", map);
                } else {
                    ll_order.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    HashMap<String, String> map = new HashMap<>();
                    if (exKeyWord.getText() != null && !StringUtils.isBlank(exKeyWord.getText().toString())) {
                        map.put("keyword", exKeyWord.getText().toString());
                    }
                    TracLog.opClick("shopingsearch", "resultno", map);
                }
                // Repaints the sort tabs after the results arrive.
                initOrderViews();
            }

            @Override
            public void onFailure(Object... objects) {
                closeLoading();
                // Only load-more undoes its page increment, so the next scroll requests the same
                // page again.
                if (!isRefresh) {
                    pageNum--;
                }
                // objects[0] is expected to be a String message. A message containing "nodata"
                // shows the empty state, and any other message shows the network-failure toast.
                // Any exception here, such as a wrong type or missing argument, falls through to
                // the empty state.
                try {
                    String errMsg = (String) objects[0];
                    if (!StringUtils.isBlank(errMsg) && errMsg.contains("nodata")) {
                        ll_order.setVisibility(View.GONE);
                        ll_no_data.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        HashMap<String, String> map = new HashMap<>();
                        if (exKeyWord.getText() != null && !StringUtils.isBlank(exKeyWord.getText().toString())) {
                            map.put("keyword", exKeyWord.getText().toString());
                        }
                        TracLog.opClick("shopingsearch", "resultno", map);
                    }else{
                        ToastUtil.showShort(R.string.netfail);
                    }
                } catch (Exception e) {
                    ll_order.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    HashMap<String, String> map = new HashMap<>();
                    if (exKeyWord.getText() != null && !StringUtils.isBlank(exKeyWord.getText().toString())) {
                        map.put("keyword", exKeyWord.getText().toString());
                    }
                    TracLog.opClick("shopingsearch", "resultno", map);
                }
            }
        };

        // Builds the server sort string. Price gives "price asc" or "price desc", or plain "price"
        // while the direction is -1. Sales gives "sold_num:desc" and the default gives
        // "shopping_order_all:desc". Note the space versus colon separators.
        String order_new = order;
        if (order.equals(SHOPPING_ORDER_PRICE)) {
            if (priceAscorDesc == 0) {
                order_new = order + " asc";
            } else if (priceAscorDesc == 1) {
                order_new = order + " desc";
            }
        } else {
            order_new = order + ":desc";
        }
        // Highlights the selected tab right away, before the request returns.
        initOrderViews();
        // With an empty keyword no request is sent: the indicator is closed and a load-more
        // increment is rolled back.
        if (!TextUtils.isEmpty(exKeyWord.getText().toString())) {
            ShoppingDataManager.doGoodsList(getActivity(),
                    listener, -1, pageNum, exKeyWord.getText().toString(), order_new, 0);
        } else {
            closeLoading();
            if (!isRefresh) {
                pageNum--;
            }
        }

    }

    /**
     * Turns off only the indicators that are on. onPause, both listener callbacks and the
     * skipped-request path all call this.
     */
    private void closeLoading() {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
            case R.id.btn_back:
                back();
                break;
            // The search button also just hides the keyboard and closes the screen via back().
            case R.id.btn_search_shop:
                back();
                break;
            case R.id.iv_clear_search:
                // Clearing the text fires the watcher, which hides this icon again.
                exKeyWord.setText("");
                break;
            case R.id.order_1:
                order = SHOPPING_ORDER_ALL;
                // Posting defers the change to the view's message queue. Starting the refresh
                // state then drives onRefresh, which reloads page 1 with the new order.
                swipeToLoadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                    }
                });
                break;
            case R.id.order_2:
                order = SHOPPING_ORDER_SALES;
                swipeToLoadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                    }
                });
                break;
            case R.id.rl_order2:
                order = SHOPPING_ORDER_PRICE;
                // Each tap on the price tab flips the direction, starting with ascending: -1 → 0 →
                // 1 → 0.
                if (priceAscorDesc == -1 || priceAscorDesc == 1) {
                    priceAscorDesc = 0;//升序
                } else if (priceAscorDesc == 0) {
                    priceAscorDesc = 1;
                }
                swipeToLoadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                    }
                });
                break;
            // Logs the go-shopping click, then closes the screen.
            case R.id.tv_go_shopping:
                TracLog.opClick("shopingsearch", "shoping", null);
                back();
                break;
            default:
                break;
        }
    }

    @Override
    public void back() {
        // Hides the keyboard before finishing the caller activity.
        Utils.hideSoftInput(exKeyWord, getContext());
        caller.finish();
    }
}
