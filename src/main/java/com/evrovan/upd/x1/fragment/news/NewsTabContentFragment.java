/*
 * Shows one news tab as a pull-to-refresh list, loaded through TimoNewsHttpManager.getNewsList on
 * the first time it becomes visible, on pull down (refresh) and on pull up (load more). The
 * arguments give the tab name, an optional advert list and an optional pinned recommendation.
 * initParams reads them, initView wires the list, and requestTabList fills the adapter; the advert
 * and the recommendation are only kept for the "推荐" tab. Rows seen while scrolling, and the top
 * rows after a non-load-more result, are gathered in dragInfoList and flushed to NewsTracLog.
 * isInitRequest makes the first load happen once per created view.
 */
package com.evrovan.upd.x1.fragment.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.itheima.pulltorefreshlib.ILoadingLayout;
import com.itheima.pulltorefreshlib.PullToRefreshBase;
import com.itheima.pulltorefreshlib.PullToRefreshListView;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.WebActivity;
import com.evrovan.upd.x1.adapter.NewsTabContentAdapter;
import com.evrovan.upd.x1.bean.NewsAdlistBean;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.dataManager.TimoNewsHttpManager;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NewsTracLog;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for a single tab; it must be created through one of the newInstance factories, because
 * initParams reads its arguments without a null check.
 */
public class NewsTabContentFragment extends BaseFragment {
    private static final String TAG = "NewsTabContentFragment";
    /**
     * EXTAR_RECOMMEND doubles as the LocalVariable preference key holding the gid of the last
     * recommendation that was shown.
     */
    private static final String EXTAR_ADLIST = "adlist";
    private static final String EXTAR_RECOMMEND = "recommend";
    private static final String EXTRA_CONTENT = "content";
    private PullToRefreshListView listView;
    private NewsTabContentAdapter adapter;
    /**
     * Becomes true only after a successful response while the fragment is added, and goes back to
     * false in onDestroyView, so a recreated view loads again once it is visible.
     */
    private boolean isInitRequest;
    private View loading;
    private String content;
    private TextView toast;
    /**
     * Always true here; it is handed to the adapter, and while it is true, tapping a video row
     * opens no separate video page.
     */
    private boolean videoPlay = true;

    private int scrollState = -1;
    /**
     * Buffer of rows seen by the user; it is copied and cleared each time it is sent to
     * NewsTracLog.
     */
    private List<NewsTracLog.DragInfo> dragInfoList = new ArrayList<NewsTracLog.DragInfo>();
    /**
     * Captured right after setAdapter and used to turn click positions into adapter indexes.
     */
    private int headerCount;
    /**
     * Only the first element is ever read; the list is emptied in initParams unless this is the
     * "推荐" tab and that first advert is active.
     */
    private List<NewsAdlistBean.advert> adslist = new ArrayList<NewsAdlistBean.advert>();
    NewsListDataBean.NewsListInfo recommend;   //第一条推荐

