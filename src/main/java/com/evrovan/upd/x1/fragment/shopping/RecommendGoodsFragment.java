/*
 * Shows one shopping tag's recommended goods in a two-column grid, with header items and a
 * limited-discount countdown list fed into the same adapter. newInstance packs the tag, the
 * countdown tag, the headers and a group picture into the arguments, and onCreate unpacks them.
 * onViewCreated builds the lists, the adapter and the grid, and onActivityCreated posts a refresh.
 * onRefresh fetches the countdown list and page 1. Load-more appends pages and shows an
 * end-of-list footer once the server total is reached. When scrolling stops, the visible item ids
 * are logged under the tag's name.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.shopping.ShoppingRecommendGoodsAdapter;
import com.evrovan.upd.x1.adapter.shopping.SpaceItemDecoration;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingHeaderItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ShoppingTracLog;
import com.evrovan.upd.x1.utils.TimestampUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendGoodsFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;

    /**
     * Argument keys for the bundle. TAG serves both as the log tag and as the key for the main tag
     * item.
     */
    private static final String HEADER = "goods_header";

    private int pageNum = 1;

    private List<ShoppingHeaderItem> headerItems;
    private List<ShoppingGoodsListItem> sections;
    private List<ShoppingGoodsListItem> countdownList;//限时折扣列表
    private ShoppingRecommendGoodsAdapter mAdapter;

    /**
     * Footer added to the adapter once every item has been loaded.
     */
    private View list_end_view;
    private static final String COUNT_DWON = "count_down_tags_item";
    private ShoppingTagsItem tagsItem;
    private ShoppingTagsItem countdownItem;
    private static final String GROUPPIC = "group_pic";
    private String groupPic;

    private static final String TAG = "RecommendGoodsFragment";

    public RecommendGoodsFragment() {
    }


    /**
     * headers is cast to Serializable, so the list passed in must be a serializable
     * implementation, or the cast throws.
     */
    public static RecommendGoodsFragment newInstance(ShoppingTagsItem param1, ShoppingTagsItem countdown, List<ShoppingHeaderItem> headers, String groupPic) {
        RecommendGoodsFragment fragment = new RecommendGoodsFragment();
        Bundle args = new Bundle();
        args.putSerializable(TAG, param1);
        args.putSerializable(COUNT_DWON, countdown);
        args.putSerializable(HEADER, (Serializable) headers);
        args.putString(GROUPPIC, groupPic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null, so the fragment has to be created through
        // newInstance.
        if (getArguments() != null) {
            tagsItem = (ShoppingTagsItem) getArguments().getSerializable(TAG);
            headerItems = (List<ShoppingHeaderItem>) getArguments().getSerializable(HEADER);
            groupPic = getArguments().getString(GROUPPIC);
            countdownItem = (ShoppingTagsItem) getArguments().getSerializable(COUNT_DWON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend_goods, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        sections = new ArrayList<>();
        countdownList = new ArrayList<>();
        list_end_view = LayoutInflater.from(getContext()).inflate(R.layout.shop_list_end_view, null);
        // The adapter gets these same list objects, which are later changed in place and then
        // passed again through setList.
        mAdapter = new ShoppingRecommendGoodsAdapter(getContext(), headerItems, sections, countdownList, groupPic);
        final GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer spans both columns, and every other position takes one.
                return mAdapter.isFooter(position) ? lm.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                    RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
                    if(mLayoutManager instanceof GridLayoutManager) {
                        GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
                        int lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                        int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        LogUtil.e(TAG, "recyclerview firstvisiblepoi = "+firstVisibleItemPosition+", lastvisiblepoi=="+lastVisibleItemPosition+", sections.size==="+sections.size());
                        if(sections != null && sections.size() >= lastVisibleItemPosition) {
                            List<String> itemids = new ArrayList<>();
                            // When the top is in view, the loop stops before the last visible
                            // position. For example, first 0, last 5 and 20 items give ids 0 to 4,
                            // while first 4, last 9 give ids 4 to 9.
                            if(firstVisibleItemPosition == 0 && sections.size() > lastVisibleItemPosition){
                                for (int i = 0; i < lastVisibleItemPosition; i++) {
                                    itemids.add(sections.get(i).getItem_id()+"");
                                }
                            }else if(sections.size() > lastVisibleItemPosition){
                                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                                    itemids.add(sections.get(i).getItem_id()+"");
                                }
                            }else if(sections.size() == lastVisibleItemPosition){
                                // The last position equals the size and has no entry in sections,
                                // so it is excluded.
                                for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
                                    itemids.add(sections.get(i).getItem_id()+"");
                                }
                            }
                            HashMap<String, String> tabnameMap = new HashMap<>();
                            tabnameMap.put("tabname",tagsItem.getName());
                            ShoppingTracLog.opDrag("shopinghome","shoppingitemshow",tabnameMap,itemids);
                        }
                    }
                }
            }
        });
        // 5 dp is converted to pixels for the spacing between grid cells.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(5.0F)));
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the indicators the same way closeLoading does, so none stays on while the
        // fragment is paused.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onLoadMore() {
        pageNum++;
        doLoad(false);
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        // Both requests are asynchronous, so either response may arrive first.
        doLoadCountdown();
        doLoad(true);
    }

    /**
     * Server total from objs[0], used to detect the last page.
     */
    private int count;

    private void doLoad(final boolean isRefresh) {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                count = (int) objs[0];
                if (isRefresh) {
                    // Cleared only on success, so a failed refresh keeps the old items.
                    sections.clear();
                }
                sections.addAll((List<ShoppingGoodsListItem>) objs[1]);
                mAdapter.setList(headerItems, sections);
                closeLoading();
                // Exact equality ends paging. For example, with count 30, the page that brings
                // sections to 30 disables load-more and adds the end footer.
                if (sections.size() == count) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                    mAdapter.setFooterView(list_end_view);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                }
            }

            @Override
            public void onFailure(Object... objs) {
                if (!isRefresh) {
                    // Restores the page index after a failed load-more, so the next attempt asks
                    // for the same page.
                    pageNum--;
                }
                closeLoading();
            }
        };
        ShoppingDataManager.doGoodsList(getContext(), listener, tagsItem.getId(), pageNum, "", "", 0);
    }

    /**
     * 设置限时折扣列表
     */
    private void doLoadCountdown() {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                countdownList.clear();
                List<ShoppingGoodsListItem> countdowns = (List<ShoppingGoodsListItem>) objs[1];
                // Listing times are compared as strings, which follows time order only when both
                // strings share one fixed-width format.
                String nowAutoListingTime = TimestampUtils.getDate(System.currentTimeMillis());
                for(ShoppingGoodsListItem item : countdowns){
                    // An item whose listing time is later than now is skipped. One with no listing
                    // time is kept.
                    if(item.getAuto_listing_time() != null && nowAutoListingTime.compareTo(item.getAuto_listing_time()) < 0){
                        continue;
                    }
                    countdownList.add(item);
                }
                mAdapter.setList(headerItems, countdownList);
            }

            @Override
            public void onFailure(Object... objs) {

            }
        };
        // Only the first page of the countdown tag is requested.
        ShoppingDataManager.doGoodsList(getContext(), listener, countdownItem.getId(), 1, "", "", 0);
    }

    /**
     * Switches off whichever indicator is active, after each load finishes.
     */
    private void closeLoading() {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

}
