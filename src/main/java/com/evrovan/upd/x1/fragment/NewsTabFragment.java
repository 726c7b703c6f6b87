/*
 * Hosts the news tabs: a scrollable TabLayout over a ViewPager, with one NewsTabContentFragment
 * page per tab entry in the config. The config JSON is cached in private prefs under
 * "key_tab_info"; when present, pages are built from it at once and fresh ad and config requests
 * go out with the cached-variant callbacks, otherwise only the plain callbacks are used.
 * buildPages fills titles and fragments together, then swaps in a new pager adapter and removes
 * the previous pages. The pager adapter adds its pages to the activity's fragment manager and
 * keeps them added, removing only their views when paging away.
 */
package com.evrovan.upd.x1.fragment;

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

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.NewsAdlistBean;
import com.evrovan.upd.x1.bean.NewsConfigBean;
import com.evrovan.upd.x1.bean.NewsListDataBean;
import com.evrovan.upd.x1.dataManager.FilterSettingsManager;
import com.evrovan.upd.x1.dialog.DialogUtils;
import com.evrovan.upd.x1.utils.ContentUtils;
import com.evrovan.upd.x1.utils.JsonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NewsTabFragment extends BaseFragment implements View.OnClickListener {


    boolean tabsLoaded;
    /**
     * Parsed from the cached config; when still null or empty, onResume asks for the config again.
     */
    List<NewsConfigBean.Tab> tabs;

    List<NewsAdlistBean.advert> adverts = new ArrayList<>();
    ViewPager viewPager;
    NewsListDataBean.NewsListInfo recommendInfo;
    private List<String> titles = new ArrayList<>();
    /**
     * Kept in step with titles by buildPages: index i of each list belongs to the same tab.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private View tabParent;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_news, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        loadTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a start with no cached config, or a cached config with no tabs, by requesting
        // again on each resume.
        if (tabs == null || tabs.isEmpty()) {
            //为空时重新请求
            loadTabConfig();
        }
    }

    public void initData() {

    }

    public void initViews() {
        tabParent = getView().findViewById(R.id.tl_tab_parent);
        tabLayout = (TabLayout) getView().findViewById(R.id.tl_tab);
        viewPager = (ViewPager) getView().findViewById(R.id.vp_content);

        // An unset "key_helper_guide" reads as 0, so the guide dialog shows until some code stores
        // a nonzero value.
        if (getIntPref("key_helper_guide") == 0) {
            DialogUtils.showGuideDialog(getActivity(), R.layout.news_helper_guide, new HelperGuideListener(this));
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void loadTabs() {
        loadTabConfig();
    }

    private void setupTabLayout() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        int textUnSelectedColor = ContextCompat.getColor(getActivity(), R.color.news_text_normal_color);
        int textSelectedColor = ContextCompat.getColor(getActivity(), R.color.news_text_selected_color);
        int indicatorColor = ContextCompat.getColor(getActivity(), R.color.transparent);
        int tabBgColor = ContextCompat.getColor(getActivity(), R.color.white);
        tabLayout.setTabTextColors(textUnSelectedColor, textSelectedColor);
        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        tabLayout.setBackgroundColor(tabBgColor);
        // Tabs are created from the pager adapter's titles here, so the loop below sees one tab
        // per page.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // 获得每一个tab
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                break;
            }
            Class<?> c = tab.getClass();
            try {
                // The Tab's private mView field is read by reflection so the tab's own view can
                // carry its index as a tag and a custom click listener.
                Field field = c.getDeclaredField("mView");
                field.setAccessible(true);
                // 获得mView的实例
                View view = (View) field.get(tab);
                if (null == view) {
                    // A null view ends the whole loop, so later tabs get no tag or listener.
                    return;
                }
                // 给自定义的view设置tag
                view.setTag(i);
                // 给自定义的View设置点击事件
                view.setOnClickListener(new TabClickListener(this, view));
            } catch (Exception e) {
                // A reflection failure is only logged, and the loop goes on to the next tab.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取tabs配置，本地有缓存时先用缓存构建页面
     */
    private void loadTabConfig() {
        // Stores the current time under "_NewsClick", then clears the "more" red point when that
        // stored time falls on today.
        if (redPointListener != null) {
            SharedPreferencesUtils.putLong("_NewsClick", System.currentTimeMillis());
            if (DateUtils.isToday(SharedPreferencesUtils.getLong("_NewsClick"))) {
                redPointListener.onRedPointChanged("more", false, 0);
            }
        }

        final String tabInfo = getStringPref("key_tab_info");
        // With a cache, pages appear without waiting for the network; the cached callbacks also
        // get the old JSON.
        if (ContentUtils.isNotEmpty(tabInfo)) {
            NewsConfigBean tabsConfig = JsonUtils.fromJson(tabInfo, NewsConfigBean.class);
            tabs = tabsConfig.getData().getKankan_config();
            if (tabs != null && !tabs.isEmpty()) {
                buildPages();
            }
            FilterSettingsManager.requestAdlist(new CachedAdlistCallback(this));
            FilterSettingsManager.requestConfig(new CachedConfigCallback(this, tabInfo));
        } else {
            // Without a cache nothing is built here; the page count stays as it was until a
            // callback supplies the config.
            FilterSettingsManager.requestAdlist(new AdlistCallback(this));
            FilterSettingsManager.requestConfig(new ConfigCallback(this));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared video player whenever this fragment pauses, so playback does not go
        // on off screen.
        com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    final void buildPages() {
        // The old pages are copied before clearing so they can be removed after the new adapter is
        // installed.
        List<Fragment> oldFragments = new ArrayList<Fragment>(fragments);
        titles.clear();
        fragments.clear();

        if (tabs != null && tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                titles.add(tabs.get(i).getDisplay_name());
                // Every page gets the same ad list and recommend info; each page filters the ads
                // for its own channel.
                fragments.add(NewsTabContentFragment.newInstance(tabs.get(i).getRequest_name(), adverts, recommendInfo));
            }
        }

        viewPager.setOnPageChangeListener(new NewsPageChangeListener(this));
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The pages of the previous build are no longer used by the adapter.
        FragmentTransaction oldFt = getActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment oldFragment : oldFragments) {
            if (oldFragment.isAdded()) {
                oldFt.remove(oldFragment);
            }
        }
        oldFt.commitAllowingStateLoss();
        setupTabLayout();
    }

    public int getIntPref(String prefName) {
        // All prefs here share the private file "com.evrovan.upd.x1". Unset ints read as 0 and unset
        // strings as "".
        SharedPreferences settings = getActivity().getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE);
        return settings.getInt(prefName, 0);
    }

    public void putIntPref(String prefName, int tab) {
        SharedPreferences settings = getActivity().getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(prefName, tab);
        // apply updates the in-memory prefs at once and writes the file in the background.
        editor.apply();
    }

    public String getStringPref(String prefName) {
        SharedPreferences settings = getActivity().getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE);
        return settings.getString(prefName, "");
    }

    public void putStringPref(String prefName, String content) {
        SharedPreferences settings = getActivity().getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefName, content);
        editor.apply();
    }

    /**
     * getCount reads titles and getItem reads fragments, so the two lists must stay the same
     * length.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Only the page's view is detached; the fragment stays added and is reused when the
            // page comes back.
            collection.removeView(((Fragment) view).getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = fragments.get(position);
            // A page not yet added is added through the activity's manager and run at once, so its
            // view exists for the lines below.
            if (!fragment.isAdded()) { // 如果fragment还没有added
                FragmentManager ft = getActivity().getSupportFragmentManager();
                FragmentTransaction beginTransaction = ft.beginTransaction();
                beginTransaction.add(fragment, fragment.getClass().getSimpleName());
                beginTransaction.commitAllowingStateLoss();
                ft.executePendingTransactions();
            }
            // A reused page may still have its view attached, so it is added to the pager only
            // when it has no parent.
            if (fragment.getView().getParent() == null) {
                container.addView(fragment.getView()); // 为viewpager增加布局
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