    /**
     * The advert list is cast to Serializable, so callers must pass a Serializable List such as
     * ArrayList or null; any other List type throws ClassCastException here.
     */
    public static NewsTabContentFragment newInstance(String content, List<NewsAdlistBean.advert> adlist) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        args.putSerializable(EXTAR_ADLIST, (Serializable) adlist);
        NewsTabContentFragment fragment = new NewsTabContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but also stores a recommendation that can be pinned to the
     * top of the "推荐" tab.
     */
    public static NewsTabContentFragment newInstance(String content, List<NewsAdlistBean.advert> adlist, NewsListDataBean.NewsListInfo recommend) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        args.putSerializable(EXTAR_ADLIST, (Serializable) adlist);
        args.putSerializable(EXTAR_RECOMMEND, recommend);
        NewsTabContentFragment fragment = new NewsTabContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates with a null parent, so the container's layout params are not applied to the root
     * view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView" + "|" + view);
        return inflater.inflate(R.layout.fragment_tab_content, null);
    }

    /**
     * Clearing the flag makes the next created view run its own first load, since the old list and
     * its data go away with the view.
     */
    @Override
    public void onDestroyView() {
        isInitRequest = false;
        super.onDestroyView();
    }

    /**
     * Setup runs here rather than in onCreateView because initView looks views up through
     * getView(). A tab that is not visible yet waits for setUserVisibleHint to start its load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initParams();
        initView();
        if (getUserVisibleHint() && !isInitRequest) {
            initRequest(false, false);
        }
    }


    /**
     * In portrait, the support action bar is hidden without animation; landscape changes leave it
     * alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //屏幕切换了
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActionBar actionBar = getAppCompActivity(getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.hide();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pagers may call this before the view exists or after it was rebuilt. The checks require a
     * live view, and require that listView is the instance inside that current view, so a list
     * from a destroyed view never starts a request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.d(TAG, "isVisibleToUser" + "|" + isAdded() + "|" + isVisibleToUser + "|" + isInitRequest);
        if (isVisibleToUser && !isInitRequest && getView() != null && listView != null && getView().findViewById(R.id.listview) == listView) {
            initRequest(false, false);
            LogUtil.d(TAG, "initRequest" + "|" + content);
        }
    }

    /**
     * The advert window is strict on both ends, in epoch milliseconds: with start 1000 and end
     * 5000, now 3000 is active, while now 5000 is not.
     */
    public void initParams() {
        Bundle arguments = getArguments();
        content = arguments.getString(EXTRA_CONTENT);
        List<NewsAdlistBean.advert> adList = (List<NewsAdlistBean.advert>) arguments.getSerializable(EXTAR_ADLIST);
        recommend = (NewsListDataBean.NewsListInfo) arguments.getSerializable(EXTAR_RECOMMEND);
        if (adList != null && adList.size() > 0) {
            adslist.addAll(adList);
            //检测广告是否在有效期
            NewsAdlistBean.advert advert = adslist.get(0);
            long currentTimeMillis = System.currentTimeMillis();
            boolean isActive = advert.getStart() < currentTimeMillis && advert.getEnd() > currentTimeMillis;
            // Only the first advert decides, so the whole list is dropped when that one has
            // expired, even if later entries are still in their window.
            if (!content.equals("推荐") || !isActive) {
                adslist.clear();
             }
        }
    }

    public void initView() {
        listView = (PullToRefreshListView) getView().findViewById(R.id.listview);
        loading = getView().findViewById(R.id.loading);
        toast = (TextView) getView().findViewById(R.id.toast);
        // The start proxy labels the pull-down header and the end proxy labels the pull-up footer;
        // both actions request recommendations.
        ILoadingLayout startLabes = listView.getLoadingLayoutProxy(true, false);
        startLabes.setPullLabel("下拉推荐");// 刚下拉时，显示的提示
        startLabes.setReleaseLabel("松开推荐");// 下来达到一定距离时，显示的提示
        startLabes.setRefreshingLabel("推荐中...");// 刷新时

        ILoadingLayout endLabes = listView.getLoadingLayoutProxy(false, true);
        endLabes.setPullLabel("上拉推荐");// 刚上拉时，显示的提示
        endLabes.setReleaseLabel("松开推荐");// 上拉达到一定距离时，显示的提示
        endLabes.setRefreshingLabel("推荐中...");// 刷新时
        adapter = new NewsTabContentAdapter(getActivity(), videoPlay);
        listView.setAdapter(adapter);
        headerCount = listView.getRefreshableView().getHeaderViewsCount();
        // Click positions count header views. With one header and an active advert, position 1 is
        // the advert and position 2 maps to adapter index 2 - 1 - 1 = 0; without an advert,
        // position 2 maps to index 1.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1 && adslist != null && adslist.size() > 0) {
                    NewsAdlistBean.advert advert = adslist.get(0);
                    if (advert != null) {
                        // Advert type 3 opens the shopping detail page, passing the numeric sid as
                        // item id when it is present; every other type opens the advert url in
                        // WebActivity.
                        if (advert.getType() == 3) {
                            Bundle b = new Bundle();
                            if (!StringUtils.isBlank(advert.getSid())) {
                                b.putInt("itemid", Integer.parseInt(advert.getSid()));
                            }
                            b.putString("TabName", "看看");
                            EasyPageManager.shoppingdetail.showMyPage(getActivity(), b);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), WebActivity.class);
                            intent.putExtra("url", adslist.get(0).getUrl());
                            startActivity(intent);
                        }
                    }
                } else if (adapter.getList() != null && adapter.getList().size() > position - headerCount - (adslist.size() > 0 ? 1 : 0)) {
                    NewsListDataBean.NewsListInfo newsListInfo = adapter.getList().get(position - headerCount - (adslist.size() > 0 ? 1 : 0));
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", newsListInfo.getDoc_id());
                    bundle.putString("type", newsListInfo.getType());
                    bundle.putString("label", content);
                    bundle.putString("title", newsListInfo.getTitle());
                    LogUtil.e("click", "url==========" + newsListInfo.getUrl());
                    bundle.putString("url", newsListInfo.getUrl());
                    if (newsListInfo.getTopic() != null && newsListInfo.getTopic().size() > 0)
                        bundle.putString("topic", newsListInfo.getTopic().get(0));
                    LogUtil.e(TAG, "onItemClick" + "|" + JsonUtils.toJson(newsListInfo));
                    // The row type picks the detail page: "video" opens one only when videoPlay is
                    // false, "tuji" opens the image page, and anything else opens the normal
                    // article page.
                    switch (newsListInfo.getType()) {
                        case "video":
                            if (!videoPlay) {
                                EasyPageManager.teemoNewsVideo.showMyPage(getActivity(), bundle);
                            }
                            break;
                        case "tuji":
                            EasyPageManager.teemoNewsImage.showMyPage(getActivity(), bundle);
                            break;
                        default:
                            EasyPageManager.teemoNewsNormal.showMyPage(getActivity(), bundle);
                            break;
                    }
                    // The click is logged whatever page was opened, including for video rows that
                    // opened nothing.
                    NewsTracLog.getInstance().clickItem(newsListInfo.getTitle(), newsListInfo.getUrl(), newsListInfo.getDoc_id(), newsListInfo.getSourceid() + "", newsListInfo.getTopic());
                }
            }
        });
        // Pull down maps to a refresh request and pull up to a load-more request; neither one
        // shows the full-screen loading view.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initRequest(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                initRequest(false, true);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stores the latest state in the outer field; nothing else in this class reads it.
                NewsTabContentFragment.this.scrollState = scrollState;
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        adapter.setOrientation(0);
                        // When scrolling stops, the buffered rows are sent with this tab's name.
                        // The copy matters because the buffer is cleared right after the hand-off.
                        if (dragInfoList != null && !dragInfoList.isEmpty()) {
                            NewsTracLog.getInstance().tabName = content;
                            NewsTracLog.getInstance().dragNews(new ArrayList<NewsTracLog.DragInfo>(dragInfoList));
                            dragInfoList.clear();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            // Nothing is recorded while the first visible position is 0. Every callback appends
            // all visible rows, so a single drag can buffer the same row many times before the
            // idle flush. Example: firstVisibleItem 3 with one header records adapter indexes 2, 3
            // and 4.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem <= 0) { return; }
                //listview 有头，位置下标减去头的个数
                int offset = listView.getRefreshableView().getHeaderViewsCount();
                for (int i = 0; i < visibleItemCount; i++) {
                    int index = firstVisibleItem + i - offset;
                    if (index < 0 || index >= adapter.getList().size()) { continue; }
                    NewsListDataBean.NewsListInfo newsListInfo = adapter.getList().get(index);
                    NewsTracLog.DragInfo dragInfo = new NewsTracLog.DragInfo();
                    dragInfo.setArticleid(newsListInfo.getDoc_id());
                    dragInfo.setUrl(newsListInfo.getUrl());
                    dragInfo.setUrlname(newsListInfo.getTitle());
                    dragInfo.setSourceId(newsListInfo.getSourceid());
                    dragInfo.setTopic(newsListInfo.getTopic());
                    dragInfoList.add(dragInfo);
                }
            }
        });
    }

    /**
     * Flag pairs used: (false, false) for the first load, (true, false) for pull down and (false,
     * true) for pull up.
     */
    public void initRequest(boolean refreash, boolean loadmore) {
        requestTabList(refreash, loadmore);
    }

    private void requestAdList() {
    }

    private void requestTabList(final boolean isRefreash, final boolean isMore) {
        final String tabName = content;
        String did = Utils.getDeviceId();
        String mac = Utils.getUniqueId();
        // Only the first load swaps the list for the loading view; refresh and load more keep the
        // list shown under the pull indicator.
        if (!isRefreash && !isMore) {
            loading.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        TimoNewsHttpManager.getNewsList(isRefreash, isMore, tabName, did, mac, new EasyHttpListener<NewsListDataBean>() {

            @Override
            public void onSuccess(NewsListDataBean responce) {
                // Views are only touched while the fragment is still added, since the response can
                // arrive after the user has left.
                if (responce == null) { return; }
                if (isAdded()) {
                    List<NewsListDataBean.NewsListInfo> ds = responce.getUrl_infos();
                    if (ds == null) { ds = new ArrayList<NewsListDataBean.NewsListInfo>(); }
                    // The recommendation is pinned only when its gid differs from the saved one,
                    // and the new gid is saved at once. It therefore appears once, on whichever
                    // response comes first, until a recommendation with another gid arrives.
                    long lastgid = LocalVariable.getInstance().getLongSP(EXTAR_RECOMMEND);
                    if (recommend != null && lastgid != recommend.getGid() && content.equals("推荐")) {
                        ds.add(0, recommend);
                        LocalVariable.getInstance().saveLongSP(EXTAR_RECOMMEND, recommend.getGid());
                    }
                    // The count includes the pinned recommendation, so a refresh that returns 9
                    // rows plus a new recommendation toasts 10.
                    int size = ds == null ? 0 : ds.size();
                    if (isRefreash) {
                        toastShow("糖猫看看有" + size + "条新内容推荐");
                        listView.onRefreshComplete();
                        // The first advert, or null, goes to the adapter with every batch. The
                        // boolean is true for refresh and the first load and false for load more.
                        adapter.add(ds, true, adslist != null && adslist.size() > 0 ? adslist.get(0) : null);
                    } else if (isMore) {
                        listView.onRefreshComplete();
                        adapter.add(ds, false, adslist != null && adslist.size() > 0 ? adslist.get(0) : null);
                    } else {
                        adapter.add(ds, true, adslist != null && adslist.size() > 0 ? adslist.get(0) : null);
                        loading.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    // After a first load or a refresh, up to the first five adapter rows are
                    // reported as seen right away: 12 rows report 5, and 3 rows report 3. This is
                    // needed because those rows can be on screen without any scroll.
                    if (!isMore) {
                        int max = Math.min(size, 5);//检查前5条
                        for (int i = 0; i < max; i++) {
                            NewsListDataBean.NewsListInfo newsListInfo = adapter.getList().get(i);
                            NewsTracLog.DragInfo dragInfo = new NewsTracLog.DragInfo();
                            dragInfo.setArticleid(String.valueOf(newsListInfo.getDoc_id()));
                            dragInfo.setUrl(newsListInfo.getUrl());
                            dragInfo.setUrlname(newsListInfo.getTitle());
                            dragInfo.setSourceId(newsListInfo.getSourceid());
                            dragInfo.setTopic(newsListInfo.getTopic());
                            dragInfoList.add(dragInfo);
                        }
                        if (dragInfoList != null && !dragInfoList.isEmpty()) {
                            NewsTracLog.getInstance().tabName = tabName;
                            NewsTracLog.getInstance().dragNews(new ArrayList<NewsTracLog.DragInfo>(dragInfoList));
                            dragInfoList.clear();
                        }
                    }
                    isInitRequest = true;
                }
            }

            // A failure stops any pull indicator, brings the list back after a failed first load,
            // and shows the no-network message; isInitRequest stays false, so becoming visible
            // again retries.
            @Override
            public void onFailure(int code, String msg) {
                listView.onRefreshComplete();
                if (!isRefreash && !isMore) {
                    loading.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                toastShow("没有网络连接  请稍后再试");
            }
        });
    }

    /**
     * Both animators run together in a 500 ms set, but the hide animator waits 1500 ms. The text
     * therefore grows from its top edge over the first 500 ms, stays, shrinks between 1500 and
     * 2000 ms, and is then set to GONE. A cancel also hides it.
     */
    private void toastShow(String text) {
        final TextView target = toast;
        target.setText(text);
        target.setVisibility(View.VISIBLE);
        target.setPivotY(0);
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(target, "scaleY", 0.0f, 1.0f);
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.0f);
        hideAnimator.setStartDelay(1500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(showAnimator, hideAnimator);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                target.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    /**
     * Walks down nested support ContextThemeWrapper base contexts until it finds an
     * AppCompatActivity. It returns null for a null context or for a chain that ends in any other
     * kind of context.
     */
    private static AppCompatActivity getAppCompActivity(Context context) {
        if (context == null) return null;
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }
}
