/*
 * Lays out countdown-sale goods in a grid where each item fills a whole, half or third of a row.
 * getItemViewType picks each position's width from the ITEM_LAYOUT table so that rows come out
 * full. onCreateViewHolder inflates the matching layout, onBindViewHolder fills it with photo,
 * prices and discount, and the span lookup installed in onAttachedToRecyclerView turns each type
 * into a span size. Tapping an item opens its shopping detail page and logs the click.
 */
package com.evrovan.upd.x1.adapter.shopping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.HashMap;
import java.util.List;

public class ShoppingCountdownListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row n-1 lists the view type of each position when the list holds n items, for n from 1 to 9,
     * and each row's entries make up whole grid rows; for example, n = 5 gives {2,2,3,3,3}: two
     * halves filling one row, then three thirds filling the next.
     */
    private static final int[][] ITEM_LAYOUT = {{1}, {2, 2}, {3, 3, 3}, {2, 2, 2, 2}, {2, 2, 3, 3, 3}, {3, 3, 3, 3, 3, 3}, {2, 2, 2, 2, 3, 3, 3}, {2, 2, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3, 3}};

    /**
     * Each type value equals the number of items that share one grid row: 1 fills a row alone, 2
     * share a row, 3 share a row.
     */
    private static final int ITEM_TYPE_SINGLE = 1;
    private static final int ITEM_TYPE_DOUBLE = 2;
    private static final int ITEM_TYPE_TRIPLE = 3;

    private Context mContext;
    private List<ShoppingGoodsListItem> listDatas;

    public ShoppingCountdownListAdapter(Context context, List<ShoppingGoodsListItem> list) {
        mContext = context;
        listDatas = list;
    }

    public void setList(List<ShoppingGoodsListItem> list) {
        listDatas = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is returned for an empty list, which has no positions and so creates no holders.
        if (listDatas == null || listDatas.size() < 1) {
            return 0;
        }
        int keyCount = 9;
        // For more than nine items, tempPosition works out to size % 9 - 1. The first size % 9
        // items follow the table, and all later ones are triples that fill whole rows, since what
        // remains is a multiple of nine. Example: 11 items give tempPosition 1, so positions 0 and
        // 1 use {2,2} and positions 2 to 10 are nine triples; 18 items give -1, making every
        // position triple.
        if (listDatas.size() > keyCount) {
            int tempPosition = listDatas.size() - (listDatas.size() / keyCount) * keyCount - 1;
            if (position > tempPosition) {
                return ITEM_TYPE_TRIPLE;
            }
            return ITEM_LAYOUT[tempPosition][position];
        } else {
            // For one to nine items the table row is chosen by the count itself, and position is
            // always below that count, so both indexes stay in range.
            return ITEM_LAYOUT[listDatas.size() - 1][position];
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_SINGLE:
                return new SingleViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.countdown_shopping_single_item, parent, false));
            case ITEM_TYPE_DOUBLE:
                return new DoubleViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.countdown_shopping_double_item, parent, false));
            case ITEM_TYPE_TRIPLE:
                return new TripleViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.countdown_shopping_triple_item, parent, false));
            default:
                throw new IllegalArgumentException("Wrong type!");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from size and position, which gives the same value the holder was
        // created for.
        int ItemViewType = getItemViewType(position);
        final ShoppingGoodsListItem goodsItem = listDatas.get(position);
        switch (ItemViewType) {
            case ITEM_TYPE_SINGLE:
                onBindSignleViewHolder((SingleViewHolder) holder, position);
                break;
            case ITEM_TYPE_DOUBLE:
                onBindDoubleViewHolder((DoubleViewHolder) holder, position);
                break;
            case ITEM_TYPE_TRIPLE:
                onBindTripleViewHolder((TripleViewHolder) holder, position);
                break;
        }
        // The listener is set again on every bind, so a recycled holder opens the item it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle shopping = new Bundle();
                shopping.putString("alias", goodsItem.getAlias());
                shopping.putInt("itemid", goodsItem.getItem_id());
                shopping.putString("TabName", "精选");
                // The item view's context is cast to Activity, so the list must be shown with an
                // Activity context or this throws ClassCastException.
                EasyPageManager.shoppingdetail.showMyPage((Activity) holder.itemView.getContext(), shopping);
                HashMap<String, String> params = new HashMap<>();
                params.put("tabname", "精选");
                params.put("itemid", goodsItem.getItem_id() + "");
                TracLog.opClick("shopinghome", "shoppingitem", params);
            }
        });
    }

    private void onBindSignleViewHolder(SingleViewHolder holder, int position) {
        ShoppingGoodsListItem item = listDatas.get(position);
        // The single layout loads the full picture URL with a placeholder, while the double and
        // triple layouts load the thumbnail URL.
        ImageLoader.newBuilder().targetImageView(holder.photo).imageUrl(item.getPic_url())
                .placeHolder(R.drawable.icon_photo).build().load();
        holder.title.setText(item.getTitle());
        holder.desc.setText(listDatas.get(position).getDigest());
        holder.price.setText(StringUtils.getRealPrice(listDatas.get(position).getPrice()));
        String originPrice = listDatas.get(position).getOrigin_price();
        // An empty original price is displayed as "0"; the discount below is still computed from
        // the unmodified value, which calculateDiscount also turns into "0".
        if (TextUtils.isEmpty(originPrice)) {
            originPrice = "0";
        }
        holder.oldPrice.setText(originPrice);
        // setFlags replaces all of the paint's flags, so anti-aliasing is set again alongside
        // strike-through.
        holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.discount.setText(calculateDiscount(listDatas.get(position).getPrice(), listDatas.get(position).getOrigin_price()));
    }

    private void onBindDoubleViewHolder(DoubleViewHolder holder, int position) {
        ShoppingGoodsListItem item = listDatas.get(position);
        ImageLoader.showImage(mContext, holder.photo, item.getPic_thumb_url());
        holder.price.setText(StringUtils.getRealPrice(listDatas.get(position).getPrice()));
        String originPrice = listDatas.get(position).getOrigin_price();
        if (TextUtils.isEmpty(originPrice)) {
            originPrice = "0";
        }
        holder.oldPrice.setText(originPrice);
        holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.discount.setText(calculateDiscount(listDatas.get(position).getPrice(), listDatas.get(position).getOrigin_price()));
    }

    private void onBindTripleViewHolder(TripleViewHolder holder, int position) {
        ShoppingGoodsListItem item = listDatas.get(position);
        ImageLoader.showImage(mContext, holder.photo, item.getPic_thumb_url());
        holder.price.setText(StringUtils.getRealPrice(listDatas.get(position).getPrice()));
        String originPrice = listDatas.get(position).getOrigin_price();
        if (TextUtils.isEmpty(originPrice)) {
            originPrice = "0";
        }
        holder.oldPrice.setText(originPrice);
        holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.discount.setText(calculateDiscount(listDatas.get(position).getPrice(), listDatas.get(position).getOrigin_price()));
    }

    /**
     * A null or unparsable original price is caught, leaving price at 0. Either price being zero
     * or below yields "0". Otherwise the int is promoted to float, so nothing is truncated, and
     * the result is prise / price / 10 to one decimal; for example, 5000 and "100" give 50, then
     * 5.0, returned as "5.0".
     */
    private String calculateDiscount(int prise, String oldPrise) {
        float price = 0f;
        try {
            price = Float.parseFloat(oldPrise);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (price <= 0 || prise <= 0) {
            return "0";
        }
        float temp = prise / price;
        float result = temp / 10f;
        return String.format("%.1f", result);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Sizes of 6, 3 and 2 make every table row add up to six spans: one single,
                    // two doubles or three triples per row. Any other type, such as the 0 of an
                    // empty list, gets 2.
                    int type = recyclerView.getAdapter().getItemViewType(position);
                    if (type == ITEM_TYPE_SINGLE) {
                        return 2 * 3;
                    } else if (type == ITEM_TYPE_DOUBLE) {
                        return 3;
                    } else if (type == ITEM_TYPE_TRIPLE) {
                        return 2;
                    }
                    return 2;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // listDatas must be non-null here, even though getItemViewType tolerates null.
        return listDatas.size();
    }

    /**
     * Each holder looks up its layout's views once when the row is inflated, and binding then
     * writes straight to these fields.
     */
    class TripleViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView price;
        TextView oldPrice;
        TextView discount;

        public TripleViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView
                    .findViewById(R.id.countdown_shopping_triple_photo);
            price = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_triple_price);
            oldPrice = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_triple_oldprice);
            discount = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_triple_discount);
        }
    }

    class DoubleViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView price;
        TextView oldPrice;
        TextView discount;

        public DoubleViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView
                    .findViewById(R.id.countdown_shopping_double_photo);
            price = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_double_price);
            oldPrice = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_double_oldprice);
            discount = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_double_discount);
        }
    }

    /**
     * Only the single layout carries a title and a description, which onBindSignleViewHolder
     * fills.
     */
    class SingleViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView title;
        TextView desc;
        TextView price;
        TextView oldPrice;
        TextView discount;

        public SingleViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView
                    .findViewById(R.id.countdown_shopping_single_photo);
            title = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_single_title);
            desc = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_single_desc);
            price = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_single_price);
            oldPrice = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_single_oldprice);
            discount = (TextView) itemView
                    .findViewById(R.id.countdown_shopping_single_discount);
        }
    }

}
