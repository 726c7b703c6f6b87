/*
 * Builds string parameter maps for the shop's HTTP calls, hands them to the shared HttpPresenter,
 * and either turns each response into HttpListener callbacks or passes the caller's RxJava
 * Observer through unchanged. doLogin stores an access token and a cookie pair in LocalVariable's
 * preferences. The pay, cart, review and cart-count calls read that access_token back, so they
 * depend on an earlier successful doLogin. The listing, detail and comment calls send
 * lv.getToken() instead. Their responses go through a parse step before the listener sees them.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.upd.x1.bean.EShopComment;
import com.evrovan.upd.x1.bean.EShopGoodDetialBean;
import com.evrovan.upd.x1.bean.EShopGoodTagsBean;
import com.evrovan.upd.x1.bean.EShopGoodsBean;
import com.evrovan.upd.x1.bean.EShopLoginBean;
import com.evrovan.upd.x1.bean.shopping.ShoppingCommentItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsDetailItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingHeaderItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.ShoppingAddBean;
import com.evrovan.upd.x1.http.ShoppingCartCountBean;
import com.evrovan.upd.x1.http.ShoppingGoodsPayBean;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.StringUtils;

import io.reactivex.Observer;

import java.util.HashMap;
import java.util.List;

public class ShoppingDataManager extends BaseHttpManager {

    /**
     * Shared LocalVariable singleton that the static calls here use for tokens, the saved shop id
     * and the preference store.
     */
    public static LocalVariable lv = LocalVariable.getInstance();
    private static String TAG = "ShoppingDataManager";
    /**
     * Fixed page size for both goods-list requests; the comment list takes its page size from the
     * caller instead.
     */
    public static final int PAGESIZE = 20;

    /**
     * Sends an empty parameter map and, on success, writes the three login values to preferences
     * under access_token, cookie_key and cookie_value. The listener is used only to report errors,
     * so a caller sees success only through those stored preferences.
     */
    public static void doLogin(Context context, final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();

        HttpPresenter.getInstance().eshopLogin(map, new SubscriberListener<EShopLoginBean>() {
            @Override
            public void onNext(EShopLoginBean bean) {
                super.onNext(bean);
                String token = bean.access_token;
                String cookieValue = bean.cookie_value;
                String cookieKey = bean.cookie_key;
                LocalVariable.getInstance().saveStrSP("access_token", token);
                LocalVariable.getInstance().saveStrSP("cookie_key", cookieKey);
                LocalVariable.getInstance().saveStrSP("cookie_value", cookieValue);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * Fetches the tag list, the header items and the group-buy picture in one call and forwards
     * all three through parseGoodTags.
     */
    public static void doGoodsTags(Context context, final HttpListener listener) {
        HashMap<String, String> map = new HashMap<>();

        HttpPresenter.getInstance().eshopTags(map, new SubscriberListener<EShopGoodTagsBean>() {
            @Override
            public void onNext(EShopGoodTagsBean bean) {
                super.onNext(bean);
                parseGoodTags(bean, listener);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    private static void parseGoodTags(EShopGoodTagsBean bean, final HttpListener listener) {
        List<ShoppingTagsItem> tags = bean.tags;
        List<ShoppingHeaderItem> heads = bean.heads;
        // Defaults to an empty string when the response has no group_buying block.
        String groupPicUrl = "";
        if (bean.group_buying != null) {
            groupPicUrl = bean.group_buying.pic_url;
        }

        if (listener != null) {
            listener.onSuccess(tags, heads, groupPicUrl);
        }
    }


    /**
     * Requests one page of goods on sale. A tagId of -1 means no tag filter, and an empty query is
     * left out. The sorting pair is then chosen from the tag and from order_by. page_size is
     * always PAGESIZE.
     */
    public static void doGoodsList(Context context, final HttpListener listener, long tagId, int pageNumber, String query, String order_by, int withDesc) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        if (tagId != -1) {
            map.put("tag_id", "" + tagId);
        }
        if (!TextUtils.isEmpty(query)) {
            map.put("query", query);
        }


        // The group-buy tag overrides order_by completely: order_by is not sent, and sorting is
        // fixed at method 4, direction 2.
        if (tagId == LocalVariable.getInstance().getGroupTagsId()) {
            //团购
            map.put("sorting_method", "4");
            map.put("sorting_direction", "2");
        } else {
            if (!TextUtils.isEmpty(order_by)) {
                map.put("order_by", order_by);

                // The checks run in this order, so a key containing "price" wins over the others.
                // For example, "price_asc" gives method 3 and direction 1, "price_desc" gives 3
                // and 2, and "sold_num" gives 2 and 2. Any other non-empty key is sent as order_by
                // with no sorting pair.
                if (order_by.contains("price")) {//按价格
                    map.put("sorting_method", "3");
                    if (order_by.contains("asc")) {
                        map.put("sorting_direction", "1");
                    } else {
                        map.put("sorting_direction", "2");
                    }
                } else {
                    if (order_by.contains("shopping_order_all")) {
                        map.put("sorting_method", "1");
                        map.put("sorting_direction", "2");
                    } else {
                        if (order_by.contains("sold_num")) {
                            map.put("sorting_method", "2");
                            map.put("sorting_direction", "2");
                        }
                    }
                }
            } else {
                // An empty order_by falls back to method 1, direction 2, the same pair that
                // shopping_order_all gets.
                map.put("sorting_method", "1");
                map.put("sorting_direction", "2");
            }
        }

        map.put("page_size", "" + PAGESIZE);
        map.put("page_num", pageNumber + "");
        map.put("with_desc", withDesc + "");

        HttpPresenter.getInstance().eshopOnsales(map, new SubscriberListener<EShopGoodsBean>() {
            @Override
            public void onNext(EShopGoodsBean bean) {
                super.onNext(bean);
                parseGoodList(bean, listener, false);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }


    /**
     * Works like doGoodsList but calls the inventory endpoint and sends no sorting pair and no
     * with_desc. shopping_order_all is treated as no ordering and dropped. Results go through
     * parseGoodList with isEnd set to true.
     */
    public static void doGroupEndGoodsList(Context context, final HttpListener listener, long tagId, int pageNumber, String query, String order_by) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        if (tagId != -1) {
            map.put("tag_id", "" + tagId);
        }
        if (!TextUtils.isEmpty(query)) {
            map.put("query", query);
        }
        if (!TextUtils.isEmpty(order_by) && !"shopping_order_all".equals(order_by)) {
            map.put("order_by", order_by);
        }


        map.put("page_size", "" + PAGESIZE);
        map.put("page_num", pageNumber + "");

        HttpPresenter.getInstance().eshopIninventory(map, new SubscriberListener<EShopGoodsBean>() {
            @Override
            public void onNext(EShopGoodsBean bean) {
                super.onNext(bean);
                parseGoodList(bean, listener, true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * Reports failure with "nodata" only when items is null. An empty list still succeeds and
     * passes the response count.
     */
    public static void parseGoodList(EShopGoodsBean bean, final HttpListener listener, boolean isEnd) {
        if (bean.items != null) {
            List<ShoppingGoodsListItem> arrays = bean.items;
            if (arrays != null && arrays.size() > 0) {
                ShoppingGoodsListItem item = arrays.get(0);
                // Remembers the shop id of the first item in LocalVariable for later calls. A zero
                // or negative id leaves the stored value unchanged.
                if (item.getKdt_id() > 0) {
                    lv.setKitId(item.getKdt_id());

                }

                // For ended lists, each item's auto_listing_time is overwritten with the marker
                // "end" before the listener sees the list.
                if (isEnd) {
                    for (ShoppingGoodsListItem temp : arrays) {
                        temp.setAuto_listing_time("end");
                    }
                }
            }
            if (arrays != null && listener != null) {
                listener.onSuccess(bean.count, arrays);
            }
        } else {
            if (listener != null) {
                listener.onFailure("nodata");
            }
        }

    }

    /**
     * A nonzero item_id takes priority, and alias is then ignored. With item_id 0 and a blank
     * alias, only the token is sent.
     */
    public static void doGoodsDetail(Context context, final HttpListener listener, int item_id, String alias) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        if (item_id != 0) {
            map.put("id", item_id + "");
        } else {
            if (!StringUtils.isBlank(alias)) {
                map.put("alias", alias);
            }
        }

        HttpPresenter.getInstance().eshopDetail(map, new SubscriberListener<EShopGoodDetialBean>() {
            @Override
            public void onNext(EShopGoodDetialBean bean) {
                super.onNext(bean);

                parseGoodDetail(bean, listener);
            }

            // Only API exceptions reach the listener, as onFailure with the error code; other
            // errors are left to SubscriberListener's own handling.
            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (listener != null) {
                    listener.onFailure(e.getCode());
                }
            }
        });
    }

    /**
     * Both parse steps run before onSuccess so the item's spec data is ready when the listener
     * gets it. A response without detail produces onFailure with no arguments.
     */
    private static void parseGoodDetail(EShopGoodDetialBean bean, final HttpListener listener) {

        if (bean.detail != null) {
            ShoppingGoodsDetailItem item = bean.detail;
            item.parseSkusData();//解析详细属性列表数据
            item.parseMsg();//解析展示时规格的数据

            if (listener != null) {
                listener.onSuccess(item);
            }

        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }

    }

    /**
     * Unlike the goods lists, this takes pageSize from the caller.
     */
    public static void doCommentsList(Context context, int item_id, final HttpListener listener, int pageNumber, int pageSize) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", lv.getToken());
        map.put("item_id", item_id + "");
        map.put("page_size", "" + pageSize);
        map.put("page_num", pageNumber + "");

        HttpPresenter.getInstance().eshopComments(map, new SubscriberListener<EShopComment>() {
            @Override
            public void onNext(EShopComment bean) {
                super.onNext(bean);
                // count stays 0 when the response has no paginator. If items is null or empty, the
                // total is not stored anywhere, and the listener still receives that null or empty
                // list.
                int count = 0;
                if (bean.paginator != null) {
                    count = bean.paginator.total_count;
                }
                List<ShoppingCommentItem> arrays = bean.items;
                if (arrays != null && arrays.size() > 0) {
                    //总数保存在第一项上
                    ShoppingCommentItem commentItem = arrays.get(0);
                    commentItem.setTotal_count(count);
                }

                if (listener != null) {
                    listener.onSuccess(arrays);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * Builds a buy-now order request and passes the caller's Observer through, so the caller
     * handles both the result and any error.
     */
    public static void doGoodsPay(int price, int kdt_id, int item_id, int sku_id, int num, String message, Observer<ShoppingGoodsPayBean> mObserver) {
        HashMap<String, String> map = new HashMap<>();
        map.put("kdt_id", kdt_id + "");
        map.put("item_id", item_id + "");
        // sku_id is left out when it is 0, whereas doAddCart always sends it.
        if (sku_id != 0) {
            map.put("sku_id", sku_id + "");
        }

        // The source value is a fixed literal sent with every pay request.
        map.put("source", "卡门");
        // Uses integer division by 100: a price of 1999 is sent as "19", and any price below 100
        // is sent as "0".
        map.put("price", price / 100 + "");
        map.put("order_type", "0");

        map.put("num", num + "");
        if (!StringUtils.isBlank(message)) {
            map.put("message", message);
        }
        // Reads the token stored by doLogin, not the lv.getToken() value that the list calls use.
        map.put("access_token", lv.getStrSP("access_token"));

        HttpPresenter.getInstance().shoppingBuy(map, mObserver);
    }

    /**
     * Adds an item to the cart; sku_id is sent even when it is 0.
     */
    public static void doAddCart(int kdt_id, int item_id, int sku_id, int num, String message, Observer<ShoppingAddBean> mObserver) {
        HashMap<String, String> map = new HashMap<>();
        map.put("kdt_id", kdt_id + "");
        map.put("item_id", item_id + "");
        map.put("sku_id", sku_id + "");
        map.put("num", num + "");
        if (!StringUtils.isBlank(message)) {
            map.put("message", message);
        }
        map.put("access_token", lv.getStrSP("access_token"));

        HttpPresenter.getInstance().shoppingAdd(map, mObserver);
    }

    /**
     * This and the two calls below attach only the supplier or shop ids and the stored
     * access_token, then pass the caller's Observer straight through.
     */
    public static void doReviewsQuery(int supplier_kdt_id, int supplier_item_id, int avatar, Observer<Object> mObserver) {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplier_kdt_id", supplier_kdt_id + "");
        map.put("supplier_item_id", supplier_item_id + "");
        map.put("avatar", avatar + "");
        map.put("access_token", lv.getStrSP("access_token"));

        HttpPresenter.getInstance().shoppingReviewQuery(map, mObserver);
    }

    public static void getCartCount(int kdt_id, Observer<ShoppingCartCountBean> mObserver) {
        HashMap<String, String> map = new HashMap<>();
        map.put("kdt_id", kdt_id + "");
        map.put("access_token", lv.getStrSP("access_token"));

        HttpPresenter.getInstance().shoppingCartCount(map, mObserver);
    }

    public static void getShoppingCartList(int kdt_id, Observer<Object> mObserver) {
        HashMap<String, String> map = new HashMap<>();
        map.put("kdt_id", kdt_id + "");
        map.put("access_token", lv.getStrSP("access_token"));

        HttpPresenter.getInstance().shoppingCatList(map, mObserver);
    }

}
