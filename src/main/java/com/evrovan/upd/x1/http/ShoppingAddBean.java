/*
 * Holds a parsed reply with a success flag under response and a message under error_response.
 */
package com.evrovan.upd.x1.http;

import com.evrovan.upd.x1.bean.TmBaseBean;

public class ShoppingAddBean extends TmBaseBean {
    public Data response;
    public ErrorInfo error_response;

    public class Data {
        public boolean is_success;
    }

    public class ErrorInfo {
        public String msg;
    }
}
