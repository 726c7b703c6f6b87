/*
 * Holds a parsed reply whose response part carries a single url string.
 */
package com.evrovan.upd.x1.http;

import com.evrovan.upd.x1.bean.TmBaseBean;

public class ShoppingGoodsPayBean extends TmBaseBean{
    public Data response;

    public class Data{
        public String url;
    }
}
