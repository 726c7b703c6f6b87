/*
 * Shows a baby's activity feed in a pull-to-refresh list that can also page further back. onCreate
 * binds two music services, and only after both binders arrive does setupView build the adapter,
 * show the cached feed and request the newest page. getFlow replaces or appends to the shared
 * mFlows list, and refreshListView plus the adapter's notifyDataSetChanged override then decide
 * whether load-more stays enabled and whether the end footer shows. Deletion and update edit the
 * same list and redraw.
 */
package com.evrovan.upd.x1.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.FlowAdapter;
import com.evrovan.upd.x1.bean.FlowBean;
import com.evrovan.upd.x1.dataManager.FlowDataManager;
import com.evrovan.upd.x1.dataManager.FlowHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.SimpleMusicService;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.views.FlowView;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表
 */
public class FlowMoreFragment extends BaseFragment implements PullLoadListView.IXListViewListener,
        FlowView.FlowCallback {

    /**
     * Argument key read back in initData, so instances must come from getInstance or otherwise
     * carry this argument.
     */
    private static final String BABY_ID = "baby_id";
    /**
     * REFRESH and GET_MORE are passed to FlowHttpManager as the request type; REFRESH also serves
     * as the request code checked in onActivityResult.
     */
    private static final int REFRESH = 1;
    private static final int GET_MORE = 2;

    private PullLoadListView listView;
    private FlowAdapter adapter;
    private List<FlowBean<?>> mFlows;
    private String babyId; //宝宝ID


    private SimpleMusicService.MusicBinder simpleMusicBinder;
    private MusicService.MusicBinder musicBinder;
    private boolean isMusicBind;
    private boolean isSimpleBind;


    private View mFeedEndView; //列表底部结束view
    private TextView mFeedEndText;

    /**
     * True only while pulling up to load more is allowed; refreshListView sets it and the
     * adapter's notifyDataSetChanged override may clear it again.
     */
    private boolean isPullDown; //是否可加载更多
    private boolean isShowEnd;


    public static FlowMoreFragment getInstance(String babyId) {
        FlowMoreFragment flowMoreFragment = new FlowMoreFragment();
        Bundle args = new Bundle();
        args.putString(BABY_ID, babyId);
        flowMoreFragment.setArguments(args);

        return flowMoreFragment;
    }

    /**
     * Each connection stores its binder and then checks the other's flag, so whichever service
     * connects second triggers setupView; the adapter needs both binders.
     */
    private ServiceConnection simpleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            simpleMusicBinder = ((SimpleMusicService.MusicBinder) service);
            isSimpleBind = true;
            if (isMusicBind)
                setupView();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicBinder = (MusicService.MusicBinder) service;
            isMusicBind = true;
            if (isSimpleBind)
                setupView();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TracLog.opIn("dynamic");
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The line header is added here, before setAdapter runs in setupView; the end-of-feed view
        // is only inflated here and becomes a footer in setupView.
        View view = inflater.inflate(R.layout.fragment_flow_more, null);
        listView = ((PullLoadListView) view.findViewById(R.id.flow_listview));

        View lineview = inflater.inflate(R.layout.layout_line, null);
        listView.addHeaderView(lineview);

        mFeedEndView = inflater.inflate(R.layout.feed_end_view, null);
        mFeedEndView.setBackgroundColor(Color.parseColor("#f2f1f5"));
        mFeedEndText = ((TextView) mFeedEndView.findViewById(R.id.feed_end_text));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page started with REFRESH as request code reloads the feed when it returns, whatever
        // the result code.
        if (requestCode == REFRESH) {
            update();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (simpleMusicBinder != null && simpleMusicBinder.isPlaying()) {
            simpleMusicBinder.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TracLog.opOut("dynamic");
        // Both services are bound in initData, so both connections are unbound here.
        getActivity().unbindService(connection);

        getActivity().unbindService(simpleConnection);

    }

    private void initData() {
        // Created before the services are bound because the adapter built in setupView shares this
        // same list instance with the fragment.
        mFlows = new ArrayList<FlowBean<?>>();
        babyId = getArguments().getString(BABY_ID);

        Intent simpleMusicIntent = new Intent(getActivity(), SimpleMusicService.class);
        getActivity().bindService(simpleMusicIntent, simpleConnection, Context.BIND_AUTO_CREATE);

        Intent musicIntent = new Intent(getActivity(), MusicService.class);
        getActivity().bindService(musicIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void setupView() {
        adapter = new FlowAdapter(getActivity(), mFlows, babyId, simpleMusicBinder, musicBinder, this) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();

                // getCount includes the header and footer rows. With one header, three items and
                // the footer, count is 5; if positions 0 to 4 are visible, 4 - 0 + 1 = 5 >= 5, so
                // nothing is left to scroll to, load-more goes off and the end view is hidden. A
                // count of 0 takes the else branch.
                if (listView.getCount() != 0 && listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1 >= listView.getCount()) {
                    isPullDown = false;
                    isShowEnd = false;
                    mFeedEndView.setVisibility(View.GONE);
                } else {
                    mFeedEndView.setVisibility(View.VISIBLE);
                }

                // Runs after the check above, so a list that fits on screen turns off load-more
                // even when refreshListView had just enabled it.
                if (isPullDown) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            }
        };

        listView.addFooterView(mFeedEndView);
        listView.hideFooterText();


        listView.setPullRefreshEnable(true);
        isPullDown = false;
        listView.setPullLoadEnable(false);

        listView.setHeaderViewArrow(R.drawable.arrow_down2);
        Drawable loadingDrawable = getActivity().getResources().getDrawable(R.drawable.pulldown_refresh_loading);
        listView.setHeaderViewLoading(loadingDrawable);
        listView.setHeaderViewBg(Color.parseColor("#f7f7f7"));
        listView.setHeaderViewText("#333333");

        listView.setAdapter(adapter);
        listView.setXListViewListener(this);


        // Cached data fills the list while the request for the newest page, stamped with the
        // current time, is in flight.
        loadLocalFlow(); //加载本地缓存数据
        getFlow(System.currentTimeMillis(), REFRESH);   //请求网络数据
    }

    //加载本地缓存数据
    private void loadLocalFlow() {
        try {
            // Any exception while reading or applying the cache deletes this baby's cached feed.
            ArrayList<FlowBean<?>> flows = FlowDataManager.readTimeLineData(babyId);
            mFlows.clear();
            mFlows.addAll(flows);
            refreshListView(true);
        } catch (Exception e) {
            e.printStackTrace();
            FlowDataManager.delTimeLineData(babyId); //删除本地缓存数据
        }
    }

    //获取网络数据
    private void getFlow(long stamp, final int type) {
        FlowHttpManager.getFlowList(getActivity(), babyId, stamp, type, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                if (!isAdded()) {
                    return;
                }

                List<FlowBean<?>> flows = (List<FlowBean<?>>) objects[0];
                // A refresh replaces the whole list and clears the end-of-feed state, while a
                // load-more appends to the existing items.
                if (type == REFRESH) {
                    listView.onRefreshComplete();
                    mFlows.clear();
                    isShowEnd = false;
                    mFeedEndText.setVisibility(View.GONE);
                } else {
                    listView.stopLoadMore();
                }
                mFlows.addAll(flows);

                // An empty load-more page stops paging and shows the end text; an empty refresh
                // page does not set this state.
                if (type == GET_MORE && flows != null && flows.size() == 0) {
                    isPullDown = false;
                    isShowEnd = true;
                    mFeedEndText.setVisibility(View.VISIBLE);
                }
                refreshListView(false);
            }

            @Override
            public void onFailure(Object... objects) {
                if (type == REFRESH)
                    listView.stopRefresh();
                if (type == GET_MORE)
                    listView.stopLoadMore();
            }
        });
    }

    private void refreshListView(boolean ioMode) {
        // Non-empty network data with no end reached enables load-more; cached data (ioMode) or a
        // reached end disables it; an empty list disables it and hides any end text.
        if (mFlows.size() > 0) {
            if (!isShowEnd && !ioMode) {
                isPullDown = true;
            } else {
                isPullDown = false;
            }
        } else {
            if (isShowEnd) {
                mFeedEndText.setVisibility(View.GONE);
            }
            isPullDown = false;
        }
        // Goes through the adapter's override, which can still switch load-more off if all rows
        // fit on screen.
        adapter.notifyDataSetChanged();
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(getString(R.string.toast_network_exception));
            listView.stopRefresh();
            return;
        }
        getFlow(System.currentTimeMillis(), REFRESH);
    }

    //上拉加载更多(异步获取数据)
    @Override
    public void onLoadMore() {
        if (!NetUtils.hasNet()) {
            ToastUtil.showShort(getString(R.string.toast_network_exception));
            listView.stopLoadMore();
            return;
        }

        // The last item's stamp is sent as the cursor for the next page; with an empty list, a
        // null last item or a stamp of 0 or less no request is made.
        if (mFlows.size() > 0) {
            FlowBean<?> flow = mFlows.get(mFlows.size() - 1);
            if (flow != null) {
                long lastTime = flow.stamp;
                if (lastTime > 0) {
                    getFlow(lastTime, GET_MORE);
                }
            }
        }
    }

    //删除CallBack回调方法
    @Override
    public void del(final FlowBean<?> flow) {
        // The flow id is sent as a string; the local list changes only after success, and a
        // failure leaves the item in place with no message.
        FlowHttpManager.delFlowList(getActivity(), babyId, String.valueOf(flow.id), new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                if (!isAdded()) {
                    return;
                }

                mFlows.remove(flow);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object... objects) {

            }
        });
    }

    //异步刷新数据
    public void update() {
        // Reloads the newest page like a REFRESH, but leaves the refresh indicator, the
        // end-of-feed state and isPullDown untouched; it only replaces the items and redraws.
        FlowHttpManager.getFlowList(getActivity(), babyId, System.currentTimeMillis(), REFRESH, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                if (!isAdded()) {
                    return;
                }

                List<FlowBean<?>> flows = (List<FlowBean<?>>) objects[0];
                mFlows.clear();
                mFlows.addAll(flows);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object... objects) {

            }
        });
    }
}
