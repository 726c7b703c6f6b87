/*
 * Adds shopping comment items and a Paginator with total_count. Paginator is an inner class, so
 * each instance is bound to an EShopComment.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.bean.shopping.ShoppingCommentItem;

import java.util.ArrayList;

public class EShopComment extends TmBaseBean {
    public ArrayList<ShoppingCommentItem> items;
    public Paginator paginator;
    
    public class Paginator {
        public int total_count;
    }
}
