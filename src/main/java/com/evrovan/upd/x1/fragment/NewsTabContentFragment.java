/*
 * Shows the news list for one channel, loading it lazily the first time the page is both created
 * and visible to the user. The channel name, ad list and recommend info arrive as fragment
 * arguments; initArguments reads them and drops the ads unless the channel and the first ad's time
 * window pass a check. initViews must run before any load, because fetchNews touches loadingView
 * and the request callback needs the adapter and list. The callback and listener classes get this
 * fragment, so they share its fields: items, adapter, loaded, selectedIndex and the toast view.
 */
package com.evrovan.upd.x1.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.itheima.pulltorefreshlib.PullToRefreshListView;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.NewsListAdapter;
import com.evrovan.upd.x1.bean.NewsAdlistBean;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.dataManager.NewsDataManager;
import com.evrovan.upd.x1.utils.NewsItemHelper;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsTabContentFragment extends BaseFragment {

    //频道名称
    String content;
    List<NewsItemHelper.Item> items = new ArrayList<>();
    /**
     * Filled from the arguments only when the ad filter in initArguments passes; otherwise it
     * stays empty.
     */
    List<NewsAdlistBean.advert> adverts = new ArrayList<>();
    boolean showAd = true;
    PullToRefreshListView listView;
    /**
     * Both load triggers check this flag, and it is cleared in onDestroyView so a page whose view
     * is rebuilt loads again.
     */
    boolean loaded;
    View loadingView;
    int headerCount;
    NewsListAdapter adapter;
    NewsListDataBean.NewsListInfo recommendInfo;
    int selectedIndex = -1;
    private TextView toastView;

    /**
     * 获取页面实例
     *
     * @param content  频道标题
     * @param adverts  广告列表
     */
    public static NewsTabContentFragment newInstance(String content, List<NewsAdlistBean.advert> adverts, NewsListDataBean.NewsListInfo fragment) {
        // The ad list is cast to Serializable, so callers must pass a serializable list such as
        // ArrayList or this cast throws.
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putSerializable("adlist", (Serializable) adverts);
        bundle.putSerializable("recommend", fragment);
        NewsTabContentFragment frag = new NewsTabContentFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.i("NewsTabContentFragment", "onCreateView|" + view);
        // Inflating with a null root drops the layout root's own layout params; the fragment
        // manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_tab_content, null);
    }

    @Override
    public void onDestroyView() {
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArguments();
        initViews();
        // This path loads a page that is already visible when created; setUserVisibleHint loads a
        // page that becomes visible later.
        if (getUserVisibleHint() && !loaded) {
            loadData(false, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In portrait the support action bar is hidden at once, without the hide animation;
        // landscape leaves it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActionBar bar = getAppCompatActivity(getActivity()).getSupportActionBar();
            if (bar != null) {
                bar.setShowHideAnimationEnabled(false);
                bar.hide();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("NewsTabContentFragment", "isVisibleToUser|" + isAdded() + "|" + isVisibleToUser + "|" + loaded);
        // A ViewPager can call this before the view exists, so a load happens only once initViews
        // has set listView and the view is attached.
        if (isVisibleToUser && !loaded && listView != null && getView() != null) {
            loadData(false, false);
            Log.i("NewsTabContentFragment", "initRequest|" + content);
        }
    }

    public void initArguments() {
        Bundle bundle = getArguments();
        content = bundle.getString("content");
        List<NewsAdlistBean.advert> adlist = (List<NewsAdlistBean.advert>) bundle.getSerializable("adlist");
        recommendInfo = (NewsListDataBean.NewsListInfo) bundle.getSerializable("recommend");
        // Only the first ad's window is checked, and the ads are kept only on the "推荐" channel;
        // for example start 100, end 300 and now 200 keeps them all, while now 400 or any other
        // channel clears the list.
        if (adlist != null && adlist.size() > 0) {
            adverts.addAll(adlist);
            //过滤
            NewsAdlistBean.advert ad = adverts.get(0);
            long now = System.currentTimeMillis();
            boolean gxt = ad.getStart() < now && ad.getEnd() > now;
            if (!content.equals("推荐") || !gxt) {
                adverts.clear();
            }
        }
    }

    public void initViews() {
        listView = (PullToRefreshListView) getView().findViewById(R.id.listview);
        loadingView = getView().findViewById(R.id.loading);
        toastView = (TextView) getView().findViewById(R.id.toast);

        // The (true, false) proxy sets labels for the pull-down start end, and (false, true) below
        // sets those for the pull-up end.
        com.itheima.pulltorefreshlib.ILoadingLayout startLabels =
                listView.getLoadingLayoutProxy(true, false);
        //加载下拉标签
        startLabels.setPullLabel("下拉推荐");
        //加载释放标签
        startLabels.setReleaseLabel("松开推荐");
        //加载中标签
        startLabels.setRefreshingLabel("推荐中...");

        com.itheima.pulltorefreshlib.ILoadingLayout endLabels =
                listView.getLoadingLayoutProxy(false, true);
        //加载上拉标签
        endLabels.setPullLabel("上拉推荐");
        //加载释放标签
        endLabels.setReleaseLabel("松开推荐");
        //记载中标签
        endLabels.setRefreshingLabel("推荐中...");
        adapter = new NewsListAdapter(getActivity(), showAd);
        listView.setAdapter(adapter);

        // Read after setAdapter, so it counts whatever header views the refreshable list has at
        // that point.
        headerCount = listView.getRefreshableView().getHeaderViewsCount();
        // Each listener gets this fragment so it can act on its list, adapter and state.
        listView.setOnItemClickListener(new NewsItemClickListener(this));
        listView.a(new NewsItemCloseListener(this));
        listView.a(new NewsLoadMoreListener(this));
    }

    public void loadData(boolean isRefresh, boolean isLoadMore) {
        fetchNews(isRefresh, isLoadMore);
    }

    private void fetchNews(final boolean isRefresh, final boolean isLoadMore) {
        final String subject = content;
        String uid = Utils.getUserId();
        String token = Utils.getToken();

        // Only a first load, with neither flag set, swaps the list for the loading view; refresh
        // and load-more keep the list on screen.
        if (!isRefresh && !isLoadMore) {
            //首次加载显示loadingView,隐藏listview
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // Passing both flags lets the callback tell a first load, a pull-down refresh and a
        // load-more apart.
        NewsDataManager.requestNewsList(subject, uid, token, new NewsListCallback(this, isRefresh, isLoadMore));
    }

    private void showToast(String count) {
        TextView textView = toastView;
        textView.setText(count);
        textView.setVisibility(View.VISIBLE);
        //进场动画，出场动画
        textView.setPivotY(0);
        //进场幕布
        ObjectAnimator openY = ObjectAnimator.ofFloat(textView, "scaleY", 0, 1);
        //出场幕布
        ObjectAnimator closeY = ObjectAnimator.ofFloat(textView, "scaleY", 1, 0);
        // Both animations last 500 ms, so the toast opens over 0–500 ms, stays fully shown, then
        // closes over 1500–2000 ms.
        closeY.setStartDelay(1500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(openY, closeY);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new ToastHideListener(this, textView));
        animatorSet.start();
    }

    /**
     * Walks down the chain of support ContextThemeWrapper base contexts until it finds an
     * AppCompatActivity; it returns null for a null context or any other context type.
     */
    private static AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }
}
