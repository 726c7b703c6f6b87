/*
 * Adds a count int and a list of goods items to TmBaseBean. count is stored separately from
 * items.size().
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsListItem;

import java.util.ArrayList;

public class EShopGoodsBean extends TmBaseBean {
    public int count;
    public ArrayList<ShoppingGoodsListItem> items;
}
