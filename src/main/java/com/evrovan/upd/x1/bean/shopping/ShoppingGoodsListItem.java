/*
 * Holds one listed product's data: identifiers, flags, title, description, prices, picture and
 * share links, stock and sale counts, postage values, tags, image entries and a nested bean. Every
 * method is a plain getter or setter, so nothing is computed, checked or converted, and values
 * come back exactly as stored. Fields start at Java defaults (0, false, null) until set. Field
 * declarations sit between accessors, which Java allows because a class's fields are visible to
 * all its methods regardless of position.
 */
package com.evrovan.upd.x1.bean.shopping;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class ShoppingGoodsListItem {

    private int item_id;
    private int kdt_id;
    private boolean is_listing;
    private boolean is_lock;
    private String title;
    private String detail_url;
    private String desc;
    /**
     * price and post_fee are ints while origin_price is a String, so code comparing current and
     * original price must convert one side itself.
     */
    private int price;
    private String pic_thumb_url;
    private String pic_url;
    private int sold_num;
    private boolean purchase_right;
    private int buy_quota;
    private int post_type;
    private int post_fee;
    private int cid;
    private String auto_listing_time;
    private String item_type;
    private String origin_price;
    private String messages;
    private String alias;
    private String share_url;
    private int quantity;
    private String watermark_pic;
    private String digest;

    /**
     * Read through isJoin_level_discount, following the is-prefix convention for boolean getters;
     * is_listing, is_lock and purchase_right follow the same pattern, which yields names like
     * isIs_listing.
     */
    private boolean join_level_discount;

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getOrigin_price() {
        return origin_price;
    }

    public void setOrigin_price(String origin_price) {
        this.origin_price = origin_price;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public boolean isJoin_level_discount() {
        return join_level_discount;
    }

    public void setJoin_level_discount(boolean join_level_discount) {
        this.join_level_discount = join_level_discount;
    }

    /**
     * Stored as an ArrayList but exposed as a List by getTag_ids. The getter returns the same list
     * object, so changes made through it alter this bean's tags. setTag_ids requires an ArrayList,
     * which is narrower than the getter's type.
     */
    private ArrayList<Integer> tag_ids;

    public List<Integer> getTag_ids() {
        return tag_ids;
    }

    public void setTag_ids(ArrayList<Integer> tag_ids) {
        this.tag_ids = tag_ids;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Declared after its accessors; until setCreated runs, getCreated returns null.
     */
    private String created;

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getPost_type() {
        return post_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isIs_listing() {
        return is_listing;
    }

    public void setIs_listing(boolean is_listing) {
        this.is_listing = is_listing;
    }

    public boolean isIs_lock() {
        return is_lock;
    }

    public void setIs_lock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    /**
     * Has no members, so an instance carries no data, and hotel_extend stays null unless
     * setHotel_extend supplies one.
     */
    public static class HotelExtendBean {
    }

    private ShoppingGoodsListItem.HotelExtendBean hotel_extend;

    public ShoppingGoodsListItem.HotelExtendBean getHotel_extend() {
        return hotel_extend;
    }

    public void setHotel_extend(ShoppingGoodsListItem.HotelExtendBean hotel_extend) {
        this.hotel_extend = hotel_extend;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSold_num() {
        return sold_num;
    }

    public void setSold_num(int sold_num) {
        this.sold_num = sold_num;
    }

    public boolean isPurchase_right() {
        return purchase_right;
    }

    public void setPurchase_right(boolean purchase_right) {
        this.purchase_right = purchase_right;
    }

    public int getBuy_quota() {
        return buy_quota;
    }

    public void setBuy_quota(int buy_quota) {
        this.buy_quota = buy_quota;
    }

    public int getPost_fee() {
        return post_fee;
    }

    public void setPost_fee(int post_fee) {
        this.post_fee = post_fee;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setAuto_listing_time(String auto_listing_time) {
        this.auto_listing_time = auto_listing_time;
    }

    public String getAuto_listing_time() {
        return auto_listing_time;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getKdt_id() {
        return kdt_id;
    }

    public void setKdt_id(int kdt_id) {
        this.kdt_id = kdt_id;
    }

    public String getPic_thumb_url() {
        return pic_thumb_url;
    }

    public void setPic_thumb_url(String pic_thumb_url) {
        this.pic_thumb_url = pic_thumb_url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public List<ShoppingGoodsDetailItem.ItemImgsBean> getItem_imgs() {
        return item_imgs;
    }

    public void setItem_imgs(List<ShoppingGoodsDetailItem.ItemImgsBean> item_imgs) {
        this.item_imgs = item_imgs;
    }

    /**
     * Reuses the image entry type nested in ShoppingGoodsDetailItem, so this list and a detail
     * item's image list share one element type. getItem_imgs returns this list itself, not a copy.
     */
    private List<ShoppingGoodsDetailItem.ItemImgsBean> item_imgs;

    public String getWatermark_pic() {
        return watermark_pic;
    }

    public void setWatermark_pic(String watermark_pic) {
        this.watermark_pic = watermark_pic;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getDigest() {
        return digest;
    }
}
