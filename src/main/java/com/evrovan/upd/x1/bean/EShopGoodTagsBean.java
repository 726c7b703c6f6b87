/*
 * Extends TmBaseBean with header and tag item lists plus a GroupBuying picture URL. GroupBuying is
 * a non-static inner class, so each instance needs an enclosing bean.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.bean.shopping.ShoppingHeaderItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;

import java.util.List;

public class EShopGoodTagsBean extends TmBaseBean {
    public GroupBuying group_buying;
    public List<ShoppingHeaderItem> heads;
    public List<ShoppingTagsItem> tags;
    
    public class GroupBuying {
        public String pic_url;
    }
}
