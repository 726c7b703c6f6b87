/*
 * Shows one shopping tag's goods as a paged, sortable list inside a pull-to-refresh and load-more
 * layout. Refresh and load-more both go through doLoad, which asks ShoppingDataManager for a page
 * of goods in the current sort order and appends it to sections. For the group tag, once every
 * regular item is loaded, doGetGroupEndList pages through a second list and the adapter shows both
 * lists joined. The sort choice lives in static fields and is saved to LocalVariable preferences
 * after each successful load; a sort tab click changes it and starts a refresh. When scrolling
 * stops, the ids of visible goods are sent to ShoppingTracLog.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.shopping.ShoppingCategoryGoodsAdapter;
import com.evrovan.upd.x1.adapter.shopping.SpaceItemDecoration;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ShoppingTracLog;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the refresh and load-more listener of its SwipeToLoadLayout and as the click listener of
 * the three sort tabs.
 */
public class CategoryGoodsFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    /**
     * Passed to the adapter as its display type; onViewCreated picks TYPE_LIST only for the group
     * tag.
     */
    public static final int TYPE_LIST = 1;
    public static final int TYPE_GRID = 2;

    private RecyclerView recyclerView;
    private ShoppingCategoryGoodsAdapter mAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Regular goods gathered across every page loaded since the last refresh.
     */
    private List<ShoppingGoodsListItem> sections;
    private List<ShoppingGoodsListItem> endSelections;//团购尾页
    private List<ShoppingGoodsListItem> allSelections;//全部数据(常规商品+团购)

    private LinearLayout ll_order;
    private TextView orderAll, orderSales, orderPrice;

    private ImageView iv_price_shang,iv_price_xia;

    public static final String SHOPPING_ORDER_ALL = "shopping_order_all";//综合
    public static final String SHOPPING_ORDER_SALES = "sold_num";//销量
    public static final String SHOPPING_ORDER_PRICE = "price";//价格
    /**
     * Static, so every instance of this fragment shares one sort key, and it outlives any single
     * fragment; onCreate may overwrite it from preferences.
     */
    private static String order = SHOPPING_ORDER_ALL;//综合

    /**
     * Also static and shared; it is not reset when another order is chosen, so a later price click
     * flips from the last direction used.
     */
    private static int priceAscorDesc = -1;//-1：未点击；0：升序；1：降序

    private ShoppingTagsItem tagsItem;
    private static final String TAG = "goods_tags";
    private static final String SHOPPING_ORDER_TAG = "shopping_order";

    private int pageNum = 1;
    private int endPageNum = 1;//团购尾页列表
    /**
     * Total number of regular goods, first from the tag's item count, then replaced by the
     * server's total on each successful load; reaching it ends paging.
     */
    private int count;
    /**
     * Total of the group end list, replaced by the server's value on each end-list success.
     */
    private int endCount = 1;

    private View list_end_view;

    /**
     * The tag must arrive through this factory, since onViewCreated, onResume and both loaders
     * read tagsItem without a null check.
     */
    public static CategoryGoodsFragment newInstance(ShoppingTagsItem tagsItem) {
        CategoryGoodsFragment fragment = new CategoryGoodsFragment();
        Bundle args = new Bundle();
        args.putSerializable(TAG, tagsItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tagsItem = (ShoppingTagsItem) getArguments().getSerializable(TAG);
            count = tagsItem.getItem_num();//商品总数
        }
        // Restores the sort key saved by the last successful load, so a new fragment reopens with
        // the same order.
        if (!TextUtils.isEmpty(LocalVariable.getInstance().getStrSP(SHOPPING_ORDER_TAG))) {
            order = LocalVariable.getInstance().getStrSP(SHOPPING_ORDER_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_goods, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
        orderAll = (TextView) view.findViewById(R.id.order_1);
        orderSales = (TextView) view.findViewById(R.id.order_2);
        orderPrice = (TextView) view.findViewById(R.id.order_3);

        iv_price_shang = (ImageView) view.findViewById(R.id.iv_price_shang);
        iv_price_xia = (ImageView) view.findViewById(R.id.iv_price_xia);

        orderAll.setOnClickListener(this);
        orderPrice.setOnClickListener(this);
        orderSales.setOnClickListener(this);

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

        sections = new ArrayList<ShoppingGoodsListItem>();
        endSelections = new ArrayList<ShoppingGoodsListItem>();
        allSelections = new ArrayList<ShoppingGoodsListItem>();
        // The grid always has 2 columns; the value kept here is how many columns each item takes.
        // The group tag uses 2, one item per row; other tags use 1, two items per row.
        int type = TYPE_LIST;
        int spanCount = 2;
        if (tagsItem.getId() != LocalVariable.getInstance().getGroupTagsId()) {
            type = TYPE_GRID;
            spanCount = 1;
        }
        mAdapter = new ShoppingCategoryGoodsAdapter(getContext(), type, sections, tagsItem.getName());
        final GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
        final int fSpanCount = spanCount;
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A footer always fills a whole row, whatever size the items use.
                if (mAdapter.isFooter(position)) {
                    return lm.getSpanCount();
                }
                return fSpanCount;
            }
        });
        recyclerView.setLayoutManager(lm);

        recyclerView.setAdapter(mAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        initOrderViews();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        // At rest and unable to scroll further down, so load-more is started by
                        // code as well as by the layout's own gesture.
                        if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                            swipeToLoadLayout.setLoadingMore(true);
                        }

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                        int lastVisiblePoi = gridLayoutManager.findLastVisibleItemPosition();
                        int firstVisiblePoi = gridLayoutManager.findFirstVisibleItemPosition();
                        LogUtil.e(TAG, "recyclerview firstvisiblepoi = " + firstVisiblePoi + ", lastvisiblepoi==" + lastVisiblePoi+ ", sections.size===" + sections.size());
                        // Adapter positions line up with sections. Position sections.size() has no
                        // entry, so that case stops the loop before it, and a larger last position
                        // logs nothing. For example, with 10 items and last visible position 9,
                        // ids 0 to 9 are reported.
                        if (sections != null && sections.size() >= lastVisiblePoi) {
                            List<String> goodIds = new ArrayList<String>();
                            if(sections.size() > lastVisiblePoi){
                                for (int i = firstVisiblePoi; i <= lastVisiblePoi; i++) {
                                    goodIds.add(sections.get(i).getItem_id() + "");
                                }
                            }else if(sections.size() == lastVisiblePoi){
                                for (int i = firstVisiblePoi; i < lastVisiblePoi; i++) {
                                    goodIds.add(sections.get(i).getItem_id() + "");
                                }
                            }


                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("tabname", tagsItem.getName());
                            ShoppingTracLog.opDrag("shopinghome", "shoppingitemshow", map, goodIds);
                        }

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(5f)));
        // Inflated with no parent, then added to the adapter as its footer once every item has
        // been loaded.
        list_end_view = LayoutInflater.from(getContext()).inflate(R.layout.shop_list_end_view, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted so it runs after the current pass of the main thread; setting the layout to
        // refreshing starts the first load through onRefresh.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The group tag has no sort bar; other tags show it.
        if (tagsItem.getId() == LocalVariable.getInstance().getGroupTagsId()) {
            ll_order.setVisibility(View.GONE);
        } else {
            ll_order.setVisibility(View.VISIBLE);
        }
        initOrderViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the indicators stop; a request still pending will call closeLoading again when it
        // answers.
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

    /**
     * Reached by the layout's load-more gesture, including the scroll listener's
     * setLoadingMore(true).
     */
    @Override
    public void onLoadMore() {
        // The page is advanced before the request and is rolled back if the request fails.
        pageNum++;
        doLoad(false);
    }

    @Override
    public void onRefresh() {
        // Both page counters go back to 1, and isRefresh makes the success handlers clear the old
        // lists before adding the new page.
        pageNum = 1;
        endPageNum = 1;
        doLoad(true);
    }

    private void doLoad(final boolean isRefresh) {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                Logu.d("doLoad onSuccess");
                // objects[0] is the server's total for this tag and objects[1] the page of goods,
                // as cast here.
                count = (int) objects[0];

                if (isRefresh) {
                    sections.clear();
                }
                // Rebuilt on every load; for the group tag it is refilled below with sections plus
                // endSelections.
                allSelections.clear();

                sections.addAll((List<ShoppingGoodsListItem>) objects[1]);
                mAdapter.setList(sections);
                closeLoading();

                // For the group tag, every later load-more still requests the next regular page
                // and then the next end page.
                if (sections.size() == count) {
                    if(tagsItem.getId() == LocalVariable.getInstance().getGroupTagsId()){
                        allSelections.addAll(sections);
                        doGetGroupEndList(isRefresh);
                        // Raised only after doGetGroupEndList has passed the current value to its
                        // request, so the first end request after a refresh asks for page 1 and
                        // the next one for page 2.
                        endPageNum ++;
                    }else{
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        mAdapter.setFooterView(list_end_view);
                    }
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                }

                // Saved only on success, so onCreate restores the order of the last load that
                // returned data.
                LocalVariable.getInstance().saveStrSP(SHOPPING_ORDER_TAG, order);

            }

            @Override
            public void onFailure(Object... objects) {
                Logu.d("doLoad onFailure1111");
                if (!isRefresh) {
                    // Undoes the increment in onLoadMore so the same page is asked for again next
                    // time; a failed refresh leaves page 1.
                    pageNum--;
                }
                closeLoading();
            }
        };
        // The price order takes a direction only once one has been chosen. For example, 0 gives
        // "price:asc", 1 gives "price:desc" and -1 sends "price" alone. Every other key gets
        // ":desc", as in "sold_num:desc".
        String orderStr = order;
        if (order.equals(SHOPPING_ORDER_PRICE)) {
            if (priceAscorDesc == 0) {
                orderStr = order + ":asc";
            } else if (priceAscorDesc == 1) {
                orderStr = order + ":desc";
            }
        } else {
            orderStr = order + ":desc";
        }
        Logu.d("orderStr:" + orderStr);
        ShoppingDataManager.doGoodsList(getContext(), listener, tagsItem.getId(), pageNum, "", orderStr, 0);

        // Runs as soon as the request is sent, so the sort bar already shows the order that was
        // just requested.
        initOrderViews();
    }

    /**
     * Safe to call when nothing is loading, since each indicator is turned off only if it is on.
     */
    private void closeLoading() {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private void initOrderViews() {
        // Every tab and arrow is reset first, so only the branch for the current order needs to
        // set its highlight.
        orderAll.setTextColor(Color.RED);
        orderPrice.setTextColor(Color.BLACK);
        orderSales.setTextColor(Color.BLACK);

        iv_price_shang.setImageResource(R.drawable.shang);
        iv_price_xia.setImageResource(R.drawable.xia);

        if (SHOPPING_ORDER_ALL.equals(order)) {
            orderAll.setTextColor(Color.RED);
            orderPrice.setTextColor(Color.BLACK);
            orderSales.setTextColor(Color.BLACK);
        } else if (SHOPPING_ORDER_SALES.equals(order)) {
            orderSales.setTextColor(Color.RED);
            orderAll.setTextColor(Color.BLACK);
            orderPrice.setTextColor(Color.BLACK);
        } else if (SHOPPING_ORDER_PRICE.equals(order)) {
            orderPrice.setTextColor(Color.RED);
            orderAll.setTextColor(Color.BLACK);
            orderSales.setTextColor(Color.BLACK);
            // With -1 both arrows keep their plain images; 0 swaps in shang2 and 1 swaps in xia2.
            if(priceAscorDesc == 0){
                iv_price_shang.setImageResource(R.drawable.shang2);
                iv_price_xia.setImageResource(R.drawable.xia);
            }else if(priceAscorDesc == 1){
                iv_price_shang.setImageResource(R.drawable.shang);
                iv_price_xia.setImageResource(R.drawable.xia2);
            }
        }
    }

    // 加载团购尾页列表，追加在常规商品之后
    private void doGetGroupEndList(final boolean isRefresh) {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // doLoad has already cleared allSelections and refilled it with sections, so
                // adding endSelections here keeps regular goods first.
                endCount = (int) objects[0];

                if (isRefresh) {
                    endSelections.clear();
                }
                List<ShoppingGoodsListItem> items = (List<ShoppingGoodsListItem>) objects[1];
                if (items != null && items.size() > 0) {
                    endSelections.addAll((List<ShoppingGoodsListItem>) objects[1]);
                }
                allSelections.addAll(endSelections);
                mAdapter.setList(allSelections);
                closeLoading();
                // The list is complete when both totals are shown. For example, with count 20 and
                // endCount 5 the end comes at 25 items. endPageNum then returns to 1 and paging
                // stops.
                if(allSelections.size() == (count + endCount)){
                    endPageNum = 1;
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                    mAdapter.setFooterView(list_end_view);
                }else{
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                }
            }

            @Override
            public void onFailure(Object... objects) {
                // A failed end-list request also ends the list: load-more is turned off and the
                // footer is shown.
                closeLoading();
                swipeToLoadLayout.setLoadMoreEnabled(false);
                mAdapter.setFooterView(list_end_view);
            }
        };
        // Builds the same sort string as doLoad, so both lists are asked for in one order.
        String orderStr = order;
        if (order.equals(SHOPPING_ORDER_PRICE)) {
            if (priceAscorDesc == 0) {
                orderStr = order + ":asc";
            } else if (priceAscorDesc == 1) {
                orderStr = order + ":desc";
            }
        } else {
            orderStr = order + ":desc";
        }
        ShoppingDataManager.doGroupEndGoodsList(getContext(), listener, tagsItem.getId(), endPageNum, "", orderStr);
    }

    private long lastClickTime = 0;
    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // Clicks within 2000 ms of the last accepted click are ignored with a toast, even on a
        // different tab.
        if(nowTime - lastClickTime < 2000){
            ToastUtil.showShort(R.string.tip_click_fast);
            return;
        }
        lastClickTime = nowTime;
        switch (v.getId()) {
            case R.id.order_1:
                Logu.d("onClick 综合");

                order = SHOPPING_ORDER_ALL;
                break;
            case R.id.order_2:
                Logu.d("onClick 销量");
                order = SHOPPING_ORDER_SALES;
                break;
            case R.id.order_3:
                order = SHOPPING_ORDER_PRICE;
                // The first price click sorts ascending; each later one swaps between ascending
                // and descending.
                if(priceAscorDesc == -1 || priceAscorDesc == 1){
                    priceAscorDesc = 0;
                }else if(priceAscorDesc == 0){
                    priceAscorDesc = 1;
                }
                Logu.d("onClick 价格 priceAscorDesc=" + priceAscorDesc);
                break;
        }
        // Reloads from page 1 with the new order through onRefresh; initOrderViews then highlights
        // the tab when the request is sent.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }


}
