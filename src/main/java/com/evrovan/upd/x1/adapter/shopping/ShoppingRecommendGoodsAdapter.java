/*
 * A RecyclerView adapter for a shopping page that lays out one header row at position 0, one goods
 * card per entry of mSections after it, and an optional footer row after the last card. The header
 * holds a looping image pager fed from headerItems and a six-column nested grid fed from
 * mCountdownList. A CountDownTimer counts down to YouzanClientActivity.COUNT_DOWN, writes days,
 * hours, minutes and seconds into the header's countdown layout, and hides that layout and the
 * nested grid when it finishes. The host calls start and stop to resume and pause the pager and
 * the timer. Span rules make the header take a full row in grid and staggered layouts.
 */
package com.evrovan.upd.x1.adapter.shopping;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsDetailItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingHeaderItem;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ShoppingRecommendGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "ShoppingRecommendGoodsAdapter";

    /**
     * The header is position 0, cards are positions 1 to n, and the footer is position n+1, where
     * n is mSections.size().
     */
    private static final int TYPE_VIEWPAGER = 0;
    private static final int TYPE_CHILD = TYPE_VIEWPAGER + 1;
    public static final int TYPE_FOOTER = TYPE_CHILD + 1;

    /**
     * When set, this single view is reused as the footer row and adds one to the item count.
     */
    private View mFooterView;
    /**
     * Looked up from the first header view that is inflated, then written by the timer on every
     * tick.
     */
    private RelativeLayout countdownLayout;
    /**
     * Reassigned each time a header holder is created, so onFinish hides the most recently created
     * nested grid.
     */
    private RecyclerView countdownRecyclerView;

    /**
     * Created on the first header bind and kept, so later binds, start and stop all reach the same
     * pager adapter.
     */
    private LoopViewPagerAdapter mPagerAdapter;
    private Context mContext;
    private ShoppingCountdownListAdapter mShoppingCountdownListAdapter;

    private List<ShoppingHeaderItem> headerItems = new ArrayList<>();
    private List<ShoppingGoodsListItem> mSections = new ArrayList<>();
    private List<ShoppingGoodsListItem> mCountdownList = new ArrayList<>();

    private String groupPic;

    /**
     * Stays null until startCountDown finds COUNT_DOWN still in the future, and start uses that to
     * decide whether to restart the countdown.
     */
    private ShoppingCountDownTimer mCountDownTimer;

    /**
     * The lists are kept by reference, so later binds read whatever the caller has put in them
     * since.
     */
    public ShoppingRecommendGoodsAdapter(Context context, List<ShoppingHeaderItem> listModels, List<ShoppingGoodsListItem> shoppingGoodsListItems, List<ShoppingGoodsListItem> shoppingCountDownGoodsListItems, String groupPic) {
        mContext = context;
        headerItems = listModels;
        mSections = shoppingGoodsListItems;
        mCountdownList = shoppingCountDownGoodsListItems;
        this.groupPic = groupPic;
    }


    /**
     * Rebinds from the lists held since construction. Each call with COUNT_DOWN still ahead of now
     * starts a new one-second timer over the remaining milliseconds, replacing any earlier one.
     */
    public void setList(List<ShoppingHeaderItem> mHeaderList, List<ShoppingGoodsListItem> mProdList) {
        notifyDataSetChanged();

        startCountDown();
    }

    /**
     * The old timer is cancelled first, so ticks from two timers never write to the layout at the
     * same time.
     */
    private void startCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        long currentTime = System.currentTimeMillis();
        // When the target has already passed, no timer is made and onFinish never runs, so the
        // countdown views keep whatever visibility they had.
        if (YouzanClientActivity.COUNT_DOWN - currentTime > 0) {
            mCountDownTimer = new ShoppingCountDownTimer(YouzanClientActivity.COUNT_DOWN - currentTime, 1000);
            mCountDownTimer.start();
        }
    }

    /**
     * Position n+1 is typed as a footer even when no footer view is set, but getItemCount then
     * stops at n+1 items, so that position is never asked for.
     */
    @Override
    public int getItemViewType(int i) {
        if (i == 0) {
            return TYPE_VIEWPAGER;
        } else if (i == mSections.size() + 1) {
            return TYPE_FOOTER;
        } else {
            return TYPE_CHILD;
        }
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // The count is read after the footer is assigned, so the insert lands on the new last
        // slot: with 4 sections the count becomes 6 and position 5 is inserted.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // With 4 sections this gives 5 without a footer (header plus 4 cards) and 6 with one.
        int count = mSections != null ? mSections.size() + 1 : 1;
        if (mFooterView != null) {
            count = mSections.size() + 2;
        }
        return count;
    }

    /**
     * Matches the TYPE_FOOTER branch of getItemViewType, and the span lookup uses it to widen the
     * footer to a full row.
     */
    public boolean isFooter(int position) {
        return (position == (mSections.size() + 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both the TYPE_VIEWPAGER case and a footer type with no footer view break out of the
        // switch, so they share the header inflation below.
        switch (viewType) {
            case TYPE_VIEWPAGER:
                break;
            case TYPE_CHILD:
                View poduct = inflate(parent, R.layout.item_goods_grid);
                return new ChildHolder(poduct);
            case TYPE_FOOTER:
                if (mFooterView != null) {
                    LogUtil.e(TAG, "return new FootViewHolder");
                    return new FootViewHolder(mFooterView);
                }
                // 没有底部视图时按头部处理
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
        View viewPager = inflate(parent, R.layout.layout_header_viewpager);
        ViewPagerHolder viewPagerHolder = new ViewPagerHolder(viewPager);
        countdownRecyclerView = viewPagerHolder.recyclerView;
        // Only the first header's layout is kept here, while countdownRecyclerView above is
        // replaced on every header creation.
        if (countdownLayout == null) {
            countdownLayout = (RelativeLayout) viewPager.findViewById(R.id.countdown_layout);
        }
        return viewPagerHolder;
    }

    /**
     * Passing false keeps the inflated view detached, because the RecyclerView attaches item views
     * itself.
     */
    private View inflate(ViewGroup viewGroup, int layoutId) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
    }

    /**
     * Footer holders need no binding, because the footer view is supplied ready-made through
     * setFooterView.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_VIEWPAGER:
                onBindViewPagerHolder((ViewPagerHolder) viewHolder);
                break;
            case TYPE_CHILD:
                onBindChildHolder((ChildHolder) viewHolder, i);
                break;
            default:
                break;
        }
    }


    /**
     * Only a GridLayoutManager gets a span lookup here, while staggered layouts get full-span rows
     * in onViewAttachedToWindow.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The view type comes from the adapter currently set on the RecyclerView, and
                    // the footer check comes from this adapter's section count.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (isFullSpanType(adapter.getItemViewType(position)) || isFooter(position)) {
                        // 占满整行
                        return gridLayoutManager.getSpanCount();
                    } else {
                        // 占用一个
                        return 1;
                    }
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only the header counts as a full-span type, so in a staggered layout the footer stays a
        // single-column cell.
        int viewType = getItemViewType(holder.getLayoutPosition());
        if (isFullSpanType(viewType)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    private void onBindViewPagerHolder(ViewPagerHolder holder) {
        // A ViewPager that already has an adapter is not set up again, so the page-change listener
        // is added once per header view and later binds just refresh the list.
        if (holder.viewPager.getAdapter() == null) {
            mPagerAdapter = new LoopViewPagerAdapter(mContext, holder.viewPager, holder.indicators);
            holder.viewPager.setAdapter(mPagerAdapter);
            holder.viewPager.addOnPageChangeListener(mPagerAdapter);
            mPagerAdapter.setList(headerItems);
        } else {
            mPagerAdapter.setList(headerItems);
        }

        // The nested grid gets a six-column manager and a divider once, and later binds only push
        // the current countdown list.
        if (holder.recyclerView.getAdapter() == null) {
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 6));
            holder.recyclerView.addItemDecoration(new DividerGridItemDecoration(mContext, 6));
            mShoppingCountdownListAdapter = new ShoppingCountdownListAdapter(mContext, mCountdownList);
            holder.recyclerView.setAdapter(mShoppingCountdownListAdapter);
            mShoppingCountdownListAdapter.setList(mCountdownList);
        } else {
            mShoppingCountdownListAdapter.setList(mCountdownList);
        }

        // The recommendation heading is shown only while there is at least one goods card below
        // the header.
        if (mSections.size() > 0) {
            holder.shoppingRecommendTextView.setVisibility(View.VISIBLE);
        } else {
            holder.shoppingRecommendTextView.setVisibility(View.GONE);
        }
    }

    private void onBindChildHolder(ChildHolder holder, int i) {
        // The header takes position 0, so card position i reads section i - 1: position 1 shows
        // mSections.get(0).
        final ShoppingGoodsListItem item = mSections.get((i - 1));
        holder.tv_prod2.setVisibility(View.GONE);
        holder.rl_groupbuy.setVisibility(View.GONE);
        holder.tv_prod.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(item.getDigest())) {
            holder.tv_prod.setText(item.getDigest());
        } else {
            holder.tv_prod.setText("");
        }
        holder.tvName.setText(item.getTitle());

        String url = item.getWatermark_pic();
        if (!StringUtils.isBlank(url)) {
            // Nothing is loaded for a blank URL, and the view is cleared instead.
            ImageLoader.showImage(mContext, holder.sdv_icon, url);
        } else {
            holder.sdv_icon.setImageDrawable(null);
        }
        holder.tvPrice.setText(StringUtils.getRealPrice(item.getPrice()));

        // The first entry of item_imgs takes priority over pic_url, and the image is cleared only
        // when both sources are absent.
        if (item.getItem_imgs() != null && item.getItem_imgs().size() > 0) {
            ShoppingGoodsDetailItem.ItemImgsBean imgs = item.getItem_imgs().get(0);
            if (imgs != null && !StringUtils.isBlank(imgs.getUrl())) {
                ImageLoader.showImage(mContext, holder.ivAvatar, imgs.getUrl());
            }
        } else if (!StringUtils.isBlank(item.getPic_url())) {
            ImageLoader.showImage(mContext, holder.ivAvatar, item.getPic_url());
        } else {
            holder.ivAvatar.setImageDrawable(null);
        }

        String origin_price = item.getOrigin_price();
        // "0" is a sentinel that hides the discount badge, and it is kept when the item has no
        // origin price.
        String calculateDiscount = "0";
        if (!TextUtils.isEmpty(origin_price)) {
            calculateDiscount = calculateDiscount(item.getPrice(), origin_price);
        }

        // An example: price 8000 with origin price "100" gives 8000 / 100 / 10 = 8.0, so "8.0" is
        // shown, while price 10000 gives "10.0" and the badge is hidden.
        if ("0".equals(calculateDiscount) || "10.0".equals(calculateDiscount)) {
            holder.goodsShoppingDiscount.setVisibility(View.GONE);
        } else {
            holder.goodsShoppingDiscount.setVisibility(View.VISIBLE);
            holder.goodsShoppingDiscountNum.setText(calculateDiscount);
        }

        // This overrides the result above: the badge is shown only for items whose tag ids contain
        // the group tag id held by LocalVariable.
        if (!item.getTag_ids().contains(LocalVariable.getInstance().getGroupTagsId())) {
            holder.goodsShoppingDiscount.setVisibility(View.GONE);
        }

        // The listener captures this bind's item, so a recycled holder opens whichever item it was
        // last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("alias", item.getAlias());
                bundle.putInt("itemid", item.getItem_id());
                bundle.putString("TabName", "精选");
                EasyPageManager.shoppingdetail.showMyPage((Activity) holder.itemView.getContext(), bundle);

                HashMap<String, String> map = new HashMap<>();
                map.put("tabname", "精选");
                map.put("itemid", item.getItem_id() + "");
                TracLog.opClick("shopinghome", "shoppingitem", map);
            }
        });
    }

    /**
     * A ratio of the integer price to the parsed origin price, divided by ten and formatted with
     * one decimal.
     */
    private String calculateDiscount(int price, String origin_price) {
        float origin_price2 = 0;
        try {
            origin_price2 = Float.parseFloat(origin_price);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse failure leaves origin_price2 at 0, so unparsable text, zero and negative values
        // all return the "0" sentinel instead of dividing.
        if (origin_price2 <= 0 || price <= 0) {
            return "0";
        }

        // Locale.US keeps the decimal separator a dot, so the "10.0" comparison in
        // onBindChildHolder holds under any device locale.
        float calculateDiscount = (price / origin_price2) / 10;
        return String.format(Locale.US, "%.1f", calculateDiscount);
    }

    /**
     * Caches the views of one goods card so that each bind avoids repeated findViewById lookups.
     */
    static class ChildHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPrice;
        ImageView ivAvatar;
        RelativeLayout rl_groupbuy;
        TextView tv_prod, tv_prod2;
        ImageView sdv_icon;
        LinearLayout goodsShoppingDiscount;
        TextView goodsShoppingDiscountNum;

        public ChildHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.goods_name);
            tvPrice = (TextView) itemView.findViewById(R.id.goods_price);
            ivAvatar = (ImageView) itemView.findViewById(R.id.goods_icon);
            rl_groupbuy = (RelativeLayout) itemView.findViewById(R.id.rl_groupbuy);
            tv_prod = (TextView) itemView.findViewById(R.id.tv_prod);
            tv_prod2 = (TextView) itemView.findViewById(R.id.tv_prod2);
            sdv_icon = (ImageView) itemView.findViewById(R.id.sdv_icon);
            goodsShoppingDiscount = (LinearLayout) itemView.findViewById(R.id.goods_shopping_discount);
            goodsShoppingDiscountNum = (TextView) itemView.findViewById(R.id.goods_shopping_discount_num);
        }
    }

    /**
     * Caches the header's pager, indicator container, nested countdown grid and recommendation
     * heading, which are set up in onBindViewPagerHolder.
     */
    static class ViewPagerHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;
        ViewGroup indicators;
        RecyclerView recyclerView;
        TextView shoppingRecommendTextView;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.countdown_shopping_recyclerview);
            shoppingRecommendTextView = (TextView) itemView.findViewById(R.id.countdown_shopping_recommend_textview);
        }
    }

    /**
     * Wraps the one shared footer view, so no more than one footer row can exist at a time.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
            if (itemView == mFooterView) {
                return;
            }
        }
    }

    /**
     * The pager does nothing until the header has been bound and the pager adapter exists.
     */
    public void start() {
        if (mPagerAdapter != null) {
            mPagerAdapter.start();
        }
        // A timer reference only exists if one was started earlier, and restarting recomputes the
        // remaining time from now, so time spent stopped is counted off.
        if (mCountDownTimer != null) {
            startCountDown();
        }
    }

    /**
     * The timer is cancelled but its reference is kept, which lets start tell that a countdown was
     * running and resume it.
     */
    public void stop() {
        if (mPagerAdapter != null) {
            mPagerAdapter.stop();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Only the header qualifies, and the footer's full width comes separately from isFooter in the
     * grid span lookup.
     */
    private boolean isFullSpanType(int type) {
        return type == TYPE_VIEWPAGER;
    }


    /**
     * Inner, not static, because its callbacks write to the adapter's countdown views.
     */
    class ShoppingCountDownTimer extends CountDownTimer {

        public ShoppingCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks that arrive before any header has been inflated are dropped, and the next tick
            // shows the layout.
            if (countdownLayout == null) return;
            countdownLayout.setVisibility(View.VISIBLE);
            // An example: 90,061,000 ms left gives 1 day, then the 3,661,000 ms remainder gives 1
            // hour, 1 minute and 1 second, shown as "1天", "01", "01", "01".
            long time_day = millisUntilFinished / (24 * 60 * 60 * 1000);
            long time_hour = (millisUntilFinished % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
            long time_minute = (millisUntilFinished % (60 * 60 * 1000)) / (60 * 1000);
            long time_second = (millisUntilFinished % (60 * 1000)) / 1000;
            ((TextView) countdownLayout.findViewById(R.id.countdown_content_day)).setText(time_day + "天");
            ((TextView) countdownLayout.findViewById(R.id.countdown_content_hour)).setText(getString(time_hour) + "");
            ((TextView) countdownLayout.findViewById(R.id.countdown_content_minute)).setText(getString(time_minute) + "");
            ((TextView) countdownLayout.findViewById(R.id.countdown_content_second)).setText(getString(time_second) + "");
        }

        @Override
        public void onFinish() {
            if (countdownLayout != null) {
                countdownLayout.setVisibility(View.GONE);
            }
            if (countdownRecyclerView != null) {
                countdownRecyclerView.setVisibility(View.GONE);
            }
        }

        /**
         * Pads a single digit to two characters, so 5 becomes "05" while 12 is left as "12".
         */
        private String getString(long time) {
            if (time < 10) {
                return "0" + time;
            } else {
                return time + "";
            }
        }
    }
}
