/*
 * Adds a single ShoppingGoodsDetailItem field to the TmBaseBean fields.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsDetailItem;

public class EShopGoodDetialBean extends TmBaseBean {
    public ShoppingGoodsDetailItem detail;
}
