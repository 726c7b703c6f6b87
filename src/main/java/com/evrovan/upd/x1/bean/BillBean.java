/*
 * Extends TmBaseBean with a single public string field, overtime.
 */
package com.evrovan.upd.x1.bean;

public class BillBean extends TmBaseBean {

    public String overtime;// 剩余天数

}
