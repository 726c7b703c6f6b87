/*
 * Shows a paged, pull-to-refresh list of group-buy goods for the group tag id held in lv, and
 * keeps a one-second timer that redraws the list while a group-buy item is still counting down.
 * onActivityCreated runs initData, then initView. initView wires the adapter and listeners and
 * posts a refresh, so the first page arrives through onRefresh and then doLoad. A successful load
 * merges the page into sections, checks whether the timer must run, and turns load-more off once
 * the list size reaches the server total. countDownTimer and countDownTimeStatus are shared by
 * refreshGroupCountDown, onResume and onPause, so the timer is started only once per resume.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.shopping.ShoppingCategoryGoodsAdapter;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ShoppingTracLog;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupBuyListFragment extends BasePageFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private RecyclerView recyclerView;
    private List<ShoppingGoodsListItem> sections;
    private ShoppingCategoryGoodsAdapter mAdapter;

    /**
     * One-based page index. onRefresh resets it to 1, onLoadMore raises it before the request, and
     * a failed load-more lowers it again, so a retry asks for the same page.
     */
    private int pageNum = 1;

    /**
     * Total item count reported by the server in objs[0], compared with sections.size() to decide
     * whether more pages exist.
     */
    private int count;
    private int img2WH;

    private SwipeToLoadLayout swipeToLoadLayout;

    public CountDownTimer countDownTimer;
    /**
     * True while countDownTimer runs, so repeated calls to refreshGroupCountDown never restart it.
     */
    public boolean countDownTimeStatus=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groupbuy_list,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must come first: initView hands sections and img2WH to the adapter, and in the
        // other order they would still be null and 0.
        initData();
        initView();
    }

    private void initView() {
        caller.setTitleBar(8);
        swipeToLoadLayout = (SwipeToLoadLayout) caller.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) caller.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new ShoppingCategoryGoodsAdapter(getContext(), 1, sections, "group");
        mAdapter.setImgWH(img2WH);
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A view that cannot scroll further down is at the bottom, so the load-more
                    // indicator is shown, which starts the next page.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }

                    RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
                    if (mLayoutManager instanceof LinearLayoutManager){
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
                        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        LogUtil.e("GroupButListFragment", "recyclerview firstvisiblepoi = "+firstVisibleItemPosition+", lastvisiblepoi=="+lastVisibleItemPosition+", sections.size==="+sections.size());
                        // Collects the item ids in the visible range for the show log. For
                        // example, with 10 items, first 6 and last 9, ids 6 to 9 are sent. If the
                        // last position equals the size, that position has no entry in sections,
                        // so the loop stops one short.
                        if(sections != null && sections.size() >= lastVisibleItemPosition) {
                            List<String> itemids = new ArrayList<>();
                            if(sections.size() > lastVisibleItemPosition) {
                                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                                    itemids.add(sections.get(i).getItem_id()+"");
                                }
                            }else if(sections.size() == lastVisibleItemPosition) {
                                for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
                                    itemids.add(sections.get(i).getItem_id()+"");
                                }
                            }

                            HashMap<String, String> tabnameMap = new HashMap<>();
                            tabnameMap.put("tabname","精品团购");
                            ShoppingTracLog.opDrag("shopinghome","shoppingitemshow",tabnameMap,itemids);
                        }
                    }
                }
            }
        });
        // Posted so that refreshing starts only after the layout is attached and measured.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    private void initData() {
        img2WH = screenWidth/3;
        sections = new ArrayList<>();

        // ticks once a second to redraw the group-buy countdowns
        countDownTimer =new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mAdapter.notifyDataSetChanged();
                start();
            }
        };

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left:
                caller.finish();
                break;
            default:
                break;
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
        doLoad(true);
    }
    private void doLoad(final boolean isRefresh) {
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objs) {
                count = (int) objs[0];
                if (isRefresh) {
                    // The list is cleared only once new data has arrived, so a failed refresh
                    // leaves the old items on screen.
                    sections.clear();
                }
                sections.addAll((List<ShoppingGoodsListItem>) objs[1]);
                // Runs after the merge so that items from the new page can also start the timer.
                refreshGroupCountDown();
                mAdapter.setList(sections);
                closeLoading();
                // Load-more stays on until the size exactly equals count. For example, with count
                // 25, the 25th item disables it.
                if (sections.size() == count) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                }
            }

            @Override
            public void onFailure(Object... objs) {
                if (!isRefresh) {
                    // Undoes the increment from onLoadMore. A failed refresh keeps page 1.
                    pageNum--;
                }
                closeLoading();
            }
        };
        ShoppingDataManager.doGoodsList(getContext(), listener, lv.getGroupTagsId(), pageNum, "", "", 1);
    }

    /**
     * For each item, parses auto_listing_time as "yyyy-MM-dd HH:mm:ss" into a millisecond stamp.
     * If one of its tag ids is the group tag id and that stamp is still ahead of now, it starts
     * the timer, once.
     */
    private void refreshGroupCountDown() {
        if (sections!=null&&sections.size() > 0) {
            for (ShoppingGoodsListItem item : sections) {
                String leftSecond0 = item.getAuto_listing_time();
                // Stays 0 for a blank time or "end", which is always behind currentTimeMillis, so
                // such items never start the timer.
                long allOffSecond0 = 0;

                if (!StringUtils.isBlank(leftSecond0) && !leftSecond0.equals("end")) {
                    allOffSecond0 = TimestampUtils.str2Stamp(leftSecond0,
                            "yyyy-MM-dd HH:mm:ss");
                }

                if (item.getTag_ids()!=null&&item.getTag_ids().size() > 0) {
                    for (int i = 0; i < item.getTag_ids().size(); i++) {
                        //如果是团购时段
                        if (item.getTag_ids().get(i) == LocalVariable.getInstance().getGroupTagsId()) {

                            if (System.currentTimeMillis() < allOffSecond0) {
                                if(!countDownTimeStatus) {
                                    countDownTimeStatus=true;
                                    countDownTimer.start();
                                }
                                // Leaves only the tag loop. The remaining items are still scanned,
                                // but the flag keeps the timer from being started again.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cleared the flag, so this starts the timer again when a qualifying item is still
        // present.
        refreshGroupCountDown();
    }

    @Override
    public void onPause() {
        super.onPause();
        closeLoading();
        // Cancels the timer and clears the flag, so onResume or the next successful load can
        // start it again.
        countDownTimer.cancel();
        // Cleared together with cancel so that the state matches the stopped timer.
        countDownTimeStatus=false;
    }

    /**
     * Clears whichever indicator is active. Called after a load finishes and on pause.
     */
    private void closeLoading() {
        // Each indicator is switched off only if it is active, so calling this when idle changes
        // nothing.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }
}
