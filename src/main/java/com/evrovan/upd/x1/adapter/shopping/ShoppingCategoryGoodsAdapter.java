/*
 * Shows a list of shopping goods in a RecyclerView, either as grid cells or as group-buy list
 * rows, with an optional footer view as the last position. getItemCount and getItemViewType decide
 * which positions are the footer, onCreateViewHolder inflates the layout chosen by the type fixed
 * at construction, and onBindViewHolder sends each goods row to onBindGridHolder or
 * onBindGroupListHolder. Both binders share the discount calculation, the check for the group tag
 * id held by LocalVariable, and the parsing of the auto-listing time, which is either the literal
 * "end" or a "yyyy-MM-dd HH:mm:ss" timestamp. Clicks open the shopping detail page through
 * EasyPageManager and log through TracLog; the search keyword is logged only when the category
 * string is "search".
 */
package com.evrovan.upd.x1.adapter.shopping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsDetailItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.CalendarUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.HashMap;
import java.util.List;

public class ShoppingCategoryGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type values returned by getItemViewType; TYPE_FOOTER is only ever returned while a
     * footer view is set.
     */
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;
    private Context mContext;
    /**
     * Backing list; adapter position n maps straight to element n, and the footer, when present,
     * takes position size(). It must not be null, because getItemCount calls size() on it.
     */
    private List<ShoppingGoodsListItem> mSections;
    private int imgWH;
    /**
     * 1 selects the group-buy list layout and holder; any other value selects the grid.
     */
    private final int mType;
    private View mFooterView;
    /**
     * Passed on as "TabName" to the detail page and logged as "tabname"; the exact value "search"
     * switches click logging to the search event, which also records mKeyword.
     */
    private String categoryStr;
    /**
     * Logged only with search clicks; it stays null until setSearchKeyWord is called.
     */
    private String mKeyword;

    /**
     * Keeps the caller's list reference and redraws every row, so later outside changes to that
     * list are only shown on the next bind.
     */
    public void setList(List<ShoppingGoodsListItem> mSections) {
        this.mSections = mSections;
        notifyDataSetChanged();
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // Runs after the assignment so that getItemCount already counts the footer; with 10 goods
        // the count is 11 and insertion is reported at position 10.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The type is final, so the holder class created for a row always matches the cast made when
     * it is bound.
     */
    public ShoppingCategoryGoodsAdapter(Context activity, int Type, List<ShoppingGoodsListItem> sections, String s) {
        mContext = activity;
        mSections = sections;
        mType = Type;
        categoryStr = s;
    }


    @Override
    public int getItemCount() {
        // One extra slot for the footer, e.g. 10 goods plus a footer gives 11.
        return (mFooterView == null) ? mSections.size() : mSections.size() + 1;
    }

    public void setImgWH(int imgWH) {
        this.imgWH = imgWH;
    }

    public void setSearchKeyWord(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public int getItemViewType(int pos) {
        // Without a footer, every position is a goods row.
        if (mFooterView == null) {
            return TYPE_NORMAL;
        }

        // With a footer, only the last position (index size() of the list) is the footer row.
        if (pos == getItemCount() - 1) {
            return TYPE_FOOTER;
        }

        return TYPE_NORMAL;
    }

    /**
     * With a footer set, this matches getItemViewType's footer position, since getItemCount() - 1
     * equals the list size.
     */
    public boolean isFooter(int pos) {
        return pos == mSections.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder wraps the single shared mFooterView instance rather than inflating a
        // new view.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new FootViewHolder(mFooterView);
        }

        // type 1 is the group-buy list layout, anything else the grid
        if (mType == 1) {
            View view = inflate(parent, R.layout.fragment_group_list_item);
            return new GroupGoodsListHolder(view);
        } else {
            View view = inflate(parent, R.layout.item_goods_grid);
            return new GoodsGridHolder(view);
        }
    }

    private View inflate(ViewGroup parent, int resId) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // still passed so the layout's params are resolved against it.
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so the footer check must come before the
        // casts below, which would fail on a FootViewHolder.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FOOTER) {
            return;
        }
        if (mType == 1) {
            onBindGroupListHolder((GroupGoodsListHolder) holder, position);
        } else {
            onBindGridHolder((GoodsGridHolder) holder, position);
        }
    }

    private void onBindGridHolder(final GoodsGridHolder holder, int position) {
        // Holders are recycled, so every view touched in the group-buy branch below is first reset
        // here to its plain-goods state.
        final ShoppingGoodsListItem item = mSections.get(position);
        holder.rl_groupbuy.setVisibility(View.GONE);
        holder.tv_prod2.setVisibility(View.GONE);
        holder.iv_price_icon.setVisibility(View.VISIBLE);
        if (!StringUtils.isBlank(item.getDigest())) {
            holder.tv_prod.setVisibility(View.VISIBLE);
            holder.tv_prod.setText(item.getDigest());
        }
        holder.tvName.setText(item.getTitle());
        holder.tvPrice.setText(StringUtils.getRealPrice(item.getPrice()));
        //打折单位
        String unitippto = item.getOrigin_price();
        // "0" is the marker for "no discount to show"; it stays when the original price is null or
        // empty.
        String unitint = "0";
        if (!TextUtils.isEmpty(unitippto)) {
            unitint = calculateDiscount(item.getPrice(), unitippto);
        }
        // A result of "0" (bad or non-positive prices) or "10.0" hides the badge.
        if ("0".equals(unitint) || "10.0".equals(unitint)) {
            holder.goodsShoppingDiscount.setVisibility(View.GONE);
        } else {
            holder.goodsShoppingDiscount.setVisibility(View.VISIBLE);
            holder.goodsShoppingDiscountNum.setText(unitint);
        }
        // Whatever the ratio, the badge is only kept for items tagged with the group tag id.
        if (item.getTag_ids() == null || !item.getTag_ids().contains(LocalVariable.getInstance().getGroupTagsId())) {
            holder.goodsShoppingDiscount.setVisibility(View.GONE);
        }
        // Clears the strike-through and grey colour that the group-buy branch may have set on this
        // recycled view.
        holder.tvPrice.getPaint().setFlags(0);
        holder.tvPrice.setTextColor(Color.parseColor("#F24868"));
        //水印
        if (!StringUtils.isBlank(item.getWatermark_pic())) {
            // The watermark is loaded when the item has one; otherwise the view and any load still
            // running for it are cleared.
            ImageLoader.showImage(mContext, holder.sdv_icon, item.getWatermark_pic());
        } else {
            com.bumptech.glide.Glide.with(mContext).clear(holder.sdv_icon);
        }
        //图片
        if (item.getItem_imgs() != null && item.getItem_imgs().size() > 0) {
            ShoppingGoodsDetailItem.ItemImgsBean bean = item.getItem_imgs().get(0);
            if (bean != null) {
                if (!StringUtils.isBlank(bean.getUrl()))
                    ImageLoader.showImage(mContext, holder.ivAvatar, bean.getUrl());
            }
        } else {
            if (!StringUtils.isBlank(item.getPic_url())) {
                ImageLoader.showImage(mContext, holder.ivAvatar, item.getPic_url());
            }
        }
        //item点击事件
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail page receives the alias, id and tab name, and "GroupEnd" is added
                // only when the listing time is exactly "end".
                Bundle mBundle = new Bundle();
                mBundle.putString("alias", item.getAlias());
                mBundle.putInt("itemid", item.getItem_id());
                mBundle.putString("TabName", categoryStr);
                if (!StringUtils.isBlank(item.getAuto_listing_time()) && item.getAuto_listing_time().equals("end")) {
                    mBundle.putBoolean("GroupEnd", true);
                }
                // The cast needs the RecyclerView to be inflated with an Activity context; any
                // other context type throws ClassCastException here.
                EasyPageManager.shoppingdetail.showMyPage((Activity) holder.rootView.getContext(), mBundle);
                // Search clicks log under "shopingsearch" with the keyword; every other tab logs
                // under "shopinghome".
                if (!StringUtils.isBlank(categoryStr) && categoryStr.equals("search")) {
                    HashMap<String, String> pagemaps = new HashMap<>();
                    pagemaps.put("tabname", categoryStr);
                    pagemaps.put("itemid", "" + item.getItem_id());
                    pagemaps.put("keyword", mKeyword);
                    TracLog.opClick("shopingsearch", "shoppingitem", pagemaps);
                } else {
                    HashMap<String, String> pagemaps = new HashMap<>();
                    pagemaps.put("tabname", categoryStr);
                    pagemaps.put("itemid", "" + item.getItem_id());
                    TracLog.opClick("shopinghome", "shoppingitem", pagemaps);
                }
            }
        });

        // Stays 0 when the time is blank or "end", so the "not started yet" test below,
        // currentTimeMillis() < 0, is never true for those items.
        long finalOpenTime = 0;
        String time = item.getAuto_listing_time();
        if (!StringUtils.isBlank(time) && !time.equals("end")) {
            // Only a real timestamp is parsed; "end" is a state marker, not a date.
            finalOpenTime = TimestampUtils.str2Stamp(time, "yyyy-MM-dd HH:mm:ss");

        }
        if (item.getTag_ids() != null && item.getTag_ids().size() > 0) {

            for (int i = 0; i < item.getTag_ids().size(); i++) {
                // On each group-tag match the cell switches to the group-buy look: tvPrice shows
                // the original price struck through, and tv_price shows the current price.
                if (item.getTag_ids().get(i) == LocalVariable.getInstance().getGroupTagsId()) {
                    holder.rl_groupbuy.setVisibility(View.VISIBLE);
                    holder.tv_prod.setVisibility(View.GONE);
                    if (!StringUtils.isBlank(item.getDigest())) {
                        holder.tv_prod2.setVisibility(View.VISIBLE);
                        holder.tv_prod2.setText(item.getDigest());
                    } else {
                        holder.tv_prod2.setVisibility(View.GONE);
                    }
                    holder.tv_price.setVisibility(View.VISIBLE);
                    // "0" is shown when the item has no original price.
                    holder.tvPrice.setText("0");
                    if (!StringUtils.isBlank(item.getOrigin_price())) {
                        holder.tvPrice.setText(item.getOrigin_price());
                    }
                    holder.goods_price_icon.setImageResource(R.drawable.currency_symbol_6);
                    holder.tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tvPrice.setTextColor(Color.parseColor("#676767"));
                    holder.tv_price.setText(StringUtils.getRealPrice(item.getPrice()));
                    holder.tv_end.setVisibility(View.GONE);
                    // Three states: opening time still in the future (countdown shown), listing
                    // time "end" (ended, price hidden), otherwise the sale is running.
                    if (System.currentTimeMillis() < finalOpenTime) {
                        holder.rl_groupbuy.setBackgroundResource(R.drawable.shopping_group_nostart);
                        holder.rl_time.setVisibility(View.VISIBLE);
                        holder.tv_grouping.setVisibility(View.GONE);
                        holder.tv_group_time.setText(TimestampUtils.viewShoppingGroupTime(finalOpenTime));
                    } else {
                        if (!StringUtils.isBlank(time) && time.equals("end")) {
                            holder.rl_groupbuy.setBackgroundResource(R.drawable.shopping_group_end);
                            holder.tv_end.setVisibility(View.VISIBLE);
                            holder.tv_price.setVisibility(View.GONE);
                            holder.rl_time.setVisibility(View.GONE);
                            holder.tv_grouping.setVisibility(View.GONE);
                            holder.iv_price_icon.setVisibility(View.GONE);
                        } else {
                            holder.rl_groupbuy.setBackgroundResource(R.drawable.shopping_group_snapped);
                            holder.rl_time.setVisibility(View.GONE);
                            holder.tv_grouping.setVisibility(View.VISIBLE);
                            holder.rl_time.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Divides the current price by the parsed original price and by ten, and returns it as text
     * with one decimal. Example: nowPrice 80 and originPrice "100" give 80 / 100 / 10 = 0.08,
     * formatted as "0.1". An unparsable original price leaves originPriceFL at 0, which returns
     * "0".
     */
    private String calculateDiscount(int nowPrice, String originPrice) {
        float originPriceFL = 0.0f;

        try {
            originPriceFL = Float.parseFloat(originPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-positive price on either side returns "0", which both binders treat as "hide the
        // badge" and which also avoids dividing by zero.
        if (originPriceFL <= 0.0f || nowPrice <= 0) {
            return "0";
        } else {
            float x = nowPrice / originPriceFL / 10.0f;
            // Formatter rounds half-up to one decimal using the default locale.
            return String.format("%.1f", x);
        }
    }

    /**
     * Binds a group-buy list row: image, title, discount badge, then a buy button whose text and
     * action depend on the opening time.
     */
    private void onBindGroupListHolder(final GroupGoodsListHolder holder, int position) {
        final ShoppingGoodsListItem item = mSections.get(position);
        String time = item.getAuto_listing_time();
        // Same rule as the grid: 0 for a blank or "end" time, otherwise the parsed timestamp, made
        // final so the click listener can use it.
        final long finalOpenTime = !StringUtils.isBlank(time) && !time.equals("end")
                ? TimestampUtils.str2Stamp(time, "yyyy-MM-dd HH:mm:ss") : 0;
        if (item.getItem_imgs() != null && item.getItem_imgs().size() > 0) {
            ShoppingGoodsDetailItem.ItemImgsBean bean = item.getItem_imgs().get(0);
            // Unlike the grid, a null first image or one with a blank URL falls back to pic_url
            // here.
            if (bean != null && !StringUtils.isBlank(bean.getUrl())) {
                ImageLoader.showImage(mContext, holder.iv_photo, bean.getUrl());
            } else {
                ImageLoader.showImage(mContext, holder.iv_photo, item.getPic_url());
            }
        } else {
            if (!StringUtils.isBlank(item.getPic_url())) {
                ImageLoader.showImage(mContext, holder.iv_photo, item.getPic_url());
            }
        }

        holder.tv_title.setText(item.getTitle());
        if (StringUtils.isBlank(item.getDigest())) {
            holder.tv_desc.setVisibility(View.GONE);
        } else {
            holder.tv_desc.setText(item.getDigest());
            holder.tv_desc.setVisibility(View.GONE);
        }
        //打折单位
        String unitippto = item.getOrigin_price();
        String unitint = "0";
        if (!TextUtils.isEmpty(unitippto)) {
            unitint = calculateDiscount(item.getPrice(), unitippto);
        }
        // Same hide rule as the grid: "0" or "10.0" hides the badge.
        if ("0".equals(unitint) || "10.0".equals(unitint)) {
            holder.goodsShoppingDiscount.setVisibility(View.GONE);
        } else {
            holder.goodsShoppingDiscount.setVisibility(View.VISIBLE);
            holder.goodsShoppingDiscountNum.setText(unitint);
        }
        // Only group-tagged items keep the badge.
        if (item.getTag_ids() == null || !item.getTag_ids().contains(LocalVariable.getInstance().getGroupTagsId())) {
            holder.goodsShoppingDiscount.setVisibility(View.GONE);
        }
        // Reset for recycled rows; its visibility is the state flag read later by iv_buy's click
        // listener, and it is visible only in the "not started" branch.
        holder.tv_time.setVisibility(View.GONE);
        if (item.getTag_ids() != null && item.getTag_ids().size() > 0) {
            for (int i = 0; i < item.getTag_ids().size(); i++) {
                // Only the first matching tag is used, because of the break below.
                if (item.getTag_ids().get(i) == LocalVariable.getInstance().getGroupTagsId()) {
                    // The opening time is still in the future, so the button becomes a reminder
                    // and the opening time is shown.
                    if (System.currentTimeMillis() < finalOpenTime) {
                        holder.iv_buy.setBackgroundResource(R.drawable.btn_tixingwo_selector);
                        holder.iv_buy.setText(StringUtils.getString(R.string.remind_me));
                        holder.tv_price.setText(StringUtils.getRealPrice(item.getPrice()));
                        holder.tv_oldprice.setText("0");
                        if (!StringUtils.isBlank(item.getOrigin_price())) {
                            holder.tv_oldprice.setText(item.getOrigin_price());
                        }
                        holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.tv_time.setVisibility(View.VISIBLE);
                        // The formatted opening time is followed by a fixed suffix string.
                        holder.tv_time.setText(TimestampUtils.viewShoppingGroupTime(finalOpenTime) + "准点开抢");
                    } else {
                        // Ended sale: the button shows the sold-out state and the time stays
                        // hidden.
                        if (!StringUtils.isBlank(time) && time.equals("end")) {
                            holder.tv_time.setVisibility(View.GONE);
                            holder.iv_buy.setBackgroundResource(R.drawable.btn_qiangguangle);
                            holder.iv_buy.setText(StringUtils.getString(R.string.run_out));
                            holder.tv_price.setText(StringUtils.getRealPrice(item.getPrice()));
                            holder.tv_oldprice.setText("0");
                            if (!StringUtils.isBlank(item.getOrigin_price())) {
                                holder.tv_oldprice.setText(item.getOrigin_price());
                            }
                            holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        } else {
                            // Sale running: the button shows the buy-now state.
                            holder.tv_time.setVisibility(View.GONE);
                            holder.iv_buy.setBackgroundResource(R.drawable.btn_mashangqiang_selector);
                            holder.iv_buy.setText(StringUtils.getString(R.string.grab_now));
                            holder.tv_price.setText(StringUtils.getRealPrice(item.getPrice()));
                            holder.tv_oldprice.setText("0");
                            if (!StringUtils.isBlank(item.getOrigin_price())) {
                                holder.tv_oldprice.setText(item.getOrigin_price());
                            }
                            holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                    }
                    break;
                }
            }
        }
        // The button's action follows tv_time's visibility as set above: visible means a calendar
        // reminder, hidden means opening the detail page.
        holder.iv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.tv_time.getVisibility() == View.VISIBLE) {
                    // Uses the item title, the id as a string and the parsed opening time, then
                    // logs a "remind" click under "shopinggroup".
                    CalendarUtils.setGroupNotice(holder.rootView.getContext(), item.getTitle(), item.getItem_id() + "", finalOpenTime);
                    HashMap<String, String> pagemaps = new HashMap<>();
                    pagemaps.put("itemid", "" + item.getItem_id());
                    TracLog.opClick("shopinggroup", "remind", pagemaps);
                } else {
                    // Builds the same detail bundle and logging as the row click below.
                    Bundle mBundle = new Bundle();
                    mBundle.putString("alias", item.getAlias());
                    mBundle.putInt("itemid", item.getItem_id());
                    mBundle.putString("TabName", categoryStr);
                    if (!StringUtils.isBlank(item.getAuto_listing_time()) && item.getAuto_listing_time().equals("end")) {
                        mBundle.putBoolean("GroupEnd", true);
                    }
                    EasyPageManager.shoppingdetail.showMyPage((Activity) holder.rootView.getContext(), mBundle);
                    if (!StringUtils.isBlank(categoryStr) && categoryStr.equals("search")) {
                        HashMap<String, String> pagemaps = new HashMap<>();
                        pagemaps.put("tabname", categoryStr);
                        pagemaps.put("itemid", "" + item.getItem_id());
                        pagemaps.put("keyword", mKeyword);
                        TracLog.opClick("shopingsearch", "shoppingitem", pagemaps);
                    } else {
                        HashMap<String, String> pagemaps = new HashMap<>();
                        pagemaps.put("tabname", categoryStr);
                        pagemaps.put("itemid", "" + item.getItem_id());
                        TracLog.opClick("shopinghome", "shoppingitem", pagemaps);
                    }
                }
            }
        });

        // Tapping anywhere else on the row always opens the detail page, even before the sale
        // starts.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mBundle = new Bundle();
                mBundle.putString("alias", item.getAlias());
                mBundle.putInt("itemid", item.getItem_id());
                mBundle.putString("TabName", categoryStr);
                if (!StringUtils.isBlank(item.getAuto_listing_time()) && item.getAuto_listing_time().equals("end")) {
                    mBundle.putBoolean("GroupEnd", true);
                }
                EasyPageManager.shoppingdetail.showMyPage((Activity) holder.rootView.getContext(), mBundle);
                if (!StringUtils.isBlank(categoryStr) && categoryStr.equals("search")) {
                    HashMap<String, String> pagemaps = new HashMap<>();
                    pagemaps.put("tabname", categoryStr);
                    pagemaps.put("itemid", "" + item.getItem_id());
                    pagemaps.put("keyword", mKeyword);
                    TracLog.opClick("shopingsearch", "shoppingitem", pagemaps);
                } else {
                    HashMap<String, String> pagemaps = new HashMap<>();
                    pagemaps.put("tabname", categoryStr);
                    pagemaps.put("itemid", "" + item.getItem_id());
                    TracLog.opClick("shopinghome", "shoppingitem", pagemaps);
                }
            }
        });
    }


    /**
     * Wraps the adapter's footer view; it is an inner class so it can read mFooterView, and it
     * looks up no child views.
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
     * Holds the views of item_goods_grid, found once when the holder is created so binding does
     * not search the view tree again.
     */
    static class GoodsGridHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvName;
        TextView tvPrice;
        ImageView ivAvatar;
        RelativeLayout rl_groupbuy;
        TextView tv_price;
        TextView tv_group_start;
        TextView tv_group_time;
        RelativeLayout rl_time;
        TextView tv_end;
        TextView tv_grouping;
        TextView tv_prod;
        TextView tv_prod2;
        ImageView goods_price_icon;
        ImageView sdv_icon;
        ImageView iv_price_icon;
        LinearLayout goodsShoppingDiscount;
        TextView goodsShoppingDiscountNum;

        public GoodsGridHolder(View rootView) {
            super(rootView);
            // rootView is kept so click listeners can be attached to the whole cell and its
            // context read for navigation.
            this.rootView = rootView;
            tvName = (TextView) this.rootView.findViewById(R.id.goods_name);
            tvPrice = (TextView) this.rootView.findViewById(R.id.goods_price);
            ivAvatar = (ImageView) this.rootView.findViewById(R.id.goods_icon);
            rl_groupbuy = (RelativeLayout) this.rootView.findViewById(R.id.rl_groupbuy);
            tv_price = (TextView) this.rootView.findViewById(R.id.tv_price);
            tv_group_start = (TextView) this.rootView.findViewById(R.id.tv_group_start);
            tv_group_time = (TextView) this.rootView.findViewById(R.id.tv_group_time);
            rl_time = (RelativeLayout) this.rootView.findViewById(R.id.rl_time);
            tv_end = (TextView) this.rootView.findViewById(R.id.tv_end);
            tv_grouping = (TextView) this.rootView.findViewById(R.id.tv_grouping);
            tv_prod = (TextView) this.rootView.findViewById(R.id.tv_prod);
            tv_prod2 = (TextView) this.rootView.findViewById(R.id.tv_prod2);
            goods_price_icon = (ImageView) this.rootView.findViewById(R.id.goods_price_icon);
            sdv_icon = (ImageView) this.rootView.findViewById(R.id.sdv_icon);
            iv_price_icon = (ImageView) this.rootView.findViewById(R.id.iv_price_icon);
            goodsShoppingDiscount = (LinearLayout) this.rootView.findViewById(R.id.goods_shopping_discount);
            goodsShoppingDiscountNum = (TextView) this.rootView.findViewById(R.id.goods_shopping_discount_num);
        }
    }

    /**
     * Holds the views of the group-buy list row layout; iv_buy is declared as a TextView because
     * its text and background are both set while binding.
     */
    static class GroupGoodsListHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iv_photo;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        TextView tv_oldprice;
        TextView tv_time;
        TextView iv_buy;
        LinearLayout goodsShoppingDiscount;
        TextView goodsShoppingDiscountNum;

        public GroupGoodsListHolder(View rootView) {
            super(rootView);
            // rootView gives the click listeners the row's context for navigation and calendar
            // reminders.
            this.rootView = rootView;
            iv_photo = (ImageView) this.rootView.findViewById(R.id.iv_photo);
            tv_title = (TextView) this.rootView.findViewById(R.id.tv_title);
            tv_desc = (TextView) this.rootView.findViewById(R.id.tv_desc);
            tv_price = (TextView) this.rootView.findViewById(R.id.tv_price);
            tv_oldprice = (TextView) this.rootView.findViewById(R.id.tv_oldprice);
            tv_time = (TextView) this.rootView.findViewById(R.id.tv_time);
            iv_buy = (TextView) this.rootView.findViewById(R.id.iv_buy);
            goodsShoppingDiscount = (LinearLayout) this.rootView.findViewById(R.id.goods_shopping_discount);
            goodsShoppingDiscountNum = (TextView) this.rootView.findViewById(R.id.goods_shopping_discount_num);
        }
    }

    /**
     * Holds views found by id in a list-style goods row with three image slots and a price pair.
     */
    static class GoodsListHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tv_group_unstart;
        TextView tv_title;
        ImageView iv_img1;
        ImageView iv_img2;
        ImageView iv_img3;
        TextView goods_desc;
        RelativeLayout rl_group_start;
        TextView tv_price;
        TextView tv_oldprice;

        /**
         * Each view is looked up once here, and the lookups depend on those ids being in the
         * layout given to this holder.
         */
        public GoodsListHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            tv_group_unstart = (TextView) this.rootView.findViewById(R.id.tv_group_unstart);
            tv_title = (TextView) this.rootView.findViewById(R.id.tv_title);
            iv_img1 = (ImageView) this.rootView.findViewById(R.id.iv_img1);
            iv_img2 = (ImageView) this.rootView.findViewById(R.id.iv_img2);
            iv_img3 = (ImageView) this.rootView.findViewById(R.id.iv_img3);
            goods_desc = (TextView) this.rootView.findViewById(R.id.goods_desc);
            rl_group_start = (RelativeLayout) this.rootView.findViewById(R.id.rl_group_start);
            tv_price = (TextView) this.rootView.findViewById(R.id.tv_price);
            tv_oldprice = (TextView) this.rootView.findViewById(R.id.tv_oldprice);
        }
    }


}
