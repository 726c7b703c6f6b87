/*
 * Shows a scrollable row of news category tabs above a ViewPager holding one content fragment per
 * category. The tab list comes from a copy cached in SharedPreferences and is refreshed from the
 * network. initContent reads the cache and starts an ads request and a tabs request. Each result
 * that brings new tabs, ads or recommend info calls doInitContent, which rebuilds the page
 * fragments and adapter, removes the previous pages from the activity's fragment manager, and then
 * calls initTab to restyle the tabs. The tabClick flag is set by the tab listener and cleared by
 * the page listener, so page-change logging can tell a tap from a swipe.
 */
package com.evrovan.upd.x1.fragment.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.NewsAdlistBean;
import com.evrovan.upd.x1.bean.NewsConfigBean;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.TimoNewsHttpManager;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.utils.JsonUtils;
import com.evrovan.upd.x1.utils.NewsTracLog;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class NewsTabFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "NewsTabFragment";
    /**
     * Name of the SharedPreferences file that all the get and save helpers at the end of the class
     * read and write.
     */
    private static final String SP_NAME = "com.evrovan.upd.x1";
    public static final String KEY_HELPER_GUIDE = "key_helper_guide";
    /**
     * Holds the JSON of the last tab config returned by the server. A blank value sends
     * initContent down the network-only branch.
     */
    public static final String KEY_TAB_INFO = "key_tab_info";

    private View tabParent;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ContentPagerAdapter contentAdapter;
    private List<NewsConfigBean.Tab> tabList;

    /**
     * Filled in the same loop as tabFragments, so index i in both lists describes the same tab;
     * the adapter relies on this.
     */
    private List<String> tabIndicators = new ArrayList<String>();
    private List<Fragment> tabFragments = new ArrayList<Fragment>();
    /**
     * Stays empty until the ads request succeeds, so pages built before that get an empty ad list.
     */
    private List<NewsAdlistBean.advert> adlist = new ArrayList<>();

    private double lastSelectStamp; // 上一次选择的时间戳
    private NewsListDataBean.NewsListInfo recommendInfo;
    /**
     * Set just before a tab tap moves the pager and cleared after each page selection, so a page
     * change without a tap is logged as a drag.
     */
    private boolean tabClick; // 是否是点击Tab换页

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so setup and the first data load run
        // only the first time the view is created.
        if (null == view) {
            //添加判断防止重复加载view
            view = inflater.inflate(R.layout.fragment_tab_news, null);
            initParams();
            initView();
            initContent();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the whole load when no tabs were obtained, for example when both the cache and
        // the tabs request gave nothing.
        if (tabList == null || tabList.isEmpty()) {
            initContent();
        }
    }

    @Override
    public void onClick(final View v) {

    }

    public void initView() {
        tabParent = view.findViewById(R.id.tl_tab_parent);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_tab);
        viewPager = (ViewPager)view. findViewById(R.id.vp_content);
        LinearLayout linearLayout=(LinearLayout) view.findViewById(R.id.ll_news_title);
        // The cast needs tabParent to sit inside a LinearLayout. The same params object, with its
        // top margin set to the status bar height, is then given to the title layout, so both
        // views share it.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tabParent.getLayoutParams();
        params.topMargin= StatusBarUtils.getStatusBarHeight(getActivity());
        linearLayout.setLayoutParams(params);

    }

    /**
     * 初始化列表标签
     */
    private void initTab() {
        // Runs after every rebuild; setupWithViewPager recreates one tab per adapter page, taking
        // each title from getPageTitle.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        int colorNormal = ContextCompat.getColor(getActivity(), R.color.news_text_normal_color);
        int colorSelected = ContextCompat.getColor(getActivity(), R.color.news_text_selected_color);
        int colorIndicator = ContextCompat.getColor(getActivity(), R.color.transparent);
        int bgColor = ContextCompat.getColor(getActivity(), R.color.pager_bg);

        tabLayout.setTabTextColors(colorNormal, colorSelected);
        tabLayout.setSelectedTabIndicatorColor(colorIndicator);
        // tab标题栏背景颜色
        tabLayout.setBackgroundColor(bgColor);
        // 去除tab的点击水波纹
        tabLayout.setTabRippleColorResource(R.color.transparent);
        // TabLayout绑定ViewPager
        tabLayout.setupWithViewPager(viewPager);

        // A one-element array lets the anonymous listener below replace the holder, since a
        // captured local must be effectively final.
        final ViewHolder[] holder = {null};
        // 遍历设置每个Tab的自定义View
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null == tab) {
                // A missing tab ends initTab at once, so the selection listener below is not set
                // in that build.
                return;
            }
            // 自定义Tab视图
            tab.setCustomView(R.layout.tab_item);
            holder[0] = new ViewHolder(tab.getCustomView());
            holder[0].tvTabName.setText(tabIndicators.get(i));

            // 默认选择第一个
            if (0 == i) {
                holder[0].tvTabName.setSelected(true);
                // 20 marks the selected tab and 14 an unselected one; the listener below switches
                // between these sizes.
                holder[0].tvTabName.setTextSize(20);
            }
        }

        // 切换Tab文字选中放大效果
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                holder[0] = new ViewHolder(tab.getCustomView());
                holder[0].tvTabName.setSelected(true);
                holder[0].tvTabName.setTextSize(20);

                int position = tab.getPosition();

                // Must be set before setCurrentItem, because onPageSelected reads this flag to
                // pick click logging.
                tabClick = true;
                // 切换ViewPager内容视图
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                holder[0] = new ViewHolder(tab.getCustomView());
                holder[0].tvTabName.setSelected(false);
                holder[0].tvTabName.setTextSize(14);
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });
    }

    // 自定义Tab的View
    class ViewHolder {
        TextView tvTabName;

        public ViewHolder(View view) {
            tvTabName = (TextView) view.findViewById(R.id.tv_tab_name);
        }
    }

    /**
     * 刷新数据
     */
    private void initContent() {
        // The current time is saved under "_NewsClick" and read straight back; when it falls on
        // today, the "more" red point is switched off.
        if (redPointListener != null) {
            // 保存用户点击查看新闻的消息点击状态
            lv.saveLongSP("_NewsClick", System.currentTimeMillis());

            if (DateUtils.isToday(lv.getLongSP("_NewsClick"))) {
                redPointListener.onRedPoint("more", false, 0);
            }
        }

        String json = getString(KEY_TAB_INFO);
        // With a cached config, tabs are shown at once from the cache, while both requests run in
        // the background to update ads and tabs.
        if (StringUtils.isNotBlank(json)) {
            NewsConfigBean bean = JsonUtils.fromJson(json, NewsConfigBean.class);
            if (bean.getData() != null) {
                tabList = bean.getData().getKankan_config();
            }
            if (tabList != null && !tabList.isEmpty()) {
                // In this branch doInitContent can run up to three times: from the cache, on ads
                // success, and on a changed tab config.
                doInitContent();
            }

            TimoNewsHttpManager.getAdsInfo(new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    if (!isAdded()) return;
                    NewsAdlistBean listBean = (NewsAdlistBean) response[0];
                    if (listBean.getData() != null) {
                        adlist = listBean.getData().getAd_list();
                        recommendInfo = listBean.getData().getUrl_info();
                    }
                    // Runs even without ad data, rebuilding pages with whatever tabList holds,
                    // which may be null and give an empty pager.
                    doInitContent();
                }

                @Override
                public void onFailure(Object... response) {

                }
            });

            TimoNewsHttpManager.getTabsInfo(new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    if (!isAdded()) return;
                    NewsConfigBean tabsBean = (NewsConfigBean) response[0];
                    if (tabsBean != null) {
                        // The response is serialized and compared with the cached string. Only a
                        // differing config is saved and rebuilt, so an unchanged server reply
                        // leaves the current pages alone.
                        if (!JsonUtils.toJson(tabsBean).equals(json)) {
                            saveString(KEY_TAB_INFO, JsonUtils.toJson(tabsBean));
                            if (tabsBean.getData() != null) {
                                tabList = tabsBean.getData().getKankan_config();
                            }
                            if (tabList != null && !tabList.isEmpty()) {
                                doInitContent();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Object... response) {

                }
            });
        } else {
            // With no cache, nothing is shown until one of these requests succeeds.
            TimoNewsHttpManager.getAdsInfo(new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    if (!isAdded()) return;
                    NewsAdlistBean listBean = (NewsAdlistBean) response[0];
                    if (listBean.getData() != null) {
                        adlist = listBean.getData().getAd_list();
                        recommendInfo = listBean.getData().getUrl_info();
                    }
                    doInitContent();
                }

                @Override
                public void onFailure(Object... response) {

                }
            });

            TimoNewsHttpManager.getTabsInfo(new HttpListener() {
                @Override
                public void onSuccess(Object... response) {
                    if (!isAdded()) return;
                    NewsConfigBean bean = (NewsConfigBean) response[0];
                    if (bean != null) {
                        saveString(KEY_TAB_INFO, JsonUtils.toJson(bean));
                        if (bean.getData() != null) {
                            tabList = bean.getData().getKankan_config();
                        }
                        if (tabList != null && !tabList.isEmpty()) {
                            doInitContent();
                        } else {
                            ToastUtil.showShort("新闻分类信息为空");
                        }
                    } else {
                        ToastUtil.showShort("新闻分类信息为空");
                    }
                }

                @Override
                public void onFailure(Object... response) {

                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared video player whenever the fragment leaves the foreground, so
        // playback does not continue off screen.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    private void doInitContent() {
        // The previous pages are copied before the lists are cleared, so they can be removed from
        // the fragment manager after the new adapter is set.
        List<Fragment> oldFragments = new ArrayList<Fragment>(tabFragments);
        tabIndicators.clear();
        tabFragments.clear();
        // Drops the listeners of the previous build so they do not pile up. initTab then adds the
        // tab listener again, and setupWithViewPager adds its own.
        tabLayout.clearOnTabSelectedListeners();

        if (tabList != null && tabList.size() > 0) {
            for (int i = 0; i < tabList.size(); i++) {
                tabIndicators.add(tabList.get(i).getDisplay_name());
                tabFragments.add(NewsTabContentFragment.newInstance(tabList.get(i).getRequest_name(), adlist, recommendInfo));
            }
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                if (tabList == null || tabList.isEmpty()) {
                    return;
                }

                // position indexes tabList directly, which matches the pages because both were
                // built from this same list.
                String tabName = tabList.get(position).getRequest_name();
                if (tabClick) { // 当前是点击Tab切换页面
                    NewsTracLog.getInstance().switchChannel(tabName);
                } else { // 当前是拖动ViewPager切换页面
                    NewsTracLog.getInstance().switchChannelDrag(tabName);
                }

                tabClick = false;
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

        contentAdapter = new ContentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(contentAdapter);

        // The pages of the previous build are no longer used by the adapter.
        FragmentTransaction oldFt = getActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment oldFragment : oldFragments) {
            if (oldFragment.isAdded()) {
                oldFt.remove(oldFragment);
            }
        }
        oldFt.commitAllowingStateLoss();

        // 初始化Tab设置
        initTab();
    }

    /**
     * ViewPager适配器
     */
    class ContentPagerAdapter extends FragmentPagerAdapter {
        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is only called by the base instantiateItem, which the override below
            // replaces, so pages come from tabFragments through that path.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabIndicators.size();
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Only the view is detached; the fragment stays added, so instantiateItem can attach
            // the same fragment's view again later.
            container.removeView(((Fragment) object).getView());
        }

        /**
         * 在ViewPager添加Fragment的视图前会先调用这里
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Fragment fragment = tabFragments.get(position);
            // A page is added once, without a container, to the activity's fragment manager.
            // executePendingTransactions runs the add at once so that getView() below is already
            // created.
            if (!fragment.isAdded()) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(fragment, fragment.getClass().getSimpleName());
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }

            // The view is attached by hand and only if it has no parent, so a page already shown
            // in the container is not added twice.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView());
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabIndicators.get(position);
        }
    }

    public void initParams() {
    }

    public int getInt(String key) {
        return AppContext.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    public void saveInt(String key, int i) {
        SharedPreferences sharedPreferences = AppContext.getInstance().getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, i);
        editor.apply();
    }

    /**
     * 获取SharedPreferences数据
     */
    public String getString(String key) {
        // Returns "" for an absent key, which initContent treats as having no cache.
        return AppContext.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * 保存SharedPreferences中
     */
    public void saveString(String key, String value) {
        SharedPreferences sharedPreferences = AppContext.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, so a value saved here can be read back from
        // memory right away.
        editor.apply();
    }

}
