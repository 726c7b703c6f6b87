/*
 * Lists the comments for one goods item, 20 per page, with pull-to-refresh and load-more.
 * onActivityCreated runs initData first to read item_id, then initView builds the list and posts a
 * refresh; that refresh leads to onRefresh and doLoad for page 1, so itemId must be set by then.
 * doLoad asks ShoppingDataManager for the current page. Its listener reads the total from the
 * first returned item, replaces or appends rows in commentItemList, and enables load-more only
 * while rows remain.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.os.Bundle;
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
import com.evrovan.upd.x1.adapter.shopping.ShoppingCommentListAdapter;
import com.evrovan.upd.x1.bean.shopping.ShoppingCommentItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCommentFragment extends BasePageFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private RecyclerView swipe_target;
    /**
     * Stays 0 when no arguments are given or item_id is absent, and doLoad then sends no request.
     */
    private int itemId;
    private ShoppingCommentItem item;
    private ShoppingCommentListAdapter listAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;

    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Taken from the first item of each returned page and compared with the list size after each
     * load.
     */
    private int totalNum;
    /**
     * The same list instance is handed to the adapter and mutated by doLoad.
     */
    private List<Object> commentItemList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comment_list, container, false);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
    }

    private void initView() {
        caller.setTitleTv(R.string.shopping_detail_comment);
        swipe_target = (RecyclerView) caller.findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listAdapter = new ShoppingCommentListAdapter(getContext(), commentItemList);
        swipe_target.setAdapter(listAdapter);
        swipeToLoadLayout = (SwipeToLoadLayout) caller.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipe_target.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops at the bottom (cannot scroll down further), the layout
                    // is switched into loading-more state.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }


        });
        // Posted so that the refresh starts after layout; this is how the first page gets loaded.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }


    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            itemId = bundle.getInt("item_id");
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_back:
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeLoading();
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        doLoad(false);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        doLoad(true);
    }

    private void doLoad(final boolean isRefresh) {
        if (itemId == 0) {
            return;
        }

        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {

                List<Object> itemList = (List<Object>) objects[0];
                // An empty or null page leaves the list unchanged, even on a refresh, so earlier
                // rows stay on screen.
                if (itemList != null && itemList.size() > 0) {
                    // Only the first item is read for the total count, and all items of the page
                    // are then added.
                    item = (ShoppingCommentItem) itemList.get(0);
                    if (item != null) {
                        totalNum = item.getTotal_count();
                    }
                    if (isRefresh) {
                        commentItemList.clear();
                    }
                    commentItemList.addAll(itemList);
                    listAdapter.setList(commentItemList);
                }
                closeLoading();
                // Load-more turns off only when the list size reaches the total. For example,
                // totalNum 45 with pageSize 20 reaches 45 after page 3.
                if (commentItemList.size() >= totalNum) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                }
            }

            @Override
            public void onFailure(Object... objects) {
                // Load-more undoes its page increment so the same page is requested next time.
                if (!isRefresh) {
                    pageNo--;
                }
                closeLoading();
            }
        };
        ShoppingDataManager.doCommentsList(getContext(), itemId, listener, pageNo, pageSize);
    }

    private void closeLoading() {
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }
}
