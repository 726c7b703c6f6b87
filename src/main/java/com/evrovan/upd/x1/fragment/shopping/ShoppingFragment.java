/*
 * Builds the shopping home screen: a scrollable tab strip bound to a ViewPager whose pages come
 * from tag items loaded over the network, plus a search bar, a cart icon with a count badge and an
 * about link. onCreateView inflates the view once, runs initData and initView, then requests the
 * tags. The success callback stores the header items and group picture and calls refreshView,
 * which builds one page per tag, styles the custom tab views and restores a saved tab. onResume
 * reloads the cart count, and onPause clears the saved tab name for the current user.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.adapter.shopping.ShoppingFragmentPagerAdapter;
import com.evrovan.upd.x1.bean.shopping.ShoppingHeaderItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.http.ShoppingCartCountBean;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = ShoppingFragment.class.getSimpleName();
    private TabLayout tabLayout;
    private ShoppingFragmentPagerAdapter adapter;
    private List<ShoppingHeaderItem> headerItems;
    private ArrayList<Fragment> fragments;
    private TextView tv_detail_cartnum;
    private ViewPager mShoppingViewPager;
    private HomeActivity mActivity;
    /**
     * Last known cart count that drives the badge; it stays 0 unless initData reads a positive
     * value or a cart count reply arrives.
     */
    private int cartNum = 0;
    /**
     * Rebuilt from the current user id before each use, so the cart count is keyed to the user
     * logged in at that moment.
     */
    private static String CartNumTag = LocalVariable.getInstance().getLocalUserId() + "_CartNum";
    //分组图片地址
    private String groupPic;
    /**
     * Starts as an empty list and is replaced by the tag list from the tag request's success
     * callback.
     */
    List<ShoppingTagsItem> tagsItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // view is kept across calls, so the layout, the click listeners and the tag request are
        // set up only the first time; later calls return the same view.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_shopping, null);
            // The cast throws ClassCastException if the host activity is not a HomeActivity.
            mActivity = (HomeActivity) getActivity();
            // initData creates the fragments list that refreshView appends to, and initView sets
            // up the pager and tab layout that refreshView fills, so both must run before the
            // request's reply is handled.
            initData();
            initView();
            HttpListener listener = new HttpListener() {
                @Override
                public void onSuccess(Object... params) {
                    // The reply can arrive after the fragment is detached; isAdded skips the
                    // update then, because refreshView reads resources and uses the child fragment
                    // manager.
                    if (isAdded()) {
                        // Params are positional: index 0 is the tag list, 1 the header items and 2
                        // the group picture address. headerItems and groupPic must be set before
                        // refreshView, which passes them to the recommend page.
                        headerItems = (List<ShoppingHeaderItem>) (params[1]);
                        tagsItems = (List<ShoppingTagsItem>) (params[0]);
                        groupPic = (String) params[2];
                        if (tagsItems != null) {
                            refreshView(tagsItems);
                        }
                    }

                }

                @Override
                public void onFailure(Object... params) {

                }
            };
            ShoppingDataManager.doGoodsTags(mActivity, listener);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logu.e(new Throwable());
    }

    /**
     * Creates the page list and seeds cartNum from lv.getIntSP for the user's key, so the badge
     * can show a count before the network reply; a value of 0 or less leaves cartNum at 0.
     */
    private void initData() {
        fragments = new ArrayList<>();
        // The static field's first value was built when the class loaded and may hold another user
        // id, so the key is rebuilt here.
        CartNumTag = LocalVariable.getInstance().getLocalUserId() + "_CartNum";
        if (lv.getIntSP(CartNumTag) > 0) {
            cartNum = lv.getIntSP(CartNumTag);
        }
    }

    private void initView() {
        View view_search = view.findViewById(R.id.rl_btn_search);
        view_search.setOnClickListener(this);
        View iv_shopcar = view.findViewById(R.id.iv_shopcar);
        iv_shopcar.setOnClickListener(this);
        View tv_about = view.findViewById(R.id.tv_about);
        tv_about.setOnClickListener(this);
        mShoppingViewPager = (ViewPager) view.findViewById(R.id.shopping_viewpager);
        mShoppingViewPager.setOnPageChangeListener(this);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_tab);
        // Scrollable mode lets any number of tags fit in the strip.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        int textNormal = ContextCompat.getColor(getActivity(), R.color.news_text_normal_color);
        int textSelect = ContextCompat.getColor(getActivity(), R.color.news_text_selected_color);
        // The transparent indicator hides the built-in underline; the iv_line inside each custom
        // tab view marks the selection instead.
        int bar = ContextCompat.getColor(getActivity(), R.color.transparent);
        int bg = ContextCompat.getColor(getActivity(), R.color.pager_bg);
        tabLayout.setTabTextColors(textNormal, textSelect);
        tabLayout.setSelectedTabIndicatorColor(bar);
        tabLayout.setBackgroundColor(bg);
        tabLayout.setTabRippleColorResource(R.color.transparent);
        tv_detail_cartnum = (TextView) view.findViewById(R.id.tv_detail_cartnum);
        RelativeLayout rl_btn_search = (RelativeLayout) view.findViewById(R.id.rl_btn_search);
        // The cast assumes the search bar sits in a LinearLayout. Setting its top margin to the
        // status bar height pushes it below the status bar.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rl_btn_search.getLayoutParams();
        lp.topMargin = StatusBarUtils.getStatusBarHeight(getActivity());
        rl_btn_search.setLayoutParams(lp);
    }

    /**
     * Builds the pages and tabs for items. It is called from the tag request's success callback
     * after headerItems and groupPic are set.
     */
    public void refreshView(final List<ShoppingTagsItem> items) {
        // groupTag is the first item whose name equals the shopping_title2 string. It stays null
        // when no item matches, and it is handed to the recommend page.
        ShoppingTagsItem groupTag = null;
        for (ShoppingTagsItem item : items) {
            if (getResources().getString(R.string.shopping_title2).equals(item.getName())) {
                groupTag = item;
                break;
            }
        }
        // Each item gets one page at the same index. The item named like shopping_title1 becomes a
        // RecommendGoodsFragment and every other item a CategoryGoodsFragment; for items [A,
        // title1, B] the pages are Category, Recommend, Category.
        for (int i = 0; i < items.size(); i++) {
            if (getResources().getString(R.string.shopping_title1).equals(items.get(i).getName())) {
                fragments.add(i, RecommendGoodsFragment.newInstance(items.get(i), groupTag, headerItems,groupPic));
            } else {
                fragments.add(i, CategoryGoodsFragment.newInstance(items.get(i)));
            }
            // An item's id goes to lv.setGroupTagsId when its name matches shopping_title2 or its
            // id equals the id LocalVariable already holds. With several matches, the last one in
            // list order is written last.
            if (getResources().getString(R.string.shopping_title2).equals(items.get(i).getName()) ||
                    // 与本地存储的分组id相同时也置为该id
                    items.get(i).getId()==LocalVariable.getInstance().getGroupTagsId()
                    ) {
                lv.setGroupTagsId(items.get(i).getId());
            }
        }
        // The adapter gets the same fragments and items lists, so page i and title i line up.
        adapter = new ShoppingFragmentPagerAdapter(getChildFragmentManager(), fragments, items);
        mShoppingViewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page. The loop below relies on that when
        // it reads items.get(i) for every tab.
        tabLayout.setupWithViewPager(mShoppingViewPager);
        // A one-element array lets the anonymous listener below reassign the holder, because a
        // captured local must be effectively final.
        final ViewHolder[] holder = {null};
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets the tab_item view with its item's name. Only the first tab starts
            // styled as selected (size 18, line visible).
            tab.setCustomView(R.layout.tab_item);
            holder[0] = new ViewHolder(tab.getCustomView());
            holder[0].tvTabName.setText(items.get(i).getName());
            if (i == 0) {
                holder[0].tvTabName.setSelected(true);
                holder[0].tvTabName.setTextSize(18);
                holder[0].iv_line.setVisibility(View.VISIBLE);
            }
        }
        // When the saved tab name matches an item other than the first, tab 0's selected styling
        // is undone and setDefautChoose selects the saved tab. This has to be done directly
        // because the selection listener is added only at the end of this method, so it does not
        // fire for this select call.
        if (items.size() > 0) {
            int defaultIndex = getSelectedIndex(items);
            if (defaultIndex != 0) {
                TabLayout.Tab tempTab = tabLayout.getTabAt(0);
                View tempView = tempTab.getCustomView();
                ViewHolder vh = new ViewHolder(tempView);
                vh.tvTabName.setSelected(false);
                vh.tvTabName.setTextSize(14);
                vh.iv_line.setVisibility(View.INVISIBLE);
                setDefautChoose(tabLayout.getTabAt(defaultIndex), items.get(defaultIndex));
            }
        } else {
            LogUtil.d(TAG, "items.size() :" + items.size());
        }
        // The badge is hidden at 0 or below, shows the number from 1 to 99, and shows 99+ from 100
        // up: 7 shows 7, 100 shows 99+.
        if (cartNum > 0) {
            tv_detail_cartnum.setVisibility(View.VISIBLE);
            tv_detail_cartnum.setText("" + cartNum);
            if (cartNum >= 100) {
                tv_detail_cartnum.setText("99+");
            }
        } else {
            tv_detail_cartnum.setVisibility(View.GONE);
        }
        // On selection, the listener moves the selected styling from the old tab to the new one
        // and moves the pager to the chosen page. It then logs a tracking click with the tab's
        // name.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    holder[0] = new ViewHolder(tab.getCustomView());
                    holder[0].tvTabName.setSelected(true);
                    holder[0].tvTabName.setTextSize(18);
                    holder[0].iv_line.setVisibility(View.VISIBLE);
                    int position = tab.getPosition();
                    mShoppingViewPager.setCurrentItem(position);
                    // This fallback name is used when the tab position lies beyond items.
                    String tabname = "精选";
                    if(position < items.size()){
                        tabname = items.get(position).getName();
                    }
                    HashMap<String,String> args = new HashMap<String, String>();
                    args.put("tabname",tabname);
                    TracLog.opClick("shopinghome","headtab",args);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    holder[0] = new ViewHolder(tab.getCustomView());
                    holder[0].tvTabName.setSelected(false);
                    holder[0].tvTabName.setTextSize(14);
                    holder[0].iv_line.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Returns the index of the first item whose name equals the tab name saved for the current
     * user. It returns 0 when the saved name is blank or no item matches; if the saved name equals
     * items.get(2).getName(), the result is 2.
     */
    public int getSelectedIndex(List<ShoppingTagsItem> items) {
        String selectTab = lv.getSelectedShoppingTab(lv.getLocalUserId());
        if (!StringUtils.isBlank(selectTab)) {
            for (int i = 0; i < items.size(); i++) {
                if (selectTab.equals(items.get(i).getName())) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Selects tab and gives it a fresh tab_item view filled with the item's name and the selected
     * styling. Because the view is replaced, the text has to be set again here.
     */
    public void setDefautChoose(TabLayout.Tab tab, ShoppingTagsItem item) {
        LogUtil.d(TAG, "setDefaultChooseTab :" + item.getName());
        tab.select();
        tab.setCustomView(R.layout.tab_item);
        ViewHolder holder = new ViewHolder(tab.getCustomView());
        holder.tvTabName.setText(item.getName());
        holder.tvTabName.setSelected(true);
        holder.tvTabName.setTextSize(18);
        holder.iv_line.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the two child views of a tab_item view. For a null view both fields stay null, which
     * is why the listeners check getCustomView first.
     */
    class ViewHolder {
        TextView tvTabName;
        ImageView iv_line;

        public ViewHolder(View view) {
            if (view != null) {
                tvTabName = (TextView) view.findViewById(R.id.tv_tab_name);
                iv_line = (ImageView) view.findViewById(R.id.iv_line);
            }
        }
    }

    /**
     * The status bar style is re-applied and the cart count reloaded each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBar(mActivity, true);
        getCartCount();
    }

    /**
     * Requests the count for lv.getKitId. A reply with a null response is ignored and leaves the
     * badge unchanged; otherwise the count is saved under CartNumTag, so the next initData starts
     * from it, and the badge is redrawn by the same rule as in refreshView.
     */
    private void getCartCount() {
        CartNumTag = LocalVariable.getInstance().getLocalUserId() + "_CartNum";
        ShoppingDataManager.getCartCount(lv.getKitId(), new SubscriberListener<ShoppingCartCountBean>() {
            @Override
            public void onNext(ShoppingCartCountBean shoppingCartCountBean) {
                super.onNext(shoppingCartCountBean);
                if (shoppingCartCountBean.response != null) {
                    cartNum = shoppingCartCountBean.response.data;
                    lv.saveIntSP(CartNumTag, cartNum);
                    if (cartNum > 0) {
                        tv_detail_cartnum.setVisibility(View.VISIBLE);
                        tv_detail_cartnum.setText("" + cartNum);
                        if (cartNum >= 100) {
                            tv_detail_cartnum.setText("99+");
                        }
                    } else {
                        tv_detail_cartnum.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Search opens the search page, while the cart icon and the about text open the client
     * activity with a title and url extra, each after logging a tracking click. Any other view
     * carries its page index in its tag and moves the pager to that page.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_btn_search) {
            TracLog.opClick("shopingsearch","searchbox",null);
            EasyPageManager.shoppingsearch.showMyPage(getActivity());
        } else if (v.getId() == R.id.iv_shopcar) {
            TracLog.opClick("shopinghome","shopingcart",null);
            Intent i = new Intent(getActivity(), YouzanClientActivity.class);
            i.putExtra("title", "购物车");
            i.putExtra("url", YouzanClientActivity.TRADECART_URL);
            getActivity().startActivity(i);
        } else if (v.getId() == R.id.tv_about) {
            TracLog.opClick("shopinghome","instructions",null);
            Intent i = new Intent(getActivity(), YouzanClientActivity.class);
            i.putExtra("title", "关于严选");
            i.putExtra("url", "http://app.example/web/yanxuan/instructor.html");
            getActivity().startActivity(i);
        } else {
            int position = (int) v.getTag();
            mShoppingViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Clearing the saved tab name means getSelectedIndex returns 0 on the next build, unless a
     * name is saved again before then.
     */
    @Override
    public void onPause() {
        super.onPause();
        lv.setSelectedShoppingTab(lv.getLocalUserId(), "");
    }
}
