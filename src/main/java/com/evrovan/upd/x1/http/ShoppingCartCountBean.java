/*
 * Holds a parsed reply whose response part carries one integer, data.
 */
package com.evrovan.upd.x1.http;

import com.evrovan.upd.x1.bean.TmBaseBean;

public class ShoppingCartCountBean extends TmBaseBean {
    public Data response;

    public class Data {
        public int data;
    }
}
