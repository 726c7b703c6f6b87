/*
 * Feeds a looping ViewPager with shopping header banners kept in the items' natural sort order,
 * and draws one selectable dot per banner into the indicator container. setList replaces the items
 * when it gets a non-empty list, sorts them and calls notifyDataSetChanged, which rebuilds the
 * dots before the base adapter refreshes. getView binds each banner's picture and attaches a click
 * handler that opens a page chosen by the item's jump type and then logs the click with the item's
 * idx. onPageItemSelected moves the activated dot to the page being shown.
 */
package com.evrovan.upd.x1.adapter.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.bean.shopping.ShoppingHeaderItem;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LoopViewPagerAdapter extends BaseLoopPagerAdapter {

    /**
     * Index of the last activated dot, which is cleared on the next page selection; it starts at
     * 0.
     */
    private int mLastPosition;
    private final List<ShoppingHeaderItem> headerItems;
    private final ViewGroup mIndicators;
    /**
     * Used to start the web activity and, cast to Activity, to open detail pages, so it must be an
     * Activity when a detail-type banner is clicked or the cast throws ClassCastException.
     */
    private Context mContext;

    public LoopViewPagerAdapter(Context mContext, ViewPager viewPager, ViewGroup indicators) {
        super(viewPager);
        this.mContext = mContext;
        mIndicators = indicators;
        headerItems = new ArrayList<>();
    }

    public void setList(List<ShoppingHeaderItem> list) {
        // A null or empty list keeps the current items, which are still re-sorted, and the adapter
        // is still notified.
        if (list != null && list.size() > 0) {
            headerItems.clear();
            headerItems.addAll(list);
        }
        Collections.sort(headerItems);
        notifyDataSetChanged();
    }

    private void initIndicators() {
        // Dots are rebuilt only when their count differs from the item count and there are at
        // least two items; with 3 items and 3 dots, nothing changes.
        if (mIndicators.getChildCount() != headerItems.size() && headerItems.size() > 1) {
            mIndicators.removeAllViews();
            Resources res = mIndicators.getResources();
            int width = res.getDimensionPixelOffset(R.dimen.indicator_width_size);
            int height = res.getDimensionPixelOffset(R.dimen.indicator_height_size);
            int margin = res.getDimensionPixelOffset(R.dimen.indicator_margin);
            for (int i = 0; i < getPagerCount(); i++) {
                ImageView point = new ImageView(mIndicators.getContext());
                point.setAlpha(180);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(margin, 0, 0, 0);
                params.gravity = Gravity.CENTER;
                point.setLayoutParams(params);
                point.setImageDrawable(res.getDrawable(R.drawable.selector_indicator));
                mIndicators.addView(point);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        initIndicators();
        super.notifyDataSetChanged();
    }

    @Override
    public int getPagerCount() {
        return headerItems.size();
    }

    @Override
    public ShoppingHeaderItem getItem(int position) {
        return headerItems.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder mHeroHolder;
        // A recycled page view already holds its ViewHolder as its tag, so findViewById runs only
        // when a page is first inflated.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_remommend_header_item_viewpager, parent, false);
            mHeroHolder = new ViewHolder();
            mHeroHolder.ivBanner = (ImageView) view.findViewById(R.id.ivBanner);
            mHeroHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(mHeroHolder);
        } else {
            mHeroHolder = (ViewHolder) view.getTag();
        }
        // Captured as final so the click listener reads the item bound at this position when the
        // click happens.
        final ShoppingHeaderItem character = headerItems.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goods and group detail types open the detail page with the item id, the web type
                // opens the web activity with the item's URL, and group-soft opens the group
                // detail page; any other type opens nothing but is still logged.
                if (character.getType() == ShoppingHeaderItem.JumpType.GOODSDETAIL.getValue() || character.getType() == ShoppingHeaderItem.JumpType.GROUPDETAIL.getValue()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemid", character.getId());
                    bundle.putString("TabName", "\u7cbe\u9009\u5934\u56fe");

                    EasyPageManager.shoppingdetail.showMyPage((Activity) mContext, bundle);
                } else if (character.getType() == ShoppingHeaderItem.JumpType.HTML.getValue()) {
                    Intent i = new Intent(mContext, YouzanClientActivity.class);
                    i.putExtra("title", "\u7cd6\u732b\u4e25\u9009");
                    i.putExtra("url", character.getUrl());
                    mContext.startActivity(i);
                } else if (character.getType() == ShoppingHeaderItem.JumpType.GROUPSOFT.getValue()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemid", character.getId());
                    bundle.putString("TabName", "\u7cbe\u9009\u5934\u56fe");
                    EasyPageManager.shoppinggroupdetail.showMyPage((Activity) mContext, bundle);
                }

                // Logging runs after every click, whatever the type, with the item's idx passed as
                // a string.
                HashMap<String , String> appsFlyer = new HashMap<String, String>();
                appsFlyer.put("idx", "" + character.getIdx());
                TracLog.opClick("shopinghome", "headview", appsFlyer);
            }
        });

        final ShoppingHeaderItem herobean = headerItems.get(position);
        new ImageLoader.Builder().with(mHeroHolder.ivBanner).imageUrl(herobean.getPic_url()).targetImageView(
                mHeroHolder.ivBanner).placeHolder(R.drawable.icon_photo).build().load();
        return view;
    }

    @Override
    public void onPageItemSelected(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setActivated needs API 11; getChildAt gives null for an index with no dot, such as
            // when there are fewer than two items, so both results are null-checked.
            View last = mIndicators.getChildAt(mLastPosition);
            if (last != null) last.setActivated(false);
            View current = mIndicators.getChildAt(position);
            if (current != null) current.setActivated(true);
        }
        mLastPosition = position;
    }

    /**
     * Caches a page's banner and name views so recycled pages skip the id lookups;
     * DetailHeaderLoopAdapter reuses this holder type.
     */
    public static class ViewHolder {
        ImageView ivBanner;
        TextView tvName;
    }
}
