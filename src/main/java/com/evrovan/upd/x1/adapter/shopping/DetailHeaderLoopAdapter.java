/*
 * Feeds a looping ViewPager with the product images given to setList, drawing one selectable dot
 * per image into the indicator container. setList copies the images and calls
 * notifyDataSetChanged, which rebuilds the dots before the base adapter refreshes. getView binds
 * each page to its image URL. onPageItemSelected moves the activated dot, writes the page counter
 * into the supplied text view, and shows the supplied icon only on the first image.
 */
package com.evrovan.upd.x1.adapter.shopping;

import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsDetailItem.ItemImgsBean;
import com.evrovan.upd.x1.imageprocess.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DetailHeaderLoopAdapter extends BaseLoopPagerAdapter {

    /**
     * Index of the dot activated last, which onPageItemSelected clears before activating the new
     * one; it starts at 0.
     */
    private int mLastPosition;
    private final TextView tv_pics;
    private final ImageView sdv_icon;
    private final List<ItemImgsBean> mHeroes;
    private final ViewGroup mIndicators;

    public DetailHeaderLoopAdapter(ViewPager viewPager, ViewGroup indicators, TextView textView, ImageView imageView) {
        super(viewPager);
        mIndicators = indicators;
        tv_pics = textView;
        sdv_icon = imageView;
        mHeroes = new ArrayList<>();
    }

    /**
     * Copies the given items into the adapter's own list, so later additions or removals in the
     * caller's list do not reach the pager until setList is called again.
     */
    public void setList(List<ItemImgsBean> heroes) {
        mHeroes.clear();
        mHeroes.addAll(heroes);
        notifyDataSetChanged();
    }

    private void initIndicators() {
        // Dots are rebuilt only when their count differs from the image count and there are at
        // least two images; for example, 4 images and 0 dots gives 4 new dots.
        if (mIndicators.getChildCount() != mHeroes.size() && mHeroes.size() > 1) {
            mIndicators.removeAllViews();
            Resources res = mIndicators.getResources();
            int width = res.getDimensionPixelOffset(R.dimen.indicator_width_size);
            int height = res.getDimensionPixelOffset(R.dimen.indicator_height_size);
            int margin = res.getDimensionPixelOffset(R.dimen.indicator_margin);
            for (int i = 0; i < getPagerCount(); i++) {
                ImageView point = new ImageView(mIndicators.getContext());
                point.setAlpha(180);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
                params.setMargins(margin,0,0,0);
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
        return mHeroes.size();
    }

    @Override
    public ItemImgsBean getItem(int position) {
        return mHeroes.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LoopViewPagerAdapter.ViewHolder mHeroHolder;
        // A recycled view already carries its holder as its tag, so the id lookups happen only
        // when a page is first inflated.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_header_item_viewpager, parent, false);
            mHeroHolder = new LoopViewPagerAdapter.ViewHolder();
            mHeroHolder.ivBanner = (ImageView) view.findViewById(R.id.ivBanner);
            mHeroHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            view.setTag(mHeroHolder);
        } else {
            mHeroHolder = (LoopViewPagerAdapter.ViewHolder) view.getTag();
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final ItemImgsBean herobean = mHeroes.get(position);
        // Loads the image's medium URL into the banner and shows the placeholder drawable until
        // the image arrives.
        new ImageLoader.Builder().with(mHeroHolder.ivBanner).imageUrl(herobean.getMedium()).targetImageView(
                mHeroHolder.ivBanner).placeHolder(R.drawable.icon_photo).build().load();
        return view;
    }

    @Override
    public void onPageItemSelected(int position) {
        // setActivated needs API 11, so dots are toggled only there; getChildAt returns null for
        // an index with no dot, such as when fewer than two images left the container empty, so
        // both are null-checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View lastDot = mIndicators.getChildAt(mLastPosition);
            if (lastDot != null) {
                lastDot.setActivated(false);
            }
            View currentDot = mIndicators.getChildAt(position);
            if (currentDot != null) {
                currentDot.setActivated(true);
            }
        }
        mLastPosition = position;
        // The counter is one-based: position 2 of 5 images reads 3/5.
        tv_pics.setText((position + 1) + "/" + (mHeroes.size()));
        if (position != 0) {
            sdv_icon.setVisibility(View.INVISIBLE);
        } else {
            sdv_icon.setVisibility(View.VISIBLE);
        }
    }

}
