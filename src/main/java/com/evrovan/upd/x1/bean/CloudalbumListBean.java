/*
 * Extends TmBaseBean with one public string, storage_used, kept as text.
 */
package com.evrovan.upd.x1.bean;

public class CloudalbumListBean extends TmBaseBean {
    public String storage_used;
}
